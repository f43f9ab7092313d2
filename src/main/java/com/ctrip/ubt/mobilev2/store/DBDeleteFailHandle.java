/*
 * Persists, as one comma-separated setting, the ids of events whose database delete failed, so
 * that they can be recognised as already sent. DBManager adds ids when a delete fails and takes
 * them at boot to delete them again. Every change is written back immediately.
 */
package com.ctrip.ubt.mobilev2.store;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;

/**
 * Ids of uploaded events whose delete failed, kept in the SDK settings ("DELETE_FAIL_IDS") so they
 * are not sent twice: removed at the next start.
 */
public class DBDeleteFailHandle {
    private static final DBDeleteFailHandle instance = new DBDeleteFailHandle();
    /**
     * A LinkedHashSet ignores duplicate ids and keeps the order in which they were added, which is
     * also the order of the saved text.
     */
    private final Set<Long> ids = new LinkedHashSet<>();

    public static DBDeleteFailHandle getInstance() {
        return instance;
    }

    /** loads the saved ids */
    public synchronized void constructDeleteFailMsgIDSet() {
        String saved = DispatcherContext.getInstance().getConfigString("DELETE_FAIL_IDS", "");
        // Splitting an empty setting gives one empty string, which is skipped. Malformed entries
        // are ignored rather than failing the load.
        for (String s : saved.split(",")) {
            try {
                if (!s.isEmpty()) ids.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public synchronized void addDeleteFail(List<Message> messages) {
        for (Message m : messages) {
            // A negative id belongs to a message that was never stored, so it is left out.
            if (m.getId() >= 0) ids.add(m.getId());
        }
        save();
    }

    public synchronized boolean isDeleteFailed(long id) {
        return ids.contains(id);
    }

    /**
     * Clears and persists before returning, so the caller owns the ids. If the caller's delete
     * fails, it must add them back, as checkLocalDBForAppBoot does.
     */
    synchronized List<Long> takeDeleteFailIds() {
        List<Long> list = new ArrayList<>(ids);
        ids.clear();
        save();
        return list;
    }

    /**
     * Writes the ids as "id,id,...". For example, ids 5 and 9 give "5,9", and an empty set gives
     * "".
     */
    private void save() {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        DispatcherContext.getInstance().updateConfig("DELETE_FAIL_IDS", sb.toString());
    }
}
