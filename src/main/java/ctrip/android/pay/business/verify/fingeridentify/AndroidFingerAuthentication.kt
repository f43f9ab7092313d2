/*
 * Prepares a fingerprint-bound AES key and cipher in the Android keystore and runs
 * FingerprintManager authentication with them. The constructor does all the setup and stores its
 * success in isCouldFingerAuth. Any failed step returns early and leaves the later fields null, so
 * cryptoObject is set only when every step worked. startFingerListening opens a session with a
 * fresh CancellationSignal and stopFingerListening cancels it, so the two are meant to be called
 * in pairs. The two boolean properties query the hardware on each read.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import ctrip.android.basecupui.toast.ToastUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.foundation.util.LogUtil

import java.security.KeyStore
import java.security.KeyStoreException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * android指纹验证
 *
 * @param context context
 */
class AndroidFingerAuthentication(private val context: Context) {

    private var fingerprintManager //指纹管理对象
            : FingerprintManager? = null
    private var cryptoObject //指纹加密对象
            : FingerprintManager.CryptoObject? = null
    private var keyGenerator //获取一个 KeyGenerator 对象,实现了对称密钥生成器的功能
            : KeyGenerator? = null
    private var cipher //一个加密的类，文中为采用AES加密
            : Cipher? = null
    private var keyStore //用来管理密钥库
            : KeyStore? = null
    private var cancellationSignal: CancellationSignal? = null //用来取消指纹身份认证使用

    /**
     * Set once in init from the setup result; false means cryptoObject was never created.
     */
    val isCouldFingerAuth: Boolean

    /**
     * 判断该设备是否支持指纹识别，需要给与一定权限
     *
     * @return 是否支持指纹识别
     */
    val isFingerPrintEnabled: Boolean
        get() {
            try {
                // Exceptions are logged and shown as a toast, and the device then counts as
                // unsupported.
                return if (fingerprintManager != null) {
                    fingerprintManager!!.isHardwareDetected
                } else false
            } catch (e: Exception) {
                PayLogUtil.payLogDevTrace("o_pay_finger_error", e.message)
                ToastUtil.show(e.message)
            }
            return false
        }

    /**
     * 判断该设备是否有录入指纹
     *
     * @return 是否录入指纹
     */
    val isFingerPrintRegister: Boolean
        get() {
            try {
                return if (fingerprintManager != null) {
                    fingerprintManager!!.hasEnrolledFingerprints()
                } else false
            } catch (e: Exception) {
                PayLogUtil.payLogDevTrace("o_pay_finger_register_error", e.message)
            }
            return false
        }

    companion object {
        /**
         * 指纹对应的key值，可根据需要进行改动
         */
        private const val FINGER_KEY = "finger_key"
    }

    /**
     * This block must stay below the field declarations: Kotlin runs initializers in order, so if
     * it came first, the null initializers would erase what the setup assigned.
     */
    init {
        isCouldFingerAuth = initFingerprintVariable(context)
    }

    /**
     * 一些指纹初始化
     *
     * @return 是否可以验证可以的话返回true反之
     */
    private fun initFingerprintVariable(context: Context): Boolean {
        fingerprintManager = context.getSystemService(FingerprintManager::class.java)
        //初始化KeyStore
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: KeyStoreException) {
            LogUtil.e("KeyStore getInstance failed.")
            return false
        }
        //初始化KeyGenerator
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: Exception) {
            LogUtil.e("KeyGenerator getInstance failed.")
            return false
        }
        //初始化Cipher
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        } catch (e: Exception) {
            LogUtil.e("Cipher getInstance failed.")
            return false
        }
        var key: SecretKey? = null
        try {
            // The keystore must be loaded before keys are read. The generated key is usable only
            // after the user authenticates, which is why the cipher is passed through
            // CryptoObject.
            keyStore?.load(null)
            keyGenerator?.init(KeyGenParameterSpec.Builder(FINGER_KEY,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator?.generateKey()
        } catch (e: Exception) {
            LogUtil.e("keyGenerator init failed.")
            return false
        }

        try {
            key = keyStore?.getKey(FINGER_KEY, null) as? SecretKey
            cipher?.init(Cipher.ENCRYPT_MODE, key)
        } catch (e: java.lang.Exception) {
            LogUtil.e("cipher init failed.")
            return false
        } catch (e: AssertionError) {
            PayLogUtil.payLogDevTrace("o_pay_finger_cipher_init_failure", e.message)
            return false
        }

        cipher?.let { cryptoObject = FingerprintManager.CryptoObject(it) }

        return true
    }

    /**
     * 开启指纹监听
     *
     * @param authenticationCallback 结果处理类
     */
    fun startFingerListening(authenticationCallback: FingerprintManager.AuthenticationCallback) {
        // Returns silently when no hardware is detected, so callers get no callback in that case.
        if (!isFingerPrintEnabled) return
        cancellationSignal = CancellationSignal()
        try {
            fingerprintManager?.authenticate(cryptoObject, cancellationSignal, 0, authenticationCallback, null)
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_startFingerListen_Error")
            // Any throw from authenticate drops the new signal so the next start begins clean.
            stopFingerListening()
        }

    }

    /**
     * 结束指纹监听
     */
    fun stopFingerListening() {
        // Calling this when no session is open does nothing, and nulling the signal keeps a second
        // call from cancelling twice.
        if (cancellationSignal != null) cancellationSignal!!.cancel() //取消识别
        cancellationSignal = null
    }

}
