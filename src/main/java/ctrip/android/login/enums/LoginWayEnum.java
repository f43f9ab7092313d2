/*
 * Login channel codes from -1 to 12 exposed through IEnum; toString prefixes the code to the name,
 * so CorpApp prints as 10CorpApp.
 */
package ctrip.android.login.enums;

import ctrip.business.enumclass.IEnum;

public enum LoginWayEnum implements IEnum {
    NULL(-1),
    CtripCN(0),
    CtripEN(1),
    Html5(2),
    CorpTravel(3), //企业商旅
    HHTravel(4),
    WingonTravel(5),
    App(6), //app
    YouthApp(7),
    PMSApp(8), //PMS app
    GolfApp(9), //高尔夫app
    CorpApp(10), //Corp app
    EnglishApp(11), //海外app
    Other(12); //其他

    private int value;

    private LoginWayEnum(int type) {
        value = type;
    }

    @Override
    public String toString() {
        return value + name();
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Rewrites the code on the shared constant, affecting getValue and toString everywhere in the
     * process.
     */
    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
