/*
 * For a sticker whose model type is "poi_template", adds an "edit location" badge in the sticker's
 * top-right corner. Tapping it while the sticker is selected deselects the sticker, stores the
 * template's modify parameters, opens the configured edit URL with a maxPoisCount parameter, and
 * logs a trace. Before opening the URL it registers for the configured event on the shared event
 * center. The event's "data" array is cut to the POI limit, copied field by field into a fastjson
 * array and handed to the template view on the UI thread. Registration is keyed by this class, so
 * a static field records which instance owns it, and detaching that instance's view removes it.
 * The static hasEmptyPoiSticker checks find POI stickers whose stored tag info lists no POIs.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.action;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.ctimageeditor.R;
import ctrip.base.ui.imageeditor.externalapi.ImageEditorLogApiProvider;
import ctrip.base.ui.imageeditor.multipleedit.config.CTImageTemplateConfig;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemPropertyModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerPoisTemplateView;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView;
import ctrip.base.ui.imageeditor.multipleedit.utils.ImageEditCheckDoubleClick;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CTImageEditStickerV2PoiModifyHelper implements View.OnClickListener {
    private final CTImageEditEditStickerV2View targetView;
    private LinearLayout mModifyPoiView;
    /**
     * Fixed badge height of 18dp; the width wraps the icon and label.
     */
    private static final int MODIFY_POI_HEIGHT = DeviceUtil.getPixelFromDip(18);
    /**
     * The instance whose listener currently sits under this class's key in the event center.
     */
    private static CTImageEditStickerV2PoiModifyHelper sRegisteredHelper;

    public CTImageEditStickerV2PoiModifyHelper(CTImageEditEditStickerV2View targetView) {
        this.targetView = targetView;
        init();
        // Detaching the sticker removes its event registration, but only if this instance owns it.
        targetView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unRegisterEvent();
            }
        });
    }

    private void init() {
        // Only POI templates get a badge. For other types mModifyPoiView stays null and
        // onParentViewLayout does nothing.
        if ("poi_template".equals(targetView.getStickerItemModel().getType())) {
            mModifyPoiView = new LinearLayout(targetView.getContext());
            ImageView imageView = new ImageView(targetView.getContext());
            imageView.setImageResource(R.drawable.common_mul_edit_images_sticker_edit_icon);
            TextView textView = new TextView(targetView.getContext());
            textView.setText("编辑地点");
            textView.setTextColor(Color.parseColor("#111111"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            mModifyPoiView.setBackgroundResource(R.drawable.common_mul_edit_images_sticker_edit_bg);
            mModifyPoiView.setPadding(DeviceUtil.getPixelFromDip(2), 0, DeviceUtil.getPixelFromDip(2), 0);
            mModifyPoiView.setGravity(Gravity.CENTER_VERTICAL);
            mModifyPoiView.setOrientation(LinearLayout.HORIZONTAL);
            mModifyPoiView.addView(imageView, new LinearLayout.LayoutParams(DeviceUtil.getPixelFromDip(10), DeviceUtil.getPixelFromDip(10)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DeviceUtil.getPixelFromDip(2);
            mModifyPoiView.addView(textView, params);
            mModifyPoiView.setOnClickListener(this);
            targetView.addView(mModifyPoiView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MODIFY_POI_HEIGHT));
        }

    }

    public void onParentViewLayout(int left, int top, int right, int bottom) {
        if (mModifyPoiView != null) {
            // right - left is the parent's width, so the badge sits in the top-right corner in the
            // parent's own coordinates. Example: a parent 300 wide and a badge 60 wide place it
            // from 240 to 300, from the top down to its measured height.
            mModifyPoiView.layout(right - left - mModifyPoiView.getMeasuredWidth(), 0, right - left, mModifyPoiView.getMeasuredHeight());
        }
    }

    public static boolean hasEmptyPoiSticker(ArrayList<StickerItemPropertyModel> stickerItemLocalModelList) {
        try {
            // A single empty POI sticker makes the whole list report true. Any exception reports
            // false.
            if (stickerItemLocalModelList != null && !stickerItemLocalModelList.isEmpty()) {
                for (StickerItemPropertyModel stickerItemPropertyModel : stickerItemLocalModelList) {
                    StickerItemModel stickerItemModel = stickerItemPropertyModel.getStickerItemModel();
                    if (hasEmptyPoiSticker(stickerItemModel)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasEmptyPoiSticker(StickerItemModel stickerItemModel) {
        try {
            if (stickerItemModel != null && "poi_template".equals(stickerItemModel.getType())) {
                // Counts as empty only when the tag JSON parses and poiList is missing or has no
                // entries. A null parse result or a parse exception gives false.
                JSONObject jsonObject = JSONObject.parseObject(stickerItemModel.getEditTagJsonInfo());
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("poiList");
                    return jsonArray == null || jsonArray.isEmpty();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            // Rapid repeat taps are ignored.
            if (ImageEditCheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            // Acts only while the sticker is selected. It is deselected first so its popup closes
            // before the edit page opens.
            if (v == mModifyPoiView && targetView.isShowing()) {
                targetView.dismiss();
                StickerTemplateBaseView contentView = targetView.getContentView();
                Map<String, Object> poiLogBaseMap = null;
                if (contentView instanceof StickerPoisTemplateView) {
                    int maxPoiLimit = ((StickerPoisTemplateView) contentView).getMaxPoiLimit();
                    poiLogBaseMap = ((StickerPoisTemplateView) contentView).getLogBaseMap();
                    CTImageTemplateConfig.ImagePoiStickerEditConfig config = ((StickerPoisTemplateView) contentView).getPoiStickerEditConfig();
                    if (config != null) {
                        String editUrl = config.getPoiStickerEditUrl();
                        // Registration happens before the URL check, so a listener is installed
                        // even when no page is opened.
                        registerEvent(maxPoiLimit, config.getPoiStickerEditEventName());
                        if (!TextUtils.isEmpty(editUrl)) {
                            JSONObject modifyParam = ((StickerPoisTemplateView) contentView).getModifyParam();
                            // When the template has no modify parameters, null is stored under
                            // this key.
                            CTStorage.getInstance().set("tripshoot", "publish_title_content", modifyParam != null ? modifyParam.toJSONString() : null, 10, false, true);
                            Uri poiEditUri = Uri.parse(editUrl);
                            Uri.Builder builder = poiEditUri.buildUpon();
                            // Example: a limit of 3 appends maxPoisCount=3 to whatever query the
                            // configured URL already has.
                            builder.appendQueryParameter("maxPoisCount", "" + maxPoiLimit);
                            CTRouter.openUri(FoundationContextHolder.getContext(), builder.build().toString());
                        }
                    }
                }
                StickerItemModel model = targetView.getStickerItemModel();
                if (model != null) {
                    // A log map is created when the template supplied none, so the sticker id and
                    // name are always logged for a model.
                    if (poiLogBaseMap == null) {
                        poiLogBaseMap = new HashMap<>();
                    }
                    poiLogBaseMap.put("stickerId", model.getIdentifier());
                    poiLogBaseMap.put("stickerName", model.getCn_name());
                }
                ImageEditorLogApiProvider.logTrace("c_platform_img_edit_itinerary_picTemplate_edit_poi", poiLogBaseMap);
            }
        } catch (Exception e) {
        }
    }


    private void unRegisterEvent() {
        // Every instance registers under the same class key, so the listener is dropped only when
        // this helper is the one that registered it.
        if (sRegisteredHelper == this) {
            CtripEventCenter.getInstance().unregisterAll(CTImageEditStickerV2PoiModifyHelper.class);
            sRegisteredHelper = null;
        }
    }

    private void registerEvent(int maxPoiLimit, String poiStickerEditEventName) {
        // Any earlier instance's listener is cleared first, so only the most recently tapped
        // helper receives results.
        CtripEventCenter.getInstance().unregisterAll(CTImageEditStickerV2PoiModifyHelper.class);
        sRegisteredHelper = this;
        // With an empty event name nothing is registered, yet this instance still holds the
        // ownership slot.
        if (!TextUtils.isEmpty(poiStickerEditEventName)) {
            CtripEventCenter.getInstance().register(CTImageEditStickerV2PoiModifyHelper.class, poiStickerEditEventName, (s, jsonObject) -> {
                try {
                    JSONArray poiArray = new JSONArray();
                    // The callback checks the event name again and ignores any other event that
                    // reaches it.
                    if (poiStickerEditEventName.equals(s)) {
                        org.json.JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries are cut by index, so a null entry still uses one slot.
                                // Example: with limit 3 and entries [a, null, b, c], only a and b
                                // are kept.
                                if (i >= maxPoiLimit) {
                                    break;
                                }
                                org.json.JSONObject poiJson = jsonArray.optJSONObject(i);
                                if (poiJson != null) {
                                    // Missing fields take org.json's defaults: 0 for the numbers
                                    // and an empty string for the name.
                                    long poiId = poiJson.optLong("poiId");
                                    String poiName = poiJson.optString("poiName");
                                    int poiType = poiJson.optInt("poiType");
                                    long districtId = poiJson.optLong("districtId");
                                    JSONObject modelJson = new JSONObject();
                                    modelJson.put("poiId", poiId);
                                    modelJson.put("poiName", poiName);
                                    modelJson.put("poiType", poiType);
                                    modelJson.put("districtId", districtId);
                                    poiArray.add(modelJson);
                                }
                            }
                            // The template refreshes on the UI thread, and only when data is
                            // non-empty. An empty result leaves the current POIs unchanged.
                            ThreadUtils.runOnUiThread(() -> {
                                StickerTemplateBaseView contentView = targetView.getContentView();
                                if (contentView instanceof StickerPoisTemplateView) {
                                    ((StickerPoisTemplateView) contentView).refreshPois(poiArray, true);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            });
        }
    }
}
