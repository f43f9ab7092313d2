/*
 * Builds a horizontal bar entirely in code: a stretching tip text on the left and a tappable
 * action on the right that sends the user to the app's settings page. It starts hidden, and only
 * checkPermissionsStatus changes its visibility, so a host must call that after each permission
 * check for the bar to appear.
 */
package ctrip.base.ui.mediatools.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtilV2;
import ctrip.foundation.util.DeviceUtil;

/**
 * The bar over the album list when only some photos may be read (partial media access): the
 * tip text and an action that opens the app's system settings. It shows for PART_AGREE only.
 */
public class CTMediaPermissionTip extends LinearLayout {
    /**
     * Set once the system's media permission dialog has been shown in this process.
     */
    public static boolean hasShowSystemPermissionDialog;

    public CTMediaPermissionTip(Context context) {
        this(context, null);
    }

    public CTMediaPermissionTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#FFF5E6"));
        // 12dp at the sides and half that at the top and bottom; at density 2.0 that gives 24px
        // left and right and 12px top and bottom.
        int padding = DeviceUtil.getPixelFromDip(12);
        setPadding(padding, padding / 2, padding, padding / 2);
        TextView tip = new TextView(context);
        tip.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getMediaPermissionTip()));
        tip.setTextColor(Color.parseColor("#FF333333"));
        tip.setTextSize(12);
        // Zero width with weight 1 lets the tip take whatever space the action leaves, so long
        // translated text wraps instead of pushing the action off screen.
        addView(tip, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView action = new TextView(context);
        action.setText(MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getOpenMediaPermissionTextData()));
        action.setTextColor(Color.parseColor("#FF0086F6"));
        action.setTextSize(12);
        action.setPadding(padding, 0, 0, 0);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CTMediaToolsPermissionsUtilV2.goSettingPermissions(getContext());
            }
        });
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden from construction, so no bar flashes before the permission state is known.
        setVisibility(GONE);
    }

    public void checkPermissionsStatus(CTMediaToolsPermissionsUtilV2.PermissionStatus permissionStatus, Map<String, Object> logMap) {
        // Any status other than PART_AGREE, null included, hides the bar; logMap is not read here.
        setVisibility(permissionStatus == CTMediaToolsPermissionsUtilV2.PermissionStatus.PART_AGREE ? VISIBLE : GONE);
    }
}
