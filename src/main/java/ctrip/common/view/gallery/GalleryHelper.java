/*
 * Supplies the pager adapter and static helpers behind a full-screen image gallery.
 * PageViewAdapter inflates one zoomable page per ImageItem and shows a spinner while the large
 * image loads. A tap closes the gallery with a shrink-and-fade animation and then calls the static
 * close listener. A long press offers save and share for the item at the position last passed to
 * setmPosition. Sharing goes through showShareDialog, which prefers the hybrid share data held on
 * Gallery and otherwise uses the native data source that createNativeShareDataSource stores there;
 * savePhotoAction copies the disk-cached image to external storage.
 */
package ctrip.common.view.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.DrawableLoadListener;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.common.R;
import ctrip.common.hybrid.plugin.H5SharePlugin;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryHelper {

	/**
	 * Builds each page on demand and removes it in destroyItem; the page view itself is the key
	 * object, which is why isViewFromObject compares with equals.
	 */
	public static class PageViewAdapter extends PagerAdapter  {
		private Activity activity;
		public ArrayList<ImageItem> arrayList;
		private LayoutInflater inflater;
		DisplayImageOptions options;
		/**
		 * Created on the first long press and reused for every later one, so its menu listener is
		 * built only once.
		 */
		private ActionSheet mActionSheet;
		private View viewPage;
		/**
		 * When true, getCount reports Integer.MAX_VALUE and getPosition wraps indexes into the
		 * list; when false, pages map one-to-one onto the list.
		 */
		private boolean isInfiniteLoop = false;
        /**
         * Page counter view, hidden as soon as a tap starts the close animation.
         */
        private TextView textView;
        /**
         * Index of the item the long-press menu acts on; it is kept apart from the position each
         * page was built for.
         */
        private int mPosition;
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return isInfiniteLoop ? Integer.MAX_VALUE : arrayList.size();
		}

		public void setData(ArrayList<ImageItem> arrayList){
			this.arrayList = arrayList;
			notifyDataSetChanged();
		}

	    /**
	     * Wraps a pager position into the list in loop mode, for example position 7 with 3 items
	     * gives 7 % 3 = 1.
	     */
	    private int getPosition(int position) {
	        return isInfiniteLoop ? position % arrayList.size() : position;
	    }
	    
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, because the view is added to the container explicitly
			// further down.
			final View imageLayout = inflater.inflate(R.layout.common_item_pager_image_for_wh_hotel_copy, container, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					textView.setVisibility(View.INVISIBLE);
					AnimatorSet animatorSet = new AnimatorSet();
					// The tapped image moves and shrinks to 0.3 scale while the whole pager fades
					// from 1 to 0 over 250 ms.
					animatorSet.play(ObjectAnimator.ofFloat(view, "X", 1,0.3f)).with(ObjectAnimator.ofFloat(view, "Y", 1,0.3f)).
					with(ObjectAnimator.ofFloat(view, "scaleX", 1,0.3f)).with(ObjectAnimator.ofFloat(view, "scaleY", 1,0.3f)).with(ObjectAnimator.ofFloat(viewPage, "alpha", 1,0));
					animatorSet.setDuration(250);
					animatorSet.setInterpolator(new DecelerateInterpolator());
					animatorSet.addListener(new AnimatorListenerAdapter() {
						// On cancel Android calls onAnimationCancel and then onAnimationEnd, so
						// this flag keeps the hide and the close callback to a single run.
						private boolean closed = false;
						@Override
						public void onAnimationEnd(Animator animation) {
							if (closed) return;
							closed = true;
							viewPage.setVisibility(View.GONE);
							if (mListener != null) {
								mListener.closeCallery();
							}
						}
						@Override
						public void onAnimationCancel(Animator animation) {
							if (closed) return;
							closed = true;
							viewPage.setVisibility(View.GONE);
							if (mListener != null) {
								mListener.closeCallery();
							}
						}
					});
					animatorSet.start();
				}
			});

			//图片长按事件
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The sheet is built only while mPosition is inside the list; items are added
					// in menu order, so index 0 is save and index 1 is share.
					if (mActionSheet == null && mPosition < arrayList.size()){
						mActionSheet = new ActionSheet(activity);
						mActionSheet.addMenuItem("保存图片").addMenuItem("分享");
						mActionSheet.setCancelable(true);
						mActionSheet.setCanceledOnTouchOutside(true);
						mActionSheet.setMenuListener(new ActionSheet.MenuListener() {
							@Override
							public void onItemSelected(int position, String title) {
								switch (position) {
								case 0:
									mActionSheet.dismiss();
									// Reads mPosition when the item is picked, so it saves the
									// page most recently set through setmPosition, not the page
									// this listener was attached to.
									savePhotoAction(activity,arrayList.get(mPosition));
									break;
								case 1:
									// Stores the native share source before showing the dialog, so
									// the native branch has a listener whenever no hybrid data is
									// set; the page URL and the image URL are both the large URL.
									createNativeShareDataSource("来自携程APP",
											"分享图片", arrayList.get(mPosition).largeUrl,
											arrayList.get(mPosition).largeUrl);
									showShareDialog(activity,arrayList.get(mPosition).largeUrl);
									mActionSheet.dismiss();
									break;
								default:
									break;
								}
							}
							@Override
							public void onCancel() {
								
							}
						});
					}
					if (mActionSheet != null) {
						mActionSheet.show();
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			
			// A minimum scale of 1.0 stops the user from zooming the image out below its fitted
			// size.
			imageView.setMinimumScale(1.0f);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The item is chosen through getPosition, so loop mode still indexes inside the list.
			ImageItem item = arrayList.get(getPosition(position));
			LogUtil.d("gallery_log", "position = " + getPosition(position) + ", url = " + item.largeUrl);
			// The spinner is shown when loading starts and hidden on both failure and completion;
			// on failure the placeholder set in options is shown.
			CtripImageLoader.getInstance().displayImage(item.largeUrl, imageView, options, new DrawableLoadListener() {
				@Override
				public void onLoadingStarted(String imageUri, ImageView view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {
					spinner.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The same view is returned, and the pager later passes it back to destroyItem and
			// isViewFromObject.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so restoreState has nothing to restore.
			return null;
		}
		
		/**
		 * Must be called as the visible page changes, or the long-press actions will target a
		 * stale item.
		 */
		public void setmPosition(int mPosition) {
			this.mPosition = mPosition;
		}
		
		PageViewAdapter(Activity activity, ArrayList<ImageItem> arrayList,View viewPage,TextView textView) {
			this.inflater = LayoutInflater.from(activity);
			// The empty-URL and failure cases show the same placeholder, no image is shown while
			// loading, results are cached on disk, and RGB_565 uses 2 bytes per pixel with no
			// alpha.
			this.options =  new DisplayImageOptions.Builder()
			      .showImageForEmptyUri(R.drawable.common_pic_loading_s)
			      .showImageOnFail(R.drawable.common_pic_loading_s)
			      .showImageOnLoading(null)
			      .cacheOnDisk(true)
					.setScaleType(ImageView.ScaleType.FIT_CENTER)
			      .setBitmapConfig(Bitmap.Config.RGB_565).build();
			
			this.activity = activity;
			this.arrayList = arrayList;
			this.viewPage =  viewPage;
			this.textView = textView;
		}
	}

	/**
	 * 弹出分享菜单
	 * @param context
	 * @param imgUrl
     */
	public static void showShareDialog(Context context,String imgUrl) {
		// The hybrid list takes precedence over the native listener, and nothing happens when
		// neither is set.
		if (Gallery.hybridShareDataList != null) {
			JSONArray shareData = Gallery.hybridShareDataList;
			try {
				for (int i = 0; i < shareData.length(); i++) {
					JSONObject picJson = shareData.optJSONObject(i);
					// Overwrites imageUrl in each entry of the shared array in place, so the array
					// on Gallery keeps the last URL shared; an exception ends the loop early but
					// the share call below still runs.
					picJson.put("imageUrl", imgUrl);
					shareData.put(i, picJson);
				}
			} catch (Exception e) {
			}

			H5SharePlugin.callShareAction(context, null, shareData,
					Gallery.galleryBusinessCode, false, null);
		}
		else if (Gallery.nativeShareDataSourceListener != null){
			final String url = imgUrl;
			CTShare mCtShare = new CTShare(context, Gallery.galleryBusinessCode);
					mCtShare.doCustomShare(new CTShare.CTShareDataSourceListener() {
						@Override
						public CTShareModel getShareModel(CTShare.CTShareType shareType) {
							// Keeps the stored model's title, message and page URL but replaces
							// its image with the URL passed to this method.
							CTShareModel shareModel = Gallery.nativeShareDataSourceListener.getShareModel(shareType);
							CTShareModel ctShareModel = new CTShareModel(shareModel.getTitle(),shareModel.getMessage(),shareModel.getWebpageUrl(),url);
							return ctShareModel;
						}
					}, new CTShare.CTShareResultListener() {
						@Override
						public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String message) {

						}
					});
		}


	}

	/**
	 * 创建分享数据源
	 * @param title
	 * @param message
	 * @param webpageUrl
	 * @param imageUrl
	 */
	public static void createNativeShareDataSource(final String title,final String message,final String webpageUrl,final String imageUrl){
		// Replaces any earlier source. Every share type gets all four values except
		// CTShareTypeOSMore, which receives empty page and image URLs.
		Gallery.nativeShareDataSourceListener = new CTShare.CTShareDataSourceListener() {
			@Override
			public CTShareModel getShareModel(CTShare.CTShareType shareType) {
				CTShareModel mShareModel;
				switch (shareType) {
					case CTShareTypeWeixinFriend:
					case CTShareTypeWeixinCircle:
					case CTShareTypeSinaWeibo:
					case CTShareTypeQQZone:
						mShareModel = new CTShareModel(title,message,webpageUrl,imageUrl);
						break;
					case CTShareTypeQQ:
						mShareModel = new CTShareModel(title,message,webpageUrl,imageUrl);
						break;
					case CTShareTypeOSMore:
						mShareModel =  new CTShareModel(title,message,"","");
						break;
					default:
						mShareModel = new CTShareModel(title,message,webpageUrl,imageUrl);
						break;
				}
				return mShareModel;
			}
		};
	}

	/**
	 * 保存图片的到指定的地方
	 */
	public static void savePhotoAction(final Context context,ImageItem imageItem)  {
		// A null item returns without a toast.
		if (imageItem== null) return;
		boolean isSuccess = false;
		String url = imageItem.largeUrl;
		// Saving works only when the loader already holds the large image in its disk cache; the
		// adapter's options turn on disk caching for this reason.
		File file = CtripImageLoader.getInstance().getFileFromDiskCache(url);
		if (file == null || !file.exists())
			CommonUtil.showToast("图片保存失败");
		else {
			// The folder hangs off the directory from GalleryHelperStorageHook and is created with
			// its parents when it is missing.
			String root = GalleryHelperStorageHook.getExternalStorageDirectory().getAbsolutePath() + "/FSaCdeR2e/" + File.separator + "shortcut";
			File rootFileFolder = new File(root);
			if (!rootFileFolder.exists()) {
				rootFileFolder.mkdirs();
			}
			// The current time in milliseconds is added to the name, so repeated saves normally
			// create new files rather than overwrite.
			String newFileName = root + File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";
			String prefixPath = "file://";
			File imageFile = new File(newFileName);
			FileInputStream fileInputStream = null;
			FileOutputStream fileOutputstream = null;
			try {
				fileInputStream = new FileInputStream(file);
				fileOutputstream = new FileOutputStream(imageFile);
				isSuccess = FileUtil.copyFile(fileInputStream, fileOutputstream);
				if (isSuccess) {
					String relAdress = prefixPath + imageFile.getAbsolutePath();
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.parse(relAdress));

					context.sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed in finally even when the copy throws; in that case
				// isSuccess stays false and the failure toast follows.
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fileOutputstream != null) {
					try {
						fileOutputstream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (isSuccess){
				CommonUtil.showToast("图片保存成功");
			}
			else {
				CommonUtil.showToast("图片保存失败");
			}
		}
	}
	
	public static void setPageNumber(TextView textView,int curPos, int itemSize)
	{
		// For curPos 2 and itemSize 10 the text is "3/10"; the current number "3" (characters 0 to
		// 1) is scaled 18x and "/10" is scaled 10x.
		String pageNumberStr = (curPos+1) + "/" + itemSize;
		String[] strings = pageNumberStr.split("/");
		SpannableString spannable =	new SpannableString(pageNumberStr);
		spannable.setSpan(new RelativeSizeSpan(18f), 0, strings[0].length(), 0);
		spannable.setSpan(new RelativeSizeSpan(10f), strings[0].length(), pageNumberStr.length(), 0);
        // Alpha 100 of 255 makes the counter background partly transparent.
        textView.getBackground().setAlpha(100);
		textView.setText(spannable, TextView.BufferType.SPANNABLE);
		textView.setTextColor(Color.WHITE);
	}
	
	public static void finishPageView(View viewPage,View viewPagePre){
		AnimatorSet animatorSet = new AnimatorSet();
		// The pager moves from 0 toward a third of its width and height (integer division) while
		// it shrinks to 0.3 and fades out over 250 ms.
		animatorSet.play(ObjectAnimator.ofFloat(viewPage, View.X, 0,viewPage.getWidth()/3)).with(ObjectAnimator.ofFloat(viewPage, View.Y, 0,viewPage.getHeight()/3)).with(ObjectAnimator.ofFloat(viewPage, "scaleX", 1,0.3f)).with(ObjectAnimator.ofFloat(viewPage, "scaleY", 1,0.3f)).with(ObjectAnimator.ofFloat(viewPage, "alpha", 1,0));
		animatorSet.setDuration(250);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				viewPage.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				viewPage.setVisibility(View.GONE);
			}
		});
		animatorSet.start();
		// The second view is hidden at once, while viewPage is only hidden once the animation ends
		// or is cancelled.
		viewPagePre.setVisibility(View.GONE);
	}
	
	/**
	 * Static, so one listener is shared by every adapter and replaced by each call to
	 * setCloseCalleryListener.
	 */
	static CloseCalleryListener mListener;
	
	public static void setCloseCalleryListener(CloseCalleryListener listener){
		mListener = listener;
	}
	
	public interface CloseCalleryListener{
		void closeCallery();
	}
}
