package ctrip.android.login.enums;

/**
 * The account system a login belongs to.
 */
public enum LoginAccountSystemEnum {
    AccountSystemMain
}
