// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.plugin;

import android.app.Application;

import com.tencent.matrix.report.Issue;

public abstract class Plugin {
    private PluginListener listener;
    private Application application;
    private volatile boolean started;

    public void init(Application app, PluginListener listener) {
        this.application = app;
        this.listener = listener;
    }

    public Application getApplication() {
        return application;
    }

    public void onDetectIssue(Issue issue) {
        if (listener != null) {
            listener.onReportIssue(issue);
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isPluginStarted() {
        return started;
    }
}
