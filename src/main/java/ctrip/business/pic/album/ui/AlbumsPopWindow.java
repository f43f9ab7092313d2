/*
 * A LinearLayout that works as an album chooser. It inflates a vertical RecyclerView of AlbumInfo
 * rows when init is called, and reports each tap through OnItemSelectedListener. Both an album tap
 * and a tap on the surrounding layout hide the view first and then notify the listener. Hiding
 * only sets the visibility to GONE, so the inflated content stays attached. A caller can check
 * isInit to tell whether the content has been inflated yet.
 */
package ctrip.business.pic.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.ui.adapter.AlbumPopAdapter;

import java.util.LinkedList;

public class AlbumsPopWindow extends LinearLayout {
    private static final String TAG = "AlbumsPopWindow";
    private AlbumPopAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Set to true at the end of init and never reset. It tells callers whether the layout has
     * already been inflated, because each init call inflates another copy into this view.
     */
    private boolean isInit;

    public AlbumsPopWindow(Context context) {
        super(context);
    }

    public AlbumsPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumsPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before the view is shown, because the RecyclerView, adapter and click handlers
     * exist only after it. The list is passed to AlbumPopAdapter, and the reported positions index
     * into it.
     */
    public void init(LinkedList<AlbumInfo> albumInfoList) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_select_album, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.pic_select_album_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()
                , RecyclerView.VERTICAL, false));
        mAdapter = new AlbumPopAdapter(getContext(), albumInfoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(
                MediaToolsResourceManager.getInstance().getPicSelectPopAlbumBgColor(getContext()));
        // A tap on the outer layout, outside any album row, closes the chooser and calls
        // onNothingSelected. The listener is read at click time, so it may be set before or after
        // init.
        findViewById(R.id.pic_select_album_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onNothingSelected();
                }
            }
        });
        // The adapter reports the tapped row's position. The view is hidden before the listener
        // runs, so a listener that shows the view again is not undone.
        mAdapter.setOnItemClickListener(new AlbumPopAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                dismissPopupWindow();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(position);
                }
            }
        });
        isInit = true;
    }

    /**
     * Only hides the view. It does not detach the view or clear the adapter, so the same instance
     * can be made visible again without calling init.
     */
    public void dismissPopupWindow() {
        setVisibility(GONE);
    }

    public boolean isInit() {
        return isInit;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);

        void onNothingSelected();
    }
}
