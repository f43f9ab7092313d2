package ctrip.android.reactnative.views.richtext;

/** Told the url of a tapped link; true when it handled the tap. */
public interface OnURLClickListener {
    boolean urlClicked(String url);
}
