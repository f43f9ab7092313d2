/*
 * Stores events in an SQLite table and reads and deletes them in batches for upload. Priorities 0
 * and 1 make up the realtime queue and higher priorities the normal one. The row id is the link
 * between the stages: save writes it onto the message, and delete and the boot clean-up use it.
 * Ids that could not be deleted are handed to DBDeleteFailHandle and removed at the next start.
 */
package com.ctrip.ubt.mobilev2.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Payload;

/** Stores queued events until they are uploaded; realtime events have priority 0 and 1. */
public class DBManager {
    /** events read per upload */
    public static final int BATCH = 200;

    public static boolean save(Message msg) {
        try {
            ContentValues v = new ContentValues();
            v.put("type", msg.getType());
            v.put("typeId", msg.getTypeId());
            v.put("version", msg.getVersion());
            v.put("priority", msg.getPriority());
            v.put("ts", msg.getTs());
            v.put("routingKey", msg.getRoutingKey());
            // A null payload is stored as an empty blob, which getMessages reads back as a null
            // payload.
            v.put("payload", msg.getPayload() == null ? new byte[0] : Payload.ADAPTER.encode(msg.getPayload()));
            // insert returns -1 on failure. The id is written onto the message either way, so an
            // unsaved message carries a negative id that delete and DBDeleteFailHandle skip.
            long id = DBManagerHelper.getInstance().getWritableDatabase().insert(DBManagerHelper.TABLE, null, v);
            msg.setId(id);
            return id >= 0;
        } catch (Exception e) {
            LogCatUtil.e("DBManager", "save failed", e);
            return false;
        }
    }

    /** the oldest stored events of the queue, at most BATCH */
    public static List<Message> getMessages(UBTPriorityType type) {
        List<Message> list = new ArrayList<>();
        // The queue decides the filter: REALTIME reads priority 0 and 1, and any other type reads
        // priorities above 1.
        String where = type == UBTPriorityType.REALTIME ? "priority <= 1" : "priority > 1";
        SQLiteDatabase db = DBManagerHelper.getInstance().getReadableDatabase();
        // Ordered by id, so rows come out in insertion order, at most BATCH of them. The cursor is
        // closed by try-with-resources.
        try (Cursor c = db.query(DBManagerHelper.TABLE, null, where, null, null, null, "id", String.valueOf(BATCH))) {
            while (c.moveToNext()) {
                Payload payload = null;
                byte[] bytes = c.getBlob(c.getColumnIndexOrThrow("payload"));
                try {
                    // A payload that cannot be decoded is logged and left null, and the row is
                    // still returned. The upload then adds nothing for it, and a successful send
                    // deletes the row.
                    if (bytes != null && bytes.length > 0) payload = Payload.ADAPTER.decode(bytes);
                } catch (Exception e) {
                    LogCatUtil.e("DBManager", "bad stored payload", e);
                }
                Message m = new Message(c.getString(c.getColumnIndexOrThrow("type")), c.getLong(c.getColumnIndexOrThrow("typeId")),
                        c.getString(c.getColumnIndexOrThrow("version")), c.getShort(c.getColumnIndexOrThrow("priority")),
                        c.getLong(c.getColumnIndexOrThrow("ts")), payload, c.getString(c.getColumnIndexOrThrow("routingKey")));
                m.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                list.add(m);
            }
        } catch (Exception e) {
            LogCatUtil.e("DBManager", "read failed", e);
        }
        return list;
    }

    public static boolean delete(List<Message> messages) {
        // Nothing to delete counts as success.
        if (messages == null || messages.isEmpty()) return true;
        StringBuilder ids = new StringBuilder();
        for (Message m : messages) {
            // Messages with a negative id were never stored and are skipped. If none remain, the
            // call reports success without touching the database.
            if (m.getId() < 0) continue;
            if (ids.length() > 0) ids.append(',');
            ids.append(m.getId());
        }
        if (ids.length() == 0) return true;
        try {
            // For example, ids 3, 4 and 7 give the clause "id IN (3,4,7)".
            DBManagerHelper.getInstance().getWritableDatabase().delete(DBManagerHelper.TABLE, "id IN (" + ids + ")", null);
            return true;
        } catch (Exception e) {
            // On failure the ids are persisted so the next start can remove these rows, which have
            // already been uploaded.
            DBDeleteFailHandle.getInstance().addDeleteFail(messages);
            return false;
        }
    }

    /** at start-up: drops the events whose delete failed last time (they were sent) */
    public static void checkLocalDBForAppBoot() {
        // Taking the ids also clears the persisted list, which is why a failed delete below must
        // re-add them.
        List<Long> ids = DBDeleteFailHandle.getInstance().takeDeleteFailIds();
        if (ids.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        try {
            DBManagerHelper.getInstance().getWritableDatabase().delete(DBManagerHelper.TABLE, "id IN (" + sb + ")", null);
        } catch (Exception e) {
            LogCatUtil.e("DBManager", "boot clean failed", e);
            // Placeholder messages carry only the id, which is all addDeleteFail reads.
            List<Message> failed = new ArrayList<>();
            for (Long id : ids) {
                Message m = new Message((String) null, 0L, (String) null, (short) 0, 0L, (Payload) null, (String) null);
                m.setId(id);
                failed.add(m);
            }
            DBDeleteFailHandle.getInstance().addDeleteFail(failed);
        }
    }
}
