/*
 * Opens a URL for the schema layer and reports whether it was handled. CRN URLs go to the bus,
 * http(s) links whose path ends in ".pdf" go to the system viewer, and every other URL returns
 * false.
 */
package ctrip.common.schema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.bus.Bus;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

public class CommonSchemHandler implements CtripSchemaUtil.SchemaHandler {

    @Override
    public boolean openUrl(Context context, String url, String referUrl) {
        if (StringUtil.emptyOrNull(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        boolean result = false;

        if (CtripURLUtil.isCRNURL(url)) {
            // The result is true only when the bus returns Boolean true; a null or non-Boolean
            // reply leaves it false.
            Object resultObj = Bus.callData(context, "reactnative/START_CRN_CONTAINER", url, referUrl);
            if(resultObj != null && resultObj instanceof Boolean) {
                result = (boolean) resultObj;
            }
        } else if (url.toLowerCase().startsWith("ctrip://")) {
            // ctrip:// urls are not handled here
        } else if (uri != null && url.toLowerCase().startsWith("http")
                && !StringUtil.emptyOrNull(uri.getPath())
                && uri.getPath().endsWith(".pdf")) {
            if (context != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                result = true;
            }
        } else if (url.toLowerCase().startsWith("http")) {
            // other http urls are not handled here

        } else if (url.toLowerCase().startsWith("/")) {
            // relative urls are not handled here
        }
        return result;
    }
}
