package ctrip.android.pay.business.anim;

import android.view.View;

/**
 * Something that animates on a view it is attached to (a loading spinner on a button).
 */
public interface Actable {
    void attach(View view);

    boolean isAttached();

    void start();

    void end();
}
