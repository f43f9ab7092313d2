package ctrip.base.ui.imageeditor.styleimpl.loading;

import android.app.Activity;

/**
 * A loading indicator the editors show over an activity.
 */
public interface ILoading {
    void show(Activity activity, LoadingConfig loadingConfig);

    void dismiss();
}
