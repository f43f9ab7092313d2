/*
 * Drives the CRN business native modules registered by CRNTurboModuleInit through a started React
 * host, calling each module method as a page's JS would and reading the answer from its callback.
 * setUp starts the host, registers the reactnative, login and call Bus hosts, builds a plain
 * activity and makes it both the foundation's current activity and the React context's host;
 * module fetches a native module by its JS name. Callbacks store their arguments in answer, where
 * answer[0] is the status or error and answer[1] the data. Tests that need a CRN page call
 * openPage, which rebinds the React host to that page.
 */
package ctrip.common.crn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.baidu.location.LocationClient;

import ctrip.android.bus.Bus;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.business.cityselector.CTCitySelectorActivity;
import ctrip.business.share.CTShare;
import ctrip.business.crn.NativeCitySelectorModule;
import ctrip.android.call.CallBusObject;
import ctrip.android.login.bus.LoginBusObject;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.bus.CRNBusObject;
import ctrip.android.reactnative.modules.NativeCallModule;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.ReactFragmentHolderActivity;
import ctrip.common.BaseLibInit;
import ctrip.common.crn.model.NativeAddressBookModule;
import ctrip.common.crn.model.NativeAlertDialogModule;
import ctrip.common.crn.model.NativeBusinessModule;
import ctrip.common.crn.model.NativeImagePickerModule;
import ctrip.common.crn.model.NativeLocateModule;
import ctrip.common.crn.model.NativePermissionModule;
import ctrip.common.crn.model.NativeShareModule;
import ctrip.common.crn.model.NativeURLModule;
import ctrip.common.crn.model.NativeUserModule;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;

/** The business modules the app registers at start, driven the way a page's JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class CRNBusinessModulesTest {
    /**
     * Context of the host started in setUp; modules are read from it by name.
     */
    private ReactContext context;
    /**
     * Kept so a test can pause, stop and destroy the base activity when a page has to stand alone.
     */
    private org.robolectric.android.controller.ActivityController<Activity> base;
    private Activity activity;
    /**
     * Arguments of the last callback; null until a module answers, which the polling loops test
     * for.
     */
    private Object[] answer;

    @Before
    public void setUp() {
        CRNTestApp.init();
        Bus.register(new CRNBusObject("reactnative"));
        Bus.register(new LoginBusObject("login"));
        Bus.register(new CallBusObject("call"));
        // Registered before the host starts, so the context created on the next line includes the
        // business modules.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        context = CRNTestApp.startHost().getCurrentReactContext();
        base = Robolectric.buildActivity(Activity.class).setup();
        activity = base.get();
        // The activity becomes the foundation's current activity, and the next line resumes the
        // React context with it, so modules have an activity to start screens from.
        FoundationContextHolder.correctCurrentActivity(activity);
        ((com.facebook.react.bridge.ReactApplicationContext) context).onHostResume(activity);
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        // Unchecked cast: the caller's declared type must match the module registered under that
        // name, or a ClassCastException follows where the result is used.
        return (T) context.getNativeModule(name);
    }

    @Test
    public void urlModuleOpensACRNAddressInTheContainer() {
        // The router is initialised here because openURL dispatches through it.
        BaseLibInit.initCTRouter();
        String url = "/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1";
        ((NativeURLModule) module("URL")).openURL(url, "Demo");
        Intent started = null;
        // The open is posted, so this advances the looper up to 50 times by 100 ms (five seconds
        // of clock) until a started screen appears.
        for (int i = 0; i < 50 && started == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CRNBaseActivity.class.getName(), started.getComponent().getClassName());
        // The full CRN URL, query included, travels in the intent unchanged.
        assertEquals(url, RNUtils.getCRNURLFromIntent(started).urlStr);
    }

    @Test
    public void businessJobKeepsTheMobileTokenForLaterPages() {
        NativeBusinessModule business = module("Business");
        // businessType 1 with setMobileToken stores the token, and the next job with
        // getMobileToken reads it back, so the value persists between calls to the module.
        business.doBusinessJob(JavaOnlyMap.of("businessType", 1, "businessCode", "setMobileToken",
                "jsonParam", JavaOnlyMap.of("MobileToken", "tok-1")), args -> answer = args);
        business.doBusinessJob(JavaOnlyMap.of("businessType", 1, "businessCode", "getMobileToken",
                "jsonParam", new JavaOnlyMap()), args -> answer = args);
        // status 0 in the first argument means success; the token comes back under the key it was
        // set with.
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        assertEquals("tok-1", ((ReadableMap) answer[1]).getString("MobileToken"));
    }

    /** Caches a located city of one district and has the Business module choose a region; returns the picker screen's intent. */
    private Intent chooseRegionInALocatedCity() {
        // Builds a located city with one city entity and one district entity, which chooseRegion
        // reads once it is cached below.
        CTCtripCity located = new CTCtripCity();
        located.ProvinceName = "上海";
        CTCtripCity.CityEntity city = new CTCtripCity.CityEntity();
        city.CityID = "2";
        city.CityName = "上海";
        CTCtripCity.CityEntity district = new CTCtripCity.CityEntity();
        district.CityID = "101";
        district.CityName = "黄浦";
        located.CityEntities.add(city);
        located.DistrictEntities.add(district);
        CTLocationUtil.setCachedCtripCity(located);
        ((NativeBusinessModule) module("Business")).chooseRegion(new JavaOnlyMap(), args -> answer = args);
        // No answer is given at this point; chooseRegion only starts the picker screen returned
        // here and answers after a pick on it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chooseRegionAnswersWithTheRegionPickedOnItsScreen() {
        Intent holder = chooseRegionInALocatedCity();
        // The picker is built from the started intent; its content's first child is the ListView
        // of districts.
        ReactFragmentHolderActivity picker = Robolectric.buildActivity(ReactFragmentHolderActivity.class, holder).setup().get();
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking row 0 picks the only district: the screen finishes and the callback gets status
        // 0, the district name as cantonName and the city's ID "2" as cityID.
        shadowOf(list).performItemClick(0);
        assertEquals(true, picker.isFinishing());
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        assertEquals("黄浦", ((ReadableMap) answer[1]).getString("cantonName"));
        assertEquals("2", ((ReadableMap) answer[1]).getString("cityID"));
    }

    @Test
    public void chooseRegionStillAnswersThePickMadeAfterItsScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<ReactFragmentHolderActivity> picker =
                Robolectric.buildActivity(ReactFragmentHolderActivity.class, chooseRegionInALocatedCity()).setup();
        // recreate destroys and rebuilds the screen; a pick on the new instance must still reach
        // the callback given to chooseRegion.
        picker.recreate();
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        assertEquals("黄浦", ((ReadableMap) answer[1]).getString("cantonName"));
    }

    @Test
    public void unknownBusinessTypeIsRefused() {
        ((NativeBusinessModule) module("Business")).doBusinessJob(JavaOnlyMap.of("businessType", 99, "jsonParam", new JavaOnlyMap()), args -> answer = args);
        // An unknown businessType is answered with an error string as the first argument rather
        // than a status map.
        assertEquals("(-201) businessType不支持", answer[0]);
    }

    @Test
    public void businessJobOfAModuleTheAppLacksIsRefused() {
        // no hotel Bus host is registered, so no job serves businessType 2
        ((NativeBusinessModule) module("Business")).doBusinessJob(JavaOnlyMap.of("businessType", 2, "businessCode", "hotelOrder",
                "jsonParam", new JavaOnlyMap()), args -> answer = args);
        // Here the refusal is a status map with -1, unlike the string for an unknown type.
        assertEquals(-1, ((ReadableMap) answer[0]).getInt("status"));
    }

    @Test
    public void userModuleSlideCheckShowsTheCaptchaAndAnswersTheTokenOfAPassedSlide() throws Exception {
        // Starts the local gateway server that the captcha calls go to; it is closed in finally so
        // it never outlives the test.
        standin.gateway.GatewayStandInServer gateway = ctrip.android.network.GatewayTestSupport.start();
        // slideCheck shows a SlideDialog fragment on the current activity; answer is set only
        // after the slide has been verified.
        try {
            ((NativeUserModule) module("User")).slideCheck(JavaOnlyMap.of("appid", "100012345", "businessSite", "login_slide"), args -> answer = args);
            ShadowLooper.idleMainLooper();
            android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
            ctrip.android.view.slideviewlib.widget.CTSlideView slide = dialog.getView().findViewById(ctrip.android.view.slideviewlib.R.id.slide_view);
            // The slide view is measured and laid out at 600x88 by hand so the touch coordinates
            // below fall on a known size.
            slide.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(88, android.view.View.MeasureSpec.EXACTLY));
            slide.layout(0, 0, 600, 88);
            long t = android.os.SystemClock.uptimeMillis();
            // Down at x=5, moves to 100 and then 5000, far past the 600 px width, then up there:
            // the slider is dragged all the way to its end.
            slide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            slide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 5, 0));
            slide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 5000, 5, 0));
            slide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 5000, 5, 0));
            // Verification goes through the gateway off the main thread, so this polls up to 200
            // times, sleeping 20 ms and advancing the looper 20 ms each time.
            for (int i = 0; i < 200 && answer == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            ReadableMap result = (ReadableMap) answer[1];
            assertEquals("success", result.getString("result"));
            // Only the rid's length, 32, is checked; the token must be non-empty and the gateway
            // must have seen a /captcha/verifySlider request, its received list being printed on
            // failure.
            assertEquals(32, result.getString("rid").length());
            org.junit.Assert.assertTrue(String.valueOf(gateway.received), result.getString("token").length() > 0
                    && String.valueOf(gateway.received).contains("/captcha/verifySlider"));
        } finally {
            gateway.close();
        }
    }

    @Test
    public void userModuleGivesTheLoggedInMember() {
        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        model.userID = "U1";
        model.userName = "Li";
        model.authentication = "TICKET";
        // Caches an encoded user model under OPTION_USERMODEL_CACHE, then has the login host
        // restore from it, so the User module sees a logged-in member without any login flow.
        LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication()).setSession("OPTION_USERMODEL_CACHE", LoginUtil.EncodeUserModel(model));
        Bus.callData(null, "login/restoreLoginStatus", (Object) null);
        ReadableMap user = ((NativeUserModule) module("User")).getUserInfoSync();
        assertEquals("Li", user.getMap("data").getString("UserName"));
    }

    @Test
    public void userModuleHoldsALoginCallOfAPreRenderedPageUntilThePageIsShown() {
        LoginUserInfoViewModel model = new LoginUserInfoViewModel();
        model.userID = "U1";
        model.userName = "Li";
        model.authentication = "TICKET";
        LoginSharePrefs.getInstance(RuntimeEnvironment.getApplication()).setSession("OPTION_USERMODEL_CACHE", LoginUtil.EncodeUserModel(model));
        Bus.callData(null, "login/restoreLoginStatus", (Object) null);
        NativeUserModule user = module("User");
        // In pre-render mode userLogin only holds its call; answer stays null until
        // triggerUserOperations runs it.
        user.setPreRendering(true);
        user.userLogin(new JavaOnlyMap(), args -> answer = args);
        org.junit.Assert.assertNull(answer);
        // Runs the held call; with the member already restored, it answers status 0 with the
        // user's data.
        user.triggerUserOperations();
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        assertEquals("Li", ((ReadableMap) answer[1]).getMap("data").getString("UserName"));
    }

    @Test
    public void permissionCheckAnswersPerFunction() {
        // Only the camera is granted: the answer maps each known function to "1" or "0" and leaves
        // unknown names out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((NativePermissionModule) module("Permission")).checkPermissions(
                JavaOnlyMap.of("functions", JavaOnlyArray.of("shooting.openCamera", "system.app.getLocation", "unknown")), args -> answer = args);
        ReadableMap result = (ReadableMap) answer[1];
        assertEquals("1", result.getString("shooting.openCamera"));
        assertEquals("0", result.getString("system.app.getLocation"));
        assertEquals(false, result.hasKey("unknown"));
    }

    @Test
    public void permissionRequestAnswersEachPermissionsOwnResult() {
        // Robolectric keeps a covered activity unpaused, and the app takes any unpaused one as the
        // current activity: the page stands alone, as on a device
        base.pause().stop().destroy();
        CRNBaseActivityV2 page = openPage();
        FoundationContextHolder.correctCurrentActivity(page);
        ((NativePermissionModule) module("Permission")).requestPermissions(
                JavaOnlyMap.of("functions", JavaOnlyArray.of("shooting.openCamera", "system.app.getLocation")), args -> answer = args);
        // Drains the looper so the permission helper fragment is added to the page before its
        // result is delivered.
        ShadowLooper.idleMainLooper();
        // the system asks; the user refuses the camera and allows the location
        page.getSupportFragmentManager().findFragmentByTag("CTPermissionHelper_RequestPermission").onRequestPermissionsResult(1992,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Each function follows its own permission: the denied camera gives "0", the granted fine
        // location "1".
        ReadableMap result = (ReadableMap) answer[1];
        assertEquals("0", result.getString("shooting.openCamera"));
        assertEquals("1", result.getString("system.app.getLocation"));
    }

    @Test
    public void callModuleOpensTheDialerFromAPage() {
        // A CRN page is opened first, and the dial intent is then read from that page's shadow.
        CRNBaseActivityV2 page = openPage();
        ((NativeCallModule) module("Call")).makeCall(JavaOnlyMap.of("phoneNumber", "400-123-4567"));
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes are dropped in the tel: URI: 400-123-4567 becomes tel:4001234567.
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void locateAnswersWithTheCoordinateAtLevelTwo() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants location, enables GPS and sets a current last known fix at 31.2304, 121.4737,
        // which the locate below reports.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Privacy agreement is set, and the pre-location handler always calls proceed, so the
        // request goes on without any prompt in between.
        LocationClient.setAgreePrivacy(true);
        CTLocationManager.getInstance(app).setPreLocationHandler((chain, message, type, allow) -> chain.proceed());
        ((NativeLocateModule) module("Location")).locate(JavaOnlyMap.of("locateLevel", 2), args -> answer = args);
        // Polls up to 200 times, draining the looper and sleeping 10 ms, for the location answer.
        for (int i = 0; i < 200 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
        ReadableMap coordinate = ((ReadableMap) answer[1]).getMap("coordinate");
        // The 0.01 tolerance allows for the shift of converting the fix, as the answer is given as
        // a gcj02 coordinate.
        assertEquals(31.23, coordinate.getDouble("latitude"), 0.01);
        assertEquals("gcj02", coordinate.getString("coordinateType"));
    }

    @Test
    public void citySelectorOpensThePickerAndRefusesUnreadableParams() {
        NativeCitySelectorModule cities = module("CitySelector");
        // An empty citySelectorJsonData is answered at once with status -1.
        cities.openCitySelector(JavaOnlyMap.of("citySelectorJsonData", ""), args -> answer = args);
        assertEquals(-1, ((ReadableMap) answer[0]).getInt("status"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A minimal selector model: one horizontal tab, one vertical group and one anchor listing
        // one city, enough for the picker screen to open.
        cities.openCitySelector(JavaOnlyMap.of("citySelectorJsonData", "{\"bizType\":\"test\",\"title\":\"Cities\",\"showType\":1,\"selectorModel\":{\"horizontalModelList\":[{\"title\":\"Domestic\","
                + "\"verticalModelList\":[{\"title\":\"Hot\",\"anchorModelList\":[{\"type\":3,\"title\":\"Hot\",\"cityList\":[{\"name\":\"Shanghai\",\"globalId\":2}]}]}]}]}}"), args -> answer = args);
        ShadowLooper.idleMainLooper();
        assertEquals(CTCitySelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alertDialogReportsGrantedLocationWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((NativeAlertDialogModule) module("AlertDialog")).checkLocationPermission(new JavaOnlyMap(), args -> answer = args);
        // With permission granted and GPS enabled, granted comes back as "1" without any dialog
        // being shown.
        assertEquals("1", ((ReadableMap) answer[1]).getString("granted"));
    }

    @Test
    public void addressBookAsksThePagesPickerAndAnswersWithItsResult() {
        // Presets the stored contact permission flag, so selectContact starts the system picker
        // directly, as the next assertion expects.
        CTKVStorage.getInstance().setBoolean("ctrip_save_content_permission", "contact_permission_key", true);
        CRNBaseActivityV2 page = openPage();
        ((NativeAddressBookModule) module("AddressBook")).selectContact(args -> answer = args);
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick still answers, with two arguments and null as the data.
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, answer.length);
        assertEquals(null, answer[1]);
    }

    @Test
    public void shareCopiesTheTextPickedOnItsPanelAndRefusesAListThatIsNoJson() {
        NativeShareModule share = module("Share");
        // A dataList that is not JSON is refused at once with status -1, before any page exists.
        share.customShare(JavaOnlyMap.of("dataList", "not json"), args -> answer = args);
        assertEquals(-1, ((ReadableMap) answer[0]).getInt("status"));
        CRNBaseActivityV2 page = openPage();
        // A one-item list with the Copy channel, so the panel shows a view tagged with that
        // channel's share type.
        share.customShare(JavaOnlyMap.of("dataList", "[{\"shareType\":\"Copy\",\"title\":\"T\",\"text\":\"Gift\",\"linkUrl\":\"https://m.example/x\"}]"), args -> answer = args);
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment panel = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("ShareDialog");
        // findTagged locates the channel's view in the dialog's decor by its share_type tag; the
        // click copies the text followed by the link, without the title.
        findTagged(panel.getDialog().getWindow().getDecorView(), CTShare.CTShareType.CTShareTypeCopy).performClick();
        ShadowLooper.idleMainLooper();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Gifthttps://m.example/x", String.valueOf(clipboard.getText()));
    }

    @Test
    public void qqChannelShowsWithQQInstalledAndItsTapHandsTheShareToQQ() {
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package named com.tencent.mobileqq makes QQ count as installed, so the
        // panel offers the QQ channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ctrip.business.share.util.CTShareUtil.getInstance().resetInstance(); // a new app (an earlier test's is kept)
        CRNBaseActivityV2 page = openPage();
        ((NativeShareModule) module("Share")).customShare(JavaOnlyMap.of("dataList",
                "[{\"shareType\":\"QQ\",\"title\":\"T\",\"text\":\"Gift\",\"linkUrl\":\"https://m.example/x\"}]"), args -> answer = args);
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment panel = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("ShareDialog");
        findTagged(panel.getDialog().getWindow().getDecorView(), CTShare.CTShareType.CTShareTypeQQ).performClick();
        ShadowLooper.idleMainLooper();
        // The tap starts TencentEntryActivity, which on creation starts a send intent aimed at the
        // QQ package.
        Intent entry = shadowOf(page).getNextStartedActivity();
        assertEquals(ctrip.business.share.qqapi.TencentEntryActivity.class.getName(), entry.getComponent().getClassName());
        Activity qqEntry = Robolectric.buildActivity(ctrip.business.share.qqapi.TencentEntryActivity.class, entry).setup().get();
        Intent send = shadowOf(qqEntry).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", send.getPackage());
        // For QQ the title, text and link are joined with newlines, unlike the copy, which leaves
        // out the title.
        assertEquals("T\nGift\nhttps://m.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
        // the Weibo share's keys come from the same meta-data
        assertEquals("1000000000", ctrip.business.share.wbsina.WBSinaAuth.CONSUMER_KEY);
    }

    /**
     * Depth-first search from view for the first view whose share_type tag equals type; returns
     * null when none matches.
     */
    private static android.view.View findTagged(android.view.View view, Object type) {
        // Calling equals on type handles views with no tag, since equals of a null argument gives
        // false.
        if (type.equals(view.getTag(ctrip.business.share.R.id.share_type))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findTagged(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imagePickerSavesThePagesPhoto() {
        openPage();
        NativeImagePickerModule images = module("ImagePicker");
        // Encodes a 4x4 PNG as NO_WRAP base64, the form savePhoto takes in photoBase64String.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        JavaOnlyMap photo = JavaOnlyMap.of("photoBase64String", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP), "imageName", "crn");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.savePhoto(photo, args -> answer = args);
        ShadowLooper.idleMainLooper();
        // status 0 means the save reported success.
        assertEquals(0, ((ReadableMap) answer[0]).getInt("status"));
    }

    /**
     * Opens CRNBaseActivityV2 on the demo CRN URL with a CRNCallbackKey extra, then resumes the
     * React context with it, so modules use the page as their host activity.
     */
    private CRNBaseActivityV2 openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRNBaseActivityV2.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_demo/_crn_config?CRNModuleName=Demo&CRNType=1"));
        intent.putExtra("CRNCallbackKey", "waiting-key");
        CRNBaseActivityV2 page = Robolectric.buildActivity(CRNBaseActivityV2.class, intent).setup().get();
        ((com.facebook.react.bridge.ReactApplicationContext) context).onHostResume(page);
        return page;
    }
}
