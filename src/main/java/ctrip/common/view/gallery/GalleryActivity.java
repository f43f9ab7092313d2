/*
 * Thumbnail grid page for the ImageItem list passed in the intent, with a category tab bar above
 * the grid. The tabs are "全部" followed by the categories from Gallery.parseModle, and picking a
 * tab swaps the adapter data and the count label. A grid tap opens GalleryDetailActivity for
 * result. onActivityResult then restores a tab and its data, either from the returned extras or
 * from the remembered static categoryName. On destroy, the page clears the shared statics in
 * Gallery.
 */
package ctrip.common.view.gallery;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.common.R;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryActivity extends Activity implements View.OnClickListener {
    private ArrayList<ImageItem> mImages;
    private ImageAdapter mImageAdapter;
    private TextView total;

    private GridView mGridView;
    private CategoryContainer mCategoryContainer;

    private ArrayList<String> categories;
    private HashMap<String, ArrayList<ImageItem>> mHashMap;
    /**
     * Static, so the last chosen category outlives this instance and is shared by every instance
     * of the page.
     */
    private static String categoryName;
    private int mCategoryIndex;

    private Animator mCurrentAnimator;
    private double mWHProportion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gallery.logCode("C_PhotoBrowser_multi");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mImages = intent.getParcelableArrayListExtra(Gallery.GALLERY_IMAGES);
        // 0 means no ratio was given, which leaves grid cells at their layout height.
        mWHProportion = intent.getDoubleExtra(Gallery.GALLERY_WH_PROPORTION, 0d);
        // Finishing when there are no images keeps the adapter's starting list non-null and
        // non-empty.
        if (mImages == null || mImages.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.common_activity_gallery);

        total = (TextView) findViewById(R.id.total);
        mGridView = (GridView) findViewById(R.id.grid);
        mImageAdapter = new ImageAdapter(this, mImages, mWHProportion);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Passes mImages and the grid position, plus the tab bar's horizontal scroll and
                // tab index, which the detail page can hand back.
                Gallery.showLargeImages(GalleryActivity.this, mImages, position, mCategoryContainer.getScrollX(), mCategoryIndex);
                if (mCategoryIndex == 0)
                    categoryName = "全部";
                // showLargeImages has just set this flag to true; resetting it here leaves it
                // false for launches made from this grid.
                Gallery.isShowGallaryFromLargeImage = false;
            }
        });
        mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);
        categories = new ArrayList<String>();
        // Adding this entry before parseModle keeps "全部" at index 0, so every tab index above 0
        // names a key of mHashMap.
        categories.add("全部");
        HashMap<String, ArrayList<ImageItem>> hashMap = new HashMap<String, ArrayList<ImageItem>>();
        Gallery.parseModle(mImages, categories, hashMap);
        mHashMap = hashMap;
        // With no image categories, or only one, the list holds at most two entries and the tab
        // bar stays hidden.
        mCategoryContainer.setCategorys(categories, 0);
        mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {
            @Override
            public void onCategoryChange(String category, int index) {
                categoryName = category;
                mCategoryIndex = index;
                // Index 0 shows every image. Other tabs look up their list by name, and a name
                // missing from the map shows a count of 0.
                if(index==0){
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                }else{
                    ArrayList<ImageItem> arrayList = mHashMap.get(category);
                    total.setText("共" + (arrayList == null ? 0 : arrayList.size()) + "张图片");
                    mImageAdapter.setData(arrayList);
                }

            }
        });
        total.setText("共" + mGridView.getCount() + "张图片");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button id is handled; any other click routed here is ignored.
        if (id == R.id.back_btn) {
            finish();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                // Without extras, the static categoryName chooses the data: null, empty or "全部"
                // means all images. The tab bar is then rebuilt with mCategoryIndex highlighted.
                if ("".equals(categoryName) || categoryName == null || "全部".equals(categoryName)) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    ArrayList<ImageItem> arrayList = mHashMap.get(categoryName);
                    total.setText("共" + (arrayList == null ? 0 : arrayList.size()) + "张图片");
                    mImageAdapter.setData(arrayList);
                }
                mCategoryContainer.setCategorys(categories, mCategoryIndex);
            } else {
                // All three extras are strings parsed as ints. Example: index "2", categoryName
                // "B" and scrollX "120" show B's images, scroll the bar to 120 and highlight tab
                // 2. Index "0" ignores the other two extras and uses scroll 0 with all images.
                String index = extras.getString("index");
                String scrollX = "0";
                String categoryName = "全部";
                if (Integer.parseInt(index) == 0) {
                    total.setText("共" + mImages.size() + "张图片");
                    mImageAdapter.setData(mImages);
                } else {
                    categoryName = extras.getString("categoryName");
                    scrollX = extras.getString("scrollX");
                    ArrayList<ImageItem> arrayList = mHashMap.get(categoryName);
                    total.setText("共" + (arrayList == null ? 0 : arrayList.size()) + "张图片");
                    mImageAdapter.setData(arrayList);
                }
                mCategoryContainer.setScrollX(Integer.parseInt(scrollX));

                mCategoryContainer.setCategorys(categories, Integer.parseInt(index));
                // The local categoryName shadows the static field, so the class name is needed to
                // store it.
                GalleryActivity.categoryName = categoryName;
                mCategoryIndex = Integer.parseInt(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting these Gallery statics to null keeps this gallery's share data, share listener
        // and business code from carrying over to a later gallery.
        Gallery.hybridShareDataList=null;
        Gallery.nativeShareDataSourceListener = null;
        Gallery.galleryBusinessCode = null;
    }

    /**
     * Grid adapter that loads each ImageItem's smallUrl into a recycled cell. setData swaps the
     * backing list and refreshes the grid.
     */
    public static class ImageAdapter extends BaseAdapter {

        /**
         * One placeholder covers loading, an empty URL and failure. Images are cached in memory
         * and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565).build();

        private LayoutInflater inflater;

        private ArrayList<ImageItem> arrayList;
        private double whProportion;
        private int screenWidth;

        ImageAdapter(Context context, ArrayList<ImageItem> arrayList, double whProportion) {
            inflater = LayoutInflater.from(context);
            this.arrayList = arrayList;
            this.whProportion = whProportion;
            screenWidth = DeviceUtil.getScreenWidth();
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        public void setData(ArrayList<ImageItem> arrayList) {
            this.arrayList = arrayList;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                // Height is set only when a cell is first inflated, and recycled cells keep it.
                // Example: on a 1080-pixel screen where 5dp is 15 pixels, a ratio of 0.75 gives
                // (1080 - 15) / 2 * 0.75, about 399 pixels.
                if(whProportion!=0){
                    ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                    layoutParams.height = (int) ((screenWidth - DeviceInfoUtil.getPixelFromDip(5))/2* 1.0 * whProportion);
                    convertView.setLayoutParams(layoutParams);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind starts a load for the current position, recycled cells included. Failed
            // loads are logged through Gallery.logCode.
            CtripImageLoader.getInstance().displayImage(arrayList.get(position).smallUrl, holder.imageView, options, new DrawableLoadListener() {

                @Override
                public void onLoadingStarted(String imageUri, ImageView imageView) {

                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView imageView, Throwable throwable) {
                    Gallery.logCode("C_PhotoBrowser_loadingFailed");
                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView imageView, Drawable loadedBitmap) {

                }
            });

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }

}
