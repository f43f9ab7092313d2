package ctrip.base.ui.emoticonkeyboard.input.at;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.emoticonkeyboard.input.BaseTextHandler;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Mentions in the input. Typing "@" (or the @ button) opens the configured user list page; the
 * users it answers with are written as "@nickName " into the input, and one delete removes a
 * whole mention.
 */
public class AtTextHandler extends BaseTextHandler {

    public static final String EVENT_AT_USER_SELECT = "EmojiKeyboardAtUserSelectEvent";
    /** Where the user list page was opened from. */
    public static final int SOURCE_TYPED_AT = 2;

    private final List<AtUserInfo> mAtUsers = new ArrayList<>();
    private AtConfig mAtConfig;
    private ComponentActivity mActivity;
    private boolean isJumpSelectAtUser;
    private boolean mAppendAtEnd;
    /** Index of the "@" the user typed, which the picked users replace; -1 when none. */
    private int mTypedAtIndex = -1;

    public void setActivity(ComponentActivity activity) {
        mActivity = activity;
    }

    /**
     * Takes the config when it names a user list page; false (no mentions) otherwise.
     */
    public boolean setAtConfig(AtConfig atConfig) {
        if (atConfig == null || TextUtils.isEmpty(atConfig.atUserListUrl)) {
            mAtConfig = null;
            return false;
        }
        mAtConfig = atConfig;
        return true;
    }

    public void setAtUserList(List<AtUserInfo> list) {
        mAtUsers.clear();
        if (list != null) {
            mAtUsers.addAll(list);
        }
    }

    /**
     * The users whose mention is still in the input, once each.
     */
    public List<AtUserInfo> getAtUserList() {
        String text = mEditText == null ? "" : mEditText.getText().toString();
        Map<String, AtUserInfo> users = new LinkedHashMap<>();
        for (AtUserInfo user : mAtUsers) {
            if (user.nickName != null && isMentioned(text, user.nickName) && !users.containsKey(user.userId)) {
                users.put(user.userId, user);
            }
        }
        return new ArrayList<>(users.values());
    }

    /**
     * True when "@nickName" stands in the text as a whole mention, not as the start of a longer one.
     */
    private boolean isMentioned(String text, String nickName) {
        String mention = "@" + nickName;
        for (int i = text.indexOf(mention); i >= 0; i = text.indexOf(mention, i + 1)) {
            if (!isMentionAt(text, i, mention)) {
                continue;
            }
            boolean longer = false;
            for (AtUserInfo other : mAtUsers) {
                if (other.nickName != null && other.nickName.length() > nickName.length()
                        && isMentionAt(text, i, "@" + other.nickName)) {
                    longer = true;
                }
            }
            if (!longer) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMentionAt(String text, int index, String mention) {
        int end = index + mention.length();
        return text.startsWith(mention, index) && (end == text.length() || text.charAt(end) == ' ');
    }

    /**
     * True from opening the user list page until the panel is next shown or closed.
     */
    public boolean isJumpSelectAtUser() {
        return isJumpSelectAtUser;
    }

    /**
     * Opens the user list page; false when mentions are off or the page can't be opened. The
     * picked users go at the end of the input when appendAtEnd, else at the cursor.
     */
    public boolean openUserListPage(int source, boolean appendAtEnd) {
        if (mAtConfig == null || mActivity == null || !CTRouter.openUri(mActivity, mAtConfig.atUserListUrl)) {
            return false;
        }
        isJumpSelectAtUser = true;
        mAppendAtEnd = appendAtEnd;
        CtripEventCenter.getInstance().register(this, EVENT_AT_USER_SELECT, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tag, final JSONObject jsonObject) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUsersSelected(jsonObject);
                    }
                });
            }
        });
        if (mTraceManager != null) {
            mTraceManager.traceInputPannelAtUserPageOpen(source);
        }
        return true;
    }

    private void onUsersSelected(JSONObject jsonObject) {
        CtripEventCenter.getInstance().unregister(this, EVENT_AT_USER_SELECT);
        JSONArray users = jsonObject == null ? null : jsonObject.optJSONArray("users");
        StringBuilder mentions = new StringBuilder();
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null || TextUtils.isEmpty(user.optString("nickName"))) {
                continue;
            }
            AtUserInfo info = new AtUserInfo(user.optString("userId"), user.optString("nickName"));
            mAtUsers.add(info);
            mentions.append('@').append(info.nickName).append(' ');
        }
        if (mEditText == null || mentions.length() == 0) {
            mTypedAtIndex = -1;
            return;
        }
        Editable text = mEditText.getText();
        int at = mTypedAtIndex;
        mTypedAtIndex = -1;
        if (at >= 0 && at < text.length() && text.charAt(at) == '@') {
            text.replace(at, at + 1, mentions);
        } else if (mAppendAtEnd || mEditText.getSelectionStart() < 0) {
            text.append(mentions);
        } else {
            text.insert(mEditText.getSelectionStart(), mentions);
        }
    }

    @Override
    public boolean onTextChanged(Editable text, int start, int before, int count) {
        if (count == 1 && before == 0 && start < text.length() && text.charAt(start) == '@') {
            mTypedAtIndex = start;
            if (openUserListPage(SOURCE_TYPED_AT, false)) {
                return true;
            }
            mTypedAtIndex = -1;
        }
        return false;
    }

    /**
     * A delete right after a mention removes the whole mention.
     */
    @Override
    public boolean onKeyListener(Editable text, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN || mEditText == null) {
            return false;
        }
        int cursor = mEditText.getSelectionStart();
        if (cursor <= 0 || cursor != mEditText.getSelectionEnd()) {
            return false;
        }
        String before = text.subSequence(0, cursor).toString();
        for (AtUserInfo user : mAtUsers) {
            for (String mention : new String[]{"@" + user.nickName + " ", "@" + user.nickName}) {
                if (user.nickName != null && before.endsWith(mention)) {
                    text.delete(cursor - mention.length(), cursor);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        isJumpSelectAtUser = false;
    }

    @Override
    public void onDetachedFromWindow() {
        isJumpSelectAtUser = false;
    }
}
