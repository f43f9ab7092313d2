package ctrip.android.basebusiness.toast;

import android.content.Context;
import android.widget.Toast;

/** A toast with a custom view, shown like a system toast. */
public class CToast extends Toast {
    public CToast(Context context) {
        super(context);
    }
}
