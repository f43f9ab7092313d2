/*
 * Opens CTInputPannelDialog on a ComponentActivity the way its builder is used: newConfig, then
 * options, then build and show. setUp records whatever the send listener receives in sent and
 * finds the EditText, so tests can type, pick emoticons and send. The tests cover emoticon codes,
 * whole-code deletion, the length cap and @ mentions. The mention test installs a CTRouter switch
 * handler. tearDown clears that handler because it is set through a static call.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.ui.EmoticonPackageWidget;
import ctrip.base.ui.emoticonkeyboard.input.at.AtTextHandler;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.InputConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;

/** The emoticon input dialog as its CRN module opens it: type, pick emoticons, send. */
@RunWith(RobolectricTestRunner.class)
public class CTInputPannelDialogTest {
    private ComponentActivity activity;
    private CTInputPannelDialog dialog;
    private EditText input;
    /**
     * The last result the send listener received. It stays null until a send happens.
     */
    private InputPannelResult sent;

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        dialog = CTInputPannelDialog.newConfig(activity).bizType("test").pageId("1").build();
        dialog.setOnSendClickListener(result -> {
            sent = result;
            return true;
        });
        dialog.show();
        // Lets work the dialog posted while showing run before its views are looked up.
        ShadowLooper.idleMainLooper();
        input = dialog.findViewById(R.id.et_input);
    }

    @After
    public void tearDown() {
        // Without this reset, later tests would route URLs through the handler the mention test
        // installed.
        CTRouter.setSwitchHandler(null);
    }

    @Test
    public void sendGivesTheTextWithEmoticonCodesAndClearsTheInput() {
        input.setText("hi");
        // The cursor goes to the end, so the emoticon is inserted after "hi".
        input.setSelection(2);
        EmoticonPackageWidget panel = dialog.findViewById(R.id.widget_emoticon_package);
        // Picking an emoticon should leave exactly one EmoticonSpan in the text and enable the
        // send button.
        panel.onEmoticonClick(EmoticonManager.getInstance().getEmoticon("[Happy]"));
        assertEquals(1, input.getText().getSpans(0, input.length(), CTEmoticon.EmoticonSpan.class).length);
        assertTrue(dialog.findViewById(R.id.tv_send).isEnabled());

        dialog.findViewById(R.id.tv_send).performClick();

        // The span is reported as its code, "[Happy]". After the send, the input is empty, send is
        // disabled again and the dialog stays open.
        assertEquals("hi[Happy]", sent.text);
        assertEquals("", input.getText().toString());
        assertFalse(dialog.findViewById(R.id.tv_send).isEnabled());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteAfterAnEmoticonRemovesTheWholeCode() {
        input.setText("a[Laugh]");
        input.setSelection(input.length());
        // With the cursor after "[Laugh]", one delete key should remove all seven characters of
        // the code, leaving "a".
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("a", input.getText().toString());
    }

    @Test
    public void inputStopsAtTheConfiguredLength() {
        InputConfig config = new InputConfig();
        config.maxLength = 3;
        // With maxLength 3, setting the six characters "abcdef" keeps only the first three, "abc".
        dialog.setInputConfig(config);
        input.setText("abcdef");
        assertEquals("abc", input.getText().toString());
    }

    @Test
    public void aMentionLeftOnlyAsTheStartOfALongerNameIsNotReported() {
        // "@Tom" appears only as the start of "@Tommy". So only Tommy (u2) should be reported, and
        // the list should have one user.
        dialog.setInputText("hi @Tommy ", Arrays.asList(new AtUserInfo("u1", "Tom"), new AtUserInfo("u2", "Tommy")));
        List<AtUserInfo> users = dialog.getAtUserList();
        assertEquals(1, users.size());
        assertEquals("u2", users.get(0).userId);
    }

    @Test
    public void typedAtOpensTheUserPageAndThePickedUserIsSentAsMention() throws Exception {
        final String[] opened = new String[1];
        // Records the URL passed to switchOpenUrl, which lets the test see which page the typed @
        // opened.
        CTRouter.setSwitchHandler(new CTRouter.ISwitchHandler() {
            public boolean switchToOpenUrl() {
                return true;
            }

            public boolean switchOpenUrl(Context context, String url, String browserTitle) {
                opened[0] = url;
                return true;
            }

            public boolean switchToGoToH5Container() {
                return false;
            }

            public boolean switchGoToH5Container(Context context, String url, String showText, String pageName,
                                                 boolean hideNav, boolean showLoading, String loadingTips) {
                return false;
            }
        });
        // The at config is given through the builder, so the dialog from setUp is dismissed and a
        // new one is built with atConfig.
        dialog.dismiss();
        AtConfig atConfig = new AtConfig();
        atConfig.atUserListUrl = "/rn_users/main.js?type=at";
        dialog = CTInputPannelDialog.newConfig(activity).atConfig(atConfig).build();
        dialog.setOnSendClickListener(result -> {
            sent = result;
            return true;
        });
        dialog.show();
        input = dialog.findViewById(R.id.et_input);

        input.getText().append("hi ");
        // Appending "@" after "hi " should open atUserListUrl through CTRouter.
        input.getText().append("@");
        assertEquals("/rn_users/main.js?type=at", opened[0]);
        // The picked user comes back as an event-center message. Idling runs the update, which
        // replaces the typed "@" with "@Ann " so the text reads "hi @Ann ".
        CtripEventCenter.getInstance().sendMessage(AtTextHandler.EVENT_AT_USER_SELECT,
                new JSONObject("{\"users\":[{\"userId\":\"u1\",\"nickName\":\"Ann\"}]}"));
        ShadowLooper.idleMainLooper();
        assertEquals("hi @Ann ", input.getText().toString());

        // The send should report both the text and the mentioned user u1.
        dialog.findViewById(R.id.tv_send).performClick();
        assertEquals("hi @Ann ", sent.text);
        assertEquals(1, sent.atUsers.size());
        assertEquals("u1", sent.atUsers.get(0).userId);
    }
}
