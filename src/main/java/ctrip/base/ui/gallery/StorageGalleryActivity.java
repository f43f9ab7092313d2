/*
 * Shows a grid of thumbnails for the images passed in the launching Intent, under a category bar
 * whose first entry is the all-images category. Tapping a thumbnail opens a large-image view
 * through Gallery with the current list, position, bar scroll and category index. The result that
 * view returns replaces mImages and restores the selected category and scroll. Back, whether by
 * key or by button, returns the current mImages to the caller. onDestroy clears the static Gallery
 * share fields.
 */
package ctrip.base.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.common.view.gallery.CategoryContainer;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带目录功能的GallaryActivity.
 */
public class StorageGalleryActivity extends Activity implements View.OnClickListener {

    private GridView mGridView;
    private TextView total;
    private ArrayList<ImageItem> mImages;
    private ImageAdapter mImageAdapter;
    /**
     * Holds only the all-images entry added in onCreate; index 0 is treated throughout as every
     * image in mImages.
     */
    private ArrayList<String> categorys;
    /**
     * Reused by both back paths to carry mImages back to the caller.
     */
    private Intent categoryIntent = new Intent();
    /**
     * Maps a category name to its images; a name with no entry yields null, which displays as 0
     * images and an empty grid.
     */
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    private CategoryContainer mCategoryContainer;
    /**
     * Index of the selected category; 0 selects all images.
     */
    private int mCategoryIndex;
    /**
     * Static, so the value outlives a single instance of this activity and is shared by all of
     * them.
     */
    private static String categoryName;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these Gallery statics on destroy keeps a later gallery from seeing this one's
        // share data, listener or business code.
        Gallery.hybridShareDataList = null;
        Gallery.nativeShareDataSourceListener = null;
        Gallery.galleryBusinessCode = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gallery.logCode("C_PhotoBrowser_multi");

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        mImages = intent.getParcelableArrayListExtra("gallery_images");
        // A missing or empty image list closes the activity before any layout is set, so the rest
        // of onCreate can assume at least one image.
        if (mImages == null || mImages.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.common_activity_storage_gallery);

        total = (TextView) findViewById(R.id.total);
        mGridView = (GridView) findViewById(R.id.grid);
        mImageAdapter = new ImageAdapter(this, mImages);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //列表点击
                StorageGalleryActivity.this.overridePendingTransition(0, 0);
                // Passes the bar's scroll offset and category index, which the large-image view
                // can send back as the scrollX and index extras read in onActivityResult.
                Gallery.showStroageLargeImages(StorageGalleryActivity.this, mImages, position, mCategoryContainer.getScrollX(), mCategoryIndex);
                // With the all category selected, the static name is pinned to its label, which
                // onActivityResult handles the same way as a null or empty name.
                if (mCategoryIndex == 0) {
                    categoryName = "全部";
                }
                Gallery.isShowGallaryFromLargeImage = false;
            }
        });

        //目录容器逻辑
        mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);
        categorys = new ArrayList<>();
        categorys.add("全部");

        mHashMap = new HashMap<>();
        // Selects index 0, the all-images entry, which is also the starting value of
        // mCategoryIndex.
        mCategoryContainer.setCategorys(categorys, 0);
        mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {
            @Override
            public void onCategoryChange(String category, int index) {
                categoryName = category;
                mCategoryIndex = index;

                if (index == 0) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    ArrayList<ImageItem> listItem = mHashMap.get(category);
                    // A category missing from mHashMap counts as 0 images and passes null to the
                    // adapter, whose getCount then returns 0.
                    total.setText("共" + (listItem == null ? 0 : listItem.size()) + "张图片");
                    mImageAdapter.setData(listItem);
                }
            }
        });
        // Read through the grid after the adapter is set, so this equals mImages.size(), which is
        // at least 1 here.
        total.setText("共" + mGridView.getCount() + "张图片");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
            setResult(RESULT_OK, categoryIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply is handled; any other result leaves the grid as it was.
        if (resultCode == RESULT_OK) {
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra("gallery_images");
            // A returned list with no images finishes this activity; otherwise the returned list
            // replaces mImages.
            if (images != null && images.size() == 0) {
                finish();
            } else {
                mImages = images;
            }
            Bundle bundle = data.getExtras();
            String index = null;
            if (bundle != null) {
                index = bundle.getString("index");
            }

            // Without an index extra, the category remembered here is used again: a non-empty name
            // other than the all label shows that category from mHashMap, and anything else shows
            // mImages.
            if (index == null) {
                if (!"".equals(categoryName) && categoryName != null && !"全部".equals(categoryName)) {
                    ArrayList<ImageItem> listItem = mHashMap.get(categoryName);
                    total.setText("共" + (listItem == null ? 0 : listItem.size()) + "张图片");
                    mImageAdapter.setData(listItem);
                } else {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                }
                mCategoryContainer.setCategorys(categorys, mCategoryIndex);
            } else {
                // With an index extra, index, categoryName and scrollX arrive as strings. Index 0
                // keeps the all label and a scroll of 0, and any other index takes the name and
                // scroll from the bundle. For example, index "2" with scrollX "120" selects the
                // third category and scrolls the bar to 120.
                String childTagName = "全部";
                String scrollX = "0";
                index = bundle.getString("index");
                if (Integer.parseInt(index) == 0) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    childTagName = bundle.getString("categoryName");
                    scrollX = bundle.getString("scrollX");
                    ArrayList<ImageItem> listItem = mHashMap.get(childTagName);
                    total.setText("共" + (listItem == null ? 0 : listItem.size()) + "张图片");
                    mImageAdapter.setData(listItem);
                }
                mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
                mCategoryContainer.setCategorys(categorys, Integer.parseInt(index));
                // The remembered name and index are updated last, so the next tap and the next
                // result start from the restored category.
                categoryName = childTagName;
                mCategoryIndex = Integer.parseInt(index);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first event of a press, so holding the key sets the
        // result and finishes just once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
            setResult(RESULT_OK, categoryIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches a grid cell's image view so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
    }

    /**
     * 图片列表Adapter
     */
    public static class ImageAdapter extends BaseAdapter {

        /**
         * Can be null after setData(null); getCount then returns 0, so getView is not asked for
         * any cell.
         */
        private ArrayList<ImageItem> arrayList;
        private LayoutInflater inflater;
        /**
         * Built once per adapter: one placeholder covers loading, an empty URI and failure.
         * Bitmaps are decoded as RGB_565, two bytes per pixel with no alpha, and cached in memory
         * and on disk.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        ImageAdapter(Context context, ArrayList<ImageItem> images) {
            inflater = LayoutInflater.from(context);
            arrayList = images;
        }

        @Override
        public int getCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        public void setData(ArrayList<ImageItem> data) {
            arrayList = data;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Only a new cell is inflated and tagged with its holder; a recycled cell reuses the
            // holder stored in its tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.common_item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Loads the item's smallUrl after CCImageLoaderUtil.getDestImgUrl maps it, sending the
            // request into the cell's existing image view.
            CtripImageLoader.getInstance().displayImage(
                    CCImageLoaderUtil.getDestImgUrl(arrayList.get(position).smallUrl), holder.imageView, options);
            return view;
        }
    }
}
