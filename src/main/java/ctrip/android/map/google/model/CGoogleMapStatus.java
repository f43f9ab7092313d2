/*
 * Holds a Google map's zoom, bounds, center and region-change reason, and converts them into the
 * shared CMapStatus model. A static check decides whether two statuses show the same viewport.
 */
package ctrip.android.map.google.model;

import ctrip.android.map.model.CMapStatus;
import ctrip.foundation.ProguardKeep;

import java.io.Serializable;

@ProguardKeep
public class CGoogleMapStatus implements Serializable {
    public float zoom;
    public CGoogleMapBounds bounds;
    public CGoogleSimpleCoordinate center;
    public int regionChangeReason;

    public CMapStatus convertCMapStatus(){
        // Conversion needs both bounds and center, so callers get null instead of a partial
        // status. Zoom and the reason code are copied unchanged.
        if (bounds == null || center == null) {
            return null;
        }
        CMapStatus cCMapStatus = new CMapStatus();
        cCMapStatus.setZoom(this.zoom);
        cCMapStatus.setBounds(bounds.toCMapLatLngBounds());
        cCMapStatus.setCenter(this.center.toCtripMapLatLng());
        cCMapStatus.setRegionChangeReason(this.regionChangeReason);
        return cCMapStatus;
    }

    //是否相等
    public static boolean isValueEquals(CGoogleMapStatus newMapStatus, CGoogleMapStatus oldMapStatus){
        if (newMapStatus == null || oldMapStatus == null) {
            return false;
        }
        // Only zoom and the four bound edges are compared, with exact ==. Center and
        // regionChangeReason are ignored, and two statuses that both lack bounds count as unequal.
        return newMapStatus.bounds != null
                && oldMapStatus.bounds != null
                && newMapStatus.zoom == oldMapStatus.zoom
                && newMapStatus.bounds.south == oldMapStatus.bounds.south
                && newMapStatus.bounds.west == oldMapStatus.bounds.west
                && newMapStatus.bounds.north == oldMapStatus.bounds.north
                && newMapStatus.bounds.east == oldMapStatus.bounds.east;
    }
}
