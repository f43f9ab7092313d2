/*
 * Stores and reads string and boolean settings in PayKVStorageUtil under one fixed domain, and
 * skips null or blank keys.
 */
package ctrip.android.pay.foundation.util

object PaySPUtil {

	fun setInfoToPaySP(key: String?, value: String?) {
		if (null == key || key.isBlank()) {
			return
		}
		PayKVStorageUtil.setString("ctrip_payment_setting", key, value)
	}

	fun getInfoInPaySP(key: String?, defaultValue: String?): String? {
		if (null == key || key.isBlank()) {
			return null
		}
		// If storage gives null, defaultValue is returned instead.
		return PayKVStorageUtil.getString("ctrip_payment_setting", key, defaultValue) ?: defaultValue
	}

	fun setInfoToPaySP(key: String?, value: Boolean?) {
		// A null value is not written, so an earlier stored value stays.
		if (null == key || key.isBlank() || null == value) {
			return
		}
		PayKVStorageUtil.setBoolean("ctrip_payment_setting", key, value)
	}

	fun getInfoInPaySP(key: String?, defaultValue: Boolean?): Boolean? {
		if (null == key || key.isBlank()) {
			return null
		}
		// A null default reads as false, so null comes back only for a null or blank key.
		return PayKVStorageUtil.getBoolean(
				"ctrip_payment_setting", key, defaultValue ?: false)
	}
}
