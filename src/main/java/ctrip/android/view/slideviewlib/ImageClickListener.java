package ctrip.android.view.slideviewlib;

public interface ImageClickListener {
    /** isClick: true while more characters can still be picked */
    void onClick(boolean isClick);
}
