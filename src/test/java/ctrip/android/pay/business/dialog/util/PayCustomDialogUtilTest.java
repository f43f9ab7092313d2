/*
 * Checks the payment success toast from PayCustomDialogUtil under Robolectric. Shown through the
 * activity's FragmentManager, it appears as a DialogFragment under the PayCustomLoadingPresenter
 * tag and shows the given text. The callback runs only after the main looper advances one second,
 * by which point the fragment is gone. On a destroyed activity the callback still runs at once,
 * with no looper idling. A recursive view walk collects the text of every TextView, so the
 * assertion does not depend on the toast's layout.
 */
package ctrip.android.pay.business.dialog.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.dialog.loading.PayCustomLoadingPresenter;
import ctrip.common.MainApplication;

/**
 * The pay success toast: it shows the text over the page, then closes itself and hands on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PayCustomDialogUtilTest {

    /**
     * Depth-first walk that returns the text of every TextView under view, each parent before its
     * children. A view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    @Test
    public void successToastShowsThenClosesAndHandsOn() {
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        List<String> handedOn = new ArrayList<>();
        // The callback records "next" so the test can tell whether the toast handed on, and when.
        PayCustomDialogUtil.INSTANCE.showPaymentSuccessToast(fragments, "支付成功", () -> handedOn.add("next"), "");
        // The toast is looked up by the loading presenter's tag, so this lookup would return any
        // fragment added under that same tag.
        DialogFragment toast = (DialogFragment) fragments.findFragmentByTag(PayCustomLoadingPresenter.Companion.getTAG());
        assertNotNull(toast);
        // The dialog window's decor view holds the toast content, so walking it finds the shown
        // text wherever the layout places it.
        assertTrue(texts(toast.getDialog().getWindow().getDecorView()).contains("支付成功"));
        // Before the looper is advanced the callback has not run, which ties the hand-on to the
        // toast closing rather than to it showing.
        assertTrue(handedOn.isEmpty());

        // Advancing the paused main looper by one second runs the delayed close. The checks below
        // require both the callback and the fragment removal to happen within that second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("next"), handedOn);
        assertNull(fragments.findFragmentByTag(PayCustomLoadingPresenter.Companion.getTAG()));
    }

    @Test
    public void successToastOnAClosedPageStillHandsOn() {
        // destroy() after setup() gives the FragmentManager of a finished activity. The callback
        // must then run synchronously, because no looper time passes before the check.
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().destroy().get();
        List<String> handedOn = new ArrayList<>();
        PayCustomDialogUtil.INSTANCE.showPaymentSuccessToast(activity.getSupportFragmentManager(), "支付成功", () -> handedOn.add("next"), "");
        assertEquals(List.of("next"), handedOn);
    }
}
