/*
 * Declares one callback delivering a slide token and its list of points.
 */
package ctrip.android.view.slideviewlib;

import android.graphics.Point;

import java.util.ArrayList;

public interface ViewSlideListener {
    void viewSlideFinish(String token, ArrayList<Point> points);
}
