package ctrip.base.ui.imageeditor.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters the camera offers: the style model files ("*.model") shipped in the assets folder
 * "filters/<category>/", limited to the wanted names when a list is given.
 */
public class FilterModelUtils {
    private static final String FILTER_ASSET_FOLDER = "filters";
    private static final String MODEL_SUFFIX = ".model";

    public static List<FilterModel> getFilterData(Context context, List<String> wanted) {
        List<FilterModel> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        try {
            String[] categories = context.getAssets().list(FILTER_ASSET_FOLDER);
            if (categories == null) {
                return result;
            }
            for (String category : categories) {
                String[] files = context.getAssets().list(FILTER_ASSET_FOLDER + "/" + category);
                if (files == null) {
                    continue;
                }
                for (String file : files) {
                    if (!file.endsWith(MODEL_SUFFIX)) {
                        continue;
                    }
                    String name = file.substring(0, file.length() - MODEL_SUFFIX.length());
                    if (wanted != null && !wanted.isEmpty() && !wanted.contains(name)) {
                        continue;
                    }
                    FilterModel model = new FilterModel();
                    model.path = FILTER_ASSET_FOLDER + "/" + category + "/" + file;
                    model.senseName = name;
                    model.ctripName = name;
                    model.category = category;
                    result.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
