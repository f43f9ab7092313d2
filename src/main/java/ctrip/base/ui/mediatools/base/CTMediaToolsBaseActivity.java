/*
 * Base activity for media tool screens that sets up system bar handling in onCreate, after the
 * external configuration hook runs. On API 35+ with target 35+, it pads the content view by the
 * bar insets and styles the bars; otherwise it can only make the status bar transparent.
 * Subclasses steer both paths by overriding the four protected hooks at the end.
 */
package ctrip.base.ui.mediatools.base;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.util.CTMediaToolsTargetSDKAdapterUtil;

public class CTMediaToolsBaseActivity extends CtripBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTMediaToolsExternalApiProvider.initActivityConfiguration(this);
        adapterImmersiveBarImpl();
    }

    private void adapterImmersiveBarImpl() {
        if (CTMediaToolsTargetSDKAdapterUtil.isSDKAndTargetSdkVersionAbove35()) {
            View rootContent = findViewById(android.R.id.content);
            if (rootContent != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootContent, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        // With the default hooks, a 24px status bar and a 48px navigation bar give
                        // padding top 0 and bottom 48, so content runs under the status bar but
                        // stops above the navigation bar.
                        Insets systemBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                        Insets navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                        int paddingTop = statusBarTransparent() ? 0 : systemBar.top;
                        int paddingBottom = navigationBarTransparent() ? 0 : navigationBar.bottom;
                        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), paddingBottom);
                        if (getBarColor() != null) {
                            view.setBackgroundColor(getBarColor());
                        }
                        // The insets are returned unconsumed, so child views still receive them.
                        return insets;
                    }
                });
                if (getWindow() != null) {
                    getWindow().setNavigationBarContrastEnforced(false);
                }
                WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                if (wic != null) {
                    // Light bar icons default to the opposite of dark mode; a non-null isLightBars
                    // overrides that for both bars.
                    boolean isLightBar = !CTMediaToolsExternalApiProvider.isDarkMode();
                    if (isLightBars() != null) {
                        isLightBar = isLightBars();
                    }
                    wic.setAppearanceLightNavigationBars(isLightBar);
                    wic.setAppearanceLightStatusBars(isLightBar);
                }
            }
        } else if (statusBarTransparent()) {
            // The older path acts only when the status bar is meant to be transparent and the
            // device supports it; any exception leaves the window as it was.
            if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
                try {
                    CtripStatusBarUtil.setTransparentForWindow(this);
                } catch (Exception ignore) {
                }
            }
        }
    }

    protected boolean statusBarTransparent() {
        return true;
    }

    protected boolean navigationBarTransparent() {
        return false;
    }

    /**
     * A non-null value paints the content view background, which shows through the padded bar
     * areas.
     */
    protected Integer getBarColor() {
        return null;
    }

    protected Boolean isLightBars() {
        return null;
    }
}
