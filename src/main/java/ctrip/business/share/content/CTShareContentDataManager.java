package ctrip.business.share.content;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.share.content.bean.CTShareIMUserItem;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.business.share.util.CTUtil;

/** The content rows under the channels: IM contacts and share templates. */
public class CTShareContentDataManager {

    /** Recent IM contacts for a sheet whose mask has the IM list bit; this app has no IM, so none. */
    public static List<CTShareIMUserItem> getIMUserListWithShareTypes(int shareTypes) {
        return new ArrayList<>();
    }

    /** The templates that can be shown and opened: those with a cover image and a link. */
    public static ArrayList<CTShareTemplateItem> filterTemplateData(List<CTShareTemplateItem> items) {
        ArrayList<CTShareTemplateItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (CTShareTemplateItem item : items) {
            if (item != null && !CTUtil.emptyOrNull(item.templateCoverUrl) && !CTUtil.emptyOrNull(item.templateLinkUrl)) {
                result.add(item);
            }
        }
        return result;
    }
}
