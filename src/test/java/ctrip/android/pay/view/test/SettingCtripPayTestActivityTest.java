/*
 * Drives the pay test console end to end under Robolectric. openConsole walks through the app's
 * launch, agrees to the first-start consent dialog, starts the home page and calls the Bus key,
 * then builds the console from the intent that call records. One test walks the view tree for
 * unlabeled inputs and checks that each summary type in the spinner shows only its own fields. The
 * other points the gateway and pay server addresses in CTKVStorage at two local servers before the
 * console opens, then picks a BU, refreshes the pay token twice and pays by it. The local pay
 * server records each request as a string in its received list, and the assertions search that
 * list.
 */
package ctrip.android.pay.view.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.ctrip.b.welfare.SplashActivity;
import ctrip.android.bus.Bus;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity;
import ctrip.android.pay.view.viewmodel.PrototypeSimpleDataModel;
import ctrip.base.ui.list.CtripDropdownListView;
import ctrip.common.MainApplication;
import ctrip.foundation.storage.CTKVStorage;
import standin.gateway.GatewayStandInServer;
import standin.pay.PayGatewayStandInServer;

/**
 * The pay test console as the started app (FAT) reaches it: a page calls the Bus key
 * payment/startTestActivity; the console picks a BU from its drop-down list and has the pay
 * service (the pay stand-in) create the order it describes, whose pay token fills the form and
 * pays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingCtripPayTestActivityTest {

    /**
     * Depth-first search that returns the first view of the given class, the root included. Each
     * child's subtree is searched fully before its next sibling, and the result is null when
     * nothing matches. The test uses it to reach views by class rather than by id.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's start (launcher, first-start consent agreed, the home page), then a page calls the Bus key. */
    private static SettingCtripPayTestActivity openConsole() throws Exception {
        // Points the app's native library directory at the first entry of java.library.path, so
        // native libraries loaded during startup are looked up where the JVM was told to find
        // them.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        // Starts the launcher activity as a home-screen tap would, through create, start and
        // resume.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The consent dialog is the most recent dialog shown, and clicking its confirm view agrees
        // to it so startup can go on to the home page.
        ShadowDialog.getLatestDialog().findViewById(com.ctrip.b.welfare.R.id.tv_confirm).performClick();
        // Runs five seconds of simulated main-looper time so delayed splash work runs and starts
        // the next activity; before that, getNextStartedActivity has nothing to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The home page class is read from the started intent instead of being named, and the page
        // is built with that same intent so it sees the extras the splash set.
        Activity page = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();

        // The Bus call only records a start intent on the page's shadow; the console is built by
        // hand from that intent below.
        Bus.callData(page, "payment/startTestActivity");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingCtripPayTestActivity.class.getName(), opened.getComponent().getClassName());
        SettingCtripPayTestActivity console = Robolectric.buildActivity(SettingCtripPayTestActivity.class, opened).setup().get();
        // Idles once more so work the console posts during setup runs before the tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return console;
    }

    /** Ids of the fields and buttons that show neither a hint nor a label. */
    private static void collectBlank(View view, List<String> blank) {
        // An EditText counts as blank when its hint is empty, whatever text it holds, and a Button
        // counts as blank when its label is empty. CheckBox is a Button subclass, so it needs a
        // label too. Blank views are recorded by resource entry name, so each one must have an id
        // or getResourceEntryName throws.
        if (view instanceof EditText ? TextUtils.isEmpty(((EditText) view).getHint())
                : view instanceof Button && TextUtils.isEmpty(((Button) view).getText())) {
            blank.add(view.getResources().getResourceEntryName(view.getId()));
        }
        // Recurses into every child whether or not it is visible, so fields inside hidden summary
        // containers are checked too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBlank(((ViewGroup) view).getChildAt(i), blank);
            }
        }
    }

    @Test
    public void theConsoleLabelsItsFieldsAndButtonsAndEachSummaryTypeShowsItsOwnFields() throws Exception {
        SettingCtripPayTestActivity console = openConsole();

        List<String> blank = new ArrayList<>();
        collectBlank(console.findViewById(android.R.id.content), blank);
        // The message lists every offending id, so a single failure names all unlabeled views at
        // once.
        assertTrue(blank.toString(), blank.isEmpty());

        // spinner positions 0 flight, 1 hotel, 2 car: the container, then the fields the order's display title takes
        int[][] summaries = {
                {R.id.rl_flight_summary, R.id.et_order_title, R.id.et_order_tag, R.id.et_order_sub_title, R.id.pay_summary_num},
                {R.id.ll_hotel_summary, R.id.et_checkin_date, R.id.et_checkout_date, R.id.et_night_count, R.id.et_room_count},
                {R.id.rl_car_summary, R.id.et_pay_car_model, R.id.et_pay_car_use_duration, R.id.et_pay_car_take_time,
                        R.id.et_pay_car_take_address, R.id.et_pay_car_return_time, R.id.et_pay_car_return_address}};
        Spinner summaryType = console.findViewById(R.id.pay_summary_type);
        for (int chosen = 0; chosen < summaries.length; chosen++) {
            // A spinner selection only reaches its listener once the main looper runs, so the loop
            // idles before it checks visibility.
            summaryType.setSelection(chosen);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < summaries.length; i++) {
                for (int id : summaries[i]) {
                    // isShown is true only when the view and all its ancestors are visible, so
                    // hiding the container is enough. For example, with chosen set to 1, every
                    // hotel id must be shown and every flight and car id hidden. The message names
                    // the view and the chosen position.
                    assertEquals(console.getResources().getResourceEntryName(id) + " at " + chosen,
                            i == chosen, console.findViewById(id).isShown());
                }
            }
        }
    }

    @Test
    public void theBusKeyOpensTheConsoleWhichPicksABuAndHasThePayServiceCreateTheOrderItPays() throws Exception {
        // a member who logged in on an earlier run; the gateway and the pay server of the debug
        // environment are the local stand-ins
        LoginUserInfoViewModel member = new LoginUserInfoViewModel();
        member.userID = "U100";
        member.authentication = "TICKET";
        // Encodes the member and saves it under the session key that holds the cached user model,
        // so the console sees a logged-in member without going through login.
        LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication()).setSession("OPTION_USERMODEL_CACHE", LoginUtil.EncodeUserModel(member));
        GatewayStandInServer gateway = new GatewayStandInServer();
        PayGatewayStandInServer pay = new PayGatewayStandInServer();
        // the debug gateway address takes every HTTP request: its pay services go on to the pay stand-in
        gateway.addHandler(pay::handle);
        // All four addresses are set before openConsole, so the console's requests go to the two
        // local servers. The androidPhoneEnv keys lead to the gateway, which forwards pay services
        // through pay::handle, and the iphone_payment_server keys lead to the pay server.
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        CTKVStorage.getInstance().setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "iphone_payment_server_Port", pay.getPort());

        SettingCtripPayTestActivity console = openConsole();

        // the BU drop-down: a tap on an item fills the BU field, the confirm button sets it
        console.findViewById(R.id.paytest_setBU_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The BU picker is found by the tag TAG_PAYTYPE. It may be a DialogFragment whose views
        // live in its dialog's window, or a plain fragment with its own view, and the next line
        // handles both cases.
        Fragment dialog = console.getSupportFragmentManager().findFragmentByTag(SettingCtripPayTestFragment.TAG_PAYTYPE);
        assertNotNull(dialog);
        View dialogView = dialog instanceof DialogFragment && ((DialogFragment) dialog).getDialog() != null
                ? ((DialogFragment) dialog).getDialog().getWindow().getDecorView() : dialog.getView();
        CtripDropdownListView dropdown = (CtripDropdownListView) find(dialogView, CtripDropdownListView.class);
        ListView items = (ListView) find(dropdown, ListView.class);
        // Reads item 1, the second entry, before the click so its dataID can be compared with what
        // the click writes into the BU field.
        PrototypeSimpleDataModel bu = (PrototypeSimpleDataModel) items.getAdapter().getItem(1);
        // performItemClick goes through the list's item-click listener, just as a tap would.
        shadowOf(items).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bu.dataID, ((EditText) console.findViewById(R.id.paytest_business_etype_et)).getText().toString());
        console.findViewById(R.id.paytest_setBU_confirm).performClick();
        // Once confirmed, the button label ends with a colon followed by the chosen dataID.
        assertTrue(((Button) console.findViewById(R.id.paytest_setBU_button)).getText().toString().endsWith(":" + bu.dataID));

        // the order: an amount; refreshing the token makes a new order number and asks the pay
        // service, which refuses an order without its merchant
        ((EditText) console.findViewById(R.id.paytest_main_amount_et)).setText("12.50");
        ((EditText) console.findViewById(R.id.paytest_main_currency_et)).setText("cny");
        console.findViewById(R.id.pay_test_token_refresh).performClick();
        // Polls up to 100 times; each step runs 100 ms of simulated looper time and sleeps 50 ms
        // of real time so the background request can answer. The loop stops early once the toast
        // naming merchantId appears, and if the wait runs out the assertions after it fail.
        for (int i = 0; i < 100 && !"参数错误(merchantId)".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        EditText token = console.findViewById(R.id.paytest_pay_token_et);
        assertEquals("参数错误(merchantId)", ShadowToast.getTextOfLatestToast());
        // A refused order leaves the token field empty.
        assertEquals("", token.getText().toString());
        // with its merchant, and Alipay the one pay way of its white list
        ((EditText) console.findViewById(R.id.paytest_merchant_id)).setText("M1");
        ((EditText) console.findViewById(R.id.paytest_white_list_et)).setText("EB_MobileAlipay");
        console.findViewById(R.id.pay_test_token_refresh).performClick();
        // The same bounded poll, ending as soon as the token field is filled.
        for (int i = 0; i < 100 && token.getText().toString().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String orderNo = ((EditText) console.findViewById(R.id.paytest_orderno_et)).getText().toString();
        // Takes the last createPayOrder request, because the earlier refused one is recorded too.
        // If there is none the result is an empty string, which fails the contains checks below.
        String request = pay.received.stream().filter(r -> r.startsWith("createPayOrder ")).reduce((first, last) -> last).orElse("");
        // The order number sent must be the one the console generated on this refresh, and the
        // amount goes out as the typed string 12.50.
        assertTrue(request, request.contains("\"orderId\":\"" + orderNo + "\""));
        assertTrue(request, request.contains("\"orderAmount\":\"12.50\""));
        assertTrue(request, request.contains("\"orderCurrency\":\"CNY\""));
        assertEquals(36, token.getText().length());

        // the order paid (the test's own call), the console pays it by its token (unified third pay)
        // with the Alipay app installed: the pay service finds it and takes its submit
        pay.markPaid(token.getText().toString());
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Launcher");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the third-pay app's package in the shadow package
        // manager, so a check for the installed app finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, launcher);
        ((CheckBox) console.findViewById(R.id.is_unified_third_pay)).setChecked(true);
        console.findViewById(R.id.btn_third_pay).performClick();
        Intent host = shadowOf(console).getNextStartedActivity();
        assertEquals(ThirdPayActivity.class.getName(), host.getComponent().getClassName());
        // ThirdPayActivity is built from the recorded intent, and the poll below waits for the
        // submit it sends once set up.
        Robolectric.buildActivity(ThirdPayActivity.class, host).setup();
        // The submit is matched by the token joined to the pay way code; for example, a token t is
        // looked for as t-EB_MobileAlipay.
        String submit = token.getText() + "-EB_MobileAlipay";
        for (int i = 0; i < 100 && pay.received.stream().noneMatch(r -> r.startsWith("submitPayment ") && r.contains(submit)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        pay.close();
        gateway.close();
        // The received list is printed as the message, so a failure shows every request the pay
        // server got.
        assertTrue(pay.received.toString(), pay.received.stream().anyMatch(r -> r.startsWith("submitPayment ") && r.contains(submit)));
    }
}
