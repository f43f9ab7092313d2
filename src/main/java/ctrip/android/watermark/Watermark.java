package ctrip.android.watermark;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.env.Env;

/**
 * Outside production, writes a faint line naming the container class and the page over the
 * bottom of the screen, so screenshots tell which page they show. It never takes touches.
 */
public class Watermark {

    public enum PageType {
        CRNPAGE, H5PAGE, NATIVEPAGE
    }

    public void addWatermark(Activity activity, PageType pageType, String referName, String pageName) {
        if (activity == null || Env.isProductEnv()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        TextView mark = content.findViewWithTag(Watermark.class);
        if (mark == null) {
            mark = new TextView(activity);
            mark.setTag(Watermark.class);
            mark.setTextColor(Color.argb(0x60, 0x80, 0x80, 0x80));
            mark.setTextSize(10);
            mark.setClickable(false);
            mark.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            content.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        mark.setText(pageType + " " + referName + " " + (pageName == null ? "" : pageName));
    }
}
