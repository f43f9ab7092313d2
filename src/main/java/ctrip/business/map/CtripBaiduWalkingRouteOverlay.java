/*
 * Turns a walking route and an optional list of points into polyline overlay options for the Baidu
 * map SDK, and reports the route's step entrance points to the inherited overlay manager. setData
 * and setPoints only store references, and nothing is built until getOverlayOptions runs. That
 * method reads those fields together with the inherited dash, direction and display-priority
 * settings. Marker clicks are matched against the inherited overlay list and passed on by their
 * stored index. Polyline clicks go to an inherited listener when one is set.
 */
package ctrip.business.map;

import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineDottedLineType;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import ctrip.android.map.baidu.CBaiduMapUtil;

import java.util.ArrayList;
import java.util.List;

public class CtripBaiduWalkingRouteOverlay extends CtripBaiduOverlayManager {
    private WalkingRouteLine mRouteLine = null;
    private List<LatLng> mPoints = null;
    /**
     * Zero means unset, and getRouteLineColor then substitutes its default.
     */
    private int mRouteLineColor = 0;
    /**
     * Zero means unset, and getRouteLineWidth then substitutes 12.
     */
    private int mRouteLineWidth = 0;

    public CtripBaiduWalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Holds at most two entries: the route polyline first, then the point polyline.
        List<OverlayOptions> routeLineOptions = new ArrayList<>();
        if (this.mRouteLine != null) {
            // The route line is dotted when either dash or direction mode is on, and it uses a
            // fixed z-index of 0 rather than displayPriority.
            PolylineOptions routePolyLineOptions = new PolylineOptions().points(createRouteLinePoints(this.mRouteLine)).width(getRouteLineWidth()).color(getRouteLineColor()).dottedLine(this.isDash || this.isShowDirection()).zIndex(0);
            if (this.isShowDirection()) {
                // Direction mode overrides the width set just above with 20 and draws the line
                // with the texture from getCustomTexture.
                routePolyLineOptions.width(20).customTexture(getCustomTexture());
            }
            // The circle-rectangle dotted style is applied only when the line is dotted and the
            // overlay upgrade flag is on; otherwise the SDK's default dotted style stays.
            if (routePolyLineOptions.isDottedLine() && CBaiduMapUtil.isOverlayUpgrade()) {
                routePolyLineOptions.dottedLineType(PolylineDottedLineType.DOTTED_LINE_CIRCLE_RECTANGLE);
            }
            routeLineOptions.add(routePolyLineOptions);
        }
        // A null list and an empty list are both skipped, so no empty polyline is ever added.
        if (!(this.mPoints == null || this.mPoints.isEmpty())) {
            // Unlike the route line, this line is dotted only by isDash, ignoring direction mode,
            // and it takes displayPriority as its z-index.
            PolylineOptions polylineOptions = new PolylineOptions().points(this.mPoints).width(getRouteLineWidth()).color(getRouteLineColor()).dottedLine(this.isDash).zIndex(this.displayPriority);
            if (polylineOptions.isDottedLine() && CBaiduMapUtil.isOverlayUpgrade()) {
                polylineOptions.dottedLineType(PolylineDottedLineType.DOTTED_LINE_CIRCLE_RECTANGLE);
            }
            routeLineOptions.add(polylineOptions);
        }
        return routeLineOptions;
    }

    @Override
    public List<LatLng> getOverlayStepsLatLng() {
        List<LatLng> linelates = new ArrayList<>();
        // Collects each step's entrance location plus the exit of the last step. For example,
        // three steps that all have entrances and exits yield four points.
        if (this.mRouteLine != null && this.mRouteLine.getAllStep() != null && this.mRouteLine.getAllStep().size() > 0) {
            for (WalkingRouteLine.WalkingStep walkstep : this.mRouteLine.getAllStep()) {
                if (walkstep.getEntrance() != null) {
                    linelates.add(walkstep.getEntrance().getLocation());
                }
                // The exit is added only for the final step, and only when that step also has an
                // entrance.
                if (this.mRouteLine.getAllStep().indexOf(walkstep) == this.mRouteLine.getAllStep().size() - 1 && walkstep.getExit() != null && walkstep.getEntrance() != null) {
                    linelates.add(walkstep.getExit().getLocation());
                }
            }
        }
        return linelates;
    }

    /**
     * Expects setData to have been called and stepIndex to be within the step range. The handler only logs
     * and returns false on every path.
     */
    public boolean onRouteNodeClick(int stepIndex) {
        if (this.mRouteLine.getAllStep() == null || this.mRouteLine.getAllStep().get(stepIndex) == null) {
            return false;
        }
        Log.i("baidumapsdk", "WalkingRouteOverlay onRouteNodeClick");
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Checks every overlay in the inherited list, and each matching marker that carries extra
        // info triggers onRouteNodeClick with its stored index.
        for (Overlay mMarker : this.mOverlayList) {
            if ((mMarker instanceof Marker) && mMarker.equals(marker) && marker.getExtraInfo() != null) {
                onRouteNodeClick(marker.getExtraInfo().getInt("index"));
            }
        }
        // Returns true whether or not any marker matched.
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        if (this.mPolineClick != null) {
            this.mPolineClick.onPolylineClick(polyline);
        }
        // Returns false even after the listener has run.
        return false;
    }

    /**
     * Concatenates the way points of every non-null step in step order. A null route, or a route
     * without steps, gives an empty list.
     */
    private static List<LatLng> createRouteLinePoints(RouteLine routeLine) {
        List<LatLng> points = new ArrayList<>();
        if (!(routeLine == null || routeLine.getAllStep() == null || routeLine.getAllStep().isEmpty())) {
            List<RouteStep> allStep = routeLine.getAllStep();
            int stepSize = allStep.size();
            for (int i = 0; i < stepSize; i++) {
                RouteStep step = allStep.get(i);
                if (step != null) {
                    List wayPoints = null;
                    try {
                        // A throw here is printed and only this step is skipped; the rest of the
                        // line is still built.
                        wayPoints = step.getWayPoints();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (wayPoints != null && !wayPoints.isEmpty()) {
                        points.addAll(wayPoints);
                    }
                }
            }
        }
        return points;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public void setData(WalkingRouteLine line) {
        this.mRouteLine = line;
    }

    public void setPoints(List<LatLng> points) {
        this.mPoints = points;
    }

    public int getRouteLineColor() {
        // Zero falls back to a fixed default color, so an explicit color value of 0 can never be
        // returned.
        if (this.mRouteLineColor == 0) {
            return -9842176;
        }
        return this.mRouteLineColor;
    }

    public void setRouteLineColor(int routeLineColor) {
        this.mRouteLineColor = routeLineColor;
    }

    public int getRouteLineWidth() {
        // For example, after setRouteLineWidth(0) this returns 12, and after setRouteLineWidth(8)
        // it returns 8.
        if (this.mRouteLineWidth == 0) {
            return 12;
        }
        return this.mRouteLineWidth;
    }

    public void setRouteLineWidth(int routeLineWidth) {
        this.mRouteLineWidth = routeLineWidth;
    }
}
