package ctrip.android.reactnative.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.bus.BusObject;

/**
 * A screen that holds a picker for a page and hands its result to the page's listener: the
 * region picker answers with province, city and district, each as id then name. Leaving the
 * screen without a pick answers with no results.
 */
public class ReactFragmentHolderActivity extends FragmentActivity {
    private static BusObject.AsyncCallResultListener sPendingListener;
    private BusObject.AsyncCallResultListener mListener;

    public static void start(Activity activity, BusObject.AsyncCallResultListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.asyncCallResult("cancel");
            }
            return;
        }
        sPendingListener = listener;
        activity.startActivity(new Intent(activity, ReactFragmentHolderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = sPendingListener;
        sPendingListener = null;
    }

    /** Hands the picked values to the page and closes the screen. */
    public void finishWithResult(String... results) {
        BusObject.AsyncCallResultListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.asyncCallResult("success", (Object[]) results);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            mListener.asyncCallResult("cancel");
            mListener = null;
        }
    }
}
