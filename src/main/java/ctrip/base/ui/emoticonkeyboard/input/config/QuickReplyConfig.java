package ctrip.base.ui.emoticonkeyboard.input.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick replies offered above the input, as plain texts or as texts that mention users.
 */
public class QuickReplyConfig {
    public List<String> quickReplyList;
    public List<AtUserText> quickReplyListV2;

    /**
     * A copy whose lists can be changed without touching this config.
     */
    public QuickReplyConfig copy() {
        QuickReplyConfig config = new QuickReplyConfig();
        config.quickReplyList = quickReplyList == null ? null : new ArrayList<>(quickReplyList);
        config.quickReplyListV2 = quickReplyListV2 == null ? null : new ArrayList<>(quickReplyListV2);
        return config;
    }
}
