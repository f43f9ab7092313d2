package ctrip.base.ui.imageeditor.filter;

/**
 * One camera filter: the filter engine's style model file, its names and category.
 */
public class FilterModel {
    /** Path of the style model file the filter engine loads. */
    public String path;
    /** Name shown to the user. */
    public String ctripName;
    /** Name the filter engine knows the style by. */
    public String senseName;
    public String category;

    /**
     * Name of the thumbnail drawable: "filter_" and the engine name in lower case.
     */
    public String getImageUrl() {
        return senseName == null ? "" : "filter_" + senseName.toLowerCase(java.util.Locale.US);
    }

    /**
     * The model file's name.
     */
    public String getModelName() {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
