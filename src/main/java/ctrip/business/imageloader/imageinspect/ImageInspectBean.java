/*
 * Holds the record for one image-size mismatch: the image URL, the measured ratio rounded to two
 * decimals, a page id, the image and view pixel sizes, an optional chain of ancestor views, the
 * inspection type and an inspectWhere code. The constructor fixes the measured values, and the
 * type and inspectWhere are set afterwards through setters. formatMap flattens the record into a
 * map for metric logging, and ViewNode links a view's type and id to its parent's node.
 */
package ctrip.business.imageloader.imageinspect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class ImageInspectBean {

    private String from = "Android";
    /**
     * Stays NONE until setImageInspectType is called; formatMap and toString leave it out.
     */
    private ImageInspectType imageInspectType = ImageInspectType.NONE;
    private String url;
    private float ratio;
    private String pageid;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    private ViewNode viewTree;
    /**
     * Defaults to 0 until setInspectWhere is called.
     */
    private int inspectWhere;

    public ImageInspectBean(String url, float ratio, String pageid, int imageWidth, int imageHeight
                            , int viewWidth, int viewHeight, ViewNode viewTree) {
        this.url = url;
        this.ratio = ratio;
        // Rounds half-up to two decimals, so a measured 3.456 is stored as 3.46. Policies and
        // metrics that read getRatio see this rounded value.
        this.ratio = new BigDecimal(ratio).setScale(2, RoundingMode.HALF_UP).floatValue();
        this.pageid = pageid;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewTree = viewTree;
    }

    public ImageInspectBean(String url, float ratio, String pageid, int imageWidth, int imageHeight
                            , int viewWidth, int viewHeight) {
        // Leaves viewTree null, so getViewNode returns null and the map's viewTree entry holds
        // null.
        this(url, ratio, pageid, imageWidth, imageHeight, viewWidth, viewHeight, null);
    }

    /**
     * Builds a new HashMap subclass with an instance initializer on each call. Fields are read at
     * call time, so setInspectWhere must run before this for its value to show. The viewTree entry
     * holds the ViewNode object itself, not a flattened copy.
     */
    public Map<String,Object> formatMap(){
        return new HashMap<String, Object>(){
            {
                put("url",url);
                put("ratio",ratio);
                put("pageid",pageid);
                put("imageWidth",imageWidth);
                put("imageHeight",imageHeight);
                put("viewWidth",viewWidth);
                put("viewHeight",viewHeight);
                // Writes the literal "Android" rather than the from field.
                put("from","Android");
                put("viewTree",viewTree);
                put("inspectWhere",inspectWhere);
            }
        };
    }

    @Override
    public String toString() {
        // Includes the nested ViewNode chain through its own toString, but not the inspection type
        // or inspectWhere.
        return "ImageInspectBean{" +
               "url='" + url + '\'' +
               ", ratio=" + ratio +
               ", pageid='" + pageid + '\'' +
               ", imageWidth=" + imageWidth +
               ", imageHeight=" + imageHeight +
               ", viewWidth=" + viewWidth +
               ", viewHeight=" + viewHeight +
               ", from='" + from + '\'' +
               ", viewTree=" + viewTree +
               '}';
    }

    public String getFrom() {
        return from;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public ImageInspectType getImageInspectType() {
        return imageInspectType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getInspectWhere() {
        return inspectWhere;
    }

    public String getPageid() {
        return pageid;
    }

    public float getRatio() {
        return ratio;
    }

    public String getUrl() {
        return url;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public ViewNode getViewNode() {
        return viewTree;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setImageInspectType(ImageInspectType imageInspectType) {
        this.imageInspectType = imageInspectType;
    }

    public void setInspectWhere(int inspectWhere) {
        this.inspectWhere = inspectWhere;
    }

    /**
     * A chain that runs from a view up through its ancestors. A null parent ends the chain.
     */
    public static class ViewNode{
        private String viewType;
        private String viewId;
        private ViewNode parent;

        @Override
        public String toString() {
            // Recurses through parent, so each ancestor's text is nested inside its child's text.
            return "ViewNode{" +
                   "viewType='" + viewType + '\'' +
                   ", viewId='" + viewId + '\'' +
                   ", parent=" + parent +
                   '}';
        }

        public ViewNode getParent() {
            return parent;
        }

        public String getViewId() {
            return viewId;
        }

        public String getViewType() {
            return viewType;
        }

        public void setParent(ViewNode parent) {
            this.parent = parent;
        }

        public void setViewId(String viewId) {
            this.viewId = viewId;
        }

        public void setViewType(String viewType) {
            this.viewType = viewType;
        }
    }
}
