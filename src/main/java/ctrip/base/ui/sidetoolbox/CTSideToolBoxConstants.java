/*
 * Holds shared sizes, icon resource ids, tab keys, navigation URLs and tab colors for the side
 * tool box. The pixel sizes are static finals computed once from DeviceUtil when the class is
 * first loaded.
 */
package ctrip.base.ui.sidetoolbox;

import android.graphics.Color;

import ctrip.common.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * This is a general attribute constant
 */
public class CTSideToolBoxConstants {
    public static final int ENTRANCE_BG_SIZE = DeviceUtil.getPixelFromDip(32);
    public static final int SCREEN_WIDTH = DeviceUtil.getScreenWidth();
    /**
     * Screen width minus a 59 dp margin, split into four with integer division; for example, at
     * 1080 px wide where 59 dp is 177 px, (1080 - 177) / 4 = 225.
     */
    public static final int ITEM_HEIGHT = (DeviceUtil.getScreenWidth()
            - DeviceUtil.getPixelFromDip(59)) / 4;
    public static final int FEEDBACK_SOURCE = 20;
    public static final int ICON_CUSTOMER_SERVICE = R.drawable.side_tool_box_main_customer_service_icon;
    public static final int ICON_SHARE = R.drawable.side_tool_box_main_share_icon;
    public static final int ICON_FEEDBACK = R.drawable.side_tool_box_main_feedback_icon;
    public static final int ICON_ORDER = R.drawable.side_tool_box_main_order_icon;
    public static final int ICON_MESSAGE = R.drawable.side_tool_box_main_message_icon;
    public static final int ICON_HOME = R.drawable.side_tool_box_main_home_icon;


    public static final String TAB_HISTORY = "history";
    /**
     * The value is "favorite", not "collect", so compare against this constant rather than its
     * name.
     */
    public static final String TAB_COLLECT = "favorite";

    public static final String URL_HOME = "ctrip://wireless";

    public static final String URL_ALL_HISTORY = "/rn_history/_crn_config?CRNModuleName=CtripApp&CRNType=1";
    public static final String URL_ALL_FAVORITE = "/favorite/index.html";
    public static final String URL_ALL_ORDERS = "/myctrip/index.html#orders/allorders";


    public static final int COLOR_TAB_SELECTED = Color.WHITE;
    /**
     * In #AARRGGBB form, alpha cc (204 of 255) gives white at about 80% opacity.
     */
    public static final int COLOR_TAB_UNSELECTED = Color.parseColor("#ccffffff");
}
