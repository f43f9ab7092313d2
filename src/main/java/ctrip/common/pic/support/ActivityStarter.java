/*
 * Routes activity results to per-launch callbacks instead of one shared request-code switch.
 * startActivityForResult stores the callback and the caller's code in a process-wide Register
 * under a fresh random key in 1..32767, then launches with that key. The host must forward its
 * results to onActivityResult, which finds the key, hands the callback the caller's original code
 * and drops the entry.
 */
package ctrip.common.pic.support;

import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.Random;

public class ActivityStarter {

    private static final String TAG = "ActivityStarter";

    private ActivityStarter() {

    }

    public static void startActivityForResult(FragmentActivity activity,
                                              Intent intent,
                                              OnActivityResultCallback callback) {
        // Callers that don't choose a code get 0 back in their callback.
        startActivityForResult(activity, intent, 0, callback);
    }

    public static void startActivityForResult(FragmentActivity activity,
                                              Intent intent,
                                              int requestCode,
                                              OnActivityResultCallback callback) {
        // Checked before registering, so no entry is stored for a launch rejected here.
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }
        // The launch uses the generated key, not requestCode; the caller's code travels in the
        // stored pair.
        int mappedCode = Register.getInstance().put(callback, requestCode);
        activity.startActivityForResult(intent, mappedCode);
    }

    /**
     * Returns false for codes that put did not issue, so the host can handle them itself. A
     * matched entry is removed after its callback runs, so each key fires once.
     */
    public static boolean onActivityResult(int requestCode ,int resultCode, Intent data) {

        Register register = Register.getInstance();
        if(register.containsKey(requestCode)) {
            Pair<OnActivityResultCallback, Integer> callbackHolder = register.get(requestCode);
            OnActivityResultCallback callback = callbackHolder.first;
            int realRequestCode = callbackHolder.second;
            callback.onActivityResult(realRequestCode, resultCode, data);
            register.remove(requestCode);
            return true;
        }
        return false;
    }

    private static class Register {

        private static Register instance;

        /**
         * Created lazily on first use; the synchronized getter keeps two threads from building
         * separate registries.
         */
        static synchronized Register getInstance() {
            if (instance == null) {
                instance = new Register();
            }
            return instance;
        }

        private SparseArray<Pair<OnActivityResultCallback, Integer>>
                mMap = new SparseArray<>();

        synchronized int put(OnActivityResultCallback callback, int requestCode) {
            int id = genKey();
            mMap.put(id, new Pair<>(callback, requestCode));

            // More than two pending entries usually means results are not being forwarded. It logs
            // an error and, in the test environment, also shows a toast.
            if (mMap.size() > 2) {
                String warningMsg = String.format(
                        "ActivityStarter has %d callbacks, make sure it's not leaking.",
                        mMap.size());
                LogUtil.e(TAG, warningMsg);
                if (Env.isTestEnv()) {
                    Toast.makeText(FoundationContextHolder.getContext(), warningMsg, Toast.LENGTH_LONG).show();
                }

            }

            return id;
        }

        boolean containsKey(int key) {
            return mMap.indexOfKey(key) >= 0;
        }

        Pair<OnActivityResultCallback, Integer> get(int key) {
           return mMap.get(key);
        }

        void remove(int key) {
            mMap.remove(key);
        }

        /**
         * The first draw is below 100000. Any draw above 32767 or already in use is redrawn from
         * the full int range until one lands in 1..32767; for example, 45000 fails and forces a
         * redraw.
         */
        Integer genKey() {
            Random random = new Random();
            int key = random.nextInt(100000);
            while (!isValidKey(key)) {
                key = random.nextInt();
            }
            return key;
        }

        // Request codes must fit in the lower 16 bits
        boolean isValidKey(int key) {
            return key > 0 && key <= 0x7fff  && !containsKey(key);
        }

    }

    public interface OnActivityResultCallback {

        void onActivityResult(int requestCode, int resultCode, Intent data);

    }

}
