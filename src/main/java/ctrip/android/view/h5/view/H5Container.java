/*
 * Activity that hosts a single H5Fragment for a web page. onCreate reads the URL and display
 * options from the launching intent and may swap an internal host for the production one. It packs
 * these into a bundle for the fragment and caches the fragment under this activity's hash code
 * until finish removes it. Back presses, activity results, file-chooser results and NFC intents
 * are passed to the fragment or checked against its web view.
 */
package ctrip.android.view.h5.view;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.CtripH5ContainerHelper;
import ctrip.android.view.h5.R;
import ctrip.android.watermark.Watermark;
import ctrip.foundation.pagemeta.CTPageMeta;
import ctrip.foundation.pagemeta.PageType;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 网页容器
 *
 */
@Deprecated
public class H5Container extends CtripBaseActivity{

	public final static String STRING_DATA_TO_LOAD = "STRING_DATA_TO_LOAD";
	public final static String HTML_DATA_TO_LOAD = "HTML_DATA_TO_LOAD";

	public final static String URL_LOAD = "load url";

	public final static String HIDE_NAVBAR_AND_BACK_ALWAYS = "hide_navbar_and_back_always";

	public final static String LOADING_TIPS = "LOADING_TIPS";
	public final static String URL_TITLE = "url title";


	public final static String UPDATEWEBVIEW = "update web view";
	public final static String PAGE_NAME = "page name";
	public final static String HIDE_NAVBAR_FLAG = "hide nav bar flag";
	public static final String SHOW_LOADING = "show_loading";
	public static final String ONLY_USE_WEBVIEW_HISTORY_BACK = "ONLY_USE_WEBVIEW_HISTORY_BACK";
	private int mWhiteStatusbarTextColorStatus = 0;
	public H5Fragment h5Fragment;
	private String loadURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The watermark gets the URL as received, before changeDevHostToPrd rewrites it. Every
		// later use, including the fragment bundle, sees the rewritten URL.
		loadURL = getIntent().getStringExtra(URL_LOAD);
		addWatermark(loadURL);
		loadURL = changeDevHostToPrd(loadURL);
		overridePendingTransition(R.anim.common_anim_slide_in_right, R.anim.common_anim_slide_out_left);
		super.onCreate(savedInstanceState);
		Bundle mBundle = new Bundle();
		String stringData = getIntent().getStringExtra(STRING_DATA_TO_LOAD);
		mBundle.putString(URL_LOAD,loadURL);
		mBundle.putString(STRING_DATA_TO_LOAD, stringData);
		mBundle.putString(HTML_DATA_TO_LOAD, getIntent().getStringExtra(HTML_DATA_TO_LOAD));
		LogUtil.d("load url "+loadURL);
		mBundle.putString(PAGE_NAME, getIntent().getStringExtra(PAGE_NAME));
		mBundle.putString(URL_TITLE, getIntent().getStringExtra(URL_TITLE));
		mBundle.putBoolean(HIDE_NAVBAR_FLAG, getIntent().getBooleanExtra(HIDE_NAVBAR_FLAG, false));
		mBundle.putBoolean(SHOW_LOADING, getIntent().getBooleanExtra(SHOW_LOADING, true));
		mBundle.putBoolean(ONLY_USE_WEBVIEW_HISTORY_BACK, getIntent().getBooleanExtra(ONLY_USE_WEBVIEW_HISTORY_BACK, false));
		mBundle.putBoolean(HIDE_NAVBAR_AND_BACK_ALWAYS, getIntent().getBooleanExtra(HIDE_NAVBAR_AND_BACK_ALWAYS, false));
		mBundle.putBundle("ext_params_bundle", getIntent().getBundleExtra("ext_params_bundle"));
		// When the helper reports either status-bar text style for this URL, the status bar is
		// updated here and the fragment is told not to change the navigation bar content.
		if (CtripH5ContainerHelper.getInstance().isH5ContainerBlackStatusBarText(loadURL)
				|| CtripH5ContainerHelper.getInstance().isH5ContainerWhiteStatusBarText(loadURL)) {
			CtripH5ContainerHelper.getInstance().updateH5ContainerStatusBar(loadURL, this);
			mBundle.putBoolean("change_navbar_content", false);
		}
		initFragment(mBundle);
		CtripH5ContainerHelper.getInstance().addToCache(hashCode(), h5Fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(this);
		// Stays empty when there is no watch entry or when the URL is an online HTTP URL; only
		// other URLs get a sandbox product name.
		String sandbox="";
		if(watchEntry!=null){
			watchEntry.setUrl(loadURL);
			if(!CtripURLUtil.isOnlineHTTPURL(loadURL)){
                sandbox = PackageFilePath.getSandboxNameByPageURL(loadURL);
                watchEntry.setProductName(sandbox);
			}
		}
		CTPageMeta.getInstance().setPageProductName(sandbox,this.getClass().getName(), PageType.H5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 16385){
			h5Fragment.onActivityResult(requestCode, resultCode, intent);
		}else if (requestCode == 10000){    // for file upload
			if (h5Fragment.uploadMessage == null && h5Fragment.uploadMessageAboveL == null){
				return;
			}
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if(h5Fragment.uploadMessageAboveL != null){
				onActivityResultAboveL(requestCode, resultCode, intent);
			}else if(h5Fragment.uploadMessage != null){
				h5Fragment.uploadMessage.onReceiveValue(result);
				h5Fragment.uploadMessage = null;
			}
		}
	}

	/**
	 * The authority is replaced only on a release package with logging off, and only for a host
	 * that ends in one of the two internal suffixes and contains fat, uat or fws. Scheme, path and
	 * query are kept, and any port in the old authority is dropped. Empty or null input comes back
	 * unchanged.
	 */
	private String changeDevHostToPrd(String orgUrl) {
		String prdUrl = orgUrl;
		if (!TextUtils.isEmpty(orgUrl)) {
			if (ctrip.android.basebusiness.env.Package.isMCDReleasePackage() && !LogUtil.xlgEnabled()) {
				Uri uri = Uri.parse(orgUrl);
				String host = uri.getHost();
				if (!TextUtils.isEmpty(host)
						&& (host.endsWith(".corp-internal.example") || host.endsWith(".qa-internal.example"))) {
					if (host.contains("fat") || host.contains("uat") || host.contains("fws")) {
						// 若是内网的host，需要替换成prd的线上的host
						prdUrl = uri.buildUpon().authority("m.travel.example").toString();
					}
				}

			}
		}
		return prdUrl;
	}


	//for file upload
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if(h5Fragment == null){
			return;
		}
		if(requestCode != 10000 || h5Fragment.uploadMessageAboveL == null)
			return;
		// Stays null on a cancelled result or a missing intent, and the chooser callback then
		// receives null.
		Uri[] results = null;
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// A non-null data string replaces the clip-data array, so with both present only that
			// single URI is delivered. With three clip items and no data string, all three are
			// delivered.
			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}
		h5Fragment.uploadMessageAboveL.onReceiveValue(results);
		h5Fragment.uploadMessageAboveL = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, with repeat count 0, is offered to the fragment. If the fragment
		// handles it, the event is consumed and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(h5Fragment.onKeyBack()) return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	protected void initFragment(Bundle bundle) {
		h5Fragment = new H5Fragment(bundle);
		CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), h5Fragment, H5Fragment.TAG);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Any exception from the check or the bus call is ignored, so super.onNewIntent still
		// runs.
		try {
			if (needCallPaymentBusForNFC(intent)) {
				Bus.callData(this, "payment/NFCData",  intent);
			}
		} catch (Exception e) {}
		super.onNewIntent(intent);
	}
	@Override
	public String getActivityPageUrl() {
		return getLoadURL();
	}
	
	public boolean isContainerWhiteStatusbar() {
		return CtripH5ContainerHelper.getInstance().isH5ContainerBlackStatusBarText(loadURL)
				|| mWhiteStatusbarTextColorStatus == -1;
	}
	
	@Override
	protected boolean ignoreBaseWatermark(){
		return true;
	}
	
	/**
	 * True only when the fragment's web view currently shows a URL containing nfc_data_callback. A
	 * missing fragment, web view or URL gives false.
	 */
	private boolean needCallPaymentBusForNFC(Intent intent) {
		if (intent ==  null) {
			return false;
		}
		if (h5Fragment == null
				|| h5Fragment.mWebView == null
				|| h5Fragment.mWebView.getUrl() == null) {
			return false;
		}
		boolean needCall = false;
		String url = h5Fragment.mWebView.getUrl();
		LogUtil.d("needCallPaymentBusForNFC url=", url);
		if (!StringUtil.isEmpty(url) && url.contains("nfc_data_callback")) {
			needCall = true;
		}
		return needCall;
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.common_anim_slide_out_right);
		// Removes the entry that onCreate added under the same hashCode key.
		CtripH5ContainerHelper.getInstance().removeFromCache(H5Container.this.hashCode());
	}

	private void addWatermark(String url) {
		// Any Throwable from the watermark is ignored, so a watermark failure cannot stop
		// onCreate.
		try {
			new Watermark().addWatermark(this, Watermark.PageType.H5PAGE, getClass().getName(),url);
		}catch (Throwable e){}
	}

	public String getLoadURL() {
		return loadURL;
	}

}
