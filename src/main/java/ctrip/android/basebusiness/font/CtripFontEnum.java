package ctrip.android.basebusiness.font;

/** The app's bundled fonts, each with its path under assets. */
public enum CtripFontEnum {
    ;

    private final String path;

    CtripFontEnum(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
