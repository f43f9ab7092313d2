/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls. */
package ctrip.voip.uikit.plugin;

public enum VoipDialingPageUIStyle {
    UI_STYLE_DEFAULT("0"),
    UI_STYLE_SHOW_DTMF_MENU_WITH_FEEDBACK("1");

    public final String value;

    VoipDialingPageUIStyle(String value) {
        this.value = value;
    }
}
