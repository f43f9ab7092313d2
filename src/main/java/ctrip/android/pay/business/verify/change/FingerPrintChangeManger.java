/*
 * Tracks whether the device's fingerprint data has changed, stored as "Y" or "N" under fpChange in
 * the ctrip_payment_setting KV domain. Creating the singleton builds the cipher and asks
 * CipherHelper for a key if none is recorded. checkFingerPrintChange reads the stored flag first
 * and only then tests the key, saving "Y" when the key has been invalidated.
 * reopenFingerPrintVerify regenerates the key and sets the flag to "N".
 */
package ctrip.android.pay.business.verify.change;

import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;

import javax.crypto.Cipher;

public class FingerPrintChangeManger {
    public static final String DOMAIN = "ctrip_payment_setting";
    public static final String KEY_STORAGE_FINGERPRINGT_CHANGE = "fpChange";
    public static final String KEY_STORAGE_FINGERPRINGT_CHANGE_YES = "Y";
    public static final String KEY_STORAGE_FINGERPRINGT_CHANGE_NO = "N";
    private static FingerPrintChangeManger instance;
    private Cipher mCipher;

    public static FingerPrintChangeManger getInstance() {
        if (instance == null) {
            synchronized (FingerPrintChangeManger.class) {
                if (instance == null) {
                    instance = new FingerPrintChangeManger();
                }
            }
        }
        return instance;
    }

    private FingerPrintChangeManger() {
        mCipher = CipherHelper.getInstance().createCipher();
        CipherHelper.getInstance().createKey(false);
    }

    /**
     * 判断是否需要更换key
     */
    public boolean checkFingerPrintChange() {

        // Once "Y" is stored, this returns true without testing the key, until
        // reopenFingerPrintVerify resets the flag.
        if (isFingerDataChange()) {
            return true;
        } else if (CipherHelper.getInstance().initCipher(mCipher)) {
            PayLogUtil.payLogDevTrace("o_pay_finger_status_change");
            saveFingerDataChangeStatus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 指纹数据变更后重新生成 key 并清除变更标记
     */
    public void reopenFingerPrintVerify() {
        // The key is regenerated before the flag goes to "N", so the flag is only cleared after a
        // new key has been asked for.
        if (isFingerDataChange()) {
            PayLogUtil.payLogDevTrace("o_pay_finger_create_new_key");
            CipherHelper.getInstance().createKey(true);
            removeFingerDataChange();
        }
    }

    public static void saveFingerDataChangeStatus() {
        PayLogUtil.payLogDevTrace("o_pay_save_finger_change_status");
        PayKVStorageUtil.INSTANCE.setString(DOMAIN, KEY_STORAGE_FINGERPRINGT_CHANGE, KEY_STORAGE_FINGERPRINGT_CHANGE_YES);
    }

    public static boolean isFingerDataChange() {
        String value = PayKVStorageUtil.INSTANCE.getString(DOMAIN, KEY_STORAGE_FINGERPRINGT_CHANGE, "");
        PayLogUtil.payLogDevTrace("o_pay_finger_status", value);
        // Both "" and "N" count as unchanged.
        return KEY_STORAGE_FINGERPRINGT_CHANGE_YES.equals(value);
    }

    public static void removeFingerDataChange() {
        PayLogUtil.payLogDevTrace("o_pay_remove_finger_change_status");
        PayKVStorageUtil.INSTANCE.setString(DOMAIN, KEY_STORAGE_FINGERPRINGT_CHANGE, KEY_STORAGE_FINGERPRINGT_CHANGE_NO);
    }

    public Cipher getCipher() {
        return mCipher;
    }
}
