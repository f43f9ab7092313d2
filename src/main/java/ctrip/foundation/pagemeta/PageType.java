package ctrip.foundation.pagemeta;

/** The kind of container a page runs in. */
public enum PageType {
    Native("Native"), H5("H5"), CRN("CRN");

    public final String type;

    PageType(String type) {
        this.type = type;
    }
}
