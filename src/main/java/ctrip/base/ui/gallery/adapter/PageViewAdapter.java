/*
 * Builds one page per item: a video player with a hidden index label when the item has a player
 * model, otherwise a zoomable view with a spinner that loads the thumbnail and then the large or
 * locally stored original picture. Live players, labels and image views sit in sparse arrays keyed
 * by adapter position, filled in instantiateItem and cleared in destroyItem. The gallery reports
 * the selected index through setmPosition or onPageSelecteChanged, and the pager reports the shown
 * view through setPrimaryItem; closeCurrItemView needs both. Once stopAllImageLoader sets
 * released, image results that arrive later do nothing.
 */
package ctrip.base.ui.gallery.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.OriginImageActionManager;
import ctrip.base.ui.gallery.ViewPagerFixed;
import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.event.CTVideoPlayerMuteClickEvent;
import ctrip.base.ui.videoplayer.player.event.OnVideoPlayerMuteChangeListener;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;
import ctrip.common.view.gallery.ThumbImgPosition;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of the gallery: a zoomable image (thumbnail first, then the large or downloaded original
 * picture) or a video player for items that carry a player model. A tap or the close call animates
 * the current page back to its thumbnail and tells the gallery it is gone.
 */
public class PageViewAdapter extends PagerAdapter {
    /**
     * Tag passed to the player when it switches to the foreground or background.
     */
    private static final String PLAYER_FROM = "gallery";

    /**
     * Indices into this list are the keys of the three sparse arrays.
     */
    public List<ImageItem> arrayList;
    private final GalleryView galleryView;
    private final Activity activity;
    private final View defaultBgView;
    private final ViewPagerFixed viewPager;
    private final GalleryView.GalleryOption galleryOption;
    private final GalleryView.GalleryGoneListener goneListener;
    private final OriginImageActionManager originImageActionManager;
    /**
     * Only positions whose pages are currently instantiated have entries here.
     */
    private final SparseArray<CTVideoPlayer> players = new SparseArray<>();
    private final SparseArray<TextView> videoNumTexts = new SparseArray<>();
    private final SparseArray<PhotoView> photoViews = new SparseArray<>();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().build();
    private OnVideoPlayerMuteChangeListener muteChangeListener;
    /**
     * Index used by closeCurrItemView to pick the page to pause and the thumbnail to return to.
     */
    private int mPosition;
    /**
     * Position that gets the opening animation; -1 means no page is animated in.
     */
    private int firstInPosition = -1;
    /**
     * Makes the opening animation run once, even when the pager builds that page again.
     */
    private boolean hasAnimalIn;
    /**
     * Mute state shared by all players: each new player starts with it, and a click on any
     * player's mute button updates it.
     */
    private boolean isMute;
    /**
     * Set by stopAllImageLoader; image callbacks check it before they touch views.
     */
    private boolean released;
    private View mCurrentView;

    public PageViewAdapter(GalleryView gallery, Activity activity, View defaultBgView, List<ImageItem> arrayList, ViewPagerFixed viewPager,
                           GalleryView.GalleryOption option, GalleryView.GalleryGoneListener listener, OriginImageActionManager originImageActionManager) {
        this.galleryView = gallery;
        this.activity = activity;
        this.defaultBgView = defaultBgView;
        this.arrayList = arrayList;
        this.viewPager = viewPager;
        this.galleryOption = option;
        this.goneListener = listener;
        this.originImageActionManager = originImageActionManager;
        // When an original finishes downloading, the page showing that item (found by indexOf)
        // reloads and now uses the local file. An item with no live page, including an index of
        // -1, finds no view and is skipped.
        if (originImageActionManager != null) {
            originImageActionManager.setOnDownloadFinishCallback(new OriginImageActionManager.OnOriginDownloadFinish() {
                @Override
                public void onOriginDownloadFinish(ImageItem imageItem) {
                    int index = PageViewAdapter.this.arrayList.indexOf(imageItem);
                    PhotoView photoView = photoViews.get(index);
                    if (photoView != null) {
                        // A null spinner is passed because the reloaded page already shows a
                        // picture.
                        loadImage(imageItem, photoView, null);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of an exception.
        return arrayList == null ? 0 : arrayList.size();
    }

    public int getRelCount() {
        return getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after items are put in front, so no page shows another index's item.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageItem imageItem = arrayList.get(position);
        FrameLayout page = new FrameLayout(activity);
        if (imageItem.videoPlayerModel != null) {
            CTVideoPlayer player = new CTVideoPlayer(activity);
            player.setPlayerParams(imageItem.videoPlayerModel);
            // A new player takes the current shared mute state, so swiping to the next video keeps
            // it muted or unmuted.
            player.setMute(isMute);
            player.setCTVideoPlayerMuteClickEvent(new CTVideoPlayerMuteClickEvent() {
                @Override
                public void onChanged(boolean mute) {
                    isMute = mute;
                    if (muteChangeListener != null) {
                        muteChangeListener.onMuteChanged(mute);
                    }
                }
            });
            page.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView numText = new TextView(activity);
            numText.setTextColor(Color.WHITE);
            // The label stays hidden until setVideoNumText shows it for this position.
            numText.setVisibility(View.GONE);
            page.addView(numText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            // Stored under the position so destroyItem and the play and pause calls can find this
            // player.
            players.put(position, player);
            videoNumTexts.put(position, numText);
        } else {
            final PhotoView photoView = new PhotoView(activity);
            // A minimum scale of 1.0 stops the picture from being zoomed out smaller than its
            // fitted size.
            photoView.setMinimumScale(1.0f);
            photoView.setBackgroundColor(Color.TRANSPARENT);
            page.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar spinner = new ProgressBar(activity);
            page.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // An option listener takes the tap; only without one does the tap close the
                    // gallery.
                    if (galleryOption != null && galleryOption.listener != null) {
                        galleryOption.listener.onCalleryClick();
                    } else {
                        closeCurrItemView();
                    }
                }
            });
            photoViews.put(position, photoView);
            loadImage(imageItem, photoView, spinner);
        }
        container.addView(page);
        // hasAnimalIn is set even when the animation is skipped, so a rebuilt first page is not
        // animated later.
        if (position == firstInPosition && !hasAnimalIn) {
            hasAnimalIn = true;
            if (!galleryView.isNoAnimaFroActivity() && galleryOption != null) {
                galleryView.openAnimationSet(galleryOption, page, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The other gallery views are shown only after the page has finished
                        // animating in.
                        galleryView.setAllViewsVisible();
                    }
                });
            }
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // A video page releases its player and drops its label; for an image page both lookups
        // find nothing.
        CTVideoPlayer player = players.get(position);
        if (player != null) {
            player.release();
            players.remove(position);
            videoNumTexts.remove(position);
        }
        // Image-view removal runs for every page, so a later download callback finds no view for a
        // destroyed page.
        photoViews.remove(position);
    }

    /**
     * Thumbnail first, then the large picture; a downloaded original replaces the large URL.
     * A long press on a loaded picture offers save, share and the QR code jump.
     */
    private void loadImage(ImageItem imageItem, final PhotoView photoView, final View spinner) {
        String largeUrl = imageItem.largeUrl;
        // A downloaded original is read from its local path instead of the large URL.
        if (originImageActionManager != null && !TextUtils.isEmpty(imageItem.originUrl)) {
            String localPath = originImageActionManager.getOriginImageLocalPath(imageItem.originUrl);
            if (!TextUtils.isEmpty(localPath)) {
                largeUrl = "file://" + localPath;
            }
        }
        // One-element array so both listeners share the flag; once the large picture is shown, a
        // late thumbnail cannot overwrite it.
        final boolean[] largeShown = {false};
        // The thumbnail is skipped when it is empty or equals the URL used for the large picture,
        // so one URL is never loaded twice.
        if (!TextUtils.isEmpty(imageItem.smallUrl) && !imageItem.smallUrl.equals(largeUrl)) {
            CtripImageLoader.getInstance().loadBitmap(imageItem.smallUrl, options, new PageImageListener(photoView, spinner) {
                @Override
                public void onLoadingComplete(String url, ImageView view, Bitmap bitmap) {
                    if (!released && !largeShown[0]) {
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        CtripImageLoader.getInstance().loadBitmap(largeUrl, options, new PageImageListener(photoView, spinner) {
            @Override
            public void onLoadingComplete(String url, ImageView view, Bitmap bitmap) {
                if (released) {
                    return;
                }
                // The flag is set before the bitmap, so a thumbnail that completes afterwards is
                // ignored.
                largeShown[0] = true;
                photoView.setImageBitmap(bitmap);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
                // The long press is added only now, so the dialog always receives the large
                // bitmap.
                setOnLongClickListener(photoView, bitmap);
            }
        });
    }

    /**
     * Shared failure handling: a failed load hides the spinner unless the gallery is released.
     * Subclasses supply only onLoadingComplete.
     */
    private abstract class PageImageListener implements ImageLoadListener {
        private final View spinner;

        PageImageListener(PhotoView photoView, View spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onLoadingStarted(String url, ImageView view) {
        }

        @Override
        public void onLoadingFailed(String url, ImageView view, Throwable failReason) {
            if (spinner != null && !released) {
                spinner.setVisibility(View.GONE);
            }
        }
    }

    private void setOnLongClickListener(ImageView photoView, final Bitmap bitmap) {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog's result is returned as the consumed flag, and hideQR is passed when
                // an option is set.
                return galleryView.onLongClickDialog(bitmap, galleryOption != null && galleryOption.hideQR);
            }
        });
    }

    public void setmPosition(int position) {
        mPosition = position;
    }

    public void setFirstInPosition(int firstInPosition) {
        this.firstInPosition = firstInPosition;
    }

    /** Alpha (0 to 255) of the black page background, e.g. while dragging a page away. */
    public void setBgAlpha(int alpha) {
        // mutate() keeps the alpha change on this drawable, not on others that share its state;
        // 255 is opaque and 0 is fully clear.
        Drawable background = defaultBgView == null ? null : defaultBgView.getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }

    /** Animates the current page to its thumbnail (or shrinks it), then the gallery is gone. */
    public void closeCurrItemView() {
        // The current video is paused before the page animates away.
        pausePlayer(mPosition);
        View view = mCurrentView;
        // With no current page or no animation for this activity, the gallery is gone at once.
        if (view == null || galleryView.isNoAnimaFroActivity()) {
            goneListener.onGalleryGone();
            return;
        }
        ThumbImgPosition thumb = null;
        // The option's position list, indexed by mPosition, takes priority. The item's own
        // thumbImgPosition is used only when that gives null and mPosition is inside the list.
        if (galleryOption != null && galleryOption.positionList != null) {
            thumb = galleryOption.positionList.get(mPosition);
        }
        if (thumb == null && mPosition >= 0 && mPosition < getCount()) {
            thumb = arrayList.get(mPosition).thumbImgPosition;
        }
        // The gallery is told before the animation starts, so it can prepare for closing.
        galleryView.whenAnimalCloseStart();
        AnimatorSet set = galleryView.closeAnimationSet(thumb, view);
        set.setDuration(250);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            // Guards the gone callback so it runs at most once, even if the end is reported again.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!done) {
                    done = true;
                    goneListener.onGalleryGone();
                }
            }
        });
        set.start();
    }

    /** The selected page's video plays; every other player pauses. */
    public void onPageSelecteChanged(ImageItem imageItem, int position) {
        mPosition = position;
        // Every player but the selected one pauses, so only one video plays at a time.
        for (int i = 0; i < players.size(); i++) {
            if (players.keyAt(i) != position) {
                players.valueAt(i).pause();
            }
        }
        CTVideoPlayer current = players.get(position);
        // The selected player starts only when it is not already playing, so a repeated selection
        // does not restart it.
        if (current != null && !current.isPlaying()) {
            current.play();
        }
    }

    private void pausePlayer(int position) {
        CTVideoPlayer player = players.get(position);
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Every player pauses but stays registered, so each can resume later.
     */
    public void parseAllPlayers() {
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).pause();
        }
    }

    public void switchToForegroundPlay(int position) {
        CTVideoPlayer player = players.get(position);
        if (player != null) {
            player.switchToForeground(PLAYER_FROM);
        }
    }

    public void switchToBackgroundPause(int position) {
        CTVideoPlayer player = players.get(position);
        if (player != null) {
            player.switchToBackgroundPause(PLAYER_FROM);
        }
    }

    public void releaseAllPlayers() {
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).release();
        }
        // Cleared after release, so later per-position calls find no released player.
        players.clear();
    }

    /** Late image results are dropped once the gallery is released. */
    public void stopAllImageLoader() {
        // Loads already in flight still finish, but their callbacks see released and leave the
        // views alone.
        released = true;
    }

    public boolean onVideoBackPressd(int position) {
        CTVideoPlayer player = players.get(position);
        // True only when this page has a player and that player handled the back press.
        return player != null && player.onBackPressed();
    }

    public void setVideoNumText(boolean hiden, int index, int sumCount, int position) {
        TextView numText = videoNumTexts.get(position);
        if (numText != null) {
            // Shown as index/sumCount, for example 2 and 5 give "2/5".
            numText.setText(index + "/" + sumCount);
            numText.setVisibility(hiden ? View.GONE : View.VISIBLE);
        }
    }

    /** Zoomed images go back to fit the new screen. */
    public void onOrientationChanged(Boolean isLandscape) {
        for (int i = 0; i < photoViews.size(); i++) {
            // Every live image goes back to scale 1, so the fit is redone for the new screen size.
            photoViews.valueAt(i).setScale(1.0f);
        }
    }

    public CTVideoPlayer getCurrentCTVideoPlayer() {
        // The pager's current item is preferred, with mPosition used only when there is no pager.
        return players.get(viewPager == null ? mPosition : viewPager.getCurrentItem());
    }

    public void setVideoPlayerMuteChangeListener(OnVideoPlayerMuteChangeListener listener) {
        muteChangeListener = listener;
    }

    public void setMute(boolean mute) {
        // The shared state changes first, so pages built later start with it as well.
        isMute = mute;
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).setMute(mute);
        }
    }

    public boolean isMute() {
        return isMute;
    }
}
