/*
 * Connects the gallery's header and praise views to the callbacks held in a
 * GalleryView.GalleryOption, so taps on close, user head, follow, praise and the two right-side
 * buttons reach the host. initListeners registers listeners on the views passed to the
 * constructor. At tap time, each listener reads the current image item or index from the
 * GalleryView and forwards it. The option is stored separately through setGalleryOption and
 * checked for null on every tap, so it may be set before or after initListeners, and taps made
 * before it is set are dropped. initListeners dereferences the three views without checks, so they
 * must be non-null.
 */
package ctrip.base.ui.gallery;

import ctrip.base.ui.gallery.view.GalleryHeadOperationView;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryHeadUserInfoView;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryPraiseView;

public class GalleryViewProx {

    private GalleryView mGalleryView;
    /**
     * Read on every tap rather than captured, so replacing it through setGalleryOption takes
     * effect for all later taps.
     */
    private GalleryView.GalleryOption mGalleryOption;
    private GalleryHeadView mGalleryHeadView;
    private GalleryPraiseView mGalleryPraiseView;


    public GalleryViewProx(GalleryView galleryView, GalleryHeadView galleryHeadView, GalleryPraiseView galleryPraiseView) {
        mGalleryView = galleryView;
        mGalleryHeadView = galleryHeadView;
        mGalleryPraiseView = galleryPraiseView;
    }

    void initListeners() {
        mGalleryHeadView.setOnGalleryHeadListener(new GalleryHeadView.OnGalleryHeadListener() {
            @Override
            public void onCloseBtnClick() {
                // Close goes straight to the GalleryView animation and needs no option, so it
                // works even when no GalleryOption was ever set.
                mGalleryView.closeCurrentViewAnimal();
            }

        });

        mGalleryHeadView.setOnClickUserHeadInfoListener(new GalleryHeadUserInfoView.OnClickHeadUserInfoListener() {
            @Override
            public void onClickUserHead() {
                onClickUserHeadCallback();
            }

            @Override
            public void onClickAttention() {
                onClickAttentionCallback();
            }
        });

        mGalleryPraiseView.setOnClickPraiseListener(new GalleryPraiseView.OnClickPraiseListener() {
            @Override
            public String onPraiseClick(boolean currentOption) {
                return onClickPraiseCallback(currentOption);
            }
        });


        mGalleryHeadView.setOnClickHeadOperationListener(new GalleryHeadOperationView.OnClickHeadOperationListener() {
            @Override
            public void onClickCustomBtnListener(ImageItem imageItem) {
                // Ignores the item the header passes in and sends the GalleryView's current item
                // and index instead; nothing is sent when the current item is null.
                if (mGalleryOption == null || mGalleryOption.rightCustomClickListener == null) {
                    return;
                }
                ImageItem currentImageItem = mGalleryView.getCurrentImageItem();
                int currentIndex = mGalleryView.getCurrentIndex();
                if (currentImageItem != null) {
                    GalleryCallbackModel callbackModel = new GalleryCallbackModel();
                    callbackModel.imageItem = currentImageItem;
                    callbackModel.currentIndex = currentIndex;
                    mGalleryOption.rightCustomClickListener.OnClickListener(callbackModel);
                }
            }

            @Override
            public void onClickRightFrontBtnListener(ImageItem imageItem) {
                // Unlike the custom button, this forwards the item supplied by the header, paired
                // with the GalleryView's current index; a null item sends nothing.
                if (mGalleryOption == null || mGalleryOption.rightFrontClickListener == null) {
                    return;
                }
                int currentIndex = mGalleryView.getCurrentIndex();
                if (imageItem != null) {
                    GalleryCallbackModel callbackModel = new GalleryCallbackModel();
                    callbackModel.imageItem = imageItem;
                    callbackModel.currentIndex = currentIndex;
                    mGalleryOption.rightFrontClickListener.OnClickListener(callbackModel);
                }
            }
        });

    }

    /**
     * The user-head, follow and praise paths share one guard: a current item, an option and its
     * user-info listener must all be present, otherwise the tap is silently dropped.
     */
    void onClickUserHeadCallback() {
        ImageItem currentImageItem = mGalleryView.getCurrentImageItem();
        if (currentImageItem != null &&
                mGalleryOption != null &&
                mGalleryOption.onGalleryUserInfoClickListener != null) {
            mGalleryOption.onGalleryUserInfoClickListener.onClickUserHead(currentImageItem);
        }
    }

    void onClickAttentionCallback() {
        ImageItem currentImageItem = mGalleryView.getCurrentImageItem();
        if (currentImageItem != null &&
                mGalleryOption != null &&
                mGalleryOption.onGalleryUserInfoClickListener != null) {
            mGalleryOption.onGalleryUserInfoClickListener.onClickAttention(currentImageItem);
        }
    }

    /**
     * Returns the listener's string back through the praise view's listener to the praise view;
     * null when any part of the guard fails.
     */
    String onClickPraiseCallback(boolean currentOption) {
        ImageItem currentImageItem = mGalleryView.getCurrentImageItem();
        if (currentImageItem != null &&
                mGalleryOption != null &&
                mGalleryOption.onGalleryUserInfoClickListener != null) {
            return mGalleryOption.onGalleryUserInfoClickListener.onPraiseClick(currentImageItem, currentOption);
        }
        return null;
    }

    public void setGalleryOption(GalleryView.GalleryOption galleryOption) {
        mGalleryOption = galleryOption;
    }
}
