package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

/**
 * The input dialog's context: the activity it belongs to, the dialog window once attached, and
 * the action that dismisses the picture-pick guide while one is shown.
 */
public class EmojiContextWrapper extends ContextWrapper {

    private final Activity mActivity;
    private Window mWindow;
    private Runnable mGuideDismissRunnable;

    public EmojiContextWrapper(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * The wrapper in the view's context chain, or null when the view is not in an input dialog.
     */
    public static EmojiContextWrapper getEmojiContextWrapper(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof EmojiContextWrapper) {
                return (EmojiContextWrapper) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void attach(Window window) {
        mWindow = window;
    }

    public Window getWindow() {
        return mWindow;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Runnable getGuideDismissRunnable() {
        return mGuideDismissRunnable;
    }

    public void setGuideDismissRunnable(Runnable runnable) {
        mGuideDismissRunnable = runnable;
    }

    /**
     * Runs the dismiss action once, if one is set.
     */
    public void runGuideDismissRunnable() {
        Runnable runnable = mGuideDismissRunnable;
        mGuideDismissRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }
}
