package ctrip.foundation.schema;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Opens app URLs through the registered handlers, in the order they were added. */
public class CtripSchemaUtil {

    public interface SchemaHandler {
        /** true when this handler opened the URL. */
        boolean openUrl(Context context, String url, String referUrl);
    }

    private static final List<SchemaHandler> handlers = new CopyOnWriteArrayList<>();

    /** Adds the handler unless one of the same class is already there (start-up may run twice). */
    public static void addSchemaHandler(SchemaHandler handler) {
        if (handler == null) {
            return;
        }
        for (SchemaHandler h : handlers) {
            if (h.getClass() == handler.getClass()) {
                return;
            }
        }
        handlers.add(handler);
    }

    /** true when a handler opened the URL; the first one that does ends the search. */
    public static boolean openUrl(Context context, String url, String referUrl) {
        for (SchemaHandler handler : handlers) {
            if (handler.openUrl(context, url, referUrl)) {
                return true;
            }
        }
        return false;
    }
}
