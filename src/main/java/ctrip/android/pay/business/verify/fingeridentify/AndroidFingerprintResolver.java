/*
 * Reads the IDs of the fingerprints enrolled on the device from the platform fingerprint service,
 * using reflection. Each ID is returned as a decimal string. The reflected method handle is cached
 * in a field after the first successful lookup, so later calls skip the lookup. A missing service,
 * a failed lookup or a null result gives null. A failure on a single entry is logged and that
 * entry is skipped, so the list can be shorter than the enrolled set, or empty.
 */
package ctrip.android.pay.business.verify.fingeridentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndroidFingerprintResolver implements FingerprintResolver {
    protected Context mContext;
    /**
     * When the object is built through the no-argument constructor this stays null, and
     * getEnrolledIds returns null without any reflection.
     */
    protected FingerprintManager mFpManager;
    private Method mGetFpsMethod;

    public AndroidFingerprintResolver(Context context) {
        this.mContext = context;
        this.mFpManager = mContext.getSystemService(FingerprintManager.class);
    }

    @Override
    public List<String> getEnrolledIds() {
        if (mFpManager == null) {
            return null;
        }
        // 获取本地存储的指纹id数组
        if (mGetFpsMethod == null) {
            try {
                // The lookup runs only while the cached handle is unset. A failed lookup leaves it
                // null, so every later call retries the lookup and logs again.
                mGetFpsMethod = mFpManager.getClass().getDeclaredMethod("getEnrolledFingerprints");
                mGetFpsMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                PayLogUtil.payLogDevTrace("o_pay_getEnrolledFingerprints_reflect_failure", "brand" + android.os.Build.BRAND);
                return null;
            }
        }
        List fps = null;
        try {
            // Any exception from invoke is caught here, including a ClassCastException when the
            // result is not a List; fps then stays null and the method returns null.
            fps = (List) mGetFpsMethod.invoke(mFpManager);
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.payLogDevTrace("o_pay_getEnrolledFingerprints_invoke_failure", "brand" + android.os.Build.BRAND);
        }
        if (fps == null) {
            return null;
        }

        List<String> fpIds = new ArrayList<>();
        for (Object fingerprint : fps) {
            try {
                // Each entry is resolved on its own. If three entries come back and the second
                // throws, the method returns a list with two IDs.
                Object getFingerIdMethod = fingerprint.getClass().getDeclaredMethod("getFingerId");
                // An Integer ID of 5 becomes the string "5". A null ID is skipped without logging.
                Integer fpID = (Integer) ((Method) getFingerIdMethod).invoke(fingerprint);
                if (fpID != null) {
                    String fingerId = String.valueOf(fpID);
                    fpIds.add(fingerId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                PayLogUtil.payLogDevTrace("o_pay_getFingerId_invoke_failure", "brand" + android.os.Build.BRAND);
            }
        }
        // The success action is logged only when at least one ID was collected; an empty list is
        // still returned rather than null.
        if (!CommonUtil.isListEmpty(fpIds)) {
            PayLogUtil.logAction("c_pay_get_local_fingerId_success");
        }
        return fpIds;
    }

    public AndroidFingerprintResolver() {
    }
}
