/*
 * Holds the map screen's parameters: a list of pin annotations, menu action strings, navigation
 * options and an initial zoom level. The getters and setters store and return references as given,
 * except three annotation fields kept as plain strings that are turned into CtripMapMarkerModel
 * enum values each time they are read. Those conversions use exact, case-sensitive string matches,
 * and an empty, null or unrecognised value always yields the DEFAULT constant, so callers never
 * receive null for icon type, icon style or card type. Coordinate and Navigate are plain holders
 * whose string fields are passed through unchanged.
 */
package ctrip.android.map.model;

import android.text.TextUtils;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * 地图信息model
 */
@ProguardKeep
public class MapParams {

    /**
     * 地图大头针列表
     */
    private List<Annotation> annotationlist;

    /**
     * 地图菜单项列表
     */
    private List<String> mapActionItem;

    /**
     * 导航组件参数
     */
    private Navigate navigate;

    /**
     * 初始化缩放比例，默认为-1
     */
    private int initZoomLevel = -1;


    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public List<Annotation> getAnnotationlist() {
        return annotationlist;
    }

    public void setAnnotationlist(List<Annotation> annotationlist) {
        this.annotationlist = annotationlist;
    }

    public List<String> getMapActionItem() {
        return mapActionItem;
    }

    public void setMapActionItem(List<String> mapActionItem) {
        this.mapActionItem = mapActionItem;
    }

    public Navigate getNavigate() {
        return navigate;
    }

    public void setNavigate(Navigate navigate) {
        this.navigate = navigate;
    }

    /**
     * Stays -1 unless the setter is called; any meaning given to -1 is up to the caller.
     */
    public int getInitZoomLevel() {
        return initZoomLevel;
    }

    public void setInitZoomLevel(int initZoomLevel) {
        this.initZoomLevel = initZoomLevel;
    }

    /**
     * One map pin: its position, display strings and styling keys, plus a flag callers use to
     * record whether it has been placed.
     */
    public static class Annotation {
        /**
         * 经纬度信息
         */
        private Coordinate coordinate;

        /**
         * 标识类型
         */
        private String type;

        /**
         * 标识ICON类型
         */
        private String icontype;

        /**
         * ICON风格
         */
        private String iconstyle;

        /**
         * 大头针标题
         */
        private String title;

        /**
         * 大头针副标题
         */
        private String subtitle;

        /**
         * 大头针跳转链接
         */
        private String buttonJumpUrl;

        /**
         * 卡片样式类型，未识别时为默认样式
         */
        private String cardtype;

        /**
         * 点中大头针后显示callout的index
         */
        private int calloutOnIndex = -1;

        /**
         * 是否已经添加过
         */
        private boolean hasAdded;


        /**
         * Unlike icontype, this type string is returned raw and is not mapped to an enum.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Maps the stored string to an icon type, for example "hotel" gives HOTEL while "Hotel" or
         * "lodging" fall through to DEFAULT.
         */
        public CtripMapMarkerModel.MarkerIconType getIcontype() {
            CtripMapMarkerModel.MarkerIconType markerIcontype = CtripMapMarkerModel.MarkerIconType.DEFAULT;
            // The emptiness check comes before the switch because switching on a null String
            // throws NullPointerException; null and "" both return DEFAULT.
            if (!TextUtils.isEmpty(icontype)) {
                switch (icontype) {
                    case "poi":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.POI;
                        break;
                    case "hotel":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.HOTEL;
                        break;
                    case "play":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.PLAY;
                        break;
                    case "scenic":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.SCENIC;
                        break;
                    case "food":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.FOOD;
                        break;
                    case "traffic":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.TRAFFIC;
                        break;
                    case "minsu":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.MINSU;
                        break;
                    case "cityCenter":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.CITY_CENTER;
                        break;
                    case "currentPos":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
                        break;
                    case "startPos":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.START_POS;
                        break;
                    case "desPos":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.DEST_POS;
                        break;
                    case "currentHotel":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.CURRENTHOTEL;
                        break;
                    case "airport":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.AIRPORT;
                        break;
                    case "trainStation":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.TRAINSTATION;
                        break;
                    // The key must match this spelling exactly to produce COMMERICALAREA.
                    case "commericalArea":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.COMMERICALAREA;
                        break;
                    case "metro":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.METRO;
                        break;
                    case "landMark":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.LANDMARK;
                        break;
                    case "nearbyHotel":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.NEARBYHOTEL;
                        break;
                    // Matched exactly as written; any other spelling gives DEFAULT.
                    case "bluePoing":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.BLUEPOING;
                        break;
                    // Listed explicitly, though an unmatched string returns the same DEFAULT
                    // value.
                    case "default":
                        markerIcontype = CtripMapMarkerModel.MarkerIconType.DEFAULT;
                        break;
                }
            }
            return markerIcontype;
        }

        public void setIcontype(String icontype) {
            this.icontype = icontype;
        }

        /**
         * Only "default" and "number" are recognised; for example "Number" or "numeric" return
         * DEFAULT.
         */
        public CtripMapMarkerModel.MarkerIconStyle getIconstyle() {
            CtripMapMarkerModel.MarkerIconStyle markerIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
            if (!TextUtils.isEmpty(iconstyle)) {
                switch (iconstyle) {
                    case "default":
                        markerIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
                        break;
                    case "number":
                        markerIconStyle = CtripMapMarkerModel.MarkerIconStyle.NUMBER;
                        break;
                }
            }
            return markerIconStyle;
        }

        public void setIconstyle(String iconstyle) {
            this.iconstyle = iconstyle;
        }

        public Coordinate getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(Coordinate coordinate) {
            this.coordinate = coordinate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * Maps the card style key to a card type; six keys are recognised and anything else,
         * including null, returns DEFAULT.
         */
        public CtripMapMarkerModel.MarkerCardType getCardtype() {
            CtripMapMarkerModel.MarkerCardType markerCardType = CtripMapMarkerModel.MarkerCardType.DEFAULT;
            if (!TextUtils.isEmpty(cardtype)) {
                switch (cardtype) {
                    case "blueOneLine":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.BLUE_ONE_LINE;
                        break;
                    case "grayOneLine":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.GRAY_ONE_LINE;
                        break;
                    case "normalOneLine":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.NORMAL_ONE_LINE;
                        break;
                    case "white":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.WHITE;
                        break;
                    case "whiteWithButton":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON;
                        break;
                    case "whiteWithOrangeButton":
                        markerCardType = CtripMapMarkerModel.MarkerCardType.WHITE_WITH_ORANGE_BUTTON;
                        break;
                }
            }
            return markerCardType;
        }

        public void setCardtype(String cardtype) {
            this.cardtype = cardtype;
        }

        public String getButtonJumpUrl() {
            return buttonJumpUrl;
        }

        public void setButtonJumpUrl(String buttonJumpUrl) {
            this.buttonJumpUrl = buttonJumpUrl;
        }

        /**
         * Starts at -1 and is returned unchanged until set; this class does not check it against
         * any range.
         */
        public int getCalloutOnIndex() {
            return calloutOnIndex;
        }

        public void setCalloutOnIndex(int calloutOnIndex) {
            this.calloutOnIndex = calloutOnIndex;
        }

        /**
         * Starts false and changes only through setHasAdded.
         */
        public boolean hasAdded() {
            return hasAdded;
        }

        public void setHasAdded(boolean hasAdded) {
            this.hasAdded = hasAdded;
        }

    }

    /**
     * 经纬度对应类型以及信息
     */
    public static class Coordinate {
        /**
         * 经纬度信息
         */
        private double latitude;
        /**
         * Both coordinates default to 0.0 until set, and no range check is made here.
         */
        private double longitude;

        /**
         * Free-form string stored as given, unlike the annotation fields that are turned into
         * enums.
         */
        private String type;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Both fields are kept as raw strings; no parsing or validation happens in this class.
     */
    public static class Navigate {
        private String show;
        private String mode;

        public String getShow() {
            return show;
        }

        public void setShow(String show) {
            this.show = show;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }
}
