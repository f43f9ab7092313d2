/*
 * Base for movable views that holds its view only through a weak reference, set by the view
 * constructor or by attach.
 */
package ctrip.android.pay.business.anim;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 可动的view基类
 */
public abstract class ViewActor implements Actable {

    protected WeakReference<View> viewRef;

    public ViewActor() {
    }

    public ViewActor(View view) {
        attach(view);
    }

    @Override
    public void attach(View view) {
        viewRef = new WeakReference<>(view);
    }
}
