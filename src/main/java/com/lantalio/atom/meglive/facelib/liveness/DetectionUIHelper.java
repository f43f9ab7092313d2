/*
 * Holds the ordered action list of a run, parsed from the caller's action text. It also maps
 * actions, detector failures, mouth occlusion and face-quality errors to the prompt strings shown
 * on screen. Callers step through actions by index and get DONE once past the last one. The bound
 * callback is cleared again by prepareIdentity.
 */
package com.lantalio.atom.meglive.facelib.liveness;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The action sequence of a run and the prompt texts for actions, failures and face quality.
 * Actions come as "blink_mouth_yaw_pitch" (or their numbers 1 to 4).
 */
class DetectionUIHelper {
    /**
     * Kept in the order of the action text; duplicates are kept too.
     */
    private final List<Detector.DetectionType> actions = new ArrayList<>();
    private DetectCallback callback;

    DetectionUIHelper(Context context) {
    }

    void setActions(String actionText) {
        actions.clear();
        // Null or empty text means a single blink action.
        if (TextUtils.isEmpty(actionText)) {
            actions.add(Detector.DetectionType.BLINK);
            return;
        }
        // Underscore and comma both separate tokens. Each token is trimmed and lower-cased, so
        // "Blink, 3" gives BLINK then POS_YAW. Unknown tokens are dropped, so "nod" alone leaves
        // an empty list with a count of 0.
        for (String action : actionText.split("[_,]")) {
            Detector.DetectionType type = toType(action.trim().toLowerCase());
            if (type != null) {
                actions.add(type);
            }
        }
    }

    private static Detector.DetectionType toType(String action) {
        switch (action) {
            case "1":
            case "blink":
                return Detector.DetectionType.BLINK;
            case "2":
            case "mouth":
                return Detector.DetectionType.MOUTH;
            case "3":
            case "yaw":
                return Detector.DetectionType.POS_YAW;
            case "4":
            case "pitch":
                return Detector.DetectionType.POS_PITCH;
            default:
                return null;
        }
    }

    int getActionCount() {
        return actions.size();
    }

    Detector.DetectionType getActionType(int index) {
        // Any index at or past the list's size yields DONE instead of throwing, for example index
        // 2 of a two-action list.
        return index < actions.size() ? actions.get(index) : Detector.DetectionType.DONE;
    }

    void bindCallback(DetectCallback callback) {
        this.callback = callback;
    }

    void prepareIdentity() {
        callback = null;
    }

    String getActionTitle(Detector.DetectionType type) {
        // The yaw variants share one prompt, as do the pitch variants; any other type, including
        // DONE and NONE, asks the user to face the phone.
        switch (type) {
            case BLINK:
                return "请眨眨眼";
            case MOUTH:
                return "请张张嘴";
            case POS_YAW:
            case POS_YAW_LEFT:
            case POS_YAW_RIGHT:
                return "请左右摇头";
            case POS_PITCH:
            case POS_PITCH_UP:
            case POS_PITCH_DOWN:
                return "请上下点头";
            default:
                return "请正对手机";
        }
    }

    String getActionHint(Detector.DetectionType type) {
        // Null or NONE gives the move-face-into-frame prompt; any other type gives the same text
        // as its title.
        return type == null || type == Detector.DetectionType.NONE ? "请将脸移入框内" : getActionTitle(type);
    }

    String getFailurePrompt(Detector.DetectionFailedType type) {
        switch (type) {
            case TIMEOUT:
                return "动作超时";
            case MASK:
                return "请勿遮挡面部";
            case ACTIONBLEND:
                return "请按提示做动作";
            case NOTVIDEO:
                return "活体检测未通过";
            default:
                return "检测失败，请保持脸在框内";
        }
    }

    String getOcclusionPrompt(FaceInfo faceInfo) {
        // Above 0.5 the mouth prompt is chosen; any other value falls back to the eyes prompt.
        return faceInfo.mouthOcclusion > 0.5 ? "请勿遮挡嘴巴" : "请勿遮挡眼睛";
    }

    String getQualityPrompt(FaceQualityManager.FaceQualityErrorType type) {
        // Quality errors not listed fall back to the move-into-frame prompt.
        switch (type) {
            case FACE_TOO_DARK:
                return "光线太暗";
            case FACE_TOO_BRIGHT:
                return "光线太亮";
            case FACE_TOO_SMALL:
                return "请靠近一点";
            case FACE_TOO_LARGE:
                return "请离远一点";
            case FACE_TOO_BLURRY:
                return "请保持手机稳定";
            default:
                return "请将脸移入框内";
        }
    }
}
