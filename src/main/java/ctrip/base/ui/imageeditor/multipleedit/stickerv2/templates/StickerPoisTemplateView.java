/*
 * Renders a point-of-interest sticker by matching a list of POI JSON objects to one of the
 * sticker's slot groups, where each slot is an icon image plus a name label. setData reads the
 * list stored in the item model, or the configured selected POIs when none is stored, and hands it
 * to refreshPois. refreshPois picks a slot group through initTargetImageTexts, caps the list at
 * maxPoiLimit, writes the capped list back into the item model and rebuilds the child views.
 * setDataInner creates those views and records them in poiWidgetRecordList, and onLayout then
 * places each icon at its slot's relative center with its label just below. initConfig must be
 * called before setData, because setData dereferences imageEditConfig directly.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.base.ui.imageeditor.externalapi.ImageEditorLogApiProvider;
import ctrip.base.ui.imageeditor.multipleedit.config.CTImageTemplateConfig;
import ctrip.base.ui.imageeditor.multipleedit.model.CTMultipleImagesEditConfig;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerImageModeModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemEditedModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerTextModeModel;
import ctrip.base.ui.imageeditor.multipleedit.tags.CTAddTagModel;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditLogUtil;
import ctrip.base.ui.imageeditor.multipleedit.utils.MultipleImagesEditUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StickerPoisTemplateView extends StickerTemplateBaseView {
    /**
     * Holds every icon and label built by setDataInner; it is emptied and refilled on each
     * refresh.
     */
    private FrameLayout poiInfoContainer;
    private JSONArray poiList;
    /**
     * One entry per drawn slot: the image slot model, whose center fractions place the icon,
     * paired with the label's wrapper container and the icon view. onLayout reads these entries to
     * position both views.
     */
    private List<Pair<StickerItemEditedModel, Pair<FrameLayout, SingImageView>>> poiWidgetRecordList;
    /**
     * The chosen slot group: first holds image slots and second holds text slots. Both are trimmed
     * to equal length, so index i of each list forms one POI slot.
     */
    private Pair<List<StickerItemEditedModel>, List<StickerItemEditedModel>> targetImageTexts;
    /**
     * Slot count of the largest group found by initTargetImageTexts; 0 means getLimitPoiList
     * leaves the list uncut.
     */
    private int maxPoiLimit = 0;
    private CTMultipleImagesEditConfig imageEditConfig = null;

    public StickerPoisTemplateView(Context context) {
        super(context);
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void init() {
        super.init();
        this.poiInfoContainer = new FrameLayout(getContext());
        addView(this.poiInfoContainer, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void setData(StickerItemModel itemModel) {
        super.setData(itemModel);
        // The list is looked up under the "poiList" key of the item's edit-tag JSON; missing or
        // malformed JSON leaves it null.
        JSONArray poiList = null;
        try {
            JSONObject editJsonObject = JSONObject.parseObject(itemModel.getEditTagJsonInfo());
            if (editJsonObject != null) {
                poiList = editJsonObject.getJSONArray("poiList");
            }
        } catch (Exception e) {
        }
        CTImageTemplateConfig.ImagePoiStickerEditConfig poiStickerEditConfig = null;
        CTImageTemplateConfig templateConfig = this.imageEditConfig.getImageTemplateConfig();
        if (templateConfig != null) {
            poiStickerEditConfig = templateConfig.getImagePoiStickerEditConfig();
        }
        boolean hasRefreshPois = false;
        // The configured selected POIs are used only when no list was stored, a POI edit config
        // exists and the item has no inner app version. Each POI string is parsed on its own, and
        // any that fails to parse is skipped.
        if ((poiList == null || poiList.isEmpty()) && poiStickerEditConfig != null && TextUtils.isEmpty(itemModel != null ? itemModel.getInnerAppVer() : null)) {
            List<CTAddTagModel> selectedPois = poiStickerEditConfig.getSelectedPois();
            if (selectedPois != null && !selectedPois.isEmpty()) {
                poiList = new JSONArray();
                for (CTAddTagModel selectedPoi : selectedPois) {
                    try {
                        poiList.add(JSON.parseObject(selectedPoi.getPoi()));
                    } catch (Exception e2) {
                    }
                }
                // Passing true makes refreshPois fire the listener's onEditInnerContent, because
                // the content came from the config rather than from the model.
                hasRefreshPois = true;
            }
        }
        refreshPois(poiList, hasRefreshPois);
    }

    /**
     * Returns null when either the edit config or its template config is missing.
     */
    public CTImageTemplateConfig.ImagePoiStickerEditConfig getPoiStickerEditConfig() {
        CTImageTemplateConfig.ImagePoiStickerEditConfig poiStickerEditConfig = null;
        if (this.imageEditConfig != null && this.imageEditConfig.getImageTemplateConfig() != null) {
            poiStickerEditConfig = this.imageEditConfig.getImageTemplateConfig().getImagePoiStickerEditConfig();
        }
        return poiStickerEditConfig;
    }

    private void refreshPoiViews(boolean isGiveStickerContentEditCallback) {
        // Dropping the records before clearing the container stops onLayout from moving detached
        // views. If setDataInner then bails out early, the list stays null and nothing is
        // positioned.
        this.poiWidgetRecordList = null;
        if (this.poiInfoContainer != null) {
            this.poiInfoContainer.removeAllViews();
        }
        setDataInner();
        if (isGiveStickerContentEditCallback && this.mListener != null) {
            this.mListener.onEditInnerContent();
        }
    }

    /**
     * Builds one icon and one label per slot of targetImageTexts, but only for indexes that have
     * both a text model and a POI at that index. For example, 4 slots and 2 POIs draw only slots 0
     * and 1. Any exception is swallowed, which can leave the views built so far in place.
     */
    private void setDataInner() {
        try {
            if (this.mItemModel != null && this.mItemModel.getPoisList() != null && this.poiList != null && !this.poiList.isEmpty() && this.targetImageTexts != null && this.poiInfoContainer != null) {
                List<StickerItemEditedModel> targetPoiImages = this.targetImageTexts.first;
                List<StickerItemEditedModel> targetPoiTexts = this.targetImageTexts.second;
                this.poiWidgetRecordList = new ArrayList();
                for (int i = 0; i < targetPoiImages.size(); i++) {
                    StickerItemEditedModel itemEditedModel = targetPoiImages.get(i);
                    // targetPoiTexts has the same length as targetPoiImages because
                    // initTargetImageTexts trims both lists to the smaller count.
                    StickerItemEditedModel textEditedModel = targetPoiTexts.get(i);
                    StickerTextModeModel textModel = getCorrespondTextModel(textEditedModel);
                    if (textModel != null && i < this.poiList.size()) {
                        StickerImageModeModel imageModel = (StickerImageModeModel) itemEditedModel.getImages().get(0);
                        SingImageView imageView = new SingImageView(getContext());
                        imageView.setImageStyleModel(imageModel);
                        // The icon size is the image model's width and height converted by toPX
                        // and rounded by adding 0.5 before truncating, so 23.6 px becomes 24.
                        this.poiInfoContainer.addView(imageView, new FrameLayout.LayoutParams((int) (0.5f + MultipleImagesEditUtil.toPX(imageModel.getWidth())), (int) (0.5f + MultipleImagesEditUtil.toPX(imageModel.getHeight()))));
                        JSONObject poi = this.poiList.getJSONObject(i);
                        textModel.setText(poi.getString("poiName"));
                        // textModel and textModel2 are both the first text model of the same slot,
                        // so the name set above is what setUpTextExtras shortens and the label
                        // shows.
                        StickerTextModeModel textModel2 = (StickerTextModeModel) textEditedModel.getTexts().get(0);
                        SingleTextView poiTextView = new SingleTextView(getContext());
                        // Wrapping the label in its own container lets setUpTextExtras put padding
                        // and a rounded background around the text; onLayout moves the wrapper,
                        // not the text view.
                        FrameLayout parentContainer = new FrameLayout(getContext());
                        parentContainer.addView(poiTextView, new FrameLayout.LayoutParams(-2, -2));
                        setUpTextExtras(textModel2, parentContainer);
                        poiTextView.setTextStyleModel(textModel2);
                        this.poiInfoContainer.addView(parentContainer, new FrameLayout.LayoutParams(-2, -2));
                        this.poiWidgetRecordList.add(new Pair<>(itemEditedModel, new Pair<>(parentContainer, imageView)));
                    }
                }
                devTraceDataRefresh();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the sticker model and the current POI list as JSON in a dev trace; any failure is
     * ignored so logging cannot interrupt the refresh.
     */
    private void devTraceDataRefresh() {
        try {
            Map<String, Object> logMap = MultipleImagesEditLogUtil.getLogBase(this.imageEditConfig, 0);
            logMap.put("stickerModel", JSON.toJSONString(this.mItemModel));
            logMap.put("poiList", JSON.toJSONString(this.poiList));
            ImageEditorLogApiProvider.logDevTrace("dev_platform_img_edit_itinerary_picTemplate_refresh", logMap);
        } catch (Exception e) {
        }
    }

    private void setUpTextExtras(StickerTextModeModel textModel2, FrameLayout parentContainer) {
        try {
            String text = textModel2.getText();
            // Names longer than 8 characters are cut to their first 7 plus "...", so a
            // 12-character name becomes 10 characters.
            if (!TextUtils.isEmpty(text) && text.length() > 8) {
                String simpleText = text.substring(0, 7) + "...";
                textModel2.setText(simpleText);
            }
            int paddingV = MultipleImagesEditUtil.toPX(textModel2.getPaddingV());
            int paddingH = MultipleImagesEditUtil.toPX(textModel2.getPaddingH());
            // Padding is set only if either side converts to a positive pixel value, and the
            // vertical and horizontal values are each used on both opposite sides.
            if (paddingV > 0 || paddingH > 0) {
                parentContainer.setPadding(paddingH, paddingV, paddingH, paddingV);
            }
            // An unparseable background color makes Color.parseColor throw, which ends the method
            // with no background. A bad border color only drops the stroke, because the inner try
            // catches it.
            if (!TextUtils.isEmpty(textModel2.getBgColor())) {
                int color = Color.parseColor(textModel2.getBgColor());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(color);
                gradientDrawable.setCornerRadius(MultipleImagesEditUtil.toPX(textModel2.getBorderRadius()));
                try {
                    int borderW = MultipleImagesEditUtil.toPX(textModel2.getBorderWidth());
                    if (!TextUtils.isEmpty(textModel2.getBorderColor()) && borderW > 0) {
                        gradientDrawable.setStroke(borderW, Color.parseColor(textModel2.getBorderColor()));
                    }
                } catch (Exception e) {
                }
                parentContainer.setBackground(gradientDrawable);
            }
        } catch (Exception e2) {
        }
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        setUpPoiWidgets();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Each icon is centered on the point (width × centerX, height × centerY). For example, a 400
     * px wide view with centerX 0.25 and a 40 px icon gives x = 100 − 20 = 80. Each label is
     * centered on the same x and placed directly under its icon.
     */
    private void setUpPoiWidgets() {
        try {
            if (this.poiWidgetRecordList != null) {
                for (Pair<StickerItemEditedModel, Pair<FrameLayout, SingImageView>> poiWidgetRecord : this.poiWidgetRecordList) {
                    StickerItemEditedModel editedModel = poiWidgetRecord.first;
                    FrameLayout parentContainer = poiWidgetRecord.second.first;
                    SingImageView iconView = poiWidgetRecord.second.second;
                    int iwidth = iconView.getMeasuredWidth();
                    int iheight = iconView.getMeasuredHeight();
                    float cwidth = ((StickerImageModeModel) editedModel.getImages().get(0)).getCenterX();
                    float cheight = ((StickerImageModeModel) editedModel.getImages().get(0)).getCenterY();
                    iconView.setX((getMeasuredWidth() * cwidth) - (iwidth / 2.0f));
                    iconView.setY((getMeasuredHeight() * cheight) - (iheight / 2.0f));
                    // keep the name label horizontally inside this view
                    float marginPoiX = (getMeasuredWidth() * cwidth) - (parentContainer.getMeasuredWidth() / 2.0f);
                    // In a 300 px view with centerX 0.9 and a 120 px label, x starts at 270 − 60 =
                    // 210. Since 210 + 120 exceeds 300, x becomes 300 − 120 = 180. A label wider
                    // than the view ends with a negative x.
                    if (marginPoiX < 0.0f) {
                        marginPoiX = 0.0f;
                    }
                    if (parentContainer.getMeasuredWidth() + marginPoiX > getMeasuredWidth()) {
                        marginPoiX = getMeasuredWidth() - parentContainer.getMeasuredWidth();
                    }
                    parentContainer.setX(marginPoiX);
                    parentContainer.setY(iconView.getY() + iheight);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When the list is longer than a positive limit, returns a new array holding the first
     * maxPoiLimit entries; a limit of 3 with 5 POIs gives the first 3. Otherwise the same array is
     * returned, including for null input, a zero limit or a failure while copying.
     */
    public JSONArray getLimitPoiList(JSONArray poiList) {
        try {
            if (poiList != null && poiList.size() > this.maxPoiLimit && this.maxPoiLimit > 0) {
                JSONArray array = new JSONArray(new ArrayList(poiList.subList(0, this.maxPoiLimit)));
                return array;
            }
            return poiList;
        } catch (Exception e) {
            return poiList;
        }
    }

    /**
     * Builds the parameters for editing the POI selection. These are the capped list under
     * "selectedPois", the item's identifier under "stickerId" (null without an item model) and,
     * when the config has a non-empty list, "geoPoints". Returns null if building fails.
     */
    public JSONObject getModifyParam() {
        JSONObject param;
        try {
            param = new JSONObject();
            param.put("selectedPois", getLimitPoiList(this.poiList));
            String stickerId = null;
            if (this.mItemModel != null) {
                stickerId = this.mItemModel.getIdentifier();
            }
            param.put("stickerId", stickerId);
            CTImageTemplateConfig.ImagePoiStickerEditConfig poiStickerEditConfig = getPoiStickerEditConfig();
            if (poiStickerEditConfig != null) {
                List pointList = poiStickerEditConfig.getGeoPoints();
                if (pointList != null && !pointList.isEmpty()) {
                    param.put("geoPoints", pointList);
                }
            }
        } catch (Exception e) {
            param = null;
        }
        return param;
    }

    public void refreshPois(JSONArray poiList, boolean isGiveStickerContentEditCallback) {
        try {
            // The uncapped count is passed so that the smallest group that fits can be picked; the
            // list is capped only afterwards, once maxPoiLimit is known.
            initTargetImageTexts(poiList == null ? 0 : poiList.size());
            this.poiList = getLimitPoiList(poiList);
            // The capped list is saved into the item model as {"poiList": [...]}, the same shape
            // setData reads back.
            JSONObject editJsonCache = new JSONObject();
            editJsonCache.put("poiList", this.poiList);
            this.mItemModel.setEditTagJsonInfo(editJsonCache.toJSONString());
            // Names come from the uncapped list, but i is checked against the chosen group's text
            // slots, so no slot outside the group is touched.
            if (this.targetImageTexts != null && poiList != null) {
                List<StickerItemEditedModel> targetPoiTexts = this.targetImageTexts.second;
                for (int i = 0; i < poiList.size(); i++) {
                    if (i < targetPoiTexts.size()) {
                        StickerItemEditedModel textEditedModel = targetPoiTexts.get(i);
                        StickerTextModeModel textModel = getCorrespondTextModel(textEditedModel);
                        if (textModel != null) {
                            JSONObject poi = poiList.getJSONObject(i);
                            textModel.setText(poi.getString("poiName"));
                        }
                    }
                }
            }
            // Exceptions anywhere in this method are swallowed, so a failure before this call
            // leaves the old views in place.
            refreshPoiViews(isGiveStickerContentEditCallback);
        } catch (Exception e) {
        }
    }

    /**
     * Scans each slot group of the item model. Image items with an image model become image slots,
     * text items with a text model become text slots with their text cleared, and a group with
     * both kinds is trimmed to the smaller count. maxPoiLimit becomes the largest slot count, and
     * the smallest group with at least posCount slots is chosen, falling back to the largest. For
     * example, groups of 2, 4 and 6 slots with posCount 3 pick the 4-slot group, and posCount 8
     * picks the 6-slot one.
     */
    public void initTargetImageTexts(int posCount) {
        // With no POIs, the previous choice and limit are reset but the scan still runs. Since
        // every group has at least 0 slots, the smallest group is then chosen.
        if (posCount == 0) {
            this.targetImageTexts = null;
            this.maxPoiLimit = 0;
        }
        try {
            if (this.mItemModel != null && this.mItemModel.getPoisList() != null && !this.mItemModel.getPoisList().isEmpty()) {
                List<Pair<List<StickerItemEditedModel>, List<StickerItemEditedModel>>> list = null;
                Iterator<List<StickerItemEditedModel>> it = this.mItemModel.getPoisList().iterator();
                while (it.hasNext()) {
                    List<StickerItemEditedModel> partList = it.next();
                    List<StickerItemEditedModel> imageList = null;
                    List<StickerItemEditedModel> textList = null;
                    if (partList != null && !partList.isEmpty()) {
                        for (StickerItemEditedModel itemModel : partList) {
                            if (itemModel != null) {
                                if ("image".equals(itemModel.getType())) {
                                    if (getCorrespondImageModel(itemModel) != null) {
                                        if (imageList == null) {
                                            imageList = new ArrayList<>();
                                        }
                                        imageList.add(itemModel);
                                    }
                                } else if ("text".equals(itemModel.getType())) {
                                    StickerTextModeModel textModel = getCorrespondTextModel(itemModel);
                                    if (textModel != null) {
                                        // Clearing every text slot in every group removes names
                                        // left from an earlier pick.
                                        textModel.setText(null);
                                        if (textList == null) {
                                            textList = new ArrayList<>();
                                        }
                                        textList.add(itemModel);
                                    }
                                }
                            }
                        }
                    }
                    if (imageList != null && !imageList.isEmpty() && textList != null && !textList.isEmpty()) {
                        // For example, 3 images and 2 texts leave 2 slots, each image paired with
                        // the text at the same index.
                        int minSize = Math.min(imageList.size(), textList.size());
                        if (imageList.size() > minSize) {
                            imageList = new ArrayList<>(imageList.subList(0, minSize));
                        }
                        if (textList.size() > minSize) {
                            textList = new ArrayList<>(textList.subList(0, minSize));
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        Pair<List<StickerItemEditedModel>, List<StickerItemEditedModel>> targetPair2 = new Pair<>(imageList, textList);
                        list.add(targetPair2);
                    }
                }
                if (list != null && !list.isEmpty()) {
                    // ascending by the number of poi slots
                    Collections.sort(list, (o1, o2) -> {
                        // Both lists of a pair have the same length, so comparing first of one
                        // pair with second of the other still orders the pairs by slot count.
                        int posLen1;
                        int posLen2;
                        try {
                            posLen1 = o1.first.size();
                            posLen2 = o2.second.size();
                        } catch (Exception e) {
                            return 0;
                        }
                        return posLen1 - posLen2;
                    });
                    Pair<List<StickerItemEditedModel>, List<StickerItemEditedModel>> maxTarget = list.get(list.size() - 1);
                    this.maxPoiLimit = maxTarget.first.size();
                    for (Pair<List<StickerItemEditedModel>, List<StickerItemEditedModel>> everyTargetPair : list) {
                        if (everyTargetPair.first.size() >= posCount) {
                            this.targetImageTexts = everyTargetPair;
                            return;
                        }
                    }
                    // Reached when posCount exceeds every group; the POI list is later cut to this
                    // group's size through maxPoiLimit.
                    this.targetImageTexts = list.get(list.size() - 1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first text model of a slot, or null when the slot or its text list is null or
     * empty.
     */
    private StickerTextModeModel getCorrespondTextModel(StickerItemEditedModel textEditedModel) {
        if (textEditedModel != null && textEditedModel.getTexts() != null && !textEditedModel.getTexts().isEmpty()) {
            return (StickerTextModeModel) textEditedModel.getTexts().get(0);
        }
        return null;
    }

    /**
     * Returns the first image model of a slot, or null when the slot or its image list is null or
     * empty.
     */
    private StickerImageModeModel getCorrespondImageModel(StickerItemEditedModel imageEditedModel) {
        if (imageEditedModel != null && imageEditedModel.getImages() != null && !imageEditedModel.getImages().isEmpty()) {
            return (StickerImageModeModel) imageEditedModel.getImages().get(0);
        }
        return null;
    }

    /**
     * The same base log fields that devTraceDataRefresh starts from.
     */
    public Map<String, Object> getLogBaseMap() {
        return MultipleImagesEditLogUtil.getLogBase(this.imageEditConfig, 0);
    }

    public int getMaxPoiLimit() {
        return this.maxPoiLimit;
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public List<SingleTextView> getTextViews() {
        return null;
    }

    @Override // ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates.StickerTemplateBaseView
    public void initConfig(CTMultipleImagesEditConfig imageEditConfig) {
        this.imageEditConfig = imageEditConfig;
    }
}
