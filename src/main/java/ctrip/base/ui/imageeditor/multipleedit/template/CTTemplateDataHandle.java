/*
 * Flattens a template configuration's categories into one ordered list of wrapped templates and
 * records, for each category, the list index of its first entry. It also finds the selected entry
 * by template identifier. createTemplateMetaData builds the list and map, then calls
 * refreshCurrentSelectedData, which uses getTemplateSelectedData to scan the list. The selection
 * can be refreshed later with another identifier against the same list.
 */
package ctrip.base.ui.imageeditor.multipleedit.template;

import android.text.TextUtils;

import ctrip.base.ui.imageeditor.multipleedit.config.CTImageTemplateConfig;
import ctrip.base.ui.imageeditor.multipleedit.template.model.CTTemplateCategoryModel;
import ctrip.base.ui.imageeditor.multipleedit.template.model.CTTemplateModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CTTemplateDataHandle {


    /**
     * Returns null when the config, its category list or that list's size is null or empty.
     * Example: category A with 2 templates and category B with 3 templates give 5 entries and the
     * map {A=0, B=2}.
     */
    public static TemplateMetaData createTemplateMetaData(CTImageTemplateConfig config) {
        if (config == null || config.getCategorys() == null || config.getCategorys().size() == 0) {
            return null;
        }
        TemplateMetaData templateMetaData = new TemplateMetaData();
        //构建MetaData
        LinkedHashMap<String, Integer> categoryPositionMap = new LinkedHashMap<>();
        List<CTTemplateWrapModel> stickerMetaDataList = new ArrayList<>();
        List<CTTemplateCategoryModel> templateCategoryModelList = config.getCategorys();
        for (CTTemplateCategoryModel itemTemplateCategoryModel : templateCategoryModelList) {
            List<CTTemplateModel> itemTemplateModelList = itemTemplateCategoryModel.getTemplates();
            for (CTTemplateModel itemTemplateModel : itemTemplateModelList) {
                String category = itemTemplateCategoryModel.getCategory();
                // Skipped entries take no list position, so they never shift the offsets of later
                // categories. A category whose templates are all skipped gets no map entry.
                if (TextUtils.isEmpty(category) || itemTemplateModel == null) {
                    continue;
                }
                CTTemplateWrapModel templateWrapModel = new CTTemplateWrapModel();
                templateWrapModel.setCtTemplateModel(itemTemplateModel);
                templateWrapModel.setCategory(category);
                int size = stickerMetaDataList.size();
                // Only the first occurrence is stored, so a category name repeated across category
                // models keeps the index of its earliest entry.
                Integer pos = categoryPositionMap.get(category);
                if (pos == null) {
                    categoryPositionMap.put(category, size);
                }
                stickerMetaDataList.add(templateWrapModel);
            }
        }
        templateMetaData.list = stickerMetaDataList;
        templateMetaData.categoryPositionMap = categoryPositionMap;
        // Must run after list is assigned, because the lookup scans that list.
        templateMetaData.refreshCurrentSelectedData(config.getSelectedIdentifier());
        return templateMetaData;
    }

    public static class TemplateSelectedData {


        public CTTemplateWrapModel selectedModel;
        public int selectedPosition;

    }

    public static class TemplateMetaData {
        /**
         * Package-private and filled only by createTemplateMetaData.
         */
        List<CTTemplateWrapModel> list;
        LinkedHashMap<String, Integer> categoryPositionMap;

        public TemplateSelectedData currentSelectedData;

        public void refreshCurrentSelectedData(String identifier) {
            currentSelectedData = getTemplateSelectedData(this, identifier);
        }

        public CTTemplateWrapModel getSelectedModel() {
            if (currentSelectedData != null) {
                return currentSelectedData.selectedModel;
            }
            return null;
        }
    }


    /**
     * Returns the first entry whose template identifier equals the given one, together with its
     * index in the flattened list. Returns null when the metadata, identifier or list is null, or
     * when nothing matches.
     */
    public static TemplateSelectedData getTemplateSelectedData(TemplateMetaData templateMetaData, String identifier) {
        if (templateMetaData == null) {
            return null;
        }
        if (identifier == null) {
            return null;
        }
        if (templateMetaData.list == null) {
            return null;
        }
        for (int i = 0; i < templateMetaData.list.size(); i++) {
            CTTemplateWrapModel itemWrapModel = templateMetaData.list.get(i);
            if (itemWrapModel.getCtTemplateModel() == null) {
                continue;
            }
            String itemIdentifier = itemWrapModel.getCtTemplateModel().getIdentifier();
            if (identifier.equals(itemIdentifier)) {
                TemplateSelectedData templateSelectedData = new TemplateSelectedData();
                templateSelectedData.selectedPosition = i;
                templateSelectedData.selectedModel = itemWrapModel;
                return templateSelectedData;
            }
        }
        return null;
    }
}
