/*
 * Drives the native title bar of an H5 page from JSON commands sent by page script, and reports
 * taps on that bar back to the page. refresh parses a command, notes whether it came as a hyplugin
 * call, and then posts the rebuild to mHandler. The rebuild looks up views lazily, resets them,
 * turns the JSON arrays into NavBarItem lists and fills the center, right and left areas in that
 * order. Fields such as rightImgBtn1Item record which item each visible control stands for, and
 * clickListener reads them to route a tap. Most other script entry points post header or status
 * bar changes to mHandler, and several answer the command's callback tag. paddingRecord is shared
 * by the remote-image listener and showImageButtonWithItem, so each view id has its padding
 * doubled at most once.
 */
package ctrip.common.hybrid.pluginv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.button.CtripTitleGroupButton;
import ctrip.android.basebusiness.utils.CtripSpannableUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.view.h5.view.CtripH5GroupButton;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5NavEventListener;
import ctrip.android.view.h5v2.util.AndroidBug5479Workaround;
import ctrip.android.view.h5v2.view.H5TitleBarEnum;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.base.ui.sidetoolbox.CTSideToolBox;
import ctrip.business.imageloader.view.CtripImageInfo;
import ctrip.business.messagecenter.messageview.CtripMessageBox;
import ctrip.common.R;
import ctrip.common.hybrid.plugin.H5NavBarPlugin.NavBarItem;
import ctrip.common.pic.CtripImageLoadingListener;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5侧刷新标题栏插件
 * 隐藏、显示toolbar的方法名：setToolBarHidden
 * 隐藏、显示Nav的方法名：setNavBarHidden
 */
public class H5NavBarPlugin extends H5Plugin implements H5NavEventListener{
	public static String TAG="NavBar_a";
	/**
	 * Tag names that page script sends in a NavBarItem tagname; updateImagesByTagName compares
	 * them, and the literal tags beside them, ignoring case.
	 */
	private static final String kBackTagName = "back";
	private static final String kCityLocation = "city_location";
	private static final String kCustomServiceTagName = "customer_service";
	private static final String kCustomServiceTextTagName = "customer_service_text";
	private static final String kFavoriteTagName = "favorite";
	private static final String kFavoriteTextTagName = "favorite_text";
	private static final String kFavoritedTagName = "favorited";
	private static final String kFavoritedTextTagName = "favorited_text";
	private static final String kMessageCenter = "message_center";
	protected static final String kMoreMessageCenterTagName = "more_message_center";
	protected static final String kMoreMyFavoriteTagName = "more_my_favorite";
	protected static final String kMoreMyOrderTagName = "more_my_order";
	protected static final String kMorePhoneTagName = "more_phone";
	protected static final String kMoreShareTagName = "more_share";
	private static final String kMoreTagName = "more";
	private static final String kMoreTextTagName = "more_text";
	private static final String kPhoneTagName = "phone";
	private static final String kPhoneTextTagName = "phone_text";
	private static final String kShareTagName = "share";
	private static final String kShareTextTagName = "share_text";
	private static final String kShowHomeItem = "isShowHomeItem";
	private static final String kSideToolBoxTagName = "sidetoolbox";
	
	public ViewGroup mTitleView;//H5标题栏
	public CtripMessageBox mCtripMessageBox;//右侧控件1 信息盒子
	public CTSideToolBox mCTSideToolBox;//右侧控件2 浮层
	public ImageView mRightButton1;//右侧控件3 按钮
	public ImageView mRightButton2;//右侧控件4 按钮
	public ImageView mCenterImageView;//中间的ImageView（可点击）
	public CtripH5GroupButton mCenterGroupTab;//中间的切换按钮
	public CtripTitleGroupButton mCenterTitleGroupTab;//Title版本的中间的切换按钮
	public TextView mRightTxtBtn1,mRightTxtBtn2;// 右侧文本按钮
	protected ImageView mCommonTitleviewBtnLeft;//左侧按钮（可能是返回也可能是X）
	protected IconFontView mCommonTitleviewBtnLeftIconfont;//左侧按钮（可能是返回也可能是X）
	protected IconFontView mLeftBtnBackArrow;//返回按钮箭头字体
	protected IconFontView mRightButton1Iconfont;//右侧控件3 按钮（新版）
	protected IconFontView mRightButton2Iconfont;//右侧控件4 按钮（新版）
	protected TextView mLeftTitle;//左侧文本
	/**
	 * Two-slot badge arrays filled once in checkNavbarItems and initTransparentTitlebar: index 0
	 * is the badge over right button 1 and index 1 the badge over right button 2, which is the
	 * slot a lone right item uses.
	 */
	protected TextView[] mbadgeNums;
	protected TextView[] mTransparentBadgeNums;
	/**
	 * Each field records the item that the matching right or center control currently shows.
	 * refresh sets them all to null before each rebuild, so clickListener sends a null tag for a
	 * control that was not filled again.
	 */
	public NavBarItem rightTxtBtnItem1 = null,rightTxtBtnItem2 = null,rightImgBtn1Item = null,rightImgBtn2Item=null;
	public NavBarItem centerBtnItem=null;
	/**
	 * Set by refreshLeftNavbarItem from the first left item and never cleared by refresh. A
	 * command with an empty "left" array therefore keeps the previous left item.
	 */
	private NavBarItem leftBtnItem=null;//左侧的返回按钮
	/**
	 * Written on the calling thread by every refresh and read by clickListener at tap time, so the
	 * most recent refresh command decides how every later tap is reported.
	 */
	private Boolean isHyplugin=false;  //是否为hyplugin的方法调用
	//是否是开启了透明头的模式
	private boolean isTransparentTitleBar = false;
	/**
	 * Read from showRoundelForTransparent on each refresh, defaulting to false; when true, the
	 * fill methods make the round backdrop behind each filled transparent-header button visible.
	 */
	private boolean showRoundelForTransparent = false;//显示悬浮的返回键
	private View mLeftRoundelForTransparent,mRight1RoundelForTransparent,mRight2RoundelForTransparent;
	private LottieAnimationView mRight1FavoriteLottieAnimView,mRight2FavoriteLottieAnimView,mRight1TransparentFavoriteLottieAnimView,mRight2TransparentFavoriteLottieAnimView;
	
	protected ImageView mCommonTransparentTitleviewBtnLeft;//左侧按钮（可能是返回也可能是X）
	protected IconFontView mCommonTransparentTitleviewBtnLeftIconfont;//左侧按钮（可能是返回也可能是X）
	protected IconFontView mRightTransparentButton1Iconfont;//右侧控件3 按钮（新版）
	protected IconFontView mRightTransparentButton2Iconfont;//右侧控件4 按钮（新版）
	public ViewGroup mTransparentTitleView;//透明的H5标题栏
	public ImageView mRightTransparentButton1;//图标适配透明标题栏
	public ImageView mRightTransparentButton2;
	public CtripMessageBox mTransparentCtripMessageBox;
	
	@Override
	public void init(H5WebView webView) {
		// Registers this plugin with the web view as its H5NavEventListener.
		webView.setNavEventListener(this);
	}
	/**
	 * Shared by every title bar control. It finds the tapped control by identity, takes the
	 * NavBarItem recorded for that control, writes a usage log, and then routes the tap by the
	 * item's tag.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String tagName = null;
			String title = null;
			NavBarItem onClickNavbarItem = null;
			String businessCode = null;
			String pageId = null;
			// The normal image button, its iconfont twin and both transparent-header twins all
			// count as right button 1, so each form of the button reports the same item.
			if(view == mRightButton1 || view == mRightButton1Iconfont || view == mRightTransparentButton1 || view == mRightTransparentButton1Iconfont){//RightButton1
				if(rightImgBtn1Item!=null){
					tagName = rightImgBtn1Item.tagName;
					onClickNavbarItem = rightImgBtn1Item;
				}
				rightViewInvokeLog("2");
			}else if(view == mRightButton2 || view == mRightButton2Iconfont || view == mRightTransparentButton2 || view == mRightTransparentButton2Iconfont){//RightButton2
				if(rightImgBtn2Item!=null){
					tagName = rightImgBtn2Item.tagName;
					onClickNavbarItem = rightImgBtn2Item;
				}
				rightViewInvokeLog("1");
			}else if(view == mRightTxtBtn1){//mRightTxtBtn1
				if(rightTxtBtnItem1!=null){
					tagName = rightTxtBtnItem1.tagName;
					onClickNavbarItem = rightTxtBtnItem1;
				}
				rightViewInvokeLog("1");
			}else if(view == mRightTxtBtn2){//mRightTxtBtn2
				if(rightTxtBtnItem2!=null){
					tagName = rightTxtBtnItem2.tagName;
					onClickNavbarItem = rightTxtBtnItem2;
				}
				rightViewInvokeLog("2");
			}else if(view == mCenterImageView || ((h5Fragment!=null) && (view == h5Fragment.mCenterTitle))){
				if(centerBtnItem!=null && centerBtnItem!=null){
					tagName = centerBtnItem.tagName;
					onClickNavbarItem = centerBtnItem;
				}
				centerViewInvokeLog("maintitle");
			}else if(view == mCommonTitleviewBtnLeft || view == mCommonTitleviewBtnLeftIconfont || view ==mLeftTitle){
				tagName = null;
				
				if(leftBtnItem!=null){
					tagName = leftBtnItem.tagName;
					onClickNavbarItem = leftBtnItem;
				}
				leftBackViewInvokeLog();
			}else if(view == mCommonTransparentTitleviewBtnLeft || view == mCommonTransparentTitleviewBtnLeftIconfont){  //透明头部的左侧BtnLeft
				tagName = null;
				if(leftBtnItem!=null){
					tagName = leftBtnItem.tagName;
					onClickNavbarItem = leftBtnItem;
				}
				leftBackViewInvokeLog();
			}
			
			// In hyplugin mode every tap, including back, goes to the page as
			// c_global_onNavigatorClick with the tag. Putting a null value into a JSONObject
			// removes that key, so "param" is absent from the payload, and tagname is absent too
			// when no item was recorded.
			if(isHyplugin){
				JSONObject params = new JSONObject();
				try {
					params.put("tagname", tagName);
					params.put("call_from", "refresh_nav_bar");
					params.put("param", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBackToH5("c_global_onNavigatorClick", params);
			}else{
				// Simulates a hardware back key down on the hosting activity, so page-driven back
				// runs the same path as the device key. This happens only when the activity is a
				// CtripBaseActivity.
				if("back".equalsIgnoreCase(tagName)){
					if(h5Fragment!=null && h5Fragment.getActivity() instanceof CtripBaseActivity){
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
						((CtripBaseActivity)h5Fragment.getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
					}
				}else if("call".equalsIgnoreCase(tagName) || "call_text".equalsIgnoreCase(tagName)){
					if(onClickNavbarItem != null){
						title = onClickNavbarItem.title;
						businessCode = onClickNavbarItem.businessCode;
						pageId = onClickNavbarItem.pageId;
					}
					if(h5Activity!=null)
						Bus.callData(h5Activity, "call/goCall",h5Activity, title,businessCode,pageId);
				}else{
					// Any other tag is treated as the name of a page callback and invoked with no
					// payload.
					callBackToH5(tagName,null);
				}
			}
		}
	};
	
	/**
	 * Maps a view id to true once that view's padding has been doubled for a small icon. The
	 * normal and transparent right buttons are found by the same ids, so one entry covers both
	 * headers.
	 */
	Map<Integer, Boolean> paddingRecord = new HashMap<Integer, Boolean>();
	
	/**
	 * Listener used when a title bar image is loaded from a URL. On success it shows the loaded
	 * drawable; on failure it shows a packaged placeholder, tinted with the title bar icon color.
	 */
	public CtripImageLoadingListener ctripImageLoadingListenerForHybrid = new CtripImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, ImageView imageView, Drawable drawable, CtripImageInfo imageInfo) {
			if (imageView == null) {
				return;
			}
			if (!StringUtil.emptyOrNull(imageUri) && drawable != null) {
				Boolean padded = paddingRecord.get(imageView.getId());
				//图片过小时对padding进行翻倍处理
				if ((paddingRecord.size() == 0 || padded == null || !padded) && imageInfo.getWidth() <= 38) {
					LogUtil.d("WW", "remote Drawable width = 44 imageView.getPaddingLeft() = " + imageView.getPaddingLeft());
					int val = imageView.getPaddingLeft() * 2;
					if (val == 0) {
						val = imageView.getPaddingRight() * 2;
					}
					imageView.setPadding(val, val, val, val);
					paddingRecord.put(imageView.getId(), true);
				}
				imageView.setVisibility(View.VISIBLE);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageDrawable(drawable);
			} else {
				//加载失败时显示默认图
				cleanMemByUrl(imageUri);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				BitmapDrawable defaultDrawable = (BitmapDrawable) H5NavBarPlugin.this.mContext.getResources()
						.getDrawable(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
				if (defaultDrawable != null) {
					Bitmap bitmap = defaultDrawable.getBitmap();
					Boolean padded = paddingRecord.get(imageView.getId());
					if ((paddingRecord.size() == 0 || padded == null || !padded) && bitmap != null && bitmap.getWidth() <= 38) {
						LogUtil.d("WW", "remote Drawable width = 44 imageView.getPaddingLeft() = " + imageView.getPaddingLeft());
						int val = imageView.getPaddingLeft() * 2;
						if (val == 0) {
							val = imageView.getPaddingRight() * 2;
						}
						imageView.setPadding(val, val, val, val);
						paddingRecord.put(imageView.getId(), true);
					}
				}
				// With a null item, showDrawableWithTintColorIfNeed falls back to the title bar's
				// icon color for the tint.
				showDrawableWithTintColorIfNeed(null, defaultDrawable, imageView);
			}
		}
	};
	
	//根据tagName设置对应的图片资源和iconfont
	public static void updateImagesByTagName(NavBarItem item){
		// Fills in the built-in look for a known tag: a drawable name, an iconfont code and, for
		// the *_text tags, a caption of size 10. Matching ignores case. Each field is overwritten
		// only when the branch set it, so an unknown tag leaves the item as parsed, including any
		// imageResId that came from a_icon.
		String tagName = item.tagName;
		if(StringUtil.emptyOrNull(tagName))return;
		
		String imageName ="";
		String iconfontCode = "";
		String iconfontText = "";
		int iconfontTextSize = 0;
		//电话，phone系 call
		if(tagName.equalsIgnoreCase("call") || tagName.equalsIgnoreCase("phone")){
			imageName = "common_icon_phone";
			iconfontCode = "\ue016";
		}else if(tagName.equalsIgnoreCase("call_text") || tagName.equalsIgnoreCase("phone_text")){ //电话
			imageName = "common_icon_phone_text";
			iconfontCode = "\ue016";
			// Captions start with a newline because showIconFontWithItem splits the code from the
			// caption at the first "\n" and sizes the two parts separately.
			iconfontText = "\n电话";
			iconfontTextSize = 10;
		}else if(tagName.equalsIgnoreCase("home")){ //首页
			imageName = "common_icon_home";
			iconfontCode = "\ue01a";
		}else if(tagName.equalsIgnoreCase("home_text")){
			imageName = "common_icon_home_text";
			iconfontCode = "\ue01a";
			iconfontText = "\n首页";
			iconfontTextSize = 10;
		}else if(tagName.equalsIgnoreCase("favorited")){ //已收藏，
			imageName = "common_icon_hybrid_favorite";
			iconfontCode = "\ue019";
		}else if(tagName.equalsIgnoreCase("favorited_text")){ //已收藏
			imageName = "common_icon_hybrid_favorite_text";
			iconfontText = "\n已收藏";
			iconfontTextSize = 10;
			iconfontCode = "\ue019";
		}
		
		else if(tagName.equalsIgnoreCase("favorite")){ //未收藏
			imageName = "common_icon_hybrid_unfavorite";
			iconfontCode = "\ue017";
		}else if(tagName.equalsIgnoreCase("favorite_text")){
			imageName = "common_icon_hybrid_unfavorite_text";
			iconfontText = "\n收藏";
			iconfontTextSize = 10;
			iconfontCode = "\ue017";
		}
		
		else if(tagName.equalsIgnoreCase("share")){ //分享
			imageName = "common_icon_hybrid_share";
			iconfontCode = "\ue020";
		}else if(tagName.equalsIgnoreCase("share_text")){//分享
			imageName = "common_icon_hybrid_share_text";
			iconfontText = "\n分享";
			iconfontTextSize = 10;
			iconfontCode = "\ue020";
		}else if(tagName.equalsIgnoreCase(kCustomServiceTagName)){
			imageName = "common_icon_customer_service";
			iconfontCode = "\ue01f";
		}else if(tagName.equalsIgnoreCase(kCustomServiceTextTagName)){ //咨询
			imageName = "common_icon_customer_service_text";
			iconfontCode = "\ue01f";
			iconfontText = "\n咨询";
			iconfontTextSize = 10;
		}else if(tagName.equalsIgnoreCase("more_my_order")){ //订单
			imageName = "common_ico_sidebar_order";
			iconfontCode = "\ue01c";
		}else if(tagName.equalsIgnoreCase("more_message_center")){ //消息中心
			imageName = "common_ico_sidebar_message";
			iconfontCode = "\ue0c3";
		}else if(tagName.equalsIgnoreCase("more_home")){ //首页
			imageName = "common_ico_sidebar_home";
			iconfontCode = "\ue01a";
		}else if(tagName.equalsIgnoreCase("more_my_favorite")){ //收藏
			imageName = "common_ico_sidebar_favourite";
			iconfontCode = "\ue017";
		}else if(tagName.equalsIgnoreCase(kMoreTagName)){//更多
			imageName = "common_iconmorenormal";
			iconfontCode = "\ue01b";
		}else if(tagName.equalsIgnoreCase("more_text")){//更多
			imageName = "common_iconmorenormal_text";
			iconfontText = "\n更多";
			iconfontTextSize = 10;
			iconfontCode = "\ue01b";
		}else if(tagName.equalsIgnoreCase("search")){
			imageName = "common_iconzoomnormal";
			iconfontCode = "\ue01e";
		}else if(tagName.equalsIgnoreCase("search_text")){
			imageName = "common_iconzoomnormal_text";
			iconfontText = "\n搜索";
			iconfontTextSize = 10;
			iconfontCode = "\ue01e";
		}else if(tagName.equalsIgnoreCase("more_share")){//分享
			imageName = "common_ico_sidebar_share";
			iconfontCode = "\ue020";
		}else if(tagName.equalsIgnoreCase("more_phone")){//电话
			imageName = "common_ico_sidebar_contact";
			iconfontCode = "\ue016";
		}else if(tagName.equalsIgnoreCase("back")){ //返回按钮
			imageName = "common_btn_back_arrow";
			iconfontCode = "\ue015";
		}else if(tagName.equalsIgnoreCase("city_location")){
			imageName = "change_salecity";
			iconfontCode = "\ue00a";
		}
		// getResourceIdByName returns 0 when no drawable has that name, and callers show a
		// resource only when imageResId is above 0.
		if(!StringUtil.emptyOrNull(imageName))item.imageResId=H5NavBarPlugin.getResourceIdByName(imageName);
		if(!StringUtil.emptyOrNull("")){//pressed置空
			item.pressedImageId = H5NavBarPlugin.getResourceIdByName("");
		}
		if(!StringUtil.emptyOrNull(iconfontCode)){//刷新iconfontCode
			item.iconfontCode = iconfontCode;
		}
		if(!StringUtil.emptyOrNull(iconfontText)){//刷新iconfontText
			item.iconfontText = iconfontText;
		}
		if(iconfontTextSize>0){//刷新iconfontTextSize
			item.iconfontTextSize = iconfontTextSize;
		}
	}
	
	/**
	 * Builds log parameters that always hold platform "hybrid". moduleName and pageInfo are added
	 * only when the loaded URL maps to a package sandbox name; with no fragment the URL is the
	 * empty string.
	 */
	private Map<String,Object> getSidebarLogParams(){
		Map<String,Object> params = new HashMap<String,Object>();
		String url = h5Fragment!=null?h5Fragment.getLoadURL():"";
		String sandboxName = PackageFilePath.getSandboxNameByPageURL(url);
		if(!StringUtil.emptyOrNull(sandboxName)){
			params.put("moduleName", sandboxName);
			params.put("pageInfo", PackageFilePath.getRelativeFilePath(url));
		}
		params.put("platform", "hybrid");
		return params;
	}

	private void showView(View view) {
		if (null != view) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the view's space in the layout, while goneView removes it. Both helpers,
	 * like showView, ignore a null view.
	 */
	private void hideView(View view){//隐藏
		if(null != view){
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void goneView(View view) {
		if (null != view) {
			view.setVisibility(View.GONE);
		}
	}
	
	//该textview里面显示的字符串是否超出了跨度
	private boolean isOverTextView(String strValue, TextView text , int widthvalue){
		//设置字体大小
		if(text.getTextSize() != DeviceUtil.getPixelFromDip(18.0f)){
			// Forces the text to 18dp before measuring, so the width test always uses the full
			// size even after an earlier shrink to 14. This changes the view's size as a side
			// effect.
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		// The measured width is cut to whole pixels and compared with the limit; a width equal to
		// the limit counts as overflowing.
		float textviewleng = (int) text.getPaint().measureText(strValue.toString()); 
		if(textviewleng >= widthvalue){
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a title with a subtitle on a second line in the fragment's center title, sizing the
	 * spans by how far the plain text overflows. Nothing happens when the fragment or its title
	 * bar type is absent.
	 */
	public void setTextTitleSize(String title, String subtitle){
		H5TitleBarEnum type = null;
		if (h5Fragment != null) {
			type = h5Fragment.getH5TitleBarEnum();
		}

		if (type != null) {
			int titleColor = type.getTitleColor();
			int subTitleColor = type.getSubTitleColor();
			Map<String, Integer> parameters=new HashMap<String, Integer>();
			parameters.put("titleColor", titleColor);
			parameters.put("subTitleColor", subTitleColor);
			// Starting span sizes are 17 for the title and 14 for the subtitle; the branches below
			// shrink them only when the text is too wide.
			parameters.put("titleSize", 17);
			parameters.put("subTitleSize", 14);
			
			SpannableStringBuilder strtitlesub = getSpannableString(title+"\n", subtitle,parameters);
			
			DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
			// The usable width is the screen width minus 70dp on each side. For example, a 1080px
			// screen at density 3 gives 1080 − 2×210 = 660px.
			int titlewidth = dis.widthPixels - DeviceInfoUtil.getPixelFromDip(dis, 70)*2;

			TextView tvtitle = null;
			if(h5Fragment != null){
				tvtitle = h5Fragment.mCenterTitle;
			}
			
			// Measures the plain string, title plus newline plus subtitle, with the view's current
			// paint, not with the span sizes chosen above.
			float titletextviewleng = tvtitle.getPaint().measureText(strtitlesub.toString());
			
			if(titletextviewleng > titlewidth){
				tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tvtitle.setTextColor(titleColor);
				
				// Overflow ratio picks the sizes. Above 2 the spans become 15/11; above 1.5 the
				// subtitle becomes 12; above 1.3 it becomes 13; otherwise 17/14 stay. For example,
				// 900px over 660px gives 1.36, so the subtitle becomes 13.
				float widthpericent = (float)titletextviewleng / (float)titlewidth;
				if(widthpericent-2.0f > 0){ //2 倍以上，文字跌为15
					parameters.put("titleSize", 15);
					parameters.put("subTitleSize", 11);
					strtitlesub=getSpannableString(title+"\n", subtitle,parameters);
				}else if(widthpericent-1.5 > 0){ //1.5倍以上，副文字跌为12
					parameters.put("subTitleSize", 12);
					strtitlesub=getSpannableString(title+"\n", subtitle,parameters);
				}else if(widthpericent-1.3 > 0){ //1.3倍以上，副文字跌为13
					parameters.put("subTitleSize", 13);
					strtitlesub=getSpannableString(title+"\n", subtitle,parameters);
				}
				
			}else{
				tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tvtitle.setTextColor(titleColor);
			}
			tvtitle.setGravity(Gravity.CENTER);
			tvtitle.setText(strtitlesub);
		}
	}
	
	//第一个图标个有一部分间距
	public void setTextTitleSizeWithImage(String title, String subtitle,int resourceId,String resourceColor){

		H5TitleBarEnum type = null;
		if (h5Fragment != null) {
			type = h5Fragment.getH5TitleBarEnum();
		}

		if (type != null) {
			int titleColor = type.getTitleColor();
			int subTitleColor = type.getSubTitleColor();
			Map<String, Integer> parameters=new HashMap<String, Integer>();
			parameters.put("titleColor", titleColor);
			parameters.put("subTitleColor", subTitleColor);
			parameters.put("titleSize", 17);
			parameters.put("subTitleSize", 14);
			parameters.put("resourceId", resourceId);
			int parsedColor = 0;
			if (!StringUtil.emptyOrNull(resourceColor)) {
				parsedColor = parseColor(resourceColor);
			}
			// parseColor returns 0 for an empty or unreadable color, and also for a color whose
			// value is 0, so all these cases fall back to the title color.
			if (parsedColor == 0)
				parsedColor = type.getTitleColor();
			parameters.put("resourceIconColor", parsedColor);
			SpannableStringBuilder strtitlesub = getSpannableString(title+"  ", "\n" + subtitle,parameters);
			
			DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
			int titlewidth = dis.widthPixels - DeviceInfoUtil.getPixelFromDip(dis, 70)*2;

			TextView tvtitle = null;
			if(h5Fragment != null){
				tvtitle = h5Fragment.mCenterTitle;
			}
			
			float titletextviewleng = tvtitle.getPaint().measureText(strtitlesub.toString());
			
			if(titletextviewleng >titlewidth){
				tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tvtitle.setTextColor(titleColor);
				
				float widthpericent = (float)titletextviewleng / (float)titlewidth;
				if(widthpericent-2.0f > 0){ //2 倍以上，文字跌为15
					parameters.put("titleSize", 15);
					parameters.put("subTitleSize", 11);
					strtitlesub=getSpannableString(title+"  ", "\n" + subtitle,parameters);
				}else if(widthpericent-1.5 > 0){ //1.5倍以上，副文字跌为12
					parameters.put("subTitleSize", 12);
					strtitlesub=getSpannableString(title+"  ", "\n" + subtitle,parameters);
				}else if(widthpericent-1.3 > 0){ //1.3倍以上，副文字跌为13
					parameters.put("subTitleSize", 13);
					strtitlesub=getSpannableString(title+"  ", "\n" + subtitle,parameters);
				}
				
			}else{
				tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				tvtitle.setTextColor(titleColor);
			}
			tvtitle.setGravity(Gravity.CENTER);
			tvtitle.setText(strtitlesub);
		}
	
	}
	
	/**
	 * Sets a plain center title. The size is chosen by overflow, 14dp or 18dp, except in
	 * aging-accessible mode, where the current size is kept. A null value changes nothing.
	 */
	private void setTitleText(CharSequence strValue){//设置头内容
		if (strValue == null) {
			return;
		}
		
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		int titlewidth = dis.widthPixels - DeviceInfoUtil.getPixelFromDip(dis, 70)*2;

		TextView tvtitle = null;
		if(h5Fragment != null){
			tvtitle = h5Fragment.mCenterTitle;
		}
		
		if(tvtitle != null){
			if (!FoundationLibConfig.getBaseInfoProvider().getAgingAccessibleMode()) {
				if (isOverTextView(strValue.toString(), tvtitle, titlewidth)) {
					tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}
			}
			
			tvtitle.setGravity(Gravity.CENTER);
			tvtitle.setText(strValue);
			if(h5Fragment != null){
				// The text color always comes from the fragment's title bar type, whatever color
				// the value carried.
				tvtitle.setTextColor(h5Fragment.getH5TitleBarEnum().getTitleColor());
			}
		}
	
	}
	
	//通过名称查找drawable资源ID
	public static int getResourceIdByName(String name) {
		//检测是否为空字符串，为空的返回-1
		if(StringUtil.emptyOrNull(name))return -1;
		
		Context context = FoundationContextHolder.context;
		if(name != null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			params.put("from", "H5NavBarPluginV2_getResourceIdByName");
			UBTLogUtil.logDevTrace("base_rn_call_method", params);
		}
		// Returns -1 for an empty name. Otherwise it writes a dev trace and resolves a drawable in
		// the app package, where getIdentifier yields 0 for an unknown name; callers test for a
		// value above 0.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * 将text的第一行字体放大，其余字体缩小，说明的字体缩小。
	 */
	private SpannableStringBuilder getSpannableString(String text, String subtext, int colorFirst, int colorSecond){
		if (mContext != null) {
			return new CtripSpannableUtil(mContext).getSpannableString(text,subtext,colorFirst,colorSecond);
		}else{
			return new SpannableStringBuilder("");
		}
	}
	
	/**
	 * 将text的第一行字体放大，颜色变化修改，第二行字体缩小。
	 */
	private SpannableStringBuilder getSpannableString(String text, String subtext, Map<String, Integer> parameters){
		// Chooses the image variant whenever the map holds a resourceId key, even when its value
		// is 0 or -1. Without a context both overloads return an empty builder.
		if (mContext != null) {
			CtripSpannableUtil util = new CtripSpannableUtil(mContext);
			if (parameters!= null && parameters.get("resourceId") != null) {
				return util.getSpannableStringWithImage(text,parameters.get("resourceId"),subtext,parameters);
			}else{
				return util.getSpannableString(text, subtext, parameters);
			}
		}else{
			return new SpannableStringBuilder("");
		}
	}
	
	
	//初始化透明头部
	private void initTransparentTitlebar() {
		// Looks up the transparent header and its controls once and wires their clicks. On every
		// call it makes the header GONE and hides the three round backdrops, so each refresh
		// starts from a hidden transparent header.
		if (mTransparentTitleView == null) {
			mTransparentTitleView = (ViewGroup)h5Fragment.getView().findViewById(R.id.h5container_transparent_titleview);
		}
		
		goneView(mTransparentTitleView);
		
		if (mTransparentCtripMessageBox == null) {
			mTransparentCtripMessageBox = (CtripMessageBox) mTransparentTitleView.findViewById(R.id.ctrip_message_box);
			mTransparentCtripMessageBox.setVisibility(View.INVISIBLE);
			mTransparentCtripMessageBox.setOnClickListener(clickListener);
		}
		
		if (mCommonTransparentTitleviewBtnLeft == null) {
			mCommonTransparentTitleviewBtnLeft = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left);
			mCommonTransparentTitleviewBtnLeft.setOnClickListener(clickListener);
		}
		if (mCommonTransparentTitleviewBtnLeftIconfont == null) {
			mCommonTransparentTitleviewBtnLeftIconfont = (IconFontView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_left_iconfont);
			mCommonTransparentTitleviewBtnLeftIconfont.setOnClickListener(clickListener);
		}
		
		if(mRightTransparentButton1 == null){
			mRightTransparentButton1 = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_right1);
			mRightTransparentButton1.setOnClickListener(clickListener);
		}
		if (mRightTransparentButton2 == null) {
			mRightTransparentButton2 = (ImageView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_right2);
			mRightTransparentButton2.setVisibility(View.INVISIBLE);
			mRightTransparentButton2.setOnClickListener(clickListener);
		}
		
		if (mRightTransparentButton1Iconfont == null) {
			mRightTransparentButton1Iconfont = (IconFontView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_right1_iconfont);
			mRightTransparentButton1Iconfont.setOnClickListener(clickListener);
		}
		if (mRightTransparentButton2Iconfont == null) {
			mRightTransparentButton2Iconfont = (IconFontView) mTransparentTitleView.findViewById(R.id.common_titleview_btn_right2_iconfont);
			mRightTransparentButton2Iconfont.setOnClickListener(clickListener);
		}
		
		//悬浮返回键
		if (mLeftRoundelForTransparent == null) {
			mLeftRoundelForTransparent = mTransparentTitleView.findViewById(R.id.left_roundel_for_transparent);
		}
		hideView(mLeftRoundelForTransparent);
		
		//右侧第一个悬浮按钮
		if (mRight1RoundelForTransparent == null) {
			mRight1RoundelForTransparent = mTransparentTitleView.findViewById(R.id.right1_roundel_for_transparent);
		}
		hideView(mRight1RoundelForTransparent);
		//右侧第二个悬浮按钮
		if (mRight2RoundelForTransparent == null) {
			mRight2RoundelForTransparent = mTransparentTitleView.findViewById(R.id.right2_roundel_for_transparent);
		}
		hideView(mRight2RoundelForTransparent);
		
		// Badge views of the transparent header, with the same two-slot layout as mbadgeNums.
		if (mTransparentBadgeNums == null) {
			mTransparentBadgeNums = new TextView[2];
			mTransparentBadgeNums[0] = (TextView)mTransparentTitleView.findViewById(R.id.ibadge_img_right1);
			mTransparentBadgeNums[1] = (TextView)mTransparentTitleView.findViewById(R.id.ibadge_img_right2);
		}
	}

	/**
	 * Finds each title bar view only while its field is null, so listeners are attached once per
	 * plugin instance. It returns early when the fragment or its view is missing, and then the
	 * fields stay null.
	 */
	protected void checkNavbarItems() {
		if(h5Fragment==null || h5Fragment.getView() == null){
			return;
		}
		if(mCtripMessageBox == null){
			mCtripMessageBox = (CtripMessageBox) h5Fragment.getView().findViewById(R.id.ctrip_message_box);
			mCtripMessageBox.setVisibility(View.INVISIBLE);
			mCtripMessageBox.setOnClickListener(clickListener);
		}
		if(mCTSideToolBox == null){
			mCTSideToolBox = (CTSideToolBox) h5Fragment.getView() .findViewById(R.id.ctrip_sidetoolbox);
			mCTSideToolBox.setVisibility(View.INVISIBLE);
		}
		if(mRightButton1 == null){
			mRightButton1 = (ImageView) h5Fragment.getView() .findViewById(R.id.common_titleview_btn_right1);
			mRightButton1.setVisibility(View.INVISIBLE);
			mRightButton1.setOnClickListener(clickListener);
		}
		if(mRightButton2 == null){
			mRightButton2 = (ImageView) h5Fragment.getView() .findViewById(R.id.common_titleview_btn_right2);
			mRightButton2.setVisibility(View.INVISIBLE);
			mRightButton2.setOnClickListener(clickListener);
		}
		if(mCenterImageView == null){
			mCenterImageView = (ImageView) h5Fragment.getView() .findViewById(R.id.common_titleview_imageView);
			mCenterImageView.setOnClickListener(clickListener);
		}
		if(mCenterGroupTab == null){
			mCenterGroupTab = (CtripH5GroupButton) h5Fragment.getView() .findViewById(R.id.common_tab_group_button);
			// The tab groups get their tab selection listeners right after lookup, through
			// initRadioGroup and initTitleGroup.
			initRadioGroup();
		}
		if (mCenterTitleGroupTab == null) {
			mCenterTitleGroupTab=(CtripTitleGroupButton) h5Fragment.getView() .findViewById(R.id.common_tab_title_group);
			initTitleGroup();
		}
		if(mRightTxtBtn1 == null){
			mRightTxtBtn1 = (TextView) h5Fragment.getView() .findViewById(R.id.common_right_navbar_textview1);
			mRightTxtBtn1.setOnClickListener(clickListener);
		}
		if(mRightTxtBtn2 == null){
			mRightTxtBtn2 = (TextView) h5Fragment.getView() .findViewById(R.id.common_right_navbar_textview2);
			mRightTxtBtn2.setOnClickListener(clickListener);
		}
		// The left controls get no click listener here; refreshLeftNavbarItem attaches
		// clickListener when it shows a non-back left item.
		if (mCommonTitleviewBtnLeft == null) {
			mCommonTitleviewBtnLeft = (ImageView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_left);
		}
		if (mCommonTitleviewBtnLeftIconfont == null) {
			mCommonTitleviewBtnLeftIconfont = (IconFontView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_left_iconfont);
		}
		
		if (mLeftBtnBackArrow == null) {
			mLeftBtnBackArrow = (IconFontView) h5Fragment.getView().findViewById(R.id.left_btn_back_arrow);
		}
		

		if (mRightButton1Iconfont == null) {
			mRightButton1Iconfont = (IconFontView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_right1_iconfont);
			mRightButton1Iconfont.setOnClickListener(clickListener);
		}
		
		if (mRightButton2Iconfont == null) {
			mRightButton2Iconfont = (IconFontView) h5Fragment.getView().findViewById(R.id.common_titleview_btn_right2_iconfont);
			mRightButton2Iconfont.setOnClickListener(clickListener);
		}
		
		//透明标题栏的初始化
		initTransparentTitlebar();

		if(mLeftTitle == null){
			mLeftTitle = (TextView) h5Fragment.getView() .findViewById(R.id.left_title);
		}
		if (mbadgeNums == null) {
			mbadgeNums = new TextView[2];
			mbadgeNums[0] = (TextView)h5Fragment.getView().findViewById(R.id.ibadge_img_right1);
			mbadgeNums[1] = (TextView)h5Fragment.getView().findViewById(R.id.ibadge_img_right2);
		}
	}
	
	/**
	 * Converts dp to pixels and sets the layout params again, which requests a relayout. The view
	 * must already have layout params.
	 */
	private void setIconSize(View view, int width, int height){
		if (view != null) {
			view.getLayoutParams().width = DeviceInfoUtil.getPixelFromDip(width);
			view.getLayoutParams().height = DeviceInfoUtil.getPixelFromDip(height);
			view.setLayoutParams(view.getLayoutParams());
		}
	}
	
	/**
	 * Prefers the iconfont view when the item carries an iconfont code. Otherwise it hides the
	 * iconfont view and falls back to showImageButtonWithItem. It returns whether anything is
	 * shown or pending.
	 */
	private boolean showIconFontWithItem(NavBarItem item, ImageView imageView, IconFontView iconFontView) {
		boolean hasShow = false;
		//如果是用iconfont code渲染的，直接返回值
		if (item != null && iconFontView != null
				&& !StringUtil.emptyOrNull(item.iconfontCode)) {
			iconFontView.setVisibility(View.VISIBLE);
			hasShow = true;
			//图标上的文字
			if (!StringUtil.emptyOrNull(item.iconfontText)) {
				int padding = DeviceInfoUtil.getPixelFromDip(6.0f);
				iconFontView.setPadding(padding, padding, padding, padding);
				// For a one-character code plus "\n分享", the newline index is 1, span [0,1) gets
				// 20dp and span [2,end) gets 10dp, which stacks the icon over a small caption.
				String iconAndText = item.iconfontCode + item.iconfontText;
				int newLineIndex = iconAndText.indexOf("\n");
				SpannableStringBuilder ssb = new SpannableStringBuilder(iconAndText);
				ssb.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(20.0f)), 0, newLineIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new AbsoluteSizeSpan(DeviceUtil.getPixelFromDip(10.0f)), newLineIndex+1 , iconAndText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				iconFontView.setText(ssb);
				iconFontView.setLineSpacing(2, 1);
			} else {
				iconFontView.setCode(item.iconfontCode);
			}
			//设置对应的颜色
			if (h5Fragment != null) {
				iconFontView.setTextColor(formatIconColor(h5Fragment.getH5TitleBarEnum(),item, h5Fragment.getH5TitleBarEnum().getIconColor()));
			}
		} else {
			if (iconFontView != null) {
				iconFontView.setVisibility(View.GONE);
			}
			hasShow = showImageButtonWithItem(item, imageView);
		}
		return hasShow;
	}

	/**
	 * White and gray bars use a blue literal when the item color is either of the two isBlue
	 * literals, and a dark literal otherwise. A blue bar always uses white. Any other bar type
	 * keeps the iconColor passed in.
	 */
	private int formatIconColor(H5TitleBarEnum type,NavBarItem item,int iconColor) {
	  int color = iconColor;
	  boolean isBlue = item != null && (StringUtil.equals("#099dfe", item.color) ||
				  StringUtil.equals("#0086F6",item.color));

	  if (type == H5TitleBarEnum.WHITE_TITLE_BAR || type == H5TitleBarEnum.GRAY_TITLE_BAR) {
		  color = isBlue ? parseColor("#0086F6") : parseColor("#333333");
	  } else if (type == H5TitleBarEnum.BLUE_TITLE_BAR) {
		  color = Color.WHITE;
	  }
	  return color;
	}

	/**
	 * Image sources are tried in order: a packaged resource id above 0, then the local imagePath
	 * file, then only the presence of httpImageUrl. The last case returns true without loading
	 * anything here, so true means shown or expected from a remote load.
	 */
	private boolean showImageButtonWithItem(NavBarItem item,ImageView imageView) {
		boolean hasShow = false;
		if(item != null && imageView != null){
			BitmapDrawable imageDrawable = null;
			BitmapDrawable imagePressedDrawable = null;
			if(item.imageResId > 0){
				imageView.setVisibility(View.VISIBLE);
				hasShow = true;
				StateListDrawable allDrawable = new StateListDrawable();
				if(item.imageResId > 0){//存在资源ID的优先选资源ID
					imageDrawable = (BitmapDrawable) mContext.getResources().getDrawable(item.imageResId);
					// Doubling applies only to the two right image buttons whose id is not yet
					// marked in paddingRecord, and only when the larger bitmap side is at most
					// 44px. For example, a 40×32 icon with left padding 5 gets padding 10 on all
					// sides.
					if (imageView != null && (imageView.getId() == R.id.common_titleview_btn_right1 || imageView.getId() == R.id.common_titleview_btn_right2) && (paddingRecord.size() == 0 || (paddingRecord.size()>0 && (paddingRecord.get(imageView.getId()) != null && paddingRecord.get(imageView.getId()) != true) || paddingRecord.get(imageView.getId()) == null)) ) {
						int imageDrawableWidth = Math.max(imageDrawable.getBitmap().getHeight(), imageDrawable.getBitmap().getWidth());
						LogUtil.d("WW", "hybrid Drawable " + item.imagePath + " height = " + imageDrawableWidth);
						LogUtil.d("WW", "native imgView height = " + imageView.getHeight()+ " native imgView.getPaddingLeft() = "+ imageView.getPaddingLeft());
						if (imageDrawableWidth <= 44) {
							//因为hybrid给的图片和icon很相似，而且小的Drawble，所以这里需要对相应的属性进行翻倍处理
							int val = imageView.getPaddingLeft()*2;
							imageView.setPadding(val, val, val, val);
							paddingRecord.put(imageView.getId(), true);
						}
					}
				}
				// The pressed state is added before the empty state set because a
				// StateListDrawable uses the first state that matches, and the empty set matches
				// every state.
				if(item.pressedImageId > 0){ //存在资源ID的优先选资源ID
					imagePressedDrawable = (BitmapDrawable) mContext.getResources().getDrawable(item.pressedImageId);
				}
				if (imagePressedDrawable != null) {
					allDrawable.addState(new int[]{android.R.attr.state_pressed}, imagePressedDrawable);
				}
				if (imageDrawable != null) {
					allDrawable.addState(new int[]{}, imageDrawable);
				}
				showDrawableWithTintColorIfNeed(item, allDrawable, imageView);
				return hasShow;
			}

			//如果item.imageResId <= 0, 去读取本地文件
			if(!StringUtil.emptyOrNull(item.imagePath)){
				imageView.setVisibility(View.VISIBLE);
				hasShow = true;
				StateListDrawable allDrawable = new StateListDrawable();
				if(!StringUtil.emptyOrNull(item.imagePath)){ //如果包含imagePath,尝试读取它
					// Decodes the file at the item's absolute path; a missing or unreadable file
					// gives null, which leads to the fallback below.
					imageDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(item.imageAbsolutePath(item.imagePath));
					if (imageDrawable != null && imageView != null && (imageView.getId() == R.id.common_titleview_btn_right1 || imageView.getId() == R.id.common_titleview_btn_right2) && (paddingRecord.size() == 0 || (paddingRecord.size()>0 && (paddingRecord.get(imageView.getId()) != null && paddingRecord.get(imageView.getId()) != true) || paddingRecord.get(imageView.getId()) == null)) ) {
						int imageDrawableWidth = Math.max(imageDrawable.getBitmap().getHeight(), imageDrawable.getBitmap().getWidth());
						LogUtil.d("WW", "hybrid Drawable " + item.imagePath + " height = " + imageDrawableWidth+ "  imageView.getPaddingLeft() = "+ imageView.getPaddingLeft());
						if (imageDrawableWidth <= 44) {
							//因为hybrid给的icon太小，所以这里要对padding进行处理 适配
							int val = imageView.getPaddingLeft()*2;
							if (val == 0) {
								val = imageView.getPaddingRight() * 2;
							}
							imageView.setPadding(val, val, val, val);
							paddingRecord.put(imageView.getId(), true);
						}
					}
				}
				
				if(imageDrawable != null){//正常图片存在则进行后续处理
					if(!StringUtil.emptyOrNull(item.pressedImagePath)){ //如果包含pressedImagePath,尝试读取它
						imagePressedDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(item.imageAbsolutePath(item.pressedImagePath));
					}


					if (imagePressedDrawable != null) {
						allDrawable.addState(new int[]{android.R.attr.state_pressed}, imagePressedDrawable);
					}
					if (imageDrawable != null) {
						allDrawable.addState(new int[]{}, imageDrawable);
					}
					showDrawableWithTintColorIfNeed(item, allDrawable, imageView);
				}else{//本地图片读取失败
					if(!StringUtil.emptyOrNull(item.httpImageUrl)) {
						hasShow=true;
					}else{//都没有则隐藏
						imageView.setVisibility(View.INVISIBLE);
						hasShow = false;
					}
				}
					
			}else{ //没有本地图片则判断下网络图片地址是否存在
				if(!StringUtil.emptyOrNull(item.httpImageUrl)) hasShow=true;
			}
		}
		return hasShow;
	}
	
	/**
	 * Tints with MULTIPLY, using the item color when it parses to non-zero and the title bar icon
	 * color otherwise. Without a fragment no filter is set, but the drawable is still shown
	 * centered.
	 */
	private void showDrawableWithTintColorIfNeed(NavBarItem item,Drawable drawable,ImageView imgView){
		int color = 0;
		if(item != null && !StringUtil.isEmpty(item.color)){
			color = parseColor(item.color);
		}

		if(h5Fragment != null){
			drawable.setColorFilter(new PorterDuffColorFilter(color == 0? h5Fragment.getH5TitleBarEnum().getIconColor(): color,PorterDuff.Mode.MULTIPLY));
		}
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setImageDrawable(drawable);
	}

	/**
	 * Returns 0 for empty or unreadable input, so callers treat 0 as "no color given".
	 */
	private static int parseColor(String colorStr) {
		if (!StringUtil.isEmpty(colorStr)) {
			try {
				return Color.parseColor(colorStr);
			} catch (Exception e) {
			}
		}

		return 0;
	}

	/**
	 * @param msgBox
	 * @param item
	 */
	private void showRightMessageBox(CtripMessageBox msgBox, NavBarItem item) {
		// Shows the message box and sets its icon color from the item, or from the title bar
		// default. The item must be non-null because its color is read.
		if (msgBox != null) {
			msgBox.setVisibility(View.VISIBLE);
			int color = 0;
			if (!StringUtil.isEmpty(item.color)) {
				color = parseColor(item.color);
			}
			msgBox.setIconColor(color == 0 ? h5Fragment.getH5TitleBarEnum().getIconColor() : color);
		}
	}
	
	/**
	 * A count of 1 to 99 is shown as the number, 100 and above as "...", and 0 or less hides the
	 * badge (GONE). For example, 7 shows "7" and 250 shows "...".
	 */
	private void showRightBadgeNum(NavBarItem item, TextView[] arr, int i) {
		if(item.badgeNum > 0){
			arr[i].setVisibility(View.VISIBLE);
			if (item.badgeNum>=100) {
				arr[i].setText("...");
			}else{
				arr[i].setText(String.valueOf(item.badgeNum));
			}
		}else{
			arr[i].setVisibility(View.GONE);
		}
	}
	
	/**
	 * 右侧按钮处理
	 * @param getShareList
	 */
	private void refreshRightNavbarItem(ArrayList<NavBarItem> getShareList) {
		// Null or empty hides every right control, including both iconfont buttons and the
		// transparent image buttons, and returns before any badge is touched.
		if (getShareList == null || getShareList.size() == 0) {
			hideView(mRightTxtBtn1);
			hideView(mRightTxtBtn2);
			hideView(mRightButton1);
			hideView(mRightButton2);
			hideView(mCtripMessageBox);
			hideView(mCTSideToolBox);
			
			hideView(mRightButton1Iconfont);
			hideView(mRightButton2Iconfont);
			
			hideView(mRightTransparentButton1);
			hideView(mRightTransparentButton2);
			return;
		}else{
			int count = getShareList.size();
			if(count == 1){
				NavBarItem cutem = getShareList.get(0);
				// A message_center tag is shown as the message box in place of an image button,
				// and no right item field is recorded for it.
				if(getShareList.get(0)!=null && "message_center".equalsIgnoreCase(getShareList.get(0).tagName)){
					if (isTransparentTitleBar) {
						showRightMessageBox(mTransparentCtripMessageBox,cutem);
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight2RoundelForTransparent.setVisibility(View.VISIBLE);
						}
					}else{
						showRightMessageBox(mCtripMessageBox, cutem);
					}
				}else{
					if (isTransparentTitleBar) {
						boolean ishas = showIconFontWithItem(cutem, mRightTransparentButton2,mRightTransparentButton2Iconfont);
						if(ishas)
							rightImgBtn2Item = cutem;
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight2RoundelForTransparent.setVisibility(View.VISIBLE);
						}
					}else{
						// Only the normal header falls back to a text button when the item has no
						// icon and a title; the transparent branch has no text fallback.
						boolean ishas = showIconFontWithItem(cutem, mRightButton2,mRightButton2Iconfont);
						if(ishas)
							rightImgBtn2Item = cutem;
						else{//有标题的处理
							if (!StringUtil.emptyOrNull(cutem.title)) {
								mRightTxtBtn2.setVisibility(View.VISIBLE);
								mRightTxtBtn2.setText(cutem.title);
								if (h5Fragment != null) {
									mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
								}
								if (!StringUtil.isEmpty(cutem.color)){
									mRightTxtBtn2.setTextColor(parseColor(cutem.color));
								}
								rightTxtBtnItem2 = cutem;
							}
						}
					}
				}
				
				if(isTransparentTitleBar){
					showRightBadgeNum(cutem,mTransparentBadgeNums,1);
				}else{
					showRightBadgeNum(cutem,mbadgeNums,1);
				}
			}else if(count == 2){
				NavBarItem cutem1 = getShareList.get(0); 
				NavBarItem cutem2 = getShareList.get(1); 
				
				// isShowRightButton2 starts true and isShowCtripMsgBox becomes true only when the
				// first item is message_center. The second-item branch then clears the box flag if
				// that item is message_center too, and the transparent branch forces
				// isShowRightButton2 to false.
				boolean isShowRightButton1 = false,isShowRightButton2= true ,isShowCtripMsgBox = false;
				if(cutem1!=null && "message_center".equalsIgnoreCase(cutem1.tagName)){
					isShowCtripMsgBox = true;
					isShowRightButton1 = true;
					if(isTransparentTitleBar){
						showRightMessageBox(mTransparentCtripMessageBox,cutem1);
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight1RoundelForTransparent.setVisibility(View.VISIBLE);
						}
					}else{
						showRightMessageBox(mCtripMessageBox, cutem1);
					}
				}else{
					if(isTransparentTitleBar){
						isShowRightButton1 = showIconFontWithItem(cutem1, mRightTransparentButton1,mRightTransparentButton1Iconfont);
						if(isShowRightButton1)
							rightImgBtn1Item = cutem1;
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight1RoundelForTransparent.setVisibility(View.VISIBLE);
						}
					}else{
						isShowRightButton1 = showIconFontWithItem(cutem1, mRightButton1,mRightButton1Iconfont);
						if(isShowRightButton1){
							rightImgBtn1Item = cutem1;
						}else{//有标题的处理
							if (!StringUtil.emptyOrNull(cutem1.title)) {
								mRightTxtBtn1.setVisibility(View.VISIBLE);
								mRightTxtBtn1.setText(cutem1.title);
								if (h5Fragment != null) {
									mRightTxtBtn1.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
									// Text button 2 gets the first item's color here as well; when
									// the second item later shows its own text, its color is
									// applied again below.
									mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
								}
								if (!StringUtil.isEmpty(cutem1.color)){
									mRightTxtBtn1.setTextColor(parseColor(cutem1.color));
									mRightTxtBtn2.setTextColor(parseColor(cutem1.color));
								}
								rightTxtBtnItem1 = cutem1;
							}
						}
					}
				}
				
				if(cutem2!=null && "message_center".equalsIgnoreCase(cutem2.tagName)){
					isShowCtripMsgBox = false;
					if(isTransparentTitleBar){
						showRightMessageBox(mTransparentCtripMessageBox,cutem2);
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight2RoundelForTransparent.setVisibility(View.VISIBLE);
						}
					}else{
						showRightMessageBox(mCtripMessageBox, cutem2);
					}
				}else{
					if(isTransparentTitleBar){
						isShowRightButton2 = showIconFontWithItem(cutem2, mRightTransparentButton2,mRightTransparentButton2Iconfont);
						if(isShowRightButton2)
							rightImgBtn2Item = cutem2;
						//悬浮按钮的展示处理
						if(showRoundelForTransparent){
							mRight2RoundelForTransparent.setVisibility(View.VISIBLE);
						}
						isShowRightButton2 = false;
					} else {
						isShowRightButton2 = showIconFontWithItem(cutem2, mRightButton2,mRightButton2Iconfont);
						if(isShowRightButton2)
							rightImgBtn2Item = cutem2;
						else{//有标题的处理
							if (!StringUtil.emptyOrNull(cutem2.title)) {
								mRightTxtBtn2.setVisibility(View.VISIBLE);
								mRightTxtBtn2.setText(cutem2.title);
								if (h5Fragment != null) {
									mRightTxtBtn2.setTextColor(h5Fragment.getH5TitleBarEnum().getTextButtonColor());
								}
								if (!StringUtil.isEmpty(cutem2.color))
									mRightTxtBtn2.setTextColor(parseColor(cutem2.color));
								rightTxtBtnItem2 = cutem2;
							}
						}
					}
				}

				
				// Positions the controls with new RelativeLayout params, which replace any margins
				// given in XML. The message box goes left of right button 2 when both show;
				// otherwise, when button 2 shows and slot 1 does not, text button 1 moves left of
				// right button 2.
				if(isShowCtripMsgBox && isShowRightButton2){
					RelativeLayout.LayoutParams ctripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					ctripParams.addRule(RelativeLayout.LEFT_OF, R.id.common_titleview_btn_right2);
					ctripParams.addRule(RelativeLayout.CENTER_VERTICAL);
					if(isTransparentTitleBar){
						mTransparentCtripMessageBox.setLayoutParams(ctripParams);
					}else{
						mCtripMessageBox.setLayoutParams(ctripParams);
					}
				}else if(isShowRightButton2 && !isShowRightButton1){
					RelativeLayout.LayoutParams rt1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rt1Params.addRule(RelativeLayout.LEFT_OF, R.id.common_titleview_btn_right2);
					rt1Params.addRule(RelativeLayout.CENTER_VERTICAL);
					mRightTxtBtn1.setLayoutParams(rt1Params);
				}
				
				// With two items, each badge follows its own slot: index 0 for the first item and
				// index 1 for the second.
				if(isTransparentTitleBar){
					for(int i=0;i<count;i++){
						showRightBadgeNum(getShareList.get(i),mTransparentBadgeNums,i);
					}
				}else{
					for(int i=0;i<count;i++){
						showRightBadgeNum(getShareList.get(i),mbadgeNums,i);
					}
				}
			}
		}
		
	}
	
	/**
	 * 设置左侧导航为"关闭"
	 */
	@Override
	public void setLeftBtnToClose() {
		
		// Finds any left view not yet looked up, then replaces the left control with the text
		// "关闭". Tapping it finishes the hosting activity, and the text color follows the title bar
		// type.
		if (mLeftTitle == null && h5Fragment != null) {
			View view = h5Fragment.getView();
			if (view != null) mLeftTitle = (TextView) view.findViewById(R.id.left_title);
		}
		
		if (mCommonTitleviewBtnLeft == null && h5Fragment != null) {
			View view = h5Fragment.getView();
			if (view != null) mCommonTitleviewBtnLeft = (ImageView) view.findViewById(R.id.common_titleview_btn_left);
		}
		
		
		
		if (mCommonTitleviewBtnLeftIconfont == null && h5Fragment != null) {
			View view = h5Fragment.getView();
			if (view != null) mCommonTitleviewBtnLeftIconfont = (IconFontView) view.findViewById(R.id.common_titleview_btn_left_iconfont);
		}
		
		mLeftTitle.setText("关闭");
		mCommonTitleviewBtnLeft.setVisibility(View.GONE);
		mCommonTitleviewBtnLeftIconfont.setVisibility(View.GONE);
		
		if (h5Fragment != null) {
			if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.WHITE_TITLE_BAR){
				mLeftTitle.setTextColor(parseColor("#333333"));
			}else if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.GRAY_TITLE_BAR){
				mLeftTitle.setTextColor(parseColor("#333333"));
			}else if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.BLUE_TITLE_BAR){
				mLeftTitle.setTextColor(Color.WHITE);
			}
			// This listener replaces clickListener on the left text until refreshLeftNavbarItem
			// attaches clickListener again for a titled left item.
			mLeftTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (h5Fragment != null && h5Fragment.getActivity() != null) {
						h5Fragment.getActivity().finish();
					}
				}
			});
		}
		
	}
	
	/**
	 * 处理左侧按钮的变化
	 * @param navBarArr
	 */
	private void refreshLeftNavbarItem(ArrayList<NavBarItem> navBarArr) {
		// Uses only the first left item and records it as leftBtnItem before anything else, so
		// clickListener reports it even when nothing below shows it. A null or empty list changes
		// nothing.
		if (navBarArr == null || navBarArr.size() == 0) {
			
			return;
		}else{
			boolean isBlue;
			NavBarItem item = navBarArr.get(0);
			leftBtnItem = item;
			// A back item is drawn by refreshBackBtn, clears the left text and returns before any
			// click listener is attached in this method.
			if ("back".equalsIgnoreCase(item.tagName)){
				refreshBackBtn(item);
				mLeftTitle.setText("");
				return;
			}
			
			mCommonTitleviewBtnLeft.setOnClickListener(clickListener);
			mCommonTitleviewBtnLeftIconfont.setOnClickListener(clickListener);
			if(isTransparentTitleBar){
				//悬浮按钮的展示处理
				if(showRoundelForTransparent){
					mLeftRoundelForTransparent.setVisibility(View.VISIBLE);
				}
				showIconFontWithItem(item, mCommonTransparentTitleviewBtnLeft, mCommonTransparentTitleviewBtnLeftIconfont);
			} else {
				// When an icon shows, the back arrow is hidden and the left text cleared.
				// Otherwise a non-empty title becomes the left text, colored by title bar type and
				// the item's isBlue colors.
				if (showIconFontWithItem(item, mCommonTitleviewBtnLeft, mCommonTitleviewBtnLeftIconfont)) {
					mLeftBtnBackArrow.setVisibility(View.GONE);
					mLeftTitle.setText("");
				} else {
					if(!TextUtils.isEmpty(item.title)) {
						mLeftTitle.setText(item.title);
						isBlue = item != null && (StringUtil.equals("#099dfe", item.color) || StringUtil.equals("#0086F6", item.color));
						if (h5Fragment != null) {
							if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.WHITE_TITLE_BAR) {
								mLeftTitle.setTextColor(isBlue ? parseColor("#0086F6") : parseColor("#333333"));
							} else if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.GRAY_TITLE_BAR) {
								mLeftTitle.setTextColor(isBlue ? parseColor("#0086F6") : parseColor("#333333"));
							} else if (h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.BLUE_TITLE_BAR) {
								mLeftTitle.setTextColor(Color.WHITE);
							}
						}
						mLeftBtnBackArrow.setVisibility(View.GONE);
						mCommonTitleviewBtnLeftIconfont.setVisibility(View.GONE);
						mCommonTitleviewBtnLeft.setImageResource(R.drawable.common_btn_title_left_bg_selector);
						mLeftTitle.setOnClickListener(clickListener);
					}
				
				}
			}
		}
		
	}
	
	/**
	 * Colors the back iconfont by title bar type and makes it visible. With a transparent bar type
	 * only the transparent header's iconfont turns white, and the transparent iconfont is shown
	 * only while isTransparentTitleBar is set.
	 */
	private void refreshBackBtn(NavBarItem item){
		if(h5Fragment != null){
			boolean isBlue = item != null && (StringUtil.equals("#099dfe", item.color) || StringUtil.equals("#0086F6",item.color));

			if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.WHITE_TITLE_BAR){
				mCommonTitleviewBtnLeftIconfont.setTextColor(isBlue ? parseColor("#0086F6") : parseColor("#333333"));
			}else if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.GRAY_TITLE_BAR){
				mCommonTitleviewBtnLeftIconfont.setTextColor(isBlue ? parseColor("#0086F6") : parseColor("#333333"));
			}else if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.TRANSPARENT_TITLE_BAR){
				mCommonTransparentTitleviewBtnLeftIconfont.setTextColor(Color.WHITE);
			}else if(h5Fragment.getH5TitleBarEnum() == H5TitleBarEnum.BLUE_TITLE_BAR){
				mCommonTitleviewBtnLeftIconfont.setTextColor(Color.WHITE);
			}

			// checkButtonColor keeps a page color unchanged only when it equals the bar
			// background, so this test catches a back button colored like the bar and makes its
			// icon fully transparent.
			if (item != null && h5Fragment.getH5TitleBarEnum().getBackgroundColor() == parseColor(item.color)) {
				mCommonTitleviewBtnLeftIconfont.setTextColor(Color.TRANSPARENT);
			}
			mCommonTitleviewBtnLeftIconfont.setVisibility(View.VISIBLE);
			if (isTransparentTitleBar) {
				mCommonTransparentTitleviewBtnLeftIconfont.setVisibility(View.VISIBLE);
				//悬浮按钮的展示处理
				if(showRoundelForTransparent){
					mLeftRoundelForTransparent.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Without a subtitle, the center shows the plain title plus an optional image that becomes
	 * tappable only when visible. With a subtitle, it builds the combined title with imageResId
	 * inline. Either way the item becomes centerBtnItem and the segment group is hidden.
	 */
	private void refreshCenterButton(NavBarItem item) {
		if (item == null) {
			return;
		}
		if(StringUtil.emptyOrNull(item.subtitle)){
			setTitleText(item.title);
			showImageButtonWithItem(item, mCenterImageView);
			if (mCenterImageView.getVisibility() == View.VISIBLE) {
				mCenterImageView.setOnClickListener(clickListener);
			}
		}else{
			setTextTitleSizeWithImage(item.title,item.subtitle,item.imageResId,item.color);
		}
		centerBtnItem = item;
		mCenterGroupTab.setVisibility(View.INVISIBLE);
		
		if(h5Fragment != null){
			h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
			h5Fragment.mCenterTitle.setOnClickListener(clickListener);
		}
	}

	/**
	 * Entry point for a full title bar refresh. It parses the command on the calling thread and
	 * sets isHyplugin there. It then posts the rebuild to mHandler and answers the callback at
	 * once, so the page gets its answer before the bar changes.
	 */
	@Override
	@JavascriptInterface
	public void refresh(final String nativeString) {
		this.writeLog(nativeString);
		if(h5Activity!=null && h5Activity.isFinishing()){
			return;//activity处于finishing状态时不处理
		}
		final H5URLCommand hu = new H5URLCommand(nativeString);
		final JSONObject object = hu.getArgumentsDict();

		// optString turns a JSON boolean into text, so both true and "true" enable hyplugin mode;
		// a missing key gives "" and disables it.
		if(object != null && object.optString("isHyPlugin").equals("true")){
			isHyplugin = true;
		}else{
			isHyplugin = false;
		}

		//H5的handler
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on mHandler because every step touches views; checkNavbarItems must run
				// first so that the fields used below are set.
				checkNavbarItems();
				isTransparentTitleBar = false;
				try {
					// Clearing the recorded items before filling keeps a tap on a control left
					// over from the previous command from reporting an old item.
					centerBtnItem = null;
					rightTxtBtnItem1 = null; rightTxtBtnItem2= null;
					rightImgBtn1Item = null;rightImgBtn2Item=null;
					
					hideView(mRightButton1);
					hideView(mRightButton2);
					hideView(mRightTxtBtn1);
					hideView(mRightTxtBtn2);
					
					goneView(mCenterImageView);
					goneView(mRightButton1Iconfont);
					goneView(mRightButton2Iconfont);
					hideView(mCenterGroupTab);
					hideView(mCenterTitleGroupTab);
					hideView(mCtripMessageBox);
					hideView(mCTSideToolBox);
					if(mbadgeNums != null){ goneView(mbadgeNums[0]); goneView(mbadgeNums[1]); }
					if(mTransparentBadgeNums != null){ goneView(mTransparentBadgeNums[0]); goneView(mTransparentBadgeNums[1]); }
					//透明头的控件
					hideView(mRightTransparentButton1);
					hideView(mRightTransparentButton2);
					goneView(mRightTransparentButton1Iconfont);
					goneView(mRightTransparentButton2Iconfont);
					
					// Center taps are detached here and attached again only by
					// refreshCenterButton, so a plain "center" title is not tappable.
					mCenterImageView.setOnClickListener(null);
					if(h5Fragment != null){
						h5Fragment.mCenterTitle.setOnClickListener(null);
					}
					
					String navBarStyle = object.optString("navBarStyle");
					showRoundelForTransparent = object.optBoolean("showRoundelForTransparent" ,false);
					// Without navBarStyle the fragment keeps its current style, but this refresh
					// still fills the normal header because isTransparentTitleBar was reset to
					// false.
					if (!StringUtil.isEmpty(navBarStyle)) {
						//是否是开启了透明头的模式
						isTransparentTitleBar = "transparent".equalsIgnoreCase(navBarStyle);
						if(h5Fragment != null){
							h5Fragment.setNavBarStyle(navBarStyle,true,true);
						}
					}
					
					// The line and shadow default to shown; a missing or unreadable
					// shadowBackground parses to 0.
					boolean showLine = object.optBoolean("showLine", true);
					boolean showShadow = object.optBoolean("showShadow", true);
					int backgroundColor = parseColor(object.optString("shadowBackground"));
					if(h5Fragment != null){
						h5Fragment.setNavBarLineAndShadow(showLine,showShadow,backgroundColor);
					}
					
					JSONArray centerJsonObj;
					JSONArray rightJsonObj;
					JSONArray centerSegments;
					JSONArray centerTabsJsonObj;
					ArrayList<NavBarItem> navBarArr = null;
					ArrayList<NavBarItem> centerArr  = null;
					ArrayList<NavBarItem> segments = null;
					ArrayList<NavBarItem> tabs = null;
					
					//中间按钮
					centerJsonObj = object.optJSONArray("centerButtons");
					centerArr = getNavItemListFromJsonArray(centerJsonObj);
					
					if(centerArr != null && centerArr.size() > 0){
						refreshCenterButton(centerArr.get(0));
					}else{
						
						centerJsonObj = object.optJSONArray("center");
						centerSegments = object.optJSONArray("centerSegments");
						centerTabsJsonObj = object.optJSONArray("centerTabButtons");
						String segmentBgColor = object.optString("centerTabLineColorStyle", "");
						segments = getNavItemListFromJsonArray(centerSegments);
						tabs = getNavItemListFromJsonArray(centerTabsJsonObj);
						
						if(tabs != null && tabs.size()>=2){ //处理中间的tab按钮
							ArrayList<String> strNames = new ArrayList<String>();
							ArrayList<String> tagNames = new ArrayList<>();
							for(int i=0; i< tabs.size(); i++){
								strNames.add(tabs.get(i).title);
								tagNames.add(tabs.get(i).tagName);
							}
							
							if(h5Fragment != null)h5Fragment.mCenterTitle.setVisibility(View.INVISIBLE);
							// The tab theme defaults to the blue style. The indicator color is
							// computed only for gray and white bars and otherwise stays 0.
							CtripTitleGroupButton.TitleGroupColorEnum colorEnum = CtripTitleGroupButton.TitleGroupColorEnum.BLUE_TITLE_BAR;

							int segmentsColor = 0;
							H5TitleBarEnum titleBarEnum = getSettingH5TitleBarEnum();
							if (H5TitleBarEnum.GRAY_TITLE_BAR == titleBarEnum){
								colorEnum = CtripTitleGroupButton.TitleGroupColorEnum.GRAY_TITLE_BAR;
								segmentsColor = parseCenterTabsLineColor(segmentBgColor);
							}else if (H5TitleBarEnum.WHITE_TITLE_BAR == titleBarEnum){
								colorEnum = CtripTitleGroupButton.TitleGroupColorEnum.WHITE_TITLE_BAR;
								segmentsColor = parseCenterTabsLineColor(segmentBgColor);
							}

							mCenterTitleGroupTab.setTheme(colorEnum);
							mCenterTitleGroupTab.setIndicatorLineColor(segmentsColor);
							mCenterTitleGroupTab.setTabItemArrayText(strNames);
							mCenterTitleGroupTab.setTagNameList(tagNames);
							mCenterTitleGroupTab.setVisibility(View.VISIBLE);
							titleViewInvokeLog("tab");
						}else if (segments != null && segments.size()>=2) { //处理中间segment按钮
							ArrayList<String> strNames = new ArrayList<String>();
							ArrayList<String> tagNames = new ArrayList<>();
							for(int i=0; i< segments.size(); i++){
								strNames.add(segments.get(i).title);
								tagNames.add(segments.get(i).tagName);
							}
							
							if(h5Fragment != null)h5Fragment.mCenterTitle.setVisibility(View.INVISIBLE);
							mCenterGroupTab.setTabItemArrayText(strNames);
							mCenterGroupTab.setTagNameList(tagNames);
							mCenterGroupTab.setVisibility(View.VISIBLE);
							titleViewInvokeLog("tab");
						} else if(centerJsonObj != null) {
							int centerLenght = centerJsonObj.length();
							JSONObject centjsonObj =  centerJsonObj.optJSONObject(0);
							if (centjsonObj != null) {
								String firstStr = centjsonObj.optString("value", "");
								// One center entry is a plain title. With more entries, the title
								// and subtitle are combined only when the second entry's tagname
								// is "subtitle"; otherwise the center text is left unset.
								if (centerLenght == 1) { //只有主标题
									setTitleText(firstStr);
									if(h5Fragment != null)h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
									titleViewInvokeLog("maintitle");
								} else if (centerLenght > 1) { //说明是多个，需要把2个整到一起去进行显示
									JSONObject secooobj =  centerJsonObj.optJSONObject(1);
									String secondtagStr = secooobj != null ? secooobj.optString("tagname", "") : "";
									if ("subtitle".equalsIgnoreCase(secondtagStr)) {
										String secondStr = secooobj.optString("value", "");
										setTextTitleSize(firstStr,secondStr);
										if(h5Fragment != null)h5Fragment.mCenterTitle.setVisibility(View.VISIBLE);
										titleViewInvokeLog("main_sub_title");
									}
								}
							}
						
						}
					}
					// The title color is applied again after the center branches so that it
					// matches the current bar type whatever branch ran.
					if(h5Fragment != null){
						h5Fragment.mCenterTitle.setTextColor(h5Fragment.getH5TitleBarEnum().getTitleColor());
					}
			
					/****** 右侧按钮*/
					boolean isShowSideBar = false;
					NavBarItem sideBoxItem = null;
					NavBarItem moreItem = null;
					rightJsonObj = object.optJSONArray("right");
					ArrayList<NavBarItem> getShareList = getNavItemListFromJsonArray(rightJsonObj);
					
					//右侧最多显示两个按钮
					if (getShareList != null && getShareList.size()>2) {
						// Copies the first two items into a new list, so later changes do not go
						// through a subList view of the parsed list.
						getShareList = new ArrayList<NavBarItem>(getShareList.subList(0,2));
					}

					if(getShareList!=null){
						int len = getShareList.size();
						NavBarItem itemSure= null;
						// Stops at the first sidetoolbox or more item among the kept two; only
						// that item decides how the side menu is shown.
						for(int i=0;i<len;i++){
							itemSure = getShareList.get(i);
							if(itemSure!=null && !StringUtil.emptyOrNull(itemSure.tagName)){
								if(itemSure.tagName.equalsIgnoreCase("sidetoolbox")){
									sideBoxItem = itemSure;
									isShowSideBar = true;
									break;
								}if (itemSure.tagName.equalsIgnoreCase("more")) {
									moreItem = itemSure;
									isShowSideBar = true;
									break;
								}
							}
						}
					}
					
					refreshRightNavbarItem(getShareList);
					
					if(isShowSideBar){
						JSONArray moreJsonObj = object.optJSONArray("moreMenus");
						// Constructing a JSONObject from param throws JSONException when param is
						// not a JSON object. The side box is then not shown, and the left button
						// is still refreshed.
						if (sideBoxItem != null && !StringUtil.emptyOrNull(sideBoxItem.param)) {
							//校验param是否为合法JSON
							try {
								new JSONObject(sideBoxItem.param);
								hideView(mRightButton2);
								hideView(mRightButton2Iconfont);
								mCTSideToolBox.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A sidetoolbox item without param, or a more item, leads here. The
							// moreMenus list is filtered inside refreshLeftMoreNavbarItem, and the
							// first more_home entry decides isShowHomeNavItem through its
							// isDisable flag; the default is true.
							ArrayList<NavBarItem> moreList = getNavItemListFromJsonArray(moreJsonObj);
							boolean isShowHomeNavItem = true;// 默认为true
							if (moreList != null) {
								for (int i = 0; i < moreList.size(); i++) {
									NavBarItem item = moreList.get(i);
									if (item != null && "more_home".equalsIgnoreCase(item.tagName)) {
										isShowHomeNavItem = item.isDisable ? false : true;
										break;
									}
								}
							}

							refreshLeftMoreNavbarItem(moreList, isShowHomeNavItem, moreItem);
						}
					}
					
					/******* 左侧的标题*/
					JSONArray leftJsonObject = object.optJSONArray("left");
					// A command without "left" gets a synthesized back item, so the left side is
					// always refreshed. An empty "left" array parses to null instead and leaves
					// the left side as it was.
					if (leftJsonObject == null) {
						navBarArr = new ArrayList<>();
						NavBarItem temItem = new NavBarItem();
						temItem.tagName = "back";
						navBarArr.add(temItem);
					} else
						navBarArr = getNavItemListFromJsonArray(leftJsonObject);
					refreshLeftNavbarItem(navBarArr);
				} catch (Exception e) {
					// Any exception in the block above is printed and swallowed. The remaining
					// steps are skipped. The focus request below still runs.
					e.printStackTrace();
				}
				
				// Runs after the try block even when a step failed, so the web view gets focus
				// back after each refresh.
				if(h5Fragment != null && h5Fragment.mWebView != null) {
					h5Fragment.mWebView.requestFocus();
				}
			}
		});

		callBackToH5(hu.getCallbackTagName(), null);
	}
	
	/**
	 * Returns a new list without more_home, more_message_center or disabled items; tag matching
	 * here is case-sensitive. A null input gives an empty list.
	 */
	public static ArrayList<NavBarItem> filterHomeAndMessageCenterMenu(ArrayList<NavBarItem> itemList){
		ArrayList<NavBarItem> list = new ArrayList<NavBarItem>();
		if(itemList!=null){
			for(NavBarItem bi :itemList){
				if("more_home".equals(bi.tagName))continue;//更多首页剔除掉
				if("more_message_center".equals(bi.tagName)) continue;//消息中心剔除掉
				if(bi.isDisable)continue;
				list.add(bi);
			}
		}
		return list;
	}
	
	/**
	 * The first more_home item decides: a disabled one hides the home entry. Without such an item
	 * the result is true; matching ignores case.
	 */
	public static boolean checkShowHomeNavItem(ArrayList<NavBarItem> itemList){
		boolean isShowHomeNavItem = true;// 默认为true
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				NavBarItem item = itemList.get(i);
				if (item != null && "more_home".equalsIgnoreCase(item.tagName)) {
					isShowHomeNavItem = item.isDisable ? false : true;
					break;
				}
			}
		}
		return isShowHomeNavItem;
	}
	
	public H5TitleBarEnum getSettingH5TitleBarEnum(){
		H5TitleBarEnum titleBarview = null;
		if (h5Fragment != null) {
			titleBarview = h5Fragment.getH5TitleBarEnum();
		}
	
		return titleBarview;
	}
	
	/**
	 * Uses the fragment's current bar type, which changes both color normalization and the arrow
	 * icon; with no fragment the type is null and every color becomes "".
	 */
	public ArrayList<NavBarItem> getNavItemListFromJsonArray(JSONArray jsonarray) {
		return getNavItemListFromJsonArray(jsonarray,getSettingH5TitleBarEnum());
	}
	
	public static ArrayList<NavBarItem> getNavItemListFromJsonArray(JSONArray jsonarray,H5TitleBarEnum titleBarEnum) {
		// A null or empty array gives null, not an empty list. If an element is not an object, the
		// items parsed before it are returned.
		if (jsonarray == null || jsonarray.length() == 0) {
			return null;
		}
		NavBarItem cutem;
		ArrayList<NavBarItem> items = new ArrayList<NavBarItem>();
		try {
			JSONObject obj = null;
			for(int i=0; i<jsonarray.length(); i++){
				obj =jsonarray.getJSONObject(i);
				cutem = new NavBarItem();
				cutem.isDisable = obj.optBoolean("isDisable", false);
				cutem.imagePath = obj.optString("imagePath", "");
				cutem.pressedImagePath = obj.optString("pressedImagePath", "");
				cutem.tagName = obj.optString("tagname", "");
				cutem.title = obj.optString("value", "");
				// Every text field defaults to "", so later checks use emptyOrNull; badgeNumber
				// defaults to 0, which hides the badge.
				cutem.badgeNum = obj.optInt("badgeNumber");
				
				cutem.pageId = obj.optString("pageId", "");
				cutem.businessCode = obj.optString("businessCode", "");
				
				cutem.httpImageUrl = obj.optString("httpImageUrl", "");
				cutem.color = checkButtonColor(titleBarEnum,obj.optString("color", ""));
				
				cutem.highlightColor = obj.optString("highlightColor", "");
				cutem.param = obj.optString("param", "");
				cutem.alignSideBox = obj.optString("alignSideBox", "");
				String a_icon = obj.optString("a_icon", ""); //浮层右边箭头
				JSONObject subTitle=obj.optJSONObject("subtitle"); //副标题
				if(subTitle!=null){
					cutem.subtitle = subTitle.optString("value" , "");
				}
				// The two arrow names map to the arrowx3 drawable, or to its white variant on a
				// blue bar. An empty a_icon gives -1, and updateImagesByTagName may then replace
				// imageResId by tag.
				if ("icon_arrowx".equalsIgnoreCase(a_icon) || "icon_arrowx2".equalsIgnoreCase(a_icon)) {
					a_icon = "common_icon_arrowx3";
					if (H5TitleBarEnum.BLUE_TITLE_BAR == titleBarEnum) {
						a_icon = "common_icon_arrowx3_white";
					}
				}
				cutem.imageResId = H5NavBarPlugin.getResourceIdByName(a_icon);
				H5NavBarPlugin.updateImagesByTagName(cutem);
				items.add(cutem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Maps a page color onto the bar type. Empty input or a null bar type gives "". A color equal
	 * to the bar background is kept. A blue bar gives white. Gray and white bars keep only the
	 * exact literal "#099dfe" and use the dark literal for anything else. Other bar types give "".
	 */
	private static String checkButtonColor(H5TitleBarEnum titleBarEnum,String eColor){
		String color = "";
		
		if (!StringUtil.isEmpty(eColor)) {
			if (titleBarEnum == null) {
				//如果没有titlebar则不进行色值设置
				return color;
			}
			//验证颜色合法性
			int resultColor = parseColor(eColor);

			//和标题栏颜色相同的保留原色值
			if (titleBarEnum.getBackgroundColor() == resultColor) {
				color = eColor;
			}
			//其他处理
			else if (titleBarEnum == H5TitleBarEnum.BLUE_TITLE_BAR) { //深色
				color = "#ffffff";
			} else if (titleBarEnum == H5TitleBarEnum.GRAY_TITLE_BAR) {
				if(StringUtil.equals(eColor, "#099dfe")){//单独对蓝色进行处理
					color = eColor;
				}else{
					color = "#333333";
				}
			} else if (titleBarEnum == H5TitleBarEnum.WHITE_TITLE_BAR) { //浅色
				if(StringUtil.equals(eColor, "#099dfe")){//单独对蓝色进行处理
					color = eColor;
				}else{
					color = "#333333";
				}
			}
		}

		return color;
	}
	
	/**信息盒子
	 * @param msgBox
	 * @param moreItem
	 */
	private void refreshMessagebox(CtripMessageBox msgBox,ArrayList<NavBarItem> getShareList ,boolean isShowHomeNavItem,NavBarItem moreItem){
		// Shows the box and tints its icon from moreItem's color, or from the bar default when
		// that color is missing or parses to 0. The list and home flag arguments are not read
		// here.
		msgBox.setVisibility(View.VISIBLE);
		if (h5Fragment != null) {
			int iconColor = 0;
			if(moreItem != null && !StringUtil.isEmpty(moreItem.color))
				iconColor = parseColor(moreItem.color);
			msgBox.setIconColor(iconColor == 0 ? h5Fragment.getH5TitleBarEnum().getIconColor() : iconColor);
		}
	}

	//右侧的更多
	private void refreshLeftMoreNavbarItem(ArrayList<NavBarItem> getShareList ,boolean isShowHomeNavItem,NavBarItem moreItem){
		//去掉 more里面的 消息中心、首页按钮
		if(getShareList!=null){
			Iterator<NavBarItem> itemiter =  getShareList.iterator();
			while (itemiter.hasNext()) {
				NavBarItem item = itemiter.next();
				if("more_home".equals(item.tagName)){
					itemiter.remove();
					continue;
				}
				if("more_message_center".equals(item.tagName)){
					itemiter.remove();;
					continue;
				}
				if (item.isDisable) {
					itemiter.remove();;
					continue;
				}
			}
		}
		if(isTransparentTitleBar){
			if(mTransparentCtripMessageBox!= null){
				hideView(mRightTransparentButton2);
				hideView(mRightTransparentButton2Iconfont);
				refreshMessagebox(mTransparentCtripMessageBox,getShareList,isShowHomeNavItem,moreItem);
			}
		}else{
			if(mCtripMessageBox!= null){
				hideView(mRightButton2);
				hideView(mRightButton2Iconfont);
				refreshMessagebox(mCtripMessageBox,getShareList,isShowHomeNavItem,moreItem);
			}
		}
	}

	/**
	 * 工具栏方法：setToolBarHidden
	 * @param nativeString
	 */
	@JavascriptInterface
	public void setToolBarHidden(String nativeString) {
		// Only logs the command; no view changes and no callback.
		this.writeLog(nativeString);
	}
	
	/**
	 * 隐藏、显示Nav
	 * @param nativeString
	 */
	@JavascriptInterface
	public void setNavBarHidden(String nativeString) {
		this.writeLog(nativeString);
		final H5URLCommand hu = new H5URLCommand(nativeString);
		final JSONObject object = hu.getArgumentsDict();
		if(object==null){
			return;
		}
		//不仅隐藏导航栏,还需要隐藏整个头部
		final boolean hidden = object.optBoolean("isHidden", true);
		//H5的handler
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (hidden) {//隐藏
					if(h5Fragment != null)h5Fragment.mTitleView.setVisibility(View.GONE);
				}else{
					if(h5Fragment != null)h5Fragment.mTitleView.setVisibility(View.VISIBLE);
				}
			}
		});
		callBackToH5(hu.getCallbackTagName(),null);
	}
	
	
@JavascriptInterface
public void setStatusBarColor(String nativeString) {
	this.writeLog(nativeString);
	final H5URLCommand hu = new H5URLCommand(nativeString);
	final JSONObject object = hu.getArgumentsDict();
	if(object==null){
		return;
	}
	
	// Defaults are black, alpha 0 and no full screen. An unreadable color makes Color.parseColor
	// throw, which is swallowed after setPreRendering(true) has already run; no callback is sent.
	final String color  = object.optString("color", "#000000");
	final int alpha = object.optInt("alpha", 0);
	final boolean keepFullScreen= object.optBoolean("keepFullScreen",false);
	//H5的handler
	mHandler.post(new Runnable() {
		@Override
		public void run() {
			try {
                h5Fragment.setPreRendering(true);
				CtripStatusBarUtil.setStatusBarColor(h5Activity, Color.parseColor(color), alpha,keepFullScreen);
			} catch (Exception e) {
			}
		}
	});
}
// 当webview顶部fixed元素被键盘遮挡时，自适应键盘高度在被键盘遮挡的元素和键盘之间增加一块空间，且原页面元素不可点击
@JavascriptInterface
public void fitSystemWindows(String nativeString) {
	this.writeLog(nativeString);
	mHandler.post(new Runnable() {
		@Override
		public void run() {
			if(h5Fragment != null && h5Fragment.getActivity() != null) {
				// Hands the hosting activity to AndroidBug5479Workaround.assistActivity on
				// mHandler; no callback is sent.
				AndroidBug5479Workaround.assistActivity(h5Fragment.getActivity());
			}

		}
	});
}


@JavascriptInterface
public void setTransparentForWindow(String nativeString) {
	this.writeLog(nativeString);
	mHandler.post(new Runnable() {
		@Override
		public void run() {
            if (h5Fragment != null) h5Fragment.setPreRendering(true);
			// Marks the fragment for pre-rendering and makes the status bar translucent with alpha
			// 0 and no offset view.
			CtripStatusBarUtil.setTranslucentForImageView(h5Activity, 0, null);
		}
	});
}

@JavascriptInterface
public void getStatusBarHeight(String nativeString) {
	this.writeLog(nativeString);
	final H5URLCommand cmd = new H5URLCommand(nativeString);
	mHandler.post(new Runnable() {
		@Override
		public void run() {
			// The height is read on mHandler and passed to the page as the callback's value.
			callBackToH5(cmd.getCallbackTagName(), CtripStatusBarUtil.getStatusBarHeight(h5Activity));
		}
	});
}

//设置状态栏的深浅模式
@JavascriptInterface
public void setLightStatusBar(String nativeString) {
	this.writeLog(nativeString);
	final H5URLCommand hu = new H5URLCommand(nativeString);
	final JSONObject object = hu.getArgumentsDict();
	if(object==null){
		return;
	}
	boolean isDark = object.optBoolean("isDark", false);

	//H5的handler
	final boolean lightStatusBarAvailable = isDark;
	mHandler.post(new Runnable() {
		@Override
		public void run() {
            if (h5Fragment != null) h5Fragment.setPreRendering(true);
			CtripStatusBarUtil.setStatusBarLightMode(h5Activity, lightStatusBarAvailable);
		}
	});
}

@JavascriptInterface
public void getCtripMessageBoxMsgStatus(String nativeString){
	this.writeLog(nativeString);
	final H5URLCommand hu = new H5URLCommand(nativeString);
	final JSONObject object = hu.getArgumentsDict();
	if(object==null){
		return;
	}
	int limitMsgCount = object.optInt("limitMsgCount" , 100);
}

@JavascriptInterface
public void showSideToolbox(String nativeString){
	this.writeLog(nativeString);
	final H5URLCommand hu = new H5URLCommand(nativeString);
	final JSONObject object = hu.getArgumentsDict();
	if(object==null){
		return;
	}

	mHandler.post(new Runnable() {
		@Override
		public void run() {
		}
	});
}

@JavascriptInterface
public void removeStatusBarListeners(String nativeString){
	this.writeLog(nativeString);
	final H5URLCommand hu = new H5URLCommand(nativeString);
	final JSONObject object = hu.getArgumentsDict();
	if(object==null){
		return;
	}
	mHandler.post(new Runnable() {
		@Override
		public void run() {
			// Asks the fragment to drop its full-screen listeners; nothing happens without a
			// fragment and no callback is sent.
			if (h5Fragment != null) {
				h5Fragment.removeFullScreenSetListener();
			}
		}
	});
}

private void sideToolBoxCallback(String callbackTagName, String entranceName) {
	// Sends the entrance name to the given callback; an empty callback name sends nothing.
	if (!TextUtils.isEmpty(callbackTagName)) {
		JSONObject params = new JSONObject();
		try {
			params.put("entranceName", entranceName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackToH5(callbackTagName, params);
	}
}

public void initRadioGroup() {

	mCenterGroupTab.setOnTabItemSelectedListener(new CtripH5GroupButton.OnTabItemSelectedListener() {
		@Override
		public void onTabItemClicked(final int whichButton, final String tagName) {
			// A tap on the already selected tab does nothing. For another tab, the page callback
			// named by its tag runs first, and the selection is posted to the view's queue so it
			// applies after the current tap handling.
			if (mCenterGroupTab.getIndex() != whichButton) {
				performTabButtonClick(tagName);
				mCenterGroupTab.post(new Runnable() {
					@Override
					public void run() {
						mCenterGroupTab.setSelectedButton(whichButton);
					}
				});
			}
		}
	});
}

public void initTitleGroup() {
	mCenterTitleGroupTab.setOnTabItemSelectedListener(new CtripTitleGroupButton.OnTabItemSelectedListener() {
		@Override
		public void onTabItemClicked(int whichButton, String tagName) {
			// Same as the segment group, but the selected index is not set here.
			if (mCenterTitleGroupTab.getIndex() != whichButton) {
				performTabButtonClick(tagName);
			}
		}
	});
}

private void performTabButtonClick(String method){
	// The tab's tag is used directly as the name of the page callback, with no payload.
	callBackToH5(method,null);
}
//设置圆角segment的底边颜色值
private static int parseCenterTabsLineColor(String color) {
	// Only "black" gives a line color, the dark literal; any other value gives 0.
	int lineColor = 0;
	if (!StringUtil.isEmpty(color)) {
		try {
			if ("black".equals(color)) {
				lineColor = Color.parseColor("#333333");
			}
		} catch (Exception e) {
		}
	}
	return lineColor;
}


	/**
	 * Logs a tap on a right control as action c_finish with the action code the caller passes.
	 */
	private void rightViewInvokeLog(String action){
		Map<String, Object> map = new HashMap<>();
		map.put("plantform", "Hybrid");
		map.put("action", action);
		UBTLogUtil.logAction("c_finish", map);
	}

	/**
	 * Logs a left button tap as action c_back.
	 */
	private void leftBackViewInvokeLog() {
		Map<String, Object> map = new HashMap<>();
		map.put("plantform", "Hybrid");
		UBTLogUtil.logAction("c_back", map);
	}

	/**
	 * Logs a center tap as action c_titlebar_main with its type.
	 */
	private void centerViewInvokeLog(String type){
		Map<String, Object> map = new HashMap<>();
		map.put("plantform", "Hybrid");
		map.put("type", type);
		UBTLogUtil.logAction("c_titlebar_main", map);
	}

	/**
	 * Traces which center layout a refresh showed, as o_titlebar_call with the passed kind.
	 */
	private void titleViewInvokeLog(String main){
		Map map = new HashMap<>();
		map.put("plantform", "Hybrid");
		map.put("main", main);
		UBTLogUtil.logTrace("o_titlebar_call",map);
	}
}
