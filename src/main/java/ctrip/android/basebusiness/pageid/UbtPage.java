package ctrip.android.basebusiness.pageid;

/** A page that tells the UBT log which kind of page it is. */
public interface UbtPage {

    enum UbtPageType {
        VIEW, PAGE
    }

    UbtPage.UbtPageType getUbtPageType();
}
