package ctrip.android.view.slideviewlib.model;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** What the user did: a slide (time and track) or a character pick (points and input time). */
public class VerifyMsgModel {
    public String slidingTime;
    public String slidingTrack;
    public String value;
    public String inputTime;

    /** centres of the picked areas in image pixels (view pixels over the view-to-image scale), as [[x,y],...] */
    public String getValueStr(ArrayList<Rect> rects, float scaleW, float scaleH) {
        JSONArray array = new JSONArray();
        if (rects != null) {
            for (Rect r : rects) {
                JSONArray xy = new JSONArray();
                xy.put((int) (scaleW == 0 ? r.centerX() : r.centerX() / scaleW));
                xy.put((int) (scaleH == 0 ? r.centerY() : r.centerY() / scaleH));
                array.put(xy);
            }
        }
        return array.toString();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (slidingTime != null) json.put("sliding_time", slidingTime);
            if (slidingTrack != null) json.put("sliding_track", slidingTrack);
            if (value != null) json.put("value", value);
            if (inputTime != null) json.put("input_time", inputTime);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
