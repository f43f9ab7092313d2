/*
 * Maps the integer codes 1 to 6 to side tool box styles and back, and unknown codes fall back to
 * CTSideToolBoxBlack.
 */
package ctrip.base.ui.sidetoolbox;

/**
 * 悬浮球样式
 */
public enum CTSideToolBoxStyleType {
    CTSideToolBoxBlack(1),//黑色样式
    CTSideToolBoxBlackWithMore(2), //黑色+更多功能
    CTSideToolBoxWhite(3),
    CTSideToolBoxWhiteWithMore(4),
    CTSideToolBoxWhiteWithGrayBackground(5),
    CTSideToolBoxWhiteWithClearBackground(6);

    private int mValue;
    CTSideToolBoxStyleType(int value) {
        this.mValue = value;
    }
    /**
     * Overloads the enum's built-in valueOf(String). Example: 0 or 7 returns CTSideToolBoxBlack,
     * whose getValue is 1, so an unknown code does not round-trip.
     */
    public static CTSideToolBoxStyleType valueOf(int value) {
        switch (value){
            case 1: return CTSideToolBoxBlack;
            case 2: return CTSideToolBoxBlackWithMore;
            case 3: return CTSideToolBoxWhite;
            case 4: return CTSideToolBoxWhiteWithMore;
            case 5: return CTSideToolBoxWhiteWithGrayBackground;
            case 6: return CTSideToolBoxWhiteWithClearBackground;
            default: return CTSideToolBoxBlack;
        }
    }
    public int getValue(){
        return mValue;
    }
}
