/*
 * Builds an ISlideCheckAPI bound to one activity, business id and scene. Starting a check fills a
 * fresh request model and hands it, with the listener, to SlideUtil's shared static state. Only
 * then does it open the slider dialog, so the model and listener are in place before the dialog
 * appears.
 */
package ctrip.android.view.slideviewlib;

import android.app.Activity;

import java.util.UUID;

import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.model.DimensionsModel;
import ctrip.android.view.slideviewlib.util.SlideUtil;

public class SlideAPIFactory {

    /**
     * A check that opens the slider dialog on the activity; each start gets a new request id and
     * the current device dimensions.
     */
    public static ISlideCheckAPI createSlideAPI(final Activity activity, final String bizID, final String scene) {
        return new ISlideCheckAPI() {
            @Override
            public void setDeviceInfo(CheckLoginConfig.IDeviceInfoConfigSource source) {
                // Writes the process-wide slot in CheckLoginConfig, not a slot for this check
                // only.
                CheckLoginConfig.getInstance().setDeviceInfoConfigSource(source);
            }

            @Override
            public void startSlideCheck(SlideCheckListener listener) {
                CheckLoginManager.CheckLoginRequestModel model = new CheckLoginManager.CheckLoginRequestModel();
                model.appid = bizID;
                model.business_site = scene;
                // Request id: a random UUID with its four hyphens removed, leaving 32 hex
                // characters.
                model.rid = UUID.randomUUID().toString().replace("-", "");
                // The device dimensions as JSON text, Base64-encoded by SlideUtil.encrypt.
                model.dimensions = SlideUtil.encrypt(new DimensionsModel().toJSONObject().toString());
                model.extend_param = "";
                model.token = "";
                SlideUtil.start(model, listener);
                SlideUtil.showSliderDialog(activity);
            }
        };
    }
}
