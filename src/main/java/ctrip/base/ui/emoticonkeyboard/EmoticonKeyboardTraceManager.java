/*
 * Sends user-behaviour traces for one input panel through UBTLogUtil.logTrace. Each public trace
 * method names a fixed event key with at most one extra field and passes them to the private trace
 * method. That method builds a fresh map holding bizType, pageId and tag as they are at the moment
 * of the call. The setters can change those three values after construction, so later traces carry
 * the new values while traces already sent keep the old ones.
 */
package ctrip.base.ui.emoticonkeyboard;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.UBTLogUtil;

/**
 * Traces of one input panel. Every trace carries the business type, page id and tag the panel
 * was opened with.
 */
public class EmoticonKeyboardTraceManager {

    private String bizType;
    private String pageId;
    private String tag;

    public EmoticonKeyboardTraceManager(String bizType, String pageId, String tag) {
        this.bizType = bizType;
        this.pageId = pageId;
        this.tag = tag;
    }

    /**
     * Takes effect from the next trace on, because trace reads the field on every call.
     */
    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPageId() {
        return pageId;
    }

    public String getTag() {
        return tag;
    }

    public void traceInputPannelCall() {
        trace("c_input_pannel_call", null, null);
    }

    public void traceKeyboardSwitch(boolean toKeyboard) {
        // The extra field "to" holds "keyboard" when true and "emoticon" when false.
        trace("c_input_pannel_keyboard_switch", "to", toKeyboard ? "keyboard" : "emoticon");
    }

    public void traceSendClick() {
        trace("c_input_pannel_send_click", null, null);
    }

    public void traceEmoticonClick(String code) {
        trace("c_input_pannel_emoticon_click", "code", code);
    }

    public void traceInputPannelAtBtnClick() {
        trace("c_input_pannel_at_click", null, null);
    }

    public void traceInputPannelAtUserPageOpen(int source) {
        // The int is stored boxed under "source"; its possible values are not defined in this
        // class.
        trace("c_input_pannel_at_user_page_open", "source", source);
    }

    public void traceInputPannelOutEmoticonCall() {
        trace("c_input_pannel_out_emoticon_call", null, null);
    }

    public void traceInputPannelOutEmoticonShow() {
        trace("c_input_pannel_out_emoticon_show", null, null);
    }

    public void traceInputPannelOutEmoticonClick(String code) {
        trace("c_input_pannel_out_emoticon_click", "code", code);
    }

    public void traceInputPannelQuickReplyCall() {
        trace("c_input_pannel_quick_reply_call", null, null);
    }

    public void traceInputPannelSingleQuickReplyShow(int position) {
        // The position is recorded as given under "position"; the show and click events share this
        // field name but use different event keys.
        trace("c_input_pannel_quick_reply_show", "position", position);
    }

    public void traceInputPannelSingleQuickReplyClick(int position) {
        trace("c_input_pannel_quick_reply_click", "position", position);
    }

    public void traceInputPannelTipsShow() {
        trace("c_input_pannel_tips_show", null, null);
    }

    public void traceInputPannelTipsCloseClick() {
        trace("c_input_pannel_tips_close_click", null, null);
    }

    public void traceInputPannelPicPickBtnShow() {
        trace("c_input_pannel_pic_pick_show", null, null);
    }

    public void traceInputPannelPicPickBtnClick() {
        trace("c_input_pannel_pic_pick_click", null, null);
    }

    public void traceInputPannelPicPickGuideShow() {
        trace("c_input_pannel_pic_guide_show", null, null);
    }

    public void traceInputPannelPicPickGuideHide() {
        trace("c_input_pannel_pic_guide_hide", null, null);
    }

    public void traceInputPannelPicSelectedShow() {
        trace("c_input_pannel_pic_selected_show", null, null);
    }

    public void traceInputPannelPicDeleteClick() {
        trace("c_input_pannel_pic_delete_click", null, null);
    }

    public void traceInputPannelPicUpdateDialogShow() {
        trace("c_input_pannel_pic_update_dialog_show", null, null);
    }

    public void traceInputPannelPicUpdateDialogUpdateClick() {
        trace("c_input_pannel_pic_update_dialog_update", null, null);
    }

    public void traceInputPannelPicUpdateDialogCancleClick() {
        trace("c_input_pannel_pic_update_dialog_cancel", null, null);
    }

    /**
     * A null extraKey adds no extra entry, but a non-null key with a null value still adds the
     * key, mapped to null.
     */
    private void trace(String key, String extraKey, Object extraValue) {
        // A new map on every call, so one trace never shares its data with another.
        Map<String, Object> data = new HashMap<>();
        data.put("bizType", bizType);
        data.put("pageId", pageId);
        data.put("tag", tag);
        if (extraKey != null) {
            data.put(extraKey, extraValue);
        }
        UBTLogUtil.logTrace(key, data);
    }
}
