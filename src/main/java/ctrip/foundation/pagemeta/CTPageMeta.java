/*
 * Holds one mutable record of the current page's meta, updated in two parts by separate setters
 * and read only as a copy. Every access takes the instance lock, so a reader never sees a setter's
 * update half written, and callers cannot change the stored record through what they get back.
 */
package ctrip.foundation.pagemeta;

/** What the current page is: its id, name, product and container kind. */
public class CTPageMeta {

    public static class PageMetaInfo {
        public String pageId;
        public String pageName;
        public String productName;
        public PageType pageType = PageType.Native;
    }

    private static final CTPageMeta INSTANCE = new CTPageMeta();
    private final PageMetaInfo current = new PageMetaInfo();

    public static CTPageMeta getInstance() {
        return INSTANCE;
    }

    public synchronized void setPageId(String pageId) {
        current.pageId = pageId;
    }

    public synchronized void setPageProductName(String productName, String pageName, PageType type) {
        current.productName = productName;
        current.pageName = pageName;
        // A null type falls back to Native, so the stored type, which also starts as Native, is
        // never null.
        current.pageType = type == null ? PageType.Native : type;
    }

    /** A copy of the current page's meta. */
    public synchronized PageMetaInfo getPageMetaInfo() {
        PageMetaInfo copy = new PageMetaInfo();
        copy.pageId = current.pageId;
        copy.pageName = current.pageName;
        copy.productName = current.productName;
        copy.pageType = current.pageType;
        return copy;
    }
}
