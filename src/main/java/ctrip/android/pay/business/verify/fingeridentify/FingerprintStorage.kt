/*
 * Keeps the enrolled fingerprint IDs in a hidden file under the persistent directory and reads
 * them back. Saving turns the IDs from FingerprintFacade into JSON, encrypts them with
 * EncryptUtil, Base64-encodes the result and writes it through FingerSecurityUtil. Reading undoes
 * these steps in reverse order. Failures in the read, write, encrypt and decrypt steps are caught
 * and logged rather than thrown.
 */
package ctrip.android.pay.business.verify.fingeridentify

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.util.JSONs
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.foundation.util.EncryptUtil
import ctrip.foundation.util.FileUtil
import java.io.File
import java.io.IOException

object FingerprintStorage {

    private val FOLDER_ROOT = FileUtil.getPersistentDirPath()
    const val FOLDER_SECOND_LEVEL = ".p/"
    /**
     * Directory path made by joining strings; readIds appends FILE_ID_NAME the same way to reach
     * the file saveIds writes.
     */
    private val FOLDER_ID_PATH = FOLDER_ROOT + FOLDER_SECOND_LEVEL
    const val FILE_ID_NAME = ".ids"

    private fun encryptID(): String? {
        var ids = FingerprintFacade.getEnrolledIds()
        // Null or empty IDs, which always happens on API 28 and above, yield null, so saveIds
        // writes nothing.
        if (CommonUtil.isListEmpty(ids)) {
            return null
        }
        var idsJson = JSON.toJSONString(ids)
        var encryptIds: String? = null
        try {
            encryptIds = EncryptUtil.encrypt(idsJson)
            // NO_WRAP keeps the stored text on one line; a null from encrypt makes the !! throw,
            // which is caught and leaves null.
            encryptIds = Base64.encodeToString(encryptIds!!.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return encryptIds
    }

    fun saveIds() {
        val encryptedIds = encryptID()
        // Without IDs to store, the existing file is left untouched.
        if (TextUtils.isEmpty(encryptedIds)) return
        val idDir = File(FOLDER_ID_PATH)
        if (!idDir.exists()) {
            idDir.mkdirs()
        }
        val baseFile = File(FOLDER_ID_PATH, FILE_ID_NAME)
        try {
            FingerSecurityUtil.writeObjectToSdcard(baseFile, encryptedIds)
            PayLogUtil.payLogDevTrace("o_pay_save_ids_success", "brand" + Build.BRAND)
        } catch (e: IOException) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_save_ids_failure", "brand" + Build.BRAND)
        }

    }

    fun readIds(): List<String>? {
        var encryptIds: String? = null
        try {
            // The file must hold a serialized String; a missing or unreadable file leaves
            // encryptIds null.
            encryptIds = FingerSecurityUtil.readObjectFromSdcardOld(FOLDER_ID_PATH + FILE_ID_NAME) as String?
        } catch (e: Exception) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_read_ids_failure", "brand" + Build.BRAND)
        }

        if (TextUtils.isEmpty(encryptIds)) {
            return null
        }
        // Reverses the Base64 step of encryptID before the decrypt.
        var ids = Base64.decode(encryptIds, Base64.NO_WRAP).toString(Charsets.UTF_8)
        var decryptIds: String? = null
        try {
            decryptIds = EncryptUtil.decrypt(ids)
        } catch (e: Exception) {
            e.printStackTrace()
            PayLogUtil.payLogDevTrace("o_pay_decrypt_ids_failure", "brand" + Build.BRAND)
        }

        // Turns the decrypted JSON array back into a list of ID strings.
        return JSONs.parseArray(decryptIds, String::class.java)
    }
}
