package ctrip.base.ui.sidetoolbox.data;

/**
 * Result of one side tool box request, delivered on the UI thread.
 */
public interface CTSideToolBoxCallback<T> {
    void onSuccess(T value);

    void onFail();
}
