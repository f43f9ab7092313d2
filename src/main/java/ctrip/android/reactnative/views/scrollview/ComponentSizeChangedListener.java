package ctrip.android.reactnative.views.scrollview;

/** Told when a pull header or footer changes size. */
public interface ComponentSizeChangedListener {
    void onChanged(int width, int height, int oldWidth, int oldHeight);
}
