/*
 * Holds a context and a callback between onCreate and onDestroy. loadAlbums runs the AlbumTask
 * scan on a worker thread and hands the result to the callback as a MatrixCursor built by
 * toCursor. Album.valueOf reads rows back using the same column constants. The selected row index
 * lives in currentSelection and survives recreation through onSaveInstanceState and
 * onRestoreInstanceState. onDestroy clears the context and callback first, so a scan that is still
 * running delivers nothing afterwards.
 */
package ctrip.common.pic.album.opt;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import java.util.LinkedList;

import ctrip.common.pic.album.task.AlbumTask;
import ctrip.common.pic.album.task.IAlbumTaskCallback;
import ctrip.common.pic.support.AlbumInfo;

/**
 * Loads the image albums into a cursor (columns below, the "all" album first) for
 * {@link AlbumsAdapter}, and keeps the list's current selection across state saves.
 */
public class AlbumCollection {
    /**
     * Both toCursor, which writes rows, and Album.valueOf, which reads them with
     * getColumnIndexOrThrow, go through these constants, so the cursor layout is defined in one
     * place.
     */
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "bucket_display_name";
    static final String COLUMN_COVER = "_data";
    static final String COLUMN_COUNT = "count";
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    private Context context;
    private AlbumCallbacks callbacks;
    private int currentSelection;

    public void onCreate(Context context, AlbumCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void onDestroy() {
        // The field is cleared before onAlbumReset runs, so a scan finishing during or after
        // teardown finds null at its callbacks check and drops its result.
        AlbumCallbacks old = callbacks;
        callbacks = null;
        context = null;
        if (old != null) {
            old.onAlbumReset();
        }
    }

    public void loadAlbums() {
        if (context == null) {
            return;
        }
        // The scan queries MediaStore, so it runs on a worker thread; AlbumTask posts its list
        // back through the executor's UI runnable, so onAlbumLoad runs on the UI thread.
        ctrip.business.pic.album.core.AlbumExecutor.getInstance().runWorker(new Runnable() {
            @Override
            public void run() {
                // Read once into a local because onDestroy may null the field between the check
                // and the use.
                Context ctx = context;
                if (ctx != null) {
                    new AlbumTask().start(ctx, false, new IAlbumTaskCallback() {
                        @Override
                        public void postAlbumList(LinkedList<AlbumInfo> albums) {
                            // Checked again because the collection may have been destroyed while
                            // the scan ran; the list is then discarded.
                            if (callbacks != null) {
                                callbacks.onAlbumLoad(toCursor(albums));
                            }
                        }
                    });
                }
            }
        });
    }

    static Cursor toCursor(LinkedList<AlbumInfo> albums) {
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_COVER, COLUMN_COUNT});
        for (AlbumInfo album : albums) {
            // An album without images gets an empty cover path, the same value Album.getCoverPath
            // returns for null.
            String cover = album.images.isEmpty() ? "" : album.images.get(0).allPath;
            cursor.addRow(new Object[]{album.id, album.displayName, cover, album.mCount});
        }
        return cursor;
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }
}
