/*
 * Extra polygon drawing option; isDashLine defaults to false.
 */
package ctrip.android.map.model;

public class CMapPolygonExtParams {
    public boolean isDashLine;
}
