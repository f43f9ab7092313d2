/*
 * Shows a full-screen, swipeable preview of a picture list and lets the user toggle whether the
 * shown picture is selected, up to a maximum count. Subclasses supply the pictures, the selected
 * list, the start index, the limit and the owning multi-picture fragment. initView reads these
 * once, and initData then wires the views. A ViewPager backed by AlbumImgAdapter builds one
 * ImageView per page through getNowImageView, and onPageSelected keeps mPosition, mNowImageInfo
 * and isSelected in step with the page shown. Selection taps are forwarded to the multi-picture
 * fragment, and the done action is handed to it only while at least one picture is selected.
 */
package ctrip.common.pic.support;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.common.R;
import ctrip.common.pic.imagepick.ImagePicker;
import ctrip.common.pic.imagepick.ImagePickerActivity;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

/**
 * Description：单张图片浏览（查看）fragment
 */
public abstract class CheckedImgViewFragment extends Fragment implements ViewPager.OnPageChangeListener{

    private FrameLayout album_single_pic_header;//头部
    private RelativeLayout single_pic_title_back;//返回
    private ImageView single_pic_title_back_img;//小图标

    private TextView single_pic_tv_center_title=null;//标题内容
    private TextView tv_single_select=null;//已选择状态
    private ImageView album_single_pic_select_btn=null;//选择按钮
    private RelativeLayout album_single_pic_select_panel;//选择按钮整个panel
    private TextView album_single_done_btn=null;//完成按钮
    private TextView album_single_count_text=null;//完成的按钮数量
    private ViewPager  album_single_img;//主图片预览界面
    private RelativeLayout album_single_pic_bottom;//底部panel

    private DestMultiPicChoiceFragment mMultiPicChoiceFragment;
    private ImagePickerActivity pickerActivity;
    /**
     * Mirrors whether mNowImageInfo is in mSelectImages. The select listener toggles only when
     * this flag and the list agree; when they disagree, a tap just refreshes the count and icons.
     */
    private boolean isSelected = false; //判断当前显示图片是否被选择过
    private ArrayList<ImageInfo > mImageInfos;//获取图片集合
    private ArrayList<ImageInfo > mSelectImages;//选中图片
    private ImageInfo mNowImageInfo;//现在图片
    private int mPosition;//当前图片的索引
    /**
     * Holds the previous, current and next page views built in initData as slots 0, 1 and 2. A
     * slot stays null when there is no neighbour on that side, for example slot 0 when the start
     * index is 0.
     */
    private ImageView[] mNowImageViews=new ImageView[3];
    private int initFlag = 0;
    private View mSelectView;
    private boolean isClickAble = true;//标记完成按钮是否可点击 未选中任何图片时，完成不可点击
    /**
     * Cleared by the first onPageSelected; setDeleteImageView picks a view only after that.
     */
    private boolean isFirstLoad = true;//是否是刚刚进页面
    private boolean isHeadShow = true;//标题是否显示
    private ImageView deleteImageView;
    private ImageView nowImageView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    public CheckedImgViewFragment(){}

    /**
     * Tag used by the back button to remove this fragment, so the fragment must have been added
     * under the same string.
     */
    public static String getTagName(){
        return "CheckedImgViewFragment";
    }
    /**
     * <p>获取全部图片</p>
     *
     * @return 图片集合
     */
    public abstract ArrayList<ImageInfo> getImages();
    /**
     * <p>获取选中的图片集合</p>
     */
    public abstract ArrayList<ImageInfo> getSelectImages();
    /**
     * <p>
     * 获取当前点击图片的所在位置
     * </p>
     */
    public abstract int getImagePosition();
    /**
     * <p>
     * 获取选中图片的最大数量
     * </p>
     */
    public abstract int getMaxPicNum();

    /**
     * <p>
     *获取主页面
     * </p>
     */
    public abstract DestMultiPicChoiceFragment getMultiPicFragment();

    /**
     * <p>
     * 获取view
     * </p>
     */
    public abstract View getView();

    /**
     * Total shown as the denominator of the title. It is read separately from getImages, so the
     * pager count and the title total come from different sources.
     */
    public abstract int getImageCount();
    /**
     * Inflates with no parent, then wires every child in initView before returning the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_gs_itinerary_album_single_pic, null);
        initView(view);
        return view;
    }

    /**
     * Casts the host activity to ImagePickerActivity, so any other host throws ClassCastException
     * here.
     */
    public void initView(View view){
        pickerActivity = (ImagePickerActivity)getActivity();
        album_single_pic_header = (FrameLayout) view.findViewById(R.id.album_single_pic_header);
        single_pic_title_back = (RelativeLayout) view.findViewById(R.id.single_pic_title_back);
        single_pic_title_back_img = (ImageView) view.findViewById(R.id.single_pic_title_back_img);
        single_pic_tv_center_title = (TextView)view.findViewById(R.id.single_pic_tv_center_title);
        tv_single_select = (TextView)view.findViewById(R.id.tv_single_select);
        album_single_pic_select_btn = (ImageView)view.findViewById(R.id.album_single_pic_select_btn);
        album_single_done_btn = (TextView)view.findViewById(R.id.album_single_done_btn);
        album_single_count_text = (TextView)view.findViewById(R.id.album_single_count_text);
        album_single_img = (ViewPager) view.findViewById(R.id.album_single_img);
        album_single_pic_bottom = (RelativeLayout)view.findViewById(R.id.album_single_pic_bottom);
        album_single_pic_select_panel =(RelativeLayout)view.findViewById(R.id.album_single_pic_select_panel);

        // The title theme is chosen once from the activity. The white theme uses a dark back arrow
        // and dark title text; the other uses a coloured header with light text.
        if(pickerActivity.isWhiteTitle()) {
            album_single_pic_header.setBackgroundColor(Color.parseColor("#ffffff"));
            single_pic_title_back_img.setImageResource(R.drawable.common_btn_black_back);
            single_pic_tv_center_title.setTextColor(Color.parseColor("#000000"));
        }else{
            album_single_pic_header.setBackgroundColor(Color.parseColor("#099fde"));
            single_pic_title_back_img.setImageResource(R.drawable.common_btn_back_arrow);
            single_pic_tv_center_title.setTextColor(Color.parseColor("#ffffff"));
        }
        // The subclass getters are read before initData, which indexes mImageInfos with mPosition.
        // The position must therefore be a valid index, or get throws IndexOutOfBoundsException.
        mImageInfos = getImages();
        mPosition = getImagePosition();
        mSelectImages = getSelectImages();
        mMultiPicChoiceFragment = getMultiPicFragment();
        mSelectView = getView();
        initData();
        //添加事件
        single_pic_title_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CtripFragmentExchangeController.removeFragment(pickerActivity.getSupportFragmentManager(),getTagName());
            }
        });
    }

    /**
     * Sets the select badge for the start picture, the title, the done-button count and colour,
     * the click handlers and the neighbour views, and finally the pager adapter and start page.
     */
    public void initData(){
        mNowImageInfo = mImageInfos.get(mPosition);
        // Only the selected case is set here; when the start picture is not selected, the layout's
        // default visibility and isSelected=false apply.
        if(mSelectImages.contains(mNowImageInfo)) {//数据初始化
            tv_single_select.setVisibility(View.VISIBLE);
            tv_single_select.setText(getSelectorNumber(mNowImageInfo));
            album_single_pic_select_btn.setVisibility(View.GONE);
            isSelected = true;
        }
        single_pic_tv_center_title.setText(getTitleText(mPosition));
        // An empty selection greys the done text, hides the count and disables done. Otherwise the
        // count shows the list size, so 3 selected pictures show 3.
        if(mSelectImages !=null) {
            if(mSelectImages.size()==0){
                album_single_count_text.setText("");
                album_single_count_text.setVisibility(View.GONE);
                album_single_done_btn.setTextColor(Color.parseColor("#888888"));
            }else{
                album_single_count_text.setVisibility(View.VISIBLE);
                album_single_count_text.setText(mSelectImages.size()+"");
                album_single_done_btn.setTextColor(Color.parseColor("#099fde"));
            }
            if(mSelectImages.size()==0) {
                isClickAble = false;
            }
        }
        // Toggles the shown picture. number records the list size before the change, so the icon
        // logic below can tell a drop from the maximum.
        View.OnClickListener selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换当前图片的选中状态
                int number = mSelectImages.size();//当前照片数量
                // The deselect path makes the same setItemClickListener call as the select path,
                // with the current page index. The list sizes read afterwards drive the count and
                // icons.
                if (isSelected && mSelectImages.contains(mNowImageInfo)) {
                    isSelected = false;
                    tv_single_select.setVisibility(View.GONE);
                    album_single_pic_select_btn.setVisibility(View.VISIBLE);
                    mMultiPicChoiceFragment.setItemClickListener(null, mSelectView, mPosition);
                } else if (!isSelected && !mSelectImages.contains(mNowImageInfo)) {
                    // Unsupported formats and a full selection both return early, before
                    // isSelected or any view changes.
                    boolean imgType = ImagePicker.isSupportImg(mNowImageInfo.allPath);
                    if(!imgType){
                        Toast toast = Toast.makeText(getActivity(), "暂不支持该图片格式，请选择其它图片", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    // The limit uses >=, so with a limit of 9 and 9 already selected, a further
                    // tap only shows the limit toast.
                    if (mSelectImages.size() >= getMaxPicNum()) {
                        Toast.makeText(getActivity(), getMaxTip(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isSelected = true;
                    mMultiPicChoiceFragment.setItemClickListener(null, mSelectView, mPosition);
                    tv_single_select.setVisibility(View.VISIBLE);
                    album_single_pic_select_btn.setVisibility(View.GONE);
                    // The badge number is the 1-based position in the selected list, read after
                    // the multi-picture fragment has handled the tap.
                    tv_single_select.setText(getSelectorNumber(mNowImageInfo));
                }
                // Refreshes the count and the done colour from the current list size, following
                // the same rules as initData.
                if (mSelectImages.size() == 0) {
                    album_single_count_text.setText("");
                    album_single_count_text.setVisibility(View.GONE);
                    album_single_done_btn.setTextColor(Color.parseColor("#888888"));
                } else {
                    album_single_done_btn.setTextColor(Color.parseColor("#099fde"));
                    album_single_count_text.setVisibility(View.VISIBLE);
                    album_single_count_text.setText(mSelectImages.size() + "");
                }
                if (mSelectImages.size() == 0) {
                    isClickAble = false;
                } else {
                    isClickAble = true;
                }
                // Worked case with a limit of 9: selecting the ninth picture sets the unchecked
                // icon. Deselecting from 9 to 8 (number 9, size 8) restores the unselected icon.
                // Any other change leaves the icon as it is.
                if (mSelectImages.size() == getMaxPicNum()) {//如果当前的照片数量已经达到最大上限，则面板为灰
                    album_single_pic_select_btn.setImageResource(R.drawable.common_img_pic_unchecked);
                } else if (mSelectImages.size() == getMaxPicNum() - 1 && number == getMaxPicNum()) {//从上限减少一张时，面板恢复为通常
                    album_single_pic_select_btn.setImageResource(R.drawable.common_img_pic_unselected);
                }
            }
        };

        album_single_pic_select_btn.setOnClickListener(selectClickListener);
        album_single_pic_select_panel.setOnClickListener(selectClickListener);


        View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is forwarded only when a multi-picture fragment exists and at least one
                // picture is selected. The bottom bar, the button and the count all trigger it.
                if(mMultiPicChoiceFragment !=null&&isClickAble){
                    mMultiPicChoiceFragment.haveDoneAction(album_single_done_btn);
                }
            }
        };
        album_single_pic_bottom.setOnClickListener(doneClickListener);
        album_single_done_btn.setOnClickListener(doneClickListener);
        album_single_count_text.setOnClickListener(doneClickListener);
        // Pre-builds the neighbour views. With 5 pictures and start index 4, slot 0 gets index 3
        // and slot 2 stays null, since 5 > 5 is false.
        if(mPosition!=0){
            mNowImageViews[0]=getNowImageView(mPosition-1);
        }
        mNowImageViews[1]=getNowImageView(mPosition);
        if(mImageInfos.size()>mPosition+1){
            mNowImageViews[2]=getNowImageView(mPosition+1);
        }

        // The listener is added before setCurrentItem, so a start index other than 0 is reported
        // to onPageSelected at once.
        album_single_img.setAdapter(new AlbumImgAdapter());
        album_single_img.addOnPageChangeListener(this);
        album_single_img.setCurrentItem(mPosition);
        album_single_img.setClickable(true);
    }

    /**
     * indexOf gives the 0-based position, so index 2 returns 3. A picture not in the list yields
     * -1 and returns 0.
     */
    public String getSelectorNumber(ImageInfo info){
        int i=mSelectImages.indexOf(info);
        return  (i+1)+"";
    }
    /**
     * The position is 0-based but shown 1-based: position 0 of 12 gives the prefix followed by
     * 1/12.
     */
    public String getTitleText(int position){
        return "预览"+(position+1)+"/"+getImageCount();
    }
    public String getMaxTip(){
        return "最多可上传" + getMaxPicNum() + "张照片";
    }

    /**
     * Builds a fresh view on each call and falls back to the thumbnail path when the full path is
     * empty. The image loader caches in memory only and decodes in RGB_565, which uses two bytes
     * per pixel instead of four. SmallImgLoadingListener handles the placeholders.
     */
    public ImageView getNowImageView(int position){
        ImageInfo info= mImageInfos.get(position);
        ImageView nowImageView = new ImageView(getActivity());
        nowImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String aloneImgPath = info.allPath;
        if (StringUtil.emptyOrNull(aloneImgPath)) {
            aloneImgPath = info.thumbPath;
        }
        SmallImgLoadingListener mImageLoadingListener = new SmallImgLoadingListener();
        CtripImageLoader.getInstance().displayImage(DestFileUtil.getImgUrl(aloneImgPath), nowImageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_icon_dialog_loading_center).showImageForEmptyUri(R.drawable.common_pic_loading_s).showImageOnFail(R.drawable.common_pic_loading_s)
                .cacheInMemory(true).cacheOnDisk(false).setBitmapConfig(Bitmap.Config.RGB_565).build(), mImageLoadingListener);
        return nowImageView;
    }

    /**
     * @desc 为指定位置加载大图
     *
     *
     * */
    public void getBestImageView(int position){
        // Builds a view for the position; when the position differs from mPosition, the new view
        // is stored in slot 1. The full-size image then goes into the matching neighbour slot or,
        // if that slot is null, into the new view.
        ImageView nowImageView=getNowImageView(position);
        ImageView bestView;

        if (mPosition < position) {
            mNowImageViews[1] = nowImageView;
            bestView = mNowImageViews[2];
            if (bestView== null) {
                bestView= nowImageView;
            }
        } else if (mPosition > position) {
            mNowImageViews[1] = nowImageView;
            bestView = mNowImageViews[0];
            if (bestView == null) {
                bestView = nowImageView;
            }
        } else {
            // At the same index, the existing current view receives the full-size image.
            bestView = mNowImageViews[1];
        }
        // Uses allPath with no thumbnail fallback and passes null for every placeholder.
        // LargeImgLoadingListener does nothing on start or failure.
        String aloneImgPath = mImageInfos.get(position).allPath;
        LargeImgLoadingListener largeImgLoadingListener = new LargeImgLoadingListener();
        CtripImageLoader.getInstance().displayImage(DestFileUtil.getImgUrl(aloneImgPath), bestView, new DisplayImageOptions.Builder()
                .showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).setBitmapConfig(Bitmap.Config.RGB_565).build(), largeImgLoadingListener);

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

    /**
     * Runs on every page change, including the start page when it is not 0. It resynchronises the
     * title, the current info and the select badge for the new index.
     */
    @Override
    public void onPageSelected(int position) {
        isFirstLoad=false;
        mPosition=position;
        single_pic_tv_center_title.setText(getTitleText(mPosition));
        mNowImageInfo = mImageInfos.get(mPosition);
        // Both branches set isSelected, so after a swipe the flag always matches list membership
        // for the shown picture.
        if(mSelectImages.contains(mNowImageInfo)){
            isSelected = true;
            album_single_pic_select_btn.setVisibility(View.GONE);
            tv_single_select.setVisibility(View.VISIBLE);
            tv_single_select.setText(getSelectorNumber(mNowImageInfo));
        }else{
            isSelected = false;
            album_single_pic_select_btn.setVisibility(View.VISIBLE);
            tv_single_select.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * <p>
     * 图片预览界面加载监听，没有图片时展示默认图
     * <ul>
     * <li>{@link #setImageStateRes}</li>未设置时展示默认加载图</br></br>
     * </ul></p>
     */
    public class SmallImgLoadingListener implements
            DrawableLoadListener {

        /**
         * Scale type applied after a successful load. It defaults to FIT_CENTER and can be changed
         * by setLoadingCompleteScaleType.
         */
        private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

        /**
         * Marks that no state image is set. mDefStateRes starts equal to it, so hasLoadingImg
         * stays false until setImageStateRes sets another value.
         */
        public int RES_EMPTY_IMAGE = -1;

        /**
         * {@link ctrip.business.imageloader} DisplayConfig中 没有设置的ImageState
         */
        private int mDefStateRes = -1;

        @Override
        public void onLoadingStarted(String imageUri, ImageView view) {
            if (view == null) {
                return;
            }
            // Sets the placeholder here as well as through the display options, shown centred
            // without upscaling.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(R.drawable.common_pic_loading_s);
        }

        @Override
        public void onLoadingFailed(String imageUri, ImageView view, Throwable error) {
            if (view == null) {
                return;
            }
            // Drops the URL from the memory and disk caches before showing the fallback, so a
            // later display of the same URL does not find a cached entry for it.
            cleanMemByUrl(imageUri);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // While mDefStateRes is still -1, the shared loading drawable is used.
            view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
        }

        @Override
        public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
            if (view == null) {
                return;
            }
            // Success needs both a non-empty URI and a drawable; otherwise the fallback image
            // replaces whatever the view shows.
            if (!StringUtil.emptyOrNull(imageUri)
                    && loadedImage != null) {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(mScaleType);
            } else {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
            }
        }

        /**
         * 判断是否设置了默认状态图
         *
         * @return true:显示设置的状态图
         */
        private boolean hasLoadingImg() {
            return mDefStateRes != RES_EMPTY_IMAGE;
        }

        /**
         * 设置ImageState
         *
         * @param mDefStateRes
         */
        public void setImageStateRes(int mDefStateRes) {
            this.mDefStateRes = mDefStateRes;
        }

        /**
         * 设置图片显示结束的scaleType
         *
         * @param scaleType
         */
        public void setLoadingCompleteScaleType(ImageView.ScaleType scaleType) {
            this.mScaleType = scaleType;
        }

        /**
         * Clears memory first, then disk; the large-image listener clears in the opposite order.
         */
        private void cleanMemByUrl(String url) {
            CtripImageLoader.getInstance().clearMemorycacheByUrl(url);
            CtripImageLoader.getInstance().clearDiskCacheByUrl(url);
        }
    }
    /**
     * <p>
     * 图片预览详情界面加载监听
     * </p>
     */
    public class LargeImgLoadingListener implements
            DrawableLoadListener {

        private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

        public int RES_EMPTY_IMAGE = -1;

          /**
         * {@link ctrip.business.imageloader} DisplayConfig中 没有设置的ImageState
         */
        private int mDefStateRes = -1;
        /**
         * Start and failure are left empty, so this listener changes nothing on those events.
         */
        public void onLoadingStarted(String imageUri, ImageView view) {
        }

        public void onLoadingFailed(String imageUri, ImageView view, Throwable error) {
        }

        public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
            if (view == null){
                return;
            }
            if (!StringUtil.emptyOrNull(imageUri)
                    && loadedImage != null) {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(mScaleType);
            } else {
                // Unlike the small-image listener, the cache is cleared here on an incomplete
                // result rather than in onLoadingFailed.
                cleanMemByUrl(imageUri);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
            }
        }

        /**
         * 判断是否设置了默认状态图
         *
         * @return true:显示设置的状态图
         */
        private boolean hasLoadingImg() {
            return mDefStateRes != RES_EMPTY_IMAGE;
        }

        /**
         * 设置ImageState
         *
         * @param mDefStateRes
         */
        public void setImageStateRes(int mDefStateRes) {
            this.mDefStateRes = mDefStateRes;
        }

        private void cleanMemByUrl(String url) {
            CtripImageLoader.getInstance().clearDiskCacheByUrl(url);
            CtripImageLoader.getInstance().clearMemorycacheByUrl(url);
        }

    }

    /**
     * <p>
     * 图片预览界面表填充器
     * </p>
     */
    public class AlbumImgAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The page count follows mImageInfos, not getImageCount.
            return mImageInfos.size();
        }

        /**
         * Removes the page view. The logged deleteImageView is the one last chosen by
         * setDeleteImageView and may be null.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            LogUtil.d("viewPagerTest", "delete " + deleteImageView);
        }

        /**
         * Each page gets a new view from getNowImageView rather than reusing mNowImageViews.
         * Tapping that view toggles the header and bottom bar.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView nowImageView = getNowImageView(position);
            nowImageView.setOnClickListener(showTitleListener);
            ((ViewPager) container).addView(nowImageView);
            return nowImageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, which instantiateItem returns as the key.
            return view == object;
        }

    }
    /**
     * Flips isHeadShow and hides or shows the header and bottom bar together, starting from shown.
     */
    private View.OnClickListener showTitleListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isHeadShow){
                isHeadShow=false;
                album_single_pic_bottom.setVisibility(View.GONE);
                album_single_pic_header.setVisibility(View.GONE);
            }else {
                isHeadShow=true;
                album_single_pic_bottom.setVisibility(View.VISIBLE);
                album_single_pic_header.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * After the first swipe, moving forward (mPosition < position) picks slot 0 and moving back
     * picks slot 2. Equal positions or the first load leave deleteImageView unchanged.
     */
    public void setDeleteImageView(int position){
        if(mPosition<position&&!isFirstLoad){
            deleteImageView=mNowImageViews[0];
        }else if(mPosition>position&&!isFirstLoad){
            deleteImageView=mNowImageViews[2];
        }
    }
}
