package com.ctrip.infosec.firewall.v2.sdk.enums;

/**
 * What a hook does with a sensitive call: listen passes it through, inject answers from a short
 * cache, deny returns an empty value.
 */
public enum ActionType {
    listen,
    inject,
    deny;

    /**
     * The rule's "action" text, case ignored; an unknown or missing action is listen.
     */
    public static ActionType getActionType(String action) {
        if (action != null) {
            for (ActionType type : values()) {
                if (type.name().equalsIgnoreCase(action.trim())) {
                    return type;
                }
            }
        }
        return listen;
    }
}
