/*
 * Opens the face verification WebActivity with a key_web_url extra. It checks that the WebView
 * loaded that exact URL, read from the shadow's last loaded URL, and that the
 * facelib_activity_web_back control finishes the activity.
 */
package com.lantalio.faceverify.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lantalio.faceverify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebActivityTest {

    @Test
    public void agreementPageLoadsItsUrlAndBackLeavesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_web_url", "https://p.example/a?hideHeader=1");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.facelib_activity_web_view);
        // The shadow records loadUrl calls without rendering, so the URL, including its hideHeader
        // query, is compared as passed.
        assertEquals("https://p.example/a?hideHeader=1", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.facelib_activity_web_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
