package ctrip.android.basebusiness.activity;

/** A page with a code that tells it apart from every other open page. */
public interface ActivityIdentifyInterface {
    String getActivityIdentifyCode();
}
