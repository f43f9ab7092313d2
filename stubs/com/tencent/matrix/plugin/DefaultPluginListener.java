// Stand-in for Tencent Matrix APM (com.tencent.matrix:matrix-android-lib / matrix-trace-canary), which
// no registry reached here serves; only the members the app calls. The trace plugin is a main-
// looper dispatch timer reporting slow messages as "Trace_EvilMethod" issues; Matrix's
// bytecode method beats, signal ANR and native parts are not rebuilt.
package com.tencent.matrix.plugin;

import android.content.Context;
import android.util.Log;

import com.tencent.matrix.report.Issue;

public class DefaultPluginListener implements PluginListener {
    private final Context context;

    public DefaultPluginListener(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onReportIssue(Issue issue) {
        Log.i("Matrix.DefaultPluginListener", "report issue content: " + issue);
    }
}
