/*
 * Maps sticker template type strings to the view classes that render them. isSupportTemplateType
 * checks a string against the fixed set filled in the static block. getStickerTemplateViewByType
 * constructs a view for each type in that set, with "image" and "emoji" sharing one view class.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.templates;

import android.content.Context;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;

import java.util.HashSet;
import java.util.Set;

public class StickerSupportTemplateTypeManager {
    public static final String TEMPLATE_EMOJI = "emoji";
    public static final String TEMPLATE_IMAGE = "image";
    public static final String TEMPLATE_POIS = "poi_template";
    public static final String TEMPLATE_TEXT = "text";
    public static final String TEMPLATE_TEXT_17 = "text_17";
    public static final String TEMPLATE_TEXT_3 = "text_3";
    public static final String TEMPLATE_TEXT_IMAGE_01 = "text_image_01";
    public static final String TEMPLATE_TEXT_IMAGE_02 = "text_image_02";
    public static final String TEMPLATE_TEXT_IMAGE_20 = "text_image_20";
    public static final String TEMPLATE_TEXT_V_MAIN_SUB_7 = "text_h_main_sub_7";
    /**
     * Filled once in the static block with the ten type constants; the class has no other writer.
     */
    private static final Set<String> hashSet = new HashSet();

    static {
        hashSet.add("text");
        hashSet.add("image");
        hashSet.add("emoji");
        hashSet.add(TEMPLATE_TEXT_3);
        hashSet.add(TEMPLATE_TEXT_17);
        hashSet.add(TEMPLATE_TEXT_V_MAIN_SUB_7);
        hashSet.add(TEMPLATE_TEXT_IMAGE_20);
        hashSet.add(TEMPLATE_TEXT_IMAGE_01);
        hashSet.add(TEMPLATE_TEXT_IMAGE_02);
        hashSet.add(TEMPLATE_POIS);
    }

    /**
     * Returns false for null. Matching is exact and case-sensitive, so "Text" is not supported.
     */
    public static boolean isSupportTemplateType(String templateType) {
        return templateType != null && hashSet.contains(templateType);
    }

    /**
     * Returns null for a null context or item model, and for any type outside the set. The view is
     * only constructed; this method calls neither setData nor initConfig on it.
     */
    public static StickerTemplateBaseView getStickerTemplateViewByType(Context context, StickerItemModel itemModel) {
        StickerTemplateBaseView templateView;
        if (itemModel == null || context == null) {
            return null;
        }
        if ("text".equals(itemModel.getType())) {
            templateView = new StickerTextTemplateView(context);
        } else if ("image".equals(itemModel.getType()) || "emoji".equals(itemModel.getType())) {
            templateView = new StickerImageTemplateView(context);
        } else if (TEMPLATE_TEXT_3.equals(itemModel.getType())) {
            templateView = new StickerText3TemplateView(context);
        } else if (TEMPLATE_TEXT_17.equals(itemModel.getType())) {
            templateView = new StickerText17TemplateView(context);
        } else if (TEMPLATE_TEXT_IMAGE_20.equals(itemModel.getType())) {
            templateView = new StickerTextImage20TemplateView(context);
        } else if (TEMPLATE_TEXT_V_MAIN_SUB_7.equals(itemModel.getType())) {
            templateView = new StickerHMainSub7TemplateView(context);
        } else if (TEMPLATE_TEXT_IMAGE_01.equals(itemModel.getType())) {
            templateView = new StickerTextImage01TemplateView(context);
        } else if (TEMPLATE_TEXT_IMAGE_02.equals(itemModel.getType())) {
            templateView = new StickerTextImage02TemplateView(context);
        } else if (TEMPLATE_POIS.equals(itemModel.getType())) {
            templateView = new StickerPoisTemplateView(context);
        } else {
            templateView = null;
        }
        return templateView;
    }
}
