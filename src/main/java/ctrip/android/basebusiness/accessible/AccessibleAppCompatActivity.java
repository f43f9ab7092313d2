/*
 * An AppCompat activity that wraps its context for accessible font scaling when the context is
 * attached. It can later rebuild that wrapper with a new dynamic-font switch and a new maximum
 * scale. After a rebuild, getResources and getTheme return the resources and theme taken from the
 * new wrapper instead of the superclass ones. Both settings are exposed through IAccessiblePage,
 * whose createAccessibleContextWithBase hands this page to the manager.
 */
package ctrip.android.basebusiness.accessible;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import ctrip.foundation.util.LogUtil;

public class AccessibleAppCompatActivity extends AppCompatActivity implements IAccessiblePage {

    /**
     * Starts from the manager's support flag, and the cap starts at 1.75, the same values as the
     * interface defaults.
     */
    private boolean enableEAAFont = CTAccessibleManger.INSTANCE.isDynamicTypeFontSupported();
    private float maxFontScaleFactor = 1.75f; //默认最大支持1.75

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(createAccessibleContextWithBase(newBase));
    }

    /**
     * 更新字体样式
     * @param enableDynamicTypeFont 是否开启动态字号
     * */
    protected void updateAccessible(final boolean enableDynamicTypeFont,final float maxFontScaleFactor) {
        // Nothing is rebuilt when both values equal the current ones. The fields are set before
        // the wrapper is rebuilt, so the page handed to createAccessibleContextWithBase already
        // carries the new values. They also stay set when no wrapper is found.
        if (this.enableEAAFont == enableDynamicTypeFont && this.maxFontScaleFactor == maxFontScaleFactor) {
            return;
        }
        this.enableEAAFont = enableDynamicTypeFont;
        this.maxFontScaleFactor = maxFontScaleFactor;
        final AccessibleContextWrapper accessibleContextWrapper = AccessibleToolsKt.findFistAccessibleContextWrapper(getBaseContext());
        if (accessibleContextWrapper == null) {
            return;
        }

        final Context baseContext = accessibleContextWrapper.getBaseContext();
        if (baseContext != null) {
            accessibleContextWrapper.setBaseContext(createAccessibleContextWithBase(baseContext));
            mUpdatedResources = accessibleContextWrapper.getResources();
            // A new theme on the rebuilt resources copies the current theme's attributes and is
            // then rebased, so the styling is kept while attribute values resolve against the new
            // resources.
            final Resources.Theme theme = mUpdatedResources.newTheme();
            theme.setTo(getTheme());
            ResourcesCompat.ThemeCompat.rebase(theme);
            mUpdatedTheme = theme;

            final String msg = "enableDynamicTypeFont: " + enableDynamicTypeFont + " maxFontScaleFactor: " + maxFontScaleFactor;
            LogUtil.d("CTAccessibleManger", msg);

        }
    }

    private Resources.Theme mUpdatedTheme;
    private Resources mUpdatedResources;

    @Override
    public Resources getResources() {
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
