package ctrip.android.view.slideviewlib;

/**
 * A slide check for one business id and scene: the caller sets the device information, then
 * starts the check and is told its outcome.
 */
public interface ISlideCheckAPI {
    void setDeviceInfo(CheckLoginConfig.IDeviceInfoConfigSource source);

    void startSlideCheck(SlideCheckListener listener);

    interface SlideCheckListener {
        void onSuccess(String token, String rid);

        void onFail(String message);

        void onCancel();
    }
}
