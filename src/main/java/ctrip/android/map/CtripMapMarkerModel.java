/*
 * Mutable, Serializable bag of display options for one map marker, read by renderers such as
 * CtripMapCardTextStyleUtil, which turns the titleShadow fields into a TextView shadow. Nested
 * enums choose the marker's kind, card or icon style, colors, offsets and cluster look, and plain
 * public fields carry titles, colors, sizes and flags with defaults set inline. Bitmap fields are
 * transient, so a deserialized copy has them null, and the constructor sets isAppTypeIBU by
 * comparing the running app id with a fixed value.
 */
package ctrip.android.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.StringUtil;

import java.io.Serializable;

public class CtripMapMarkerModel implements Serializable {
    // CTDataMapLayer用的属性
    public int flag;

    /**
     * -1 rather than Java's default 0 lets an unset level be told apart from an explicit 0.
     */
    public int displayLevel = -1;

    /**
     * These sizes start at -1 so that an unset value differs from an explicit zero.
     */
    public float customMarkerWidth = -1;
    public float customMarkerHeight = -1;
    public float customMarkerWidthSelected = -1;
    public float customMarkerHeightSelected = -1;

    /**
     * Spacing values likewise start at -1 to mark them as not supplied.
     */
    public float spacingOfIconAndWords = -1;
    public float customIconSpacingOfIconAndWords = -1;
    public float customIconSpacingOfIconAndWordsSelected = -1;
    public float spacingBetweenWords = -1;

    /**
     * Kind of marker held in mType.
     */
    public enum MarkerType {
        ICON,
        CARD;
    }

    /**
     * 目前自定义的number标签的颜色集合
     */
    public enum CustomNumberColor {
        /**
         * Held in customNumberColor, which defaults to DEFAULT.
         */
        DEFAULT, GREEN, BIGGER_GREEN, BIG_GREEN, MIDDLE_GREEN, SMALL_GREEN, INSPIRE, RED
    }


    /**
     * Numbers rise from DEFAULT at 0 through LOW 40 and HIGH 75 to TOP 100, read through getLevel.
     */
    public enum LayerLevel {
        //控制层级
        DEFAULT(0), LOW(40), HIGH(75), TOP(100);

        private int level;

        LayerLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Enum constants are single shared instances, so setLevel changes the level for every
         * model holding that constant across the process.
         */
        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Held in mCardType, which defaults to DEFAULT.
     */
    public static enum MarkerCardType {
        DEFAULT, DESTINATION, GATHERING, BLUE_ONE_LINE, GRAY_ONE_LINE, NORMAL_ONE_LINE,
        WHITE, // 只有文字，返回白色
        WHITE_WITH_BUTTON, // 文字和按钮小图标，返回白色
        WHITE_WITH_ORANGE_BUTTON, // 文字和按钮文字标签，橙色返回白色
        TITLE_WITH_BLUE_BUTTON, // 只有文字 蓝色标签
        GATHERING_BLUE // 蓝色描述, 带展开按钮
        , COMPACTONELINE // 单行
        , BLACKANDBLUE // 黑色+蓝色标签
        , WORDS // 只有文字的场景
        , DETAIL_IMAGE // 带图片标签
        , SPLIT // 文字对称、多行文字，价格按钮
        , SPLITV2
        , SPLIT_ONE_LINE, // 单行文字 对称
        POI_HEAT // 较小的气泡 用于POI
        , MULTI_POI_HEAT, // 数字组合，用于多个poi热点聚合效果
        CITY_HEAT, // 数字组合，用于多个城市热点效果
        DEFAULT_LITE, // 默认 展示icon和文字，文字左右检查

        /**框架通用机票卡片类型*/
        PHOTO, LOADING, FLIGHT_PRICE, // bigImage 城市下面、大图下面带机票价格折扣
        FLIGHT_IMAGE_PRICE, // bigImage 机票价格折扣
        FLIGHT_LABEL_PRICE, // bigImage 标签下一行显示机票价格折扣
        COMPOUND, // multi-data poi card, multi data
        TRAVEL_SPOT_DETAIL, // 玩乐详情inbound 热点
        TRAVEL_HOT_SPOT, // 玩乐编辑态 热点 单行文字，右侧按钮绿色小icon。
        TRAVEL_AGG_SPOT, // 玩乐 inbound, gray card, motto
        TRAVEL_PRICE_SPOT, // 玩乐 价格poi样式，选中状态
        TRAVEL_WORDS_MULTILINE, // 玩乐, motto, 同words,支持多行
        TRAVEL_DEST_REC, // 积攒玩乐 目的地推荐
        TRAVEL_ORDERED_POINT,
            // inbound,double上方按钮,下方单按钮
        CORP_TRAVEL_SPOT, // 企业差标地图热点单行文本热点,  Card状态，只有文字，文字左右, 类似GRAY_ONE_LINE

        POP_IMAGE, // 气泡里面带大图

    }

    /**
     * Held in mIconType, which has no default and stays null until set.
     */
    public static enum MarkerIconType {
        POI, HOTEL_RED_POI//酒店红色图标
        , POI_HOTEL, HOTEL, SHOPPING, SHOPPING_HOTEL_DETAIL, PLAY, SCENIC, SCENIC_HOTEL_DETAIL, FOOD, FOOD_HOTEL_DETAIL, TRAFFIC, TRAFFIC_AIRPLANE, TRAFFIC_AIRPLANE_HOTEL_DETAIL, TRAFFIC_TRAIN, TRAFFIC_TRAIN_HOTEL_DETAIL, TRAFFIC_BUS, TRAFFIC_BUS_HOTEL_DETAIL, TRAFFIC_METRO, TRAFFIC_METRO_HOTEL_DETAIL, SEARCH_POI_HOTEL_DETAIL,

        TRAFFIC_PORT, MINSU, MINSU_LOCATION, CITY_CENTER, CURRENT_POS, CURRENT_POS2, START_POS,
        DEST_POS, TARGET_POS, PARK, TICKET,

        RENTALCAR_STORE
        //控车攻略中，找附近车行，找机场取车点的服务
        , RENTALCAR_CENTER, CURRENTHOTEL, AIRPORT, TRAINSTATION, COMMERICALAREA, METRO, LANDMARK, NEARBYHOTEL,
        BLUEPOING, //蓝色标注

        //POI搜索、POI搜索增加自定义数字搜索
        CURRENTPOI, CUSTOMNUMBER,

        //自定义icon，自定义icon图为全路径，定位是中心点
        CUSTOM,
        ICON_WITH_WORDS_TEST, CITYGUIDE, COVID,

        //hotel
        HOTEL_RED, HOTEL_BLUE_BED, HOTEL_BLUE_BED_HOTEL_DETAIL, HOTEL_PRICE_BLUE_BG,
        CORP_TRAVEL_SPOT, // 企业差标地图热点圆点icon，功能同POI
        HOTEL_PRICE_BLUE_AGG_BG,
        DEFAULT
    }

    public static enum MarkerSize {
        DEFAULT, SMALL
    }

    /**
     * Held in mMakerColorType, which is null until set.
     */
    public static enum MarkerColorType {
        NORMAL, HIGHLIGHT, GREY, //调整为灰色
        WHITE, //白色正常状态
        CLICKED, //白色的更明显的状态
        GREYTEXT, PRICE_UNSELECT, PRICE_SELECT, FULL_ROOM_UNSELECT, FULL_ROOM_SELECT,

        FLIGHT_LOW_PRICE, // 机票float样式专用 价格文字橙色
        FLIGHT_SUB_LOW_PRICE // 机票float样式专用 交通工具文字橙色
    }

    /**
     * Held in mActionBtnBgColor.
     */
    public static enum MarkerActionType {
        GREY, ORANGE
    }

    /**
     * Held in titleAlign, which defaults to LEFT.
     */
    public static enum TitleAlignDirection {
        LEFT, CENTER, RIGHT
    }

    public static enum ClusterType {
        /**
         * ROUND_RED carries 1 and ROUND_YELLOW 2, the same numbers createClusterType accepts.
         */
        ROUND_RED(1), ROUND_YELLOW(2);
        private int type;

        ClusterType(int type) {
            this.type = type;
        }

        public static ClusterType createClusterType(int typeValue) {
            // Switches on literal numbers rather than getType(), so this mapping holds even after
            // setType; any value other than 1 or 2 gives null.
            switch (typeValue) {
                case 1:
                    return ROUND_RED;
                case 2:
                    return ROUND_YELLOW;
            }
            return null;
        }

        public int getType() {
            return type;
        }

        /**
         * Like LayerLevel.setLevel, this changes the shared constant for all users.
         */
        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Held in compoundType.
     */
    public static enum CompoundType {
        ICON, CUSTOM_ICON
    }

    /**
     * Held in offsetDirection and selectedOffsetDirection, both defaulting to UP.
     */
    public static enum MarkerOffsetDirection {
        UP, CENTER, DOWN
    }

    /**
     * Held in dotDirection, which defaults to NONE.
     */
    public static enum DotDirection {
        UP, DOWN, LEFT, RIGHT, NONE

    }

    public int xOffset = 0;
    /**
     * Starts equal to DEFAULT_Y_OFFSET, so comparing against that constant tells whether a caller
     * has set its own offset.
     */
    public int yOffset = -19762;
    public static final int DEFAULT_Y_OFFSET = -19762;

    //红包动态角标
    public boolean hasTopTag = false;

    /**
     * This flag, dotVisible, isTitleBold and countFlag default to true, unlike the other booleans
     * here.
     */
    public boolean updateViewWhileSelected = true;

    public String iconFontFamilyName;

    public float angle;

    // 0:上，1:中，2:下
    public MarkerOffsetDirection offsetDirection = MarkerOffsetDirection.UP;
    public MarkerOffsetDirection selectedOffsetDirection = MarkerOffsetDirection.UP;

    /**
     * wordsColor, subWordsColor and imageTagColor hold packed ARGB ints, unlike string colors such
     * as mTitleColor.
     */
    public int wordsColor = Color.WHITE;

    public int subWordsColor = Color.WHITE;

    public String mTag;
    public String tag1;
    public String tag2;

    public String mTagIcon;
    public String mTagIcon1;
    public String mTagIcon2;

    /**
     * transient fields are skipped by Java serialization, so these bitmaps are null after
     * deserializing while the icon strings above survive.
     */
    public transient Bitmap mTagIconBmp;
    public transient Bitmap mTagIcon1Bmp;
    public transient Bitmap mTagIcon2Bmp;

    public String mTitle;
    public String mTitle2;
    public String mSubTitle;
    public String mSubTitle2;
    public String mTitleColor;
    public String mTitle2Color;
    public String mSubtitleColor;
    public String mSubtitle2Color;
    public int maxStringCountInLine;
    public int maxStringCountInSubLine;
    public boolean standardizedFontSize;
    public String mPrice;
    public boolean isSimplePrice;
    public boolean isSelected;

    public String annTagColor;
    public String annTagToColor;

    public ClusterType mClusterType;
    public boolean dotVisible = true;
    public boolean isActionButtonClickable;

    //折叠气泡需要
    public boolean wordsMultiline = false;

    public float[] anchor;
    public boolean isLiked;
    public TitleAlignDirection titleAlign = TitleAlignDirection.LEFT;

    public int titleMaxLine;

    public boolean isTitleBold = true;

    public String mIconTitleOfCompound;

    /**
     * CtripMapCardTextStyleUtil draws a shadow only when this color is non-empty and
     * titleShadowRadius is above 0; X, Y and radius pass through DeviceUtil.getPixelFromDip.
     */
    public String titleShadowColor;
    public float titleShadowX;
    public float titleShadowY;
    public float titleShadowRadius;
    /**
     * 1.0 lies outside the [0,1) range that adds an alpha prefix, so by default the shadow color
     * string is used as given.
     */
    public float titleShadowOpacity = 1.0f;

    public DotDirection dotDirection = DotDirection.NONE;

    public String mGatherStyleColor; //聚合标注色
    public String mIconSelectedName;
    public String mIconName;
    public String mTitleIcon;
    /**
     * Also transient, like the tag bitmaps.
     */
    public transient Bitmap mTitleIconBmp;
    public String imageTag;
    public int imageTagColor = Color.WHITE;

    public float titleFontSize;
    public float subTitleFontSize;
    public boolean disableStroke;

    public String comments;

    public float customIconTitleFontSize;
    public float customIconTitleFontSizeSelected;

    public String mCustomIconTitle;
    public String mCustomIconTitleColor;
    public boolean isHot;//是否火热
    /**
     * 目前气泡的颜色只有白色和蓝色
     */
    public boolean isHighlightBlue;

    /**
     * 替换isHighlightBlue的新字段
     */
    public String markerBgColor;

    /**
     * @deprecated 是否是高亮蓝色气泡
     */
    @Deprecated
    public boolean isHighlight;

    /**
     * 企业差标浮层位置支持吸顶
     */
    public boolean forceBottom;
    public String imageUrl;
    public String mExtraInfo; // 用于紧促map 支持用户自定义new 一些字段 目前主要为价格身份贡献热度等
    public int heatBgIndex; // 热门品类热点背景索引
    public boolean showSelectedIconForNumberStyle; //在自定义为数字时，是否展示选中图标
    public String heatGrade; // 城市热点的等级（一颗星 二颗星 三颗星）

    public CompoundType compoundType;
    public View markerView; // 用于GMapView通信使用

    public boolean compactStyle; //对应customMarkerType
    public boolean enableInteractionForWordsAnnotation;// Android上使用COMPACTONELINE样式，并且需要支持文字标注的点击交互属性，此处需要赋值

    // CTDataMapLayer layer使用
    public MarkerType mType;
    public CtripMapLatLng mCoordinate;
    /**
     * Icon style and card type start at DEFAULT, while mIconType and mMakerColorType have no
     * initializer and stay null until set.
     */
    public MarkerIconStyle mIconStyle = MarkerIconStyle.DEFAULT;

    public MarkerCardType mCardType = MarkerCardType.DEFAULT;

    public MarkerIconType mIconType;
    public MarkerColorType mMakerColorType;
    /**
     * 目前自定义的number标签的颜色 主要是绿色和红色
     */
    public CustomNumberColor customNumberColor = CustomNumberColor.DEFAULT;

    /**
     * Held in mIconStyle; declared after the field that uses it, which Java allows for nested
     * types.
     */
    public static enum MarkerIconStyle {
        DEFAULT, NUMBER;
    }

    public MarkerActionType mActionBtnBgColor;
    public String mActionBtnTitle;
    /**
     * -1 separates an unset count from a real count of 0.
     */
    public int mCount = -1;

    public boolean countFlag = true;
    public MarkerSize mMarkerSize;
    public int markerRes;
    public int markerResSelected;
    /**
     * -1 default, like mCount, marks the gap as not supplied.
     */
    public int markerMarginGap = -1;//存数字的黄色铜板之间的间距
    public String productName;// 增加productCode的属性，只是占个属性位

    /**
     * @deprecated 控制层级
     */
    @Deprecated
    public LayerLevel mLayerLevel = LayerLevel.DEFAULT;

    /**
     * The constructor always overwrites this, so the false here never survives construction.
     */
    public boolean isAppTypeIBU = false;

    public CtripMapMarkerModel() {
        // Evaluated in each constructor call, so every model reflects AppInfoConfig.getAppId() at
        // its creation time.
        isAppTypeIBU = StringUtil.equals(AppInfoConfig.getAppId(), "37");
    }

}
