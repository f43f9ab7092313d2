/*
 * Copies the launching intent's extras into a new Bundle and builds one H5Fragment from it,
 * installed through the fragment controller under H5Fragment.TAG. The back key goes to that
 * fragment first, and the activity's own handling runs only when the fragment does not consume it.
 * The URL read at creation is kept and returned as the activity's page URL.
 */
package ctrip.android.view.h5v2.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.view.h5.R;

/**
 * The web page screen: hosts one H5Fragment that loads the intent's "load url" with the extras
 * CtripH5Manager puts (title, page name, loading and nav bar flags, text or HTML to show).
 */
public class H5Container extends CtripBaseActivity {
    public static final String URL_LOAD = "load url";
    public static final String URL_TITLE = "url title";
    public static final String PAGE_NAME = "page name";
    public static final String SHOW_LOADING = "show_loading";
    public static final String HIDE_NAVBAR_FLAG = "hide nav bar flag";
    public static final String LOADING_TIPS = "LOADING_TIPS";
    public static final String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";
    public static final String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";
    public static final String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";
    public static final String EXT_PARAMS_BUNDLE = "ext_params_bundle";

    public H5Fragment h5Fragment;
    private String loadURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read once here; getActivityPageUrl and getLoadURL both return this value, which is null
        // when the intent carries no "load url" extra.
        loadURL = intent.getStringExtra(URL_LOAD);
        Bundle bundle = new Bundle();
        bundle.putString(URL_LOAD, loadURL);
        bundle.putString(URL_TITLE, intent.getStringExtra(URL_TITLE));
        bundle.putString(PAGE_NAME, intent.getStringExtra(PAGE_NAME));
        bundle.putString(LOADING_TIPS, intent.getStringExtra(LOADING_TIPS));
        // String extras absent from the intent go into the bundle as null.
        bundle.putString(STRING_DATA_TO_LOAD, intent.getStringExtra(STRING_DATA_TO_LOAD));
        bundle.putString(HTML_DATA_TO_LOAD, intent.getStringExtra(HTML_DATA_TO_LOAD));
        // Defaults: the loading view shows unless the extra says false, and both nav bar flags
        // stay off unless set to true.
        bundle.putBoolean(SHOW_LOADING, intent.getBooleanExtra(SHOW_LOADING, true));
        bundle.putBoolean(HIDE_NAVBAR_FLAG, intent.getBooleanExtra(HIDE_NAVBAR_FLAG, false));
        bundle.putBoolean(HIDE_NAVBAR_AND_BACK_ALWAYS, intent.getBooleanExtra(HIDE_NAVBAR_AND_BACK_ALWAYS, false));
        bundle.putBundle(EXT_PARAMS_BUNDLE, intent.getBundleExtra(EXT_PARAMS_BUNDLE));
        // The fragment sees only this copied bundle, so an intent extra not copied above never
        // reaches it.
        h5Fragment = new H5Fragment(bundle);
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), h5Fragment, H5Fragment.TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key (repeat count 0) goes to the fragment; when
        // onKeyBack returns true the key is consumed and the screen stays. Repeats and unhandled
        // presses fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && h5Fragment != null && h5Fragment.onKeyBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The transition is set right after super.finish(), so the closing screen slides out to
        // the right while the screen beneath gets no entry animation (0).
        super.finish();
        overridePendingTransition(0, R.anim.common_anim_slide_out_right);
    }

    @Override
    public String getActivityPageUrl() {
        return loadURL;
    }

    public String getLoadURL() {
        return loadURL;
    }
}
