/*
 * Stand-in for Flutter Boost's page container (com.idlefish.flutterboost.containers): the members
 * this app calls on a Flutter page. See FlutterBoost: no container exists in this app.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

public interface FlutterViewContainer {
    Activity getContextActivity();

    FlutterRenderView getFlutterView();

    /** the view a Flutter page renders into */
    abstract class FlutterRenderView extends FrameLayout {
        public FlutterRenderView(Context context) {
            super(context);
        }

        public abstract Engine getAttachedFlutterEngine();
    }

    interface Engine {
        Renderer getRenderer();
    }

    interface Renderer {
        Bitmap getBitmap();
    }
}
