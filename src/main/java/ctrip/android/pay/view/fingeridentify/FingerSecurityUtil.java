/*
 * Stores a user's biometric payment credentials (a private key, a secret-key GUID and a device
 * GUID) and turns a token into an encoded string for fingerprint payment. saveTempBiometryInfo
 * first keeps the values in per-user key-value storage. saveBiometryInfo then copies them into
 * three dot-named files, each Base64-encoded and Java-serialized as a String, under a folder
 * chosen by SDK level and storage permissions. The chosen location is recorded under
 * SP_FINEGER_SAVE_LOCATION, and getFingerFolder consults that record so reads find the folder the
 * last write used. The two token methods read the stored private key, pass the token and user id
 * through a native routine, RSA-encrypt the result and Base64 it.
 */
package ctrip.android.pay.view.fingeridentify;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.init.PayUser;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayPermissionUtil;
import ctrip.android.pay.foundation.util.PaySPUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FingerSecurityUtil {

    /**
     * Set only by the static initializer when the native library loads; while it is false the
     * token methods skip the native call, so they return an empty string.
     */
    private static boolean isLoaded = false;

    private static final String PAYMENT_SETTING = "ctrip_payment_setting";

    /**
     * Folder and file names: the private key file sits directly in the root folder, while each
     * GUID file lives in its own subdirectory, a layout that getFingerFileName reproduces for the
     * sandbox fallback.
     */
    private static final String FINEGER_DEVICE_GUID_DIR_LOCATION = ".ozjhgh";

    private static final String FINEGER_DEVICE_GUID_LOCATION = ".asdst";

    private static final String FINEGER_SECRET_KEY_GUID__DIR_LOCATION = ".qkoz";

    private static final String FINEGER_SECRET_KEY_GUID_LOCATION = ".tsax";

    private static final String FINEGER_PRIVATE_KEY_LOCATION = ".ylg";

    /**
     * Key in pay shared preferences recording where the files were last written; it holds
     * APP_SAND_BOX or EXTERNAL_STORAGE, or nothing before the first write.
     */
    private static final String SP_FINEGER_SAVE_LOCATION = "sp_fineger_save_location";

    private static final String APP_SAND_BOX = "app_sand_box";

    private static final String EXTERNAL_STORAGE = "external_storage";

    /**
     * Appended to FileUtil.getExternalDirPath() to form the sandbox folder; the trailing slash
     * lets file names be concatenated directly.
     */
    private static final String FINEGER_ROOT_FOLDER = "/PayFinegerSecurity/";

    private static final String SDCARD_MOUNTED = "mounted";

    /**
     * Provided by the payenc library. Callers pass the token bytes first and the UTF-8 user id
     * second, each with its own length, and treat a null return as failure.
     */
    private static native byte[] fingerSecurityEncode(byte[] userid, byte[] key, int useridLen, int keyLength);

    static {
        // A failed first load is retried once; only when both attempts fail is the error logged,
        // leaving isLoaded false.
        try {
            System.loadLibrary("payenc");
            isLoaded = true;
        } catch (Throwable localThrowable) {
            try {
                System.loadLibrary("payenc");
                isLoaded = true;
            } catch (Throwable t) {
                PayLogUtil.logExceptionWithDevTrace(t,"o_pay_payencso_loadFailed");
            }
        }
    }

    /**
     * The user id is appended to each storage key, so every logged-in user has separate temporary
     * values; the getters return the empty default for a user who saved nothing.
     */
    private static String getPrivateKeyKey() {
        return "privateKey" + PayUser.INSTANCE.getUserId();
    }

    private static String getSecretKeyGUIDKey() {
        return "secretKeyGUID" + PayUser.INSTANCE.getUserId();
    }

    private static String getDeviceGUIDKey() {
        return "deviceGUID" + PayUser.INSTANCE.getUserId();
    }

    /**
     * Null or empty arguments are skipped, so a partial call keeps earlier stored values for the
     * missing fields instead of clearing them.
     */
    public static void saveTempBiometryInfo(String privateKey, String secretKeyGUID, String deviceGUID) {
        if (!StringUtil.emptyOrNull(privateKey)) {
            PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING, getPrivateKeyKey(), privateKey);
        }
        if (!StringUtil.emptyOrNull(secretKeyGUID)) {
            PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING,getSecretKeyGUIDKey(), secretKeyGUID);
        }
        if (!StringUtil.emptyOrNull(deviceGUID)) {
            PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING,getDeviceGUIDKey(), deviceGUID);
        }
    }

    /**
     * Overwrites with empty strings rather than removing the keys, so the getCFT getters then
     * return empty, the same as if nothing had been saved.
     */
    public static void cleanTempBiometryInfo() {
        PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING,getPrivateKeyKey(), "");
        PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING,getSecretKeyGUIDKey(), "");
        PayKVStorageUtil.INSTANCE.setString(PAYMENT_SETTING,getDeviceGUIDKey(), "");
    }

    /**
     * Nothing is written unless both the private key and the secret-key GUID are non-empty; an
     * empty device GUID is still written, as an empty entry. Any exception, including an
     * IOException from writing, is logged and swallowed, so the caller gets no failure signal.
     */
    public static void saveBiometryInfo() {
        try {
            String privateKey = getCFTPrivateKey();
            String secretKeyGUID = getCFTSecretKeyGUID();
            String deviceGUID = getCFTDeviceGUID();
            if (!TextUtils.isEmpty(privateKey) && !TextUtils.isEmpty(secretKeyGUID)) {
                writeFinegerSecurityInfoToSdcard(privateKey, secretKeyGUID, deviceGUID);
            }
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_h5_notifyCFTResult_error");
        }
    }

    public static String getCFTSecretKeyGUID() {
        return PayKVStorageUtil.INSTANCE.getString(PAYMENT_SETTING,getSecretKeyGUIDKey(), "");
    }

    public static String getCFTDeviceGUID() {
        return PayKVStorageUtil.INSTANCE.getString(PAYMENT_SETTING,getDeviceGUIDKey(), "");
    }

    public static String getCFTPrivateKey() {
        return PayKVStorageUtil.INSTANCE.getString(PAYMENT_SETTING,getPrivateKeyKey(), "");
    }

    /**
     * 保存生物识别信息
     */
    public static boolean writeFinegerSecurityInfoToSdcard(String privateKey, String secretKeyGUID, String deviceGUID)
            throws IOException {

        // When the init singleton reports its host-app flag and supplies a password
        // implementation, the GUID is also handed to that implementation; the token methods later
        // ask it for the finger token.
        if (CtripPayInit.INSTANCE.isQunarApp() && CtripPayInit.INSTANCE.getPasswordImpl() != null) {
            CtripPayInit.INSTANCE.getPasswordImpl().saveFingerToken(secretKeyGUID);
        }
        // The HTTP helper receives the GUID before any file is written, so it is updated even if
        // the writes fail.
        PayHttpServerHelper.INSTANCE.setKeyGUID(secretKeyGUID);

        // Each value is Base64-encoded with DEFAULT flags from its platform-charset bytes; a null
        // or empty value is stored as an empty string, which the readers turn back into empty.
        String encodedPrivateKey;
        if (!StringUtil.emptyOrNull(privateKey)) {
            encodedPrivateKey = Base64.encodeToString(privateKey.getBytes(), Base64.DEFAULT);
        } else {
            encodedPrivateKey = "";
        }

        String encodedSecretKeyGUID;
        if (!StringUtil.emptyOrNull(secretKeyGUID)) {
            encodedSecretKeyGUID = Base64.encodeToString(secretKeyGUID.getBytes(), Base64.DEFAULT);
        } else {
            encodedSecretKeyGUID = "";
        }

        String encodedDeviceGUID;
        if (!StringUtil.emptyOrNull(deviceGUID)) {
            encodedDeviceGUID = Base64.encodeToString(deviceGUID.getBytes(), Base64.DEFAULT);
        } else {
            encodedDeviceGUID = "";
        }

        //用来记录从哪里读或者写
        String info_where;
        boolean save_fineger_flag = false;
        // EXTERNAL_STORAGE is recorded only when both storage permissions are held and the SDK is
        // below Q, the same test saveFingerFolder applies. The record is written before the files
        // so getFingerFolder, which writeObjectToSdcard consults, reads it; a sandbox fallback
        // during writing may overwrite it with APP_SAND_BOX.
        info_where = PayPermissionUtil.INSTANCE.payCheckPermission(
                FoundationContextHolder.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                && PayPermissionUtil.INSTANCE.payCheckPermission(
                FoundationContextHolder.getContext(), "android.permission.READ_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? EXTERNAL_STORAGE : APP_SAND_BOX;
        PaySPUtil.INSTANCE.setInfoToPaySP(SP_FINEGER_SAVE_LOCATION, info_where);

        // Each write result is ANDed into save_fineger_flag with the write call on the left, so
        // every write still runs after an earlier failure; the result is true only if all three
        // writes return true.
        File privateKeyFile = new File(saveFingerFolder() + FINEGER_PRIVATE_KEY_LOCATION);
        save_fineger_flag = writeObjectToSdcard(privateKeyFile, encodedPrivateKey);
        File secretKeyGUID_Dir_File = new File(saveFingerFolder() + FINEGER_SECRET_KEY_GUID__DIR_LOCATION);
        // The GUID file goes inside its own subdirectory; writeObjectToSdcard creates that parent
        // with mkdirs.
        File secretKeyGUIDFile = new File(secretKeyGUID_Dir_File.getAbsolutePath(), FINEGER_SECRET_KEY_GUID_LOCATION);
        save_fineger_flag = writeObjectToSdcard(secretKeyGUIDFile, encodedSecretKeyGUID) && save_fineger_flag;
        // DeviceInfos receives the raw, unencoded GUID whether or not the file write succeeded.
        DeviceInfos.Companion.getInstance().updateKeyGUID(secretKeyGUID);

        File deviceGUID_Dir_File = new File(saveFingerFolder() + FINEGER_DEVICE_GUID_DIR_LOCATION);
        File deviceGUIDFile = new File(deviceGUID_Dir_File.getAbsolutePath(), FINEGER_DEVICE_GUID_LOCATION);
        save_fineger_flag = writeObjectToSdcard(deviceGUIDFile, encodedDeviceGUID) && save_fineger_flag;
        DeviceInfos.Companion.getInstance().updateDeviceGUID(deviceGUID);
        HashMap<String, Object> map = new HashMap<>();
        map.put("privateKeyFile", privateKeyFile.getAbsolutePath());
        map.put("secretKeyGUIDFile", secretKeyGUIDFile.getAbsolutePath());
        map.put("deviceGUIDFile", deviceGUIDFile.getAbsolutePath());
        // The trace carries the three absolute paths, which helps match a later read trace to the
        // folder that was written.
        PayLogUtil.logDevTrace("o_pay_fineger_save", map);
        return save_fineger_flag;
    }

    /**
     * Reads from getFingerFolder rather than saveFingerFolder, so the recorded location decides
     * the folder. A missing file, unmounted storage or empty content all yield an empty string; a
     * read or class failure propagates as an exception.
     */
    public static String getDeviceGUID() throws IOException, ClassNotFoundException {
        String path = getFingerFolder() + FINEGER_DEVICE_GUID_DIR_LOCATION + "/" + FINEGER_DEVICE_GUID_LOCATION;
        String deviceGUID = readObjectFromSdcardOld(path);
        PayLogUtil.logDevTrace("o_pay_fineger_get", getFingerTraceMap("DeviceGUID",path,TextUtils.isEmpty(deviceGUID)));
        if (!StringUtil.emptyOrNull(deviceGUID)) {
            // Reverses the writer's Base64 DEFAULT encoding back to a platform-charset string.
            deviceGUID = new String(Base64.decode(deviceGUID.getBytes(), Base64.DEFAULT));
        } else {
            deviceGUID = "";
        }
        return deviceGUID;
    }

    public static String getSecretKeyGUID() throws IOException, ClassNotFoundException {
        String path = getFingerFolder() + FINEGER_SECRET_KEY_GUID__DIR_LOCATION + "/" + FINEGER_SECRET_KEY_GUID_LOCATION;
        String secretKeyGUID = readObjectFromSdcardOld(path);
        PayLogUtil.logDevTrace("o_pay_fineger_get", getFingerTraceMap("SecretKeyGUID", path, TextUtils.isEmpty(secretKeyGUID)));
        if (!StringUtil.emptyOrNull(secretKeyGUID)) {
            secretKeyGUID = new String(Base64.decode(secretKeyGUID.getBytes(), Base64.DEFAULT));
        } else {
            // Only this getter traces an empty result separately, besides the shared
            // o_pay_fineger_get trace.
            PayLogUtil.payLogDevTrace("o_pay_getSecretKeyGUID_null");
            secretKeyGUID = "";
        }
        return secretKeyGUID;
    }

    public static String getPrivateKey() throws IOException, ClassNotFoundException {
        // Unlike the GUIDs, the private key file is looked up directly in the folder, with no
        // subdirectory.
        String path = getFingerFolder() + FINEGER_PRIVATE_KEY_LOCATION;
        String privateKey = readObjectFromSdcardOld(path);
        PayLogUtil.logDevTrace("o_pay_fineger_get", getFingerTraceMap("PrivateKey", path, TextUtils.isEmpty(privateKey)));
        if (!StringUtil.emptyOrNull(privateKey)) {
            privateKey = new String(Base64.decode(privateKey.getBytes(), Base64.DEFAULT));
        } else {
            privateKey = "";
        }

        return privateKey;
    }

    /**
     * 从sdcard读取对象
     */
    public static <U> U readObjectFromSdcardOld(String file) throws IOException, ClassNotFoundException {
        // Passes through whatever readObjectFromSdcard returns, null included; the type of U is
        // inferred from the caller, String for the getters here.
        U u = readObjectFromSdcard(file);
        if (u != null) {
            return u;
        } else {
            return null;
        }
    }

    /**
     * Returns null without opening anything when external storage is not mounted, even for a
     * sandbox path, or when the file does not exist.
     */
    public static <U> U readObjectFromSdcard(String file) throws IOException, ClassNotFoundException {
        U obj = null;
        File file1 = null;

        ObjectInputStream ois = null;
        FileInputStream fis = null;

        try {

            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                file1 = new File(file);
                if (file1.exists()) {
                    fis = new FileInputStream(file1);
                    // The stream resolves only String; any other class descriptor or a dynamic
                    // proxy raises InvalidClassException before an object is built, so a file
                    // holding anything else fails with an exception instead of being read.
                    ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!String.class.getName().equals(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            throw new InvalidClassException("Unexpected proxy class");
                        }
                    };
                    obj = (U) ois.readObject();
                }
            }
        } finally {
            // Closing the object stream also closes the underlying file stream; the second close
            // is then a no-op.
            if (ois != null) {
                ois.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return obj;
    }

    /**
     * 在sdcard写入对象
     */
    public static <U> boolean writeObjectToSdcard(File file, U obj) throws IOException {

        // Serializes obj into file after deleting any previous file. It returns false when storage
        // is not mounted at entry or when the sandbox retry cannot create its folders; every other
        // path that ends normally returns true.
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {

                //创建PayFinegerSecurity文件夹
                File fingerDir_File = new File(getFingerFolder());
                // If the read folder from getFingerFolder is missing and one mkdir cannot create
                // it, and both permissions are held, the sandbox root is created. On success the
                // target moves into the sandbox and the record becomes APP_SAND_BOX; without
                // permissions the original target is kept and the failure is only traced.
                if (!fingerDir_File.exists() && !fingerDir_File.mkdir()) {
                    if (PayPermissionUtil.INSTANCE.payCheckPermission(
                            FoundationContextHolder.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                            && PayPermissionUtil.INSTANCE.payCheckPermission(
                            FoundationContextHolder.getContext(), "android.permission.READ_EXTERNAL_STORAGE")) {

                        File deviceGUID_Dir_File = new File(FileUtil.getExternalDirPath() + FINEGER_ROOT_FOLDER);
                        if (!deviceGUID_Dir_File.mkdir()) {
                            PayLogUtil.payLogDevTrace("o_pay_write_object_mkdir_fail","choose_app_box");
                        } else {
                            PaySPUtil.INSTANCE.setInfoToPaySP(SP_FINEGER_SAVE_LOCATION,APP_SAND_BOX);
                            // Keeps the subdirectory layout; for example, the device GUID file
                            // becomes the sandbox folder plus FINEGER_DEVICE_GUID_DIR_LOCATION, a
                            // slash and FINEGER_DEVICE_GUID_LOCATION.
                            file = new File(getAppSandBoxFolder() + getFingerFileName(file.getName()));
                        }
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_write_object_mkdir_fail","app_box");
                    }
                }

                // A failed delete is only traced; the FileOutputStream opened below truncates an
                // existing file anyway.
                if (file.exists())
                    deleteFileFromSdcard(file);
                File parentFile = new File(file.getParent());
                // Creates parent directories such as a GUID subdirectory; failure throws so that
                // control reaches the sandbox retry in the catch block.
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    throw new IOException();
                }
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
            } else {
                return false;
            }

        } catch (Exception e) {
            //写入失败，改写到沙箱目录
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_write_object_exception_fail");
            // Any exception from the primary write, including the IOException above, triggers one
            // retry in the sandbox folder under the same relative name. Exceptions inside this
            // retry are not caught; they propagate after the finally block. If storage is no
            // longer mounted, nothing is retried and the method goes on to return true.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File newFingerDir_File = new File(getAppSandBoxFolder());
                String OldFileName = file.getName();
                String newFileNameWithDir = getFingerFileName(OldFileName);
                File newFile = new File(getAppSandBoxFolder() + newFileNameWithDir);
                if (!newFingerDir_File.exists() && !newFingerDir_File.mkdir()) {
                    PayLogUtil.payLogDevTrace("o_pay_write_object_mkdir_fail_again");
                    return false;
                } else {
                    if (newFile.exists())
                        deleteFileFromSdcard(newFile);
                    File parentFile = new File(newFile.getParent());
                    if (parentFile.exists() || parentFile.mkdirs()) {
                        PayLogUtil.payLogDevTrace("o_pay_write_object_in_app_sandbox");
                        // Closes the file stream from the failed attempt before the variable is
                        // reassigned to the sandbox file.
                        if (fos != null) {
                            fos.close();
                        }
                        fos = new FileOutputStream(newFile);
                        oos = new ObjectOutputStream(fos);
                        oos.writeObject(obj);
                        // The record switches to APP_SAND_BOX only after the sandbox write
                        // succeeds, so later reads look there.
                        PaySPUtil.INSTANCE.setInfoToPaySP(SP_FINEGER_SAVE_LOCATION,APP_SAND_BOX);
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_write_object_mk_parent_dir_fail_again");
                        return false;
                    }
                }
            }
        }
        finally {
            // Closes whichever streams were assigned last, from either the primary write or the
            // sandbox retry.
            if (oos != null) {
                oos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }

        return true;
    }

    /**
     * 在sdcard删除文件
     */
    public static void deleteFileFromSdcard(File file) throws IOException {
        // A null or missing file is a no-op; a failed delete is traced but does not throw.
        if (file == null)
            return;
        if (file.exists()) {
            if (!file.delete())
                PayLogUtil.payLogDevTrace("o_pay_FingerSecurityUtil_deleteFileFromSdcard");
        }
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        String DeviceBM = Build.BRAND;
        String DeviceXH = Build.MODEL;
        // Joins Build.BRAND and Build.MODEL with a slash, giving a value of the form brand/model.
        String DeviceInfo = DeviceBM + "/" + DeviceXH;
        return DeviceInfo;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getWifiMac(Context context) {
        return "";
    }

    public static String getEncodedToken(String token) {
        // In the host-app configuration this returns the password implementation's finger token
        // and ignores the argument.
        if (CtripPayInit.INSTANCE.isQunarApp() && CtripPayInit.INSTANCE.getPasswordImpl() != null) {
            return CtripPayInit.INSTANCE.getPasswordImpl().getFingerToken();
        }
        byte[] tokenBytes;
        if (token == null) {
            PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_tokenNull");
            return "";
        } else {
            // Token bytes use the platform charset, while the user id below is encoded as UTF-8.
            tokenBytes = token.getBytes();
        }

        try {
            String userId;
            String privateKey;
            byte[] userBytes;
            byte[] newTokenBytes = null;
            userId = PayUser.INSTANCE.getUserId();
            // The private key is read from the folder recorded for the last write; a read
            // exception falls to the outer catch and gives an empty result.
            privateKey = getPrivateKey();
            userBytes = userId.getBytes("utf-8");
            // A null user id already throws in the getBytes call above and lands in the outer
            // catch; this check handles the empty case.
            if (StringUtil.emptyOrNull(userId)) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_uidNull");
                return "";
            }

            if (isLoaded) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_isLoaded");
                try {
                    // A throwable from the native call is logged and leaves newTokenBytes null,
                    // which the next step turns into an empty result.
                    newTokenBytes = fingerSecurityEncode(tokenBytes, userBytes, tokenBytes.length, userBytes.length);
                } catch (Throwable e) {
                    PayLogUtil.logExceptionWithDevTrace(e,"o_pay_getEncodedToken_bytesNativeError");
                }
            }

            if (newTokenBytes == null) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_bytesNativeNull");
                return "";
            } else {
                byte[] tokenMsg = newTokenBytes;
                try {
                    // The native output is encrypted with the stored key and Base64-encoded with
                    // NO_WRAP, so the result is a single line with no line breaks.
                    byte[] dest = RSAUtil.encryptByPublicKey(tokenMsg, privateKey);
                    return Base64.encodeToString(dest, Base64.NO_WRAP);
                } catch (Throwable e) {
                    PayLogUtil.logExceptionWithDevTrace(e,"o_pay_getEncodedToken_newTokenError");
                }
            }
        } catch (Throwable t) {
            PayLogUtil.logExceptionWithDevTrace(t,"o_pay_getEncodedToken_error");
        }

        // Every failure path, whether a null token, an empty user id, an unloaded library, a null
        // native result or any throwable, ends with an empty string after a trace.
        return "";
    }

    public static String getCftEncodedToken(String token, String userId) {
        // Same pipeline as getEncodedToken, except that a non-empty caller-supplied user id is
        // used in place of the logged-in user's id; both methods share trace names, so logs cannot
        // tell them apart.
        if (CtripPayInit.INSTANCE.isQunarApp() && CtripPayInit.INSTANCE.getPasswordImpl() != null) {
            return CtripPayInit.INSTANCE.getPasswordImpl().getFingerToken();
        }
        byte[] tokenBytes;
        if (token == null) {
            PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_tokenNull");
            return "";
        } else {
            tokenBytes = token.getBytes();
        }

        try {
            String privateKey;
            byte[] newTokenBytes = null;
            // An empty or null argument falls back to the logged-in user's id before it is
            // encoded.
            if (TextUtils.isEmpty(userId)) {
                userId = PayUser.INSTANCE.getUserId();
            }
            privateKey = getPrivateKey();
            byte[] userBytes = userId.getBytes("utf-8");
            if (StringUtil.emptyOrNull(userId)) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_uidNull");
                return "";
            }

            if (isLoaded) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_isLoaded");

                try {
                    newTokenBytes = fingerSecurityEncode(tokenBytes, userBytes, tokenBytes.length, userBytes.length);
                } catch (Throwable e) {
                    PayLogUtil.logExceptionWithDevTrace(e,"o_pay_getEncodedToken_bytesNativeError");
                }
            }

            if (newTokenBytes == null) {
                PayLogUtil.payLogDevTrace("o_pay_getEncodedToken_bytesNativeNull");
                return "";
            } else {
                byte[] tokenMsg = newTokenBytes;
                try {
                    byte[] dest = RSAUtil.encryptByPublicKey(tokenMsg, privateKey);
                    return Base64.encodeToString(dest, Base64.NO_WRAP);
                } catch (Throwable e) {
                    PayLogUtil.logExceptionWithDevTrace(e,"o_pay_getEncodedToken_newTokenError");
                }
            }
        } catch (Throwable t) {
            PayLogUtil.logExceptionWithDevTrace(t,"o_pay_getEncodedToken_error");
        }

        return "";
    }

    /**
     * 写入时使用的目录
     */
    public static String saveFingerFolder() {
        // The persistent external directory is used only below Q, with both storage permissions
        // and a usable path (not empty and not just "/"); every other case uses the sandbox. If
        // the path check fails, the caller may already have recorded EXTERNAL_STORAGE, but
        // getFingerFolder applies the same path check, so reads still land in the sandbox.
        String finger_root_dir;
        //先判断手机版本，小于Q版本才会找外置存储空间的目录
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //判断是否有读写外置存储的权限
            if (PayPermissionUtil.INSTANCE.payCheckPermission(
                    FoundationContextHolder.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                    && PayPermissionUtil.INSTANCE.payCheckPermission(
                    FoundationContextHolder.getContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
                finger_root_dir = FileUtil.getPersistentDirPath();

                if (TextUtils.isEmpty(finger_root_dir) || "/".equals(finger_root_dir)) {
                    finger_root_dir = getAppSandBoxFolder();
                    PayLogUtil.payLogDevTrace("o_pay_save_finger_get_external_path_null");
                }
            } else {
                finger_root_dir = getAppSandBoxFolder();
            }
        } else {
            finger_root_dir = getAppSandBoxFolder();
        }
        return finger_root_dir;
    }

    /**
     * 读取时使用的目录，优先按记录的保存位置选择
     */
    public static String getFingerFolder() {

        // An APP_SAND_BOX record wins regardless of SDK or permissions; an EXTERNAL_STORAGE
        // record, or no record, falls through to the tests that saveFingerFolder uses. For
        // example, files written below Q with permissions are read from the sandbox folder once a
        // permission is revoked.
        String target = PaySPUtil.INSTANCE.getInfoInPaySP(SP_FINEGER_SAVE_LOCATION, "");

        if (APP_SAND_BOX.equals(target)) {
            return getAppSandBoxFolder();
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && PayPermissionUtil.INSTANCE.payCheckPermission(  //Q以下且有权限，优先选择外置存储
                FoundationContextHolder.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                && PayPermissionUtil.INSTANCE.payCheckPermission(
                FoundationContextHolder.getContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
            String finger_root_dir = FileUtil.getPersistentDirPath();

            if (TextUtils.isEmpty(finger_root_dir) || "/".equals(finger_root_dir)) {
                PayLogUtil.payLogDevTrace("o_pay_get_finger_get_external_path_null");
                finger_root_dir = getAppSandBoxFolder();
            }
            return finger_root_dir;
        }
        //其余情况使用沙箱目录
        return getAppSandBoxFolder();
    }

    private static String getAppSandBoxFolder() {
        // FileUtil.getExternalDirPath() followed by /PayFinegerSecurity/; both writeObjectToSdcard
        // fallbacks build their paths from this folder.
        return FileUtil.getExternalDirPath() + FINEGER_ROOT_FOLDER;
    }

    /**
     * 由于3个文件名并不是一样的，所以对部分文件拼接路径
     */
    private static String getFingerFileName(String OldFileName) {
        // Maps a bare file name to its path relative to the root folder: the private key stays
        // bare, and each GUID file gets its subdirectory prefix; unknown names are returned
        // unchanged.
        if (FINEGER_PRIVATE_KEY_LOCATION.equals(OldFileName)) {
            return OldFileName;
        } else if (FINEGER_DEVICE_GUID_LOCATION.equals(OldFileName)) {
            return FINEGER_DEVICE_GUID_DIR_LOCATION + "/" + FINEGER_DEVICE_GUID_LOCATION;
        } else if (FINEGER_SECRET_KEY_GUID_LOCATION.equals(OldFileName)) {
            return FINEGER_SECRET_KEY_GUID__DIR_LOCATION + "/" + FINEGER_SECRET_KEY_GUID_LOCATION;
        }
        return OldFileName;
    }

    private static HashMap<String, Object> getFingerTraceMap(String type, String path, boolean empty) {
        // Holds the type label, the full path and whether the raw stored string was empty, for the
        // o_pay_fineger_get trace.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("fileName", path);
        hashMap.put("isEmpty", empty);
        return hashMap;
    }
}
