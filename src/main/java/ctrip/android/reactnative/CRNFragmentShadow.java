package ctrip.android.reactnative;

import androidx.fragment.app.Fragment;

/** Told when a CRN page fragment is created and destroyed, so the app can add its own steps. */
public interface CRNFragmentShadow {
    void onCreate(Fragment fragment);

    void onDestroy(Fragment fragment);
}
