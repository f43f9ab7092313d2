// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix;

import android.app.Application;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;

import java.util.ArrayList;
import java.util.List;

public final class Matrix {
    private static volatile Matrix sInstance;
    private final Application application;
    private final List<Plugin> plugins;

    private Matrix(Application application, PluginListener listener, List<Plugin> plugins) {
        this.application = application;
        this.plugins = plugins;
        for (Plugin plugin : plugins) {
            plugin.init(application, listener);
        }
    }

    public static Matrix init(Matrix matrix) {
        synchronized (Matrix.class) {
            if (sInstance == null) {
                sInstance = matrix;
            }
        }
        return sInstance;
    }

    public static boolean isInstalled() {
        return sInstance != null;
    }

    public static Matrix with() {
        if (sInstance == null) {
            throw new RuntimeException("you must init Matrix sdk first");
        }
        return sInstance;
    }

    public Application getApplication() {
        return application;
    }

    public <T extends Plugin> T getPluginByClass(Class<T> clazz) {
        for (Plugin plugin : plugins) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        return null;
    }

    public static class Builder {
        private final Application application;
        private PluginListener listener;
        private final List<Plugin> plugins = new ArrayList<>();

        public Builder(Application application) {
            this.application = application;
        }

        public Builder pluginListener(PluginListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder plugin(Plugin plugin) {
            plugins.add(plugin);
            return this;
        }

        public Matrix build() {
            return new Matrix(application, listener, plugins);
        }
    }
}
