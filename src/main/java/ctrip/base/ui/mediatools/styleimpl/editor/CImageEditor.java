/*
 * Default IImageEditor that hands cropping to CropImageViewManager and full editing to
 * CTImageEditManger, turning each library's callbacks into the interface callbacks. Either
 * callback argument may be null, in which case results and cancels are dropped.
 */
package ctrip.base.ui.mediatools.styleimpl.editor;

import android.app.Activity;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.cropper.CropImageViewManager;
import ctrip.business.pic.edit.CTImageEditConfig;
import ctrip.business.pic.edit.CTImageEditManger;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.plugin.model.ImageEditParams;

import java.util.ArrayList;
import java.util.List;

public class CImageEditor implements IImageEditor{

    /**
     * The crop result path and the cancel event pass straight through to the caller's callback.
     */
    @Override
    public void openCropImage(Activity activity, String url, boolean isFromUserPic, AlbumConfig albumConfig, final OpenCropImageCallback callback) {

        CropImageViewManager.CropImageViewCallback editCallback = new CropImageViewManager.CropImageViewCallback() {
            @Override
            public void onResult(String url) {
                if(callback != null) {
                    callback.onImageEditorCallback(url);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null) {
                    callback.onCancel();
                }
            }


        };
        CropImageViewManager.openCropImage(activity, url, isFromUserPic, albumConfig, editCallback);
    }

    /**
     * A null params returns at once without calling either callback, so the caller hears nothing.
     * Otherwise a one-image list built from originImagePath is opened with the clip, doodle,
     * mosaic and text tools enabled, result code 295, and biztype, ext and source copied from
     * params.
     */
    @Override
    public void openImageEditor(Activity activity, ImageEditParams params, boolean isFromUserPic, final OpenImageEditCallback callback) {

        if (params == null) {
            return;
        }
        CTImageEditImageModel imageItem = new CTImageEditImageModel();
        imageItem.setOrgImagePath(params.originImagePath);
        List<CTImageEditImageModel> imageItemList = new ArrayList<>();
        imageItemList.add(imageItem);
        CTImageEditManger.openImageEdit(activity, new CTImageEditConfig.Builder()
                .setImages(imageItemList)
                .enableClip()
                .enableDoodle()
                .enableMosaic()
                .enableText()
                .setRawImageFromCamera(isFromUserPic)
                .setResultCode(295)
                .setBiztype(params.biztype)
                .setExt(params.ext)
                .setSource(params.source)
                .build(), new CTImageEditManger.ImageEditCallback() {
            // The edited list is handed unchanged to the caller's onResult.
            @Override
            public void onResult(ArrayList<CTImageEditImageModel> outputList) {
                if(callback != null) {
                    callback.onResult(outputList);
                }
            }

            @Override
            public void onCancel() {
                if(callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
