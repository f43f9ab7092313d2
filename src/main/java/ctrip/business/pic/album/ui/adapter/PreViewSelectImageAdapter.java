/*
 * Shows the selected images and videos as a horizontal strip under the preview pager. The adapter
 * keeps its own list in step through add, remove and resetItems, and after each add or remove it
 * scrolls the RecyclerView to the affected item. Each holder loads a picture for its item. A tap
 * sends the item's position through jumpToPage to the ItemPostionGeter callback. The holder's
 * selected state is worked out by asking the ViewPager's PreViewAdapter whether the pager's
 * current page matches that position.
 */
package ctrip.business.pic.album.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.base.ui.mediatools.util.CTMediaToolsAccessibilityUtil;
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.ui.PicPreViewFragment;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: 预览页面 选中的图片列表适配器
 * Description: 预览页面 选中的图片列表适配器
**/
public class PreViewSelectImageAdapter extends RecyclerView.Adapter<PreViewSelectImageAdapter.SelectImageHolder>{

    /**
     * Created on the first onCreateViewHolder call from the parent's context, then reused for
     * every later item.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Only used to scroll the strip after add and remove.
     */
    private RecyclerView recyclerView;
    /**
     * Only read by isSelected, to reach the pager's adapter and its current page.
     */
    private ViewPager viewPager;
    //选中的图片或者视频
    private ArrayList<ImageInfo> mSelectImages;
    /**
     * May be null; jumpToPage and isSelected both check for that.
     */
    private ItemPostionGeter itemPostionGeter;
    public PreViewSelectImageAdapter(RecyclerView recyclerView, ViewPager viewPager, ItemPostionGeter itemPostionGeter) {
        this.recyclerView = recyclerView;
        this.viewPager = viewPager;
        // The adapter owns this list: resetItems copies entries into it and never keeps the
        // caller's list.
        this.mSelectImages = new ArrayList<>();
        this.itemPostionGeter = itemPostionGeter;
    }

    @NonNull
    @Override
    public SelectImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.pic_preview_select_item, parent, false);
        SelectImageHolder selectImageHolder = new SelectImageHolder(view, this);
        return selectImageHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectImageHolder holder, int position) {
        // The position indexes the list directly, since this strip has no header cell.
        ImageInfo imageInfo = mSelectImages.get(position);
        holder.bind(imageInfo);
    }

    public void add(ImageInfo imageInfo){
        mSelectImages.add(imageInfo);
        // The new item is always last. With two items it lands at index 2, and the strip scrolls
        // there so it is visible.
        notifyItemInserted(mSelectImages.size() - 1);
        recyclerView.scrollToPosition(mSelectImages.size() - 1);
    }

    public void remove(ImageInfo imageInfo){
        // indexOf compares with equals, so the first equal entry is the one found; if there is
        // none, nothing changes.
        int index = mSelectImages.indexOf(imageInfo);
        if(index < 0){
            return;
        }
        mSelectImages.remove(imageInfo);
        // The same index found above is reported, because remove(Object) drops that first equal
        // entry.
        notifyItemRemoved(index);
        if(mSelectImages.size() > 0){
            //移动到前一个
            recyclerView.scrollToPosition(index > 0 ? index - 1:0);
        }
    }

    /**
     * A null argument just empties the strip, and every holder is rebound afterwards.
     */
    public void resetItems(List<ImageInfo> selectImages){
        mSelectImages.clear();
        if(selectImages != null){
            mSelectImages.addAll(selectImages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSelectImages.size();
    }

    public static class SelectImageHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so clicks and isSelected can reach the adapter's pager and callback.
         */
        private PreViewSelectImageAdapter adapter;
        private ImageView selectImageView;
        private ImageInfo bindItem;

        public SelectImageHolder(@NonNull View itemView, PreViewSelectImageAdapter adapter) {
            super(itemView);
            // bindItem is read when the tap happens, so a recycled holder forwards whichever item
            // it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bindItem == null){
                        return;
                    }
                    adapter.jumpToPage(bindItem.position);
                }
            });
            this.adapter = adapter;
            this.selectImageView = itemView.findViewById(R.id.pic_preview_select_image);
            // The accessibility description does not depend on the item, so it is set once per
            // holder.
            CTMediaToolsAccessibilityUtil.setViewContentDescription(selectImageView,
                MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getPicTitleData()));
        }

        public void bind(ImageInfo itemInfo){
            this.bindItem = itemInfo;
            // A null item still clears bindItem, which turns clicks and isSelected into no-ops;
            // the old picture is not cleared.
            if(this.bindItem == null){
                return;
            }
            loadImage(itemInfo);
        }

        public boolean isSelected(){
            if(bindItem == null){
                return false;
            }
            // Compares the bound item's position with the pager's current page through the
            // adapter.
            return adapter.isSelected(bindItem.position);
        }

        private void loadImage(ImageInfo itemInfo) {
            if (itemInfo == null) {
                return;
            }
            //优先读标准大图，没有则用缩略图；有编辑图时用编辑图
            String path = itemInfo.allPath;
            if (StringUtil.emptyOrNull(itemInfo.allPath)) {
                path = itemInfo.thumbPath;
            }
            if(!TextUtils.isEmpty(itemInfo.editPath)){
                path = itemInfo.editPath;
            }
            // Converts the chosen path into a local image URL that the image loader accepts.
            String thumbPath = CTMediaToolsUtil.getLocalImgUrl(path);
            CtripImageLoader.getInstance().displayImage(thumbPath, selectImageView, getImageOptions(isGif(itemInfo)));
        }

        //是否为Gif图
        private boolean isGif(ImageInfo item) {
            // A case-insensitive substring test, so an imageType of "image/GIF" counts as a GIF.
            return item != null && item.imageType != null && item.imageType.toLowerCase().contains("gif");
        }

        private DisplayImageOptions getImageOptions(boolean isGif) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Transparent placeholders, so nothing shows while loading, for an empty path, or on
            // failure.
            builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
            builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
            // Cached in memory only; RGB_565 uses two bytes per pixel instead of four.
            builder.cacheInMemory(true).cacheOnDisk(false);
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setTapToRetryEnabled(false);
            // GIFs are loaded as non-static so they can animate; everything else is static.
            if(isGif){
                builder.setStaticImage(false);
            }else{
                builder.setStaticImage(true);
            }
            return builder.build();
        }
    }

    /**
     * Returns false when the pager or the callback is missing, or when the pager's adapter is not
     * a PreViewAdapter.
     */
    private boolean isSelected(int position){
        if(viewPager == null){
            return false;
        }
        if(itemPostionGeter == null){
            return false;
        }
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if(pagerAdapter instanceof PicPreViewFragment.PreViewAdapter){
            PicPreViewFragment.PreViewAdapter preViewAdapter = (PicPreViewFragment.PreViewAdapter)pagerAdapter;
            int currentPos = viewPager.getCurrentItem();
            return preViewAdapter.isCurrentItem(currentPos,position);
        }
        return false;
    }

    //跳转到对应页面
    public void jumpToPage(int itemPostion){
        if(itemPostionGeter != null){
            itemPostionGeter.jumpToPage(itemPostion);
        }
    }

    /**
     * ClassName:获取ViewPager页面的索引
     * Description:获取ViewPager页面的索引
     */
    public interface ItemPostionGeter{

        int getPositionInListView(int position);

        void jumpToPage(int itemPostion);
    }
}
