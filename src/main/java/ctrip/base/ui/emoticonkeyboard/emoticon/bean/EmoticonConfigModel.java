package ctrip.base.ui.emoticonkeyboard.emoticon.bean;

import java.util.List;

/**
 * Emoticon settings from the mobile config: the codes of the row shown above the keyboard.
 */
public class EmoticonConfigModel {
    public List<String> defaultOutEmoticons;
}
