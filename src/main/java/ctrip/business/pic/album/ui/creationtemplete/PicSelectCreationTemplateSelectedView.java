/*
 * Shows one horizontal slot per configured template time, fills slots with the chosen images, and
 * enables a next button once any slot holds an image. init inflates the layout and wires the
 * adapter. initConfig must be called next, because refreshDataList ignores updates until the
 * template config is set, and the slot count comes from that config. The adapter calls back into
 * onDeleteBtnClick and onItemClick; these calls, like the next button, are forwarded to the
 * registered CreationTemplateSelectedViewEventListener.
 */
package ctrip.business.pic.album.ui.creationtemplete;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.styleimpl.resource.MediaToolsResourceManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.CreationTemplateConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class PicSelectCreationTemplateSelectedView extends FrameLayout implements View.OnClickListener {

    private TextView mTitleTv;
    private RecyclerView mRecyclerView;
    private TextView mNextBtn;

    private PicSelectedTemplateListAdapter mAdapter;

    private CreationTemplateConfig mTemplateConfig;
    private AlbumConfig.AlbumTheme mAlbumTheme;

    private CreationTemplateSelectedViewEventListener mListener;

    public PicSelectCreationTemplateSelectedView(Context context) {
        super(context);
        init();
    }

    public PicSelectCreationTemplateSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PicSelectCreationTemplateSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; the next button starts disabled because no slot holds an image
     * yet.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.common_pic_select_creation_temp_selected_view,this, true);
        
        mTitleTv = findViewById(R.id.creation_template_title_tv);
        mRecyclerView = findViewById(R.id.creation_template_selected_rv);
        mNextBtn = findViewById(R.id.creation_template_next_btn);
        
        mNextBtn.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration());
        
        mAdapter = new PicSelectedTemplateListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mTitleTv.setText("");
        updateNextBtn(0);

    }
    
    /**
     * config must be non-null. Its times array sets both the per-slot time labels and the number
     * of empty slots; for example, three times give three placeholders.
     */
    public void initConfig(AlbumConfig.AlbumTheme theme,
                           CreationTemplateConfig config,
                           CreationTemplateSelectedViewEventListener listener){
        mAlbumTheme = theme;
        mTemplateConfig = config;
        mListener = listener;

        //初始化占位
        mAdapter.setConfigTimes(config.getTimes());
        mTitleTv.setText(config.getTitleTips());
        initPlaceholder(mTemplateConfig.getTimes());

    }
    
    /**
     * A null array yields zero slots, which leaves the list empty.
     */
    private void initPlaceholder(float[] times){
        int timeCount = times == null ? 0 : times.length;
        List<PicSelectedTemplateModel> list = new ArrayList<>();
        for (int i = 0; i < timeCount; i++) {
            list.add(new PicSelectedTemplateModel());    
        }
        mAdapter.setDataList(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the slots from the selected images in order, then pads with empty slots up to the
     * current slot count. For example, 4 slots and 1 image give 1 filled and 3 empty slots.
     * Nothing is trimmed, so more images than slots grow the list. A null list changes nothing.
     */
    public void refreshDataList(ArrayList<ImageInfo> dataList){
        if (mTemplateConfig == null) {
            return;
        }
        if (null != dataList) {
            // Read before the list is replaced, so the count carried forward is the previous
            // list's size, including its padding.
            int placeholderCount = mAdapter.getDataList().size();

            List<PicSelectedTemplateModel> picList = new ArrayList<>();
            for (ImageInfo info:
                 dataList) {
                PicSelectedTemplateModel model = new PicSelectedTemplateModel();
                model.setImageInfo(info);
                picList.add(model);
            }

            int addPlaceholderCount = placeholderCount - picList.size();
            if (addPlaceholderCount > 0) {
                for (int i = 0; i < addPlaceholderCount; i++) {
                    picList.add(new PicSelectedTemplateModel());
                }
            }

            mAdapter.setDataList(picList);
            mAdapter.notifyDataSetChanged();

            updateNextBtn(getSelectedPicCount());
        }
    }

    /**
     * Placeholders carry null image info, so only slots with an image are counted.
     */
    private int getSelectedPicCount(){
        int selectedPicCount = 0;
        List<PicSelectedTemplateModel> dataList = mAdapter.getDataList();
        for (PicSelectedTemplateModel model:
                dataList) {
            if (model.getImageInfo() != null) {
                selectedPicCount += 1;
            }
        }
        return selectedPicCount;
    }

    /**
     * With 2 filled slots, the label shows the base text followed by "(2)" and the button is
     * enabled; with 0, it shows the plain text and is disabled.
     */
    private void updateNextBtn(int selectedPicCount){
        if (selectedPicCount > 0) {
            mNextBtn.setText("下一步" + "(" + selectedPicCount + ")");
            setNextClickable(true);
        } else {
            mNextBtn.setText("下一步");
            setNextClickable(false);
        }
    }

    /**
     * Clickability, text color and background are switched together. The background also depends
     * on mAlbumTheme, which is still null when init calls this before initConfig.
     */
    public void setNextClickable(boolean enable) {
        mNextBtn.setClickable(enable);
        mNextBtn.setTextColor(MediaToolsResourceManager.getInstance().getPicSelectNextTextColor(mNextBtn.getContext(), enable));
        mNextBtn.setBackground(MediaToolsResourceManager.getInstance().getPicSelectNextBg(mNextBtn.getContext(), enable, mAlbumTheme));
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            if (mListener != null) {
                mListener.onNextBtnClick();
            }
        }
    }

    /**
     * Called by the adapter when a filled slot's delete button is tapped.
     */
    void onDeleteBtnClick(ImageInfo imageInfo){
        if (mListener != null) {
            mListener.onDeleteBtnClick(imageInfo);
        }
    }

    void onItemClick(final ImageInfo imageInfo){
        if (mListener != null) {
            mListener.onItemClick(imageInfo);
        }
    }

    /**
     * Adds a 12dp margin before the first item, 8dp gaps between items, and a 12dp margin after
     * the last. A single item gets only the left margin, because position 0 is checked first.
     */
    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing = DeviceUtil.getPixelFromDip(8);
        private final int marginLeftRight = DeviceUtil.getPixelFromDip(12);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view being removed can report NO_POSITION (-1), which falls into the middle-item
            // branch.
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();

            if (position == 0) {
                outRect.left = marginLeftRight;
                outRect.right = 0;
            } else if (position > 0 && position == itemCount - 1) {
                outRect.left = spacing;
                outRect.right = marginLeftRight;
            } else {
                outRect.left = spacing;
                outRect.right = 0;
            }
        }
    }

    public interface CreationTemplateSelectedViewEventListener{
        void onDeleteBtnClick(ImageInfo selectedItem);
        void onNextBtnClick();

        void onItemClick(ImageInfo selectedItem);
    }
}
