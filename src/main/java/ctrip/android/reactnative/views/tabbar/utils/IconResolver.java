/*
 * Resolves a JS image source map to a Drawable and always passes the result, possibly null, to the
 * listener. Absolute paths and file URIs load from disk, and any other string is looked up as a
 * drawable resource name.
 */
package ctrip.android.reactnative.views.tabbar.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;

/**
 * Turns an image source from JS ({uri}) into a drawable: a drawable resource of the app by name,
 * or an image file ("file://" or a path).
 */
public class IconResolver {

    public interface IconResolverListener {
        void setDrawable(Drawable drawable);
    }

    public static void setIconSource(ReadableMap source, IconResolverListener listener, Context context) {
        // Without a listener the result would have nowhere to go, so nothing is resolved.
        if (listener == null) {
            return;
        }
        // A missing, null or absent source yields a null uri, and the listener then receives null.
        String uri = source != null && source.hasKey("uri") && !source.isNull("uri") ? source.getString("uri") : null;
        listener.setDrawable(resolve(uri, context));
    }

    private static Drawable resolve(String uri, Context context) {
        if (TextUtils.isEmpty(uri) || context == null) {
            return null;
        }
        if (uri.startsWith("file://") || uri.startsWith("/")) {
            return Drawable.createFromPath(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
        }
        // An id of 0 means no resource matched the name, so the listener gets null.
        int id = ResourceDrawableIdHelper.Companion.getInstance().getResourceDrawableId(context, uri);
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
