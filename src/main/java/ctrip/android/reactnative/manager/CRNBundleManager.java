package ctrip.android.reactnative.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.facebook.react.common.assets.ReactFontManager;

import java.io.File;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.LogUtil;

/** Installs what a business package brings besides its bundle: its icon fonts. */
public class CRNBundleManager {
    private static final CRNBundleManager sInstance = new CRNBundleManager();

    public static CRNBundleManager getInstance() {
        return sInstance;
    }

    /**
     * Registers each .ttf/.otf under "fonts" of the package's install directory (its module
     * directory when null) by file name without extension, replacing an earlier font of that name.
     */
    public void installIconFont(String productName, String installPath) {
        String path = !TextUtils.isEmpty(installPath) ? installPath : PackageUtil.getHybridModuleDirectoryPath(productName);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] fonts = new File(path, "fonts").listFiles();
        if (fonts == null) {
            return;
        }
        for (File font : fonts) {
            String name = font.getName();
            if (!(name.endsWith(".ttf") || name.endsWith(".otf"))) {
                continue;
            }
            try {
                String fontName = name.substring(0, name.lastIndexOf('.'));
                ReactFontManager.getInstance().removeCache(fontName);
                ReactFontManager.getInstance().addCustomFont(fontName, Typeface.createFromFile(font));
            } catch (RuntimeException e) {
                LogUtil.e("CRNBundleManager", "install icon font failed: " + name);
            }
        }
    }
}
