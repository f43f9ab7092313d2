/*
 * A text button that shows a menu glyph by default and, on every tap, builds a fresh config and
 * shows a new side tool box dialog.
 */
package ctrip.base.ui.sidetoolbox;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The side tool box button of a page's title bar: a tap opens CTSideToolBoxDialog for the page's
 * activity.
 */
public class CTSideToolBox extends TextView implements View.OnClickListener {

    public CTSideToolBox(Context context) {
        this(context, null);
    }

    public CTSideToolBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text already set from XML attributes is kept; only an empty label gets the glyph.
        if (getText() == null || getText().length() == 0) {
            setText("\u2261");
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CTSideToolBoxConfig.Builder builder = new CTSideToolBoxConfig.Builder();
        // A context that is not itself an Activity leaves the owner activity unset.
        if (getContext() instanceof Activity) {
            builder.setOwnerActivity((Activity) getContext());
        }
        new CTSideToolBoxDialog(getContext(), builder.build()).show();
    }
}
