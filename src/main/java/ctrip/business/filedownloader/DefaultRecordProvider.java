/*
 * Persists download progress snapshots as JSON strings in the download.info SharedPreferences
 * file, one entry per snapshot key. saveCall serialises a CallSnapshot, while getCallByKey and
 * getCallByType parse entries back. Any entry that fails to parse is deleted when it is read. Each
 * public method holds the static DB_LOCK and first re-obtains the preferences from
 * FileDownloader's context, so with MODE_MULTI_PROCESS the file is reloaded and writes from other
 * processes become visible. Writes use commit(), so they reach storage before the method returns.
 */
package ctrip.business.filedownloader;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.filedownloader.utils.Precondition;
import ctrip.business.filedownloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultRecordProvider implements DownloadRecordProvider {
    private static final String NAME = "download.info";
    private static final String URL = "url";
    private static final String KEY = "key";
    private static final String RANGE_END = "range_end";
    private static final String RANGE_START = "range_start";
    private static final String RANGE_LOCAL = "range_local";
    private static final String FILE_PATH = "file_path";
    private static final String TYPE = "type";
    private static final String REMOTE_SIZE = "remote_size";
    private static final String TAG = "tag";
    /**
     * Static so that all instances in a process share one lock; synchronized is reentrant, which
     * lets getCallByKey and getCallByType call removeCall while already holding it.
     */
    private static final Object DB_LOCK = new Object();
    private SharedPreferences mSp;

    DefaultRecordProvider(Context context) {
        this.mSp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public CallSnapshot getCallByKey(String key) {
        synchronized (DB_LOCK) {
            Precondition.checkNotNull(key);
            // Re-fetching with MODE_MULTI_PROCESS makes the platform reload the file if another
            // process changed it, rather than relying on the instance's cached copy.
            mSp = FileDownloader.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
            String snaptJson = mSp.getString(key, null);
            CallSnapshot snapshot = null;
            if (snaptJson != null) {
                snapshot = convertJsonToCallSnapshot(snaptJson);
                if (snapshot == null) {
                    // A stored value that is not valid snapshot JSON is deleted, and the caller
                    // gets null just as for a missing key.
                    removeCall(key);
                }
            }
            return snapshot;
        }
    }

    @Override
    public void saveCall(CallSnapshot snapshot) {
        synchronized (DB_LOCK) {
            mSp = FileDownloader.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = mSp.edit();
            // If serialising fails, nothing is put and the commit below writes no change, so any
            // older entry for this key stays in place.
            try {
                String jsonSnapshot = convertCallSnapshotToJson(snapshot);
                editor.putString(snapshot.getKey(), jsonSnapshot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

    @Override
    public void removeCall(String key) {
        synchronized (DB_LOCK) {
            mSp = FileDownloader.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = mSp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    @Override
    public List<CallSnapshot> getCallByType(String type) {
        synchronized (DB_LOCK) {
            Precondition.checkNotNull(type);
            mSp = FileDownloader.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
            // Scans every stored entry, so a type lookup parses each saved snapshot.
            Map<String, ?> allData = mSp.getAll();
            List<CallSnapshot> snapshots = new ArrayList<>();
            Set<String> keySet = allData.keySet();
            for (String key : keySet) {
                // Keys come from getAll(), and each value is read again with getString before it
                // is parsed.
                String snapshotJson = mSp.getString(key, null);
                if (snapshotJson != null) {
                    CallSnapshot snapshot = convertJsonToCallSnapshot(snapshotJson);
                    if (snapshot == null) {
                        removeCall(key);
                        continue;
                    }

                    // Type matching is exact and case-sensitive; snapshots of another type stay in
                    // storage but are not returned.
                    if (type.equals(snapshot.getType())) {
                        snapshots.add(snapshot);
                    }
                }
            }
            return snapshots;
        }
    }

    /**
     * Clears every entry in one commit using the preferences object currently held, without taking
     * DB_LOCK or fetching the preferences again.
     */
    void deleteAllData() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.clear();
        editor.commit();
    }

    private static String convertCallSnapshotToJson(CallSnapshot snapshot) throws JSONException {
        Precondition.checkNotNull(snapshot);
        JSONObject jsonSnapshot = new JSONObject();
        jsonSnapshot.put(KEY, snapshot.getKey());
        jsonSnapshot.put(URL, snapshot.getUrl());
        jsonSnapshot.put(TYPE, snapshot.getType());
        jsonSnapshot.put(TAG, snapshot.getTag());
        // Range arrays are encoded to JSON text and stored as string fields, so
        // convertJsonToCallSnapshot reads them with getString and decodes them; both methods must
        // use the same field names.
        String rangeEnd = Utils.encodeJsonFromLongArray(snapshot.getRangeEnds());
        String rangeStart = Utils.encodeJsonFromLongArray(snapshot.getRangeStarts());
        String rangeLocal = Utils.encodeJsonFromLongArray(snapshot.getRangeLocals());

        jsonSnapshot.put(RANGE_END, rangeEnd);
        jsonSnapshot.put(RANGE_START, rangeStart);
        jsonSnapshot.put(RANGE_LOCAL, rangeLocal);
        jsonSnapshot.put(REMOTE_SIZE, snapshot.getRemoteSize());
        jsonSnapshot.put(FILE_PATH, snapshot.getFilePath());
        return jsonSnapshot.toString();
    }

    private static CallSnapshot convertJsonToCallSnapshot(String snapshotJson) {
        try {
            // Any missing field or malformed text raises JSONException, which becomes a null
            // return; callers treat null as a corrupt record and remove it.
            JSONObject json = new JSONObject(snapshotJson);
            String key = json.getString(KEY);
            String url = json.getString(URL);
            String type = json.getString(TYPE);
            String tag = json.getString(TAG);
            String rangeEndJson = json.getString(RANGE_END);
            String rangeStartJson = json.getString(RANGE_START);
            String rangeLocalJson = json.getString(RANGE_LOCAL);
            long[] rangeEnd = Utils.decodeLongArrayFromJson(rangeEndJson);
            long[] rangeStart = Utils.decodeLongArrayFromJson(rangeStartJson);
            long[] rangeLocal = Utils.decodeLongArrayFromJson(rangeLocalJson);
            String filePath = json.getString(FILE_PATH);
            // remote_size was stored as a long, so getLong reads it back without loss.
            long remoteSize = json.getLong(REMOTE_SIZE);
            return new CallSnapshot(key, type, url, rangeStart, rangeEnd, rangeLocal, filePath, remoteSize, tag);
        } catch (JSONException e) {
            return null;
        }
    }
}
