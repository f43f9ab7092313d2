/*
 * Compares a decoded image's pixel size with the size of the ImageView showing it, and reports
 * mismatches. A static initializer loads the config model and its policy list once. inspectImage
 * then either measures at once or, if the view is not yet laid out, waits in a pre-draw listener,
 * keeping one current listener per view in a weak map. handleRatio checks the area, width and
 * height ratios against the configured bounds. Each ratio out of range is sent through the
 * policies to a metric and may be drawn as an overlay. isNeedToLogCRNCheckData runs the same
 * policy checks for callers without a view.
 */
package ctrip.business.imageloader.imageinspect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.imageloader.AbnormalImageCheck;
import ctrip.business.imageloader.AbnormalImageType;
import ctrip.business.imageloader.BadImageDrawable;
import ctrip.business.imageloader.util.LogDelegateUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageInspectUtils {
    /**
     * A width or height of 0 or 1 is treated as not laid out yet.
     */
    private static final int MIN_VIEW_SIZE_IGNORE = 1;
    private static final String TAG = "CtripImageLoader_ImageInspectUtils";
    /**
     * Filled only once, in the static block, and only when the config is enabled. It is checked in
     * order, and the first policy that fails stops the report.
     */
    private static final List<ImageInspectUbtPolicy> imageInspectUbtPolicyList = new ArrayList<>();
    /**
     * Stays null if the config category is missing or parsing throws. In that case checkConfig is
     * false and every public entry returns early.
     */
    private static ImageInspectConfigModel configModel;
    /**
     * Weak keys let recycled views be collected. The observer holds a registered listener
     * strongly; the map only records which listener is current for each view, so a newer call can
     * replace it.
     */
    private static final Map<ImageView, WeakReference<ViewTreeObserver.OnPreDrawListener>> pendingListeners = new WeakHashMap<>();
    static {
        // Runs once, on first use of the class. Any exception is logged, and a model already
        // parsed stays in place.
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mCfg = CtripMobileConfigManager.getMobileConfigModelByCategory("ImageInspect");
            if (mCfg != null && mCfg.configContent != null) {
                configModel = JsonUtils.parse(mCfg.configContent, ImageInspectConfigModel.class);
                // Policies are created only for an enabled config, since the public methods bail
                // out otherwise.
                if (checkConfig()){
                    imageInspectUbtPolicyList.add(new SmallPixelPolicy(configModel));
                    imageInspectUbtPolicyList.add(new RepeatPolicy(configModel));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }
    private static boolean checkConfig(){
        return configModel != null && configModel.isEnable();
    }
    public static void inspectImage(ImageInfo imageInfo, ImageRequest request
                                    ,final ImageView targetView,final String url,final DraweeHolder draweeHolder){

        if (!checkConfig()){
            return;
        }

        // Thresholds and page id are captured now, so a deferred listener uses the values from
        // this call.
        final double configRation = configModel.getRatio();
        final double configMinRation = configModel.getMinRatio();
        final Map<String, String> ubtData = request.getUbtData();
        // Falls back to an empty page id when the request has no UBT data or no start-page key.
        final String  fromUbt = ubtData != null && ubtData.containsKey("_ubt_start_pageid") ? ubtData.get("_ubt_start_pageid") : "";
        final int imageWidth = imageInfo.getWidth();
        final int imageHeight = imageInfo.getHeight();
        final int viewWidth = targetView.getWidth();
        final int viewHeight = targetView.getHeight();

        // Both sides must exceed 1 pixel to measure right away.
        if (viewWidth > MIN_VIEW_SIZE_IGNORE && viewHeight > MIN_VIEW_SIZE_IGNORE) {
            handleRatio(targetView,url,draweeHolder,configRation,configMinRation,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight);
        }
        else {
            // View not laid out yet: wait for a valid size before inspecting
            final WeakReference<ViewTreeObserver.OnPreDrawListener> previousRef = pendingListeners.get(targetView);
            // Detaches a listener still pending from an earlier call on the same view. Only the
            // latest image is then measured once layout completes.
            final ViewTreeObserver.OnPreDrawListener previous = previousRef != null ? previousRef.get() : null;
            if (previous != null) {
                targetView.getViewTreeObserver().removeOnPreDrawListener(previous);
            }
            final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                // The image size was captured when inspectImage ran. The listener is removed
                // after a valid size is seen or once a newer inspection of the view replaces it.
                // Returning true never cancels the draw.
                @Override
                public boolean onPreDraw() {
                    final WeakReference<ViewTreeObserver.OnPreDrawListener> currentRef = pendingListeners.get(targetView);
                    // The map entry is gone after a successful run or after a newer call replaced
                    // it. Either way this listener only detaches.
                    if (currentRef == null || currentRef.get() != this) {
                        targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    final int viewWidth = targetView.getWidth();
                    final int viewHeight = targetView.getHeight();
                    // The product is computed as an int, so the sV > 0 test also rejects a product
                    // that wrapped negative.
                    final float sV = viewWidth * viewHeight;
                    // While the size is still too small, the listener stays registered and retries
                    // on the next frame.
                    if (viewWidth > MIN_VIEW_SIZE_IGNORE && viewHeight > MIN_VIEW_SIZE_IGNORE && (sV > 0)) {
                        handleRatio(targetView,url,draweeHolder,configRation,configMinRation,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight);
                        // Detaching here and clearing the map entry makes the check run once per
                        // image.
                        targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                        pendingListeners.remove(targetView);
                    }
                    return true;
                }
            };
            // Recorded before registering so onPreDraw's identity check matches this listener.
            pendingListeners.put(targetView, new WeakReference<>(listener));
            targetView.getViewTreeObserver().addOnPreDrawListener(listener);
        }

    }

    private static void handleRatio(ImageView targetView,String url,DraweeHolder draweeHolder
                            ,double configRation,double configMinRation
                            ,String fromUbt,int imageWidth,int imageHeight,int viewWidth,int viewHeight){
        if (viewWidth > MIN_VIEW_SIZE_IGNORE && viewHeight > MIN_VIEW_SIZE_IGNORE) {
            // With image 600x400 and view 200x100: area 240000/20000 = 12, width 600/200 = 3,
            // height 400/100 = 4. Against the default bounds 0.3 to 3, area and height are
            // reported and width is not.
            final float realRatio = (float)(imageWidth * imageHeight) / (float)(viewWidth * viewHeight);
            calcRatioAndReport(targetView, url, draweeHolder, configRation,configMinRation,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight,realRatio, ImageInspectType.AREA);
            final float realRatio1 = (float)(imageWidth ) / (float)(viewWidth );
            calcRatioAndReport(targetView, url, draweeHolder, configRation,configMinRation,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight,realRatio1, ImageInspectType.WIDTH);
            final float realRatio2 = (float)(imageHeight ) / (float)(viewHeight );
            calcRatioAndReport(targetView, url, draweeHolder, configRation,configMinRation,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight,realRatio2, ImageInspectType.HEIGHT);
        }

    }

    private static void calcRatioAndReport(ImageView targetView,String url,DraweeHolder draweeHolder
            ,double configRation,double configMinRation
            ,String fromUbt,int imageWidth,int imageHeight,int viewWidth,int viewHeight,float realRatio,ImageInspectType imageInspectType){
        // Bounds are exclusive, so a ratio exactly equal to either limit is not reported.
        if (realRatio > configRation || realRatio < configMinRation) {
            LogUtil.d(TAG,"-------image inspect------" + imageInspectType);
            LogUtil.d(TAG,"from>" + fromUbt + "url> " + url + " imageInspectConfig configRation> " + configRation);
            LogUtil.d(TAG,"inspectImage image: w > " + imageWidth + " h >" + imageHeight + " targetView: w > " + viewWidth + " h >" + viewHeight + " realRatio > " + realRatio);
            // Passes inspectWhere 0 and an ancestor chain from flowView.
            sendInspectUbt(url,realRatio,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight,flowView(targetView),0,imageInspectType);
            // Runs even when a policy stops sendInspectUbt, so the overlay does not depend on the
            // report being sent.
            showBigImageLayer(imageWidth,imageHeight,viewWidth,viewHeight,realRatio,draweeHolder,targetView);
        }
    }

    private static void showBigImageLayer(int imageWidth,int imageHeight,int viewWidth,int viewHeight,float realRatio,DraweeHolder draweeHolder,ImageView targetView){

        // Skips the overlay when this package check returns true.
        if (ctrip.android.basebusiness.env.Package.isMCDReleasePackage()){
            return;
        }

        SharedPreferences preferences = FoundationContextHolder.getApplication().getSharedPreferences("ConfigSetting",Context.MODE_PRIVATE);

        // Reads "imageInspect" from the "ConfigSetting" preferences. It defaults to true, so the
        // overlay shows unless the flag is stored as false.
        boolean isShow = preferences.getBoolean("imageInspect",true);
        if (!isShow){
            return;
        }

        if (viewHeight > 0 && viewWidth > 0) {
            DraweeHierarchy hierarchy = draweeHolder.getHierarchy();
            // setOverlayImage replaces any earlier overlay. Otherwise the holder's top-level
            // drawable is wrapped with the marker and set on the view directly. With both paths,
            // the last out-of-range ratio for an image is the one drawn.
            if (hierarchy instanceof GenericDraweeHierarchy){
                ((GenericDraweeHierarchy) hierarchy).setOverlayImage(new BadImageDrawable(viewWidth, viewHeight,imageWidth,imageHeight,realRatio));
            }else {
                LayerDrawable newLayerDrawable = new LayerDrawable(new Drawable[]{draweeHolder.getTopLevelDrawable()
                        ,new BadImageDrawable(viewWidth, viewHeight,imageWidth,imageHeight,realRatio)});
                targetView.setImageDrawable(newLayerDrawable);
            }
        }
        else {
            LogDelegateUtil.d(TAG,"view size illegal w>" + viewWidth + " h >" +viewHeight);
        }
    }

    private static void sendInspectUbt(String url,float realRatio,String fromUbt,int imageWidth,int imageHeight,int viewWidth,int viewHeight,ImageInspectBean.ViewNode viewNode,int inspectWhere,ImageInspectType imageInspectType){
        // The bean rounds realRatio to two decimals, and policies see that rounded value.
        ImageInspectBean imageInspectBean = new ImageInspectBean(url,realRatio,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight,viewNode);
        imageInspectBean.setInspectWhere(inspectWhere);
        imageInspectBean.setImageInspectType(imageInspectType);

        // The first policy that returns false stops the report: nothing is logged as a metric.
        for (ImageInspectUbtPolicy imageInspectUbtPolicy : imageInspectUbtPolicyList) {
            if (!imageInspectUbtPolicy.check(imageInspectBean)){
                LogUtil.d(TAG,"check false>>>>>>>>>>>>>>>" + imageInspectUbtPolicy.getClass().getSimpleName());
                LogUtil.d(TAG,"check false>" + imageInspectBean);
                LogUtil.d(TAG,"check false>" + configModel);
                return;
            }
        }
        // Matches a case-sensitive "gif" suffix on the whole URL string, query included. GIFs go
        // to their own metric and skip the abnormal-type classification.
        if (url.endsWith("gif")){
            UBTLogUtil.logMetric("o_image_inspect_gif",imageInspectBean.getRatio(),imageInspectBean.formatMap());
        }else {

            AbnormalImageType abnormalImageType = AbnormalImageType.none;
            switch (imageInspectType) {

                case NONE:
                    break;
                case AREA:
                    // A ratio below 1 means the image is smaller than the view. In the 600x400
                    // example, AREA 12 maps to big and HEIGHT 4 maps to bigHeight.
                    abnormalImageType = realRatio < 1 ? AbnormalImageType.small : AbnormalImageType.big;
                    break;
                case WIDTH:
                    abnormalImageType = realRatio < 1 ? AbnormalImageType.smallWidth : AbnormalImageType.bigWidth;
                    break;
                case HEIGHT:
                    abnormalImageType = realRatio < 1 ? AbnormalImageType.smallHeight : AbnormalImageType.bigHeight;
                    break;
                default:
                    break;
            }

            AbnormalImageCheck.getInstance().logAbnormalImage(abnormalImageType,url,imageInspectBean.formatMap());
        }

    }

    private static ImageInspectBean.ViewNode flowView(ImageView targetView){
        if (targetView == null){
            return  null;
        }
        ImageInspectBean.ViewNode rootNode = new ImageInspectBean.ViewNode();
        // Climbs at most 15 parents, so the chain holds at most 16 nodes including the image view.
        findParentViewInfo(targetView, rootNode,15,0);
        return rootNode;
    }

    // Walks up the parents until a view with an id is found or maxDeep is reached
    private static void findParentViewInfo(View view,ImageInspectBean.ViewNode viewNode,int maxDeep,int currentStep){

        if (view == null){
            return;
        }

        int viewId = view.getId();

        String idStr;
        // Positive ids are written in hex, so 255 becomes "ff". Non-positive ids, such as
        // View.NO_ID (-1), stay in decimal.
        if (viewId > 0) {
            idStr = Integer.toHexString(viewId);
        }
        else {
            idStr = viewId + "";
        }
        viewNode.setViewId(idStr);
        final String viewSimpleName = view.getClass().getSimpleName();
        viewNode.setViewType(viewSimpleName);
        // Climbing stops at the first view with a positive id, because that id locates it well
        // enough.
        if (viewId <= 0) {
            if (currentStep < maxDeep) {
                ViewParent parent = view.getParent();
                // Stops when the parent is not a View, as at the top of the window's hierarchy.
                if (parent instanceof View) {
                    ImageInspectBean.ViewNode node = new ImageInspectBean.ViewNode();
                    viewNode.setParent(node);
                    findParentViewInfo((View) parent, node, maxDeep, currentStep + 1);
                }
            }
        }
    }

    /**
     * Returns true only when inspection is enabled and every policy accepts the record. The bean
     * has no view chain, its type stays NONE, and the ratio is rounded to two decimals before the
     * policies see it.
     */
    public static boolean isNeedToLogCRNCheckData(String url, float realRatio, String fromUbt, int imageWidth, int imageHeight, int viewWidth, int viewHeight){
        if (!checkConfig()){
            return false;
        }

       ImageInspectBean imageInspectBean = new ImageInspectBean(url,realRatio,fromUbt,imageWidth,imageHeight,viewWidth,viewHeight);
       for (ImageInspectUbtPolicy imageInspectUbtPolicy : imageInspectUbtPolicyList) {
            if (!imageInspectUbtPolicy.check(imageInspectBean)){
                LogUtil.d(TAG,"crn check false>>>>>>>>>>>>>>>" + imageInspectUbtPolicy.getClass().getSimpleName());
                LogUtil.d(TAG,"crn check false>" + imageInspectBean);
                LogUtil.d(TAG,"crn check false>" + configModel);
                return false;
            }
        }

        return true;
    }
}
