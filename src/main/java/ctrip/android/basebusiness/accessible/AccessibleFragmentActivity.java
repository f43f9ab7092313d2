/*
 * A FragmentActivity that wraps its context for accessible font scaling at attach time, the same
 * way as the AppCompat variant. It rebuilds the first wrapper in its base-context chain when the
 * dynamic-font switch or the maximum scale changes. It then serves the rebuilt resources and a
 * copied theme from getResources and getTheme. Updates are ignored entirely when the manager
 * reports dynamic type fonts as unsupported.
 */
package ctrip.android.basebusiness.accessible;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import ctrip.foundation.util.LogUtil;

public class AccessibleFragmentActivity extends FragmentActivity implements IAccessiblePage {

    private boolean enableEAAFont = CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported();
    private float maxFontScaleFactor = 1.75f; //默认最大支持1.75

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(createAccessibleContextWithBase(newBase));
    }

    /**
     *
     * enableDynamicTypeFont:
     * 是否开启动态字号 true | false
     */
    protected void updateAccessible(final boolean enableDynamicTypeFont, final float maxFontScale) {
        // When dynamic type fonts are unsupported, neither field changes, so enableEAAFontScale
        // keeps returning its initial value.
        if (!CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported()) {
            return;
        }

        // Equal values skip the rebuild. New values are stored before rewrapping because
        // createAccessibleContextWithBase passes this page, with its current settings, to the
        // manager.
        if (this.enableEAAFont == enableDynamicTypeFont && this.maxFontScaleFactor == maxFontScale) {
            return;
        }
        this.enableEAAFont = enableDynamicTypeFont;
        this.maxFontScaleFactor = maxFontScale;
        final AccessibleContextWrapper accessibleContextWrapper = AccessibleToolsKt.findFistAccessibleContextWrapper(getBaseContext());
        if (accessibleContextWrapper == null) {
            return;
        }

        final Context baseContext = accessibleContextWrapper.getBaseContext();
        if (baseContext != null) {
            accessibleContextWrapper.setBaseContext(createAccessibleContextWithBase(baseContext));
            mUpdatedResources = accessibleContextWrapper.getResources();
            final Resources.Theme theme = mUpdatedResources.newTheme();
            // getTheme may already return a theme from an earlier update, so each rebuild copies
            // from the latest theme rather than the original.
            theme.setTo(getTheme());
            ResourcesCompat.ThemeCompat.rebase(theme);
            mUpdatedTheme = theme;

            final String msg = "enableDynamicTypeFont: " + enableDynamicTypeFont + " maxFontScaleFactor: " + maxFontScale;
            LogUtil.d("CTAccessibleManger", msg);

        }
    }

    private Resources.Theme mUpdatedTheme;
    private Resources mUpdatedResources;

    @Override
    public Resources getResources() {
        // Stays null until updateAccessible has found a wrapper with a base context and rebuilt
        // it, so the superclass resources are used until then.
        if (mUpdatedResources != null) {
            return mUpdatedResources;
        } else {
            return super.getResources();
        }
    }

    @Override
    public Resources.Theme getTheme() {
        if (mUpdatedTheme != null) {
            return mUpdatedTheme;
        }

        return super.getTheme();
    }

    @Override
    public boolean enableEAAFontScale() {
        return enableEAAFont;
    }

    @Override
    public float getCustomMaxFontScaleFactor() {
        return maxFontScaleFactor;
    }
}
