/*
 * Runs single-image selection through the system picker. Its result may go on to the cropper, the
 * image editor, or straight to the caller, depending on the config. After a crop or edit the
 * record's paths are replaced and its size is re-read on a background thread. Delivery always
 * happens on the UI thread as a one-element list followed by a selection log. A cancel at any
 * stage returns without calling the AlbumCallback.
 */
package ctrip.business.pic.album.systemalbum;

import android.app.Activity;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.utils.ImageGetMetadataUtil;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.plugin.model.ImageEditParams;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Map;

public class SystemAlbumCore {

    public static void start(final Activity activity, final AlbumConfig config, final AlbumCallback callback) {
        // The picker callback is kept by SystemImagePickerManager until the hold activity delivers
        // a result, so this anonymous object outlives start().
        SystemImagePickerManager.startSystemImagePicker(activity, config, new SystemImagePickerManager.SystemImagePickerCallback() {
            @Override
            public void onResult(ImagePickerImageInfo imageInfo, Map<String, Object> baseLog) {
                toEditorIfNeed(activity, imageInfo, config, baseLog, callback);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private static void toEditorIfNeed(final Activity activity, final ImagePickerImageInfo imageInfo, final AlbumConfig config, final Map<String, Object> baseLog, final AlbumCallback callback) {
        // Returns silently without a callback or a record; config must be non-null because it is
        // dereferenced next.
        if (callback == null || imageInfo == null) {
            return;
        }
        // A crop config takes precedence over editing, so when both are set only the cropper
        // opens.
        if (config.getCutConfig() != null) {
             //裁剪
            ImageEditorManager.getInstance().openCropImage(activity, imageInfo.imagePath, false, config,
                    new IImageEditor.OpenCropImageCallback() {
                        @Override
                        public void onImageEditorCallback(String path) {
                            updateImageInfo(path, imageInfo, baseLog, callback);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } else if (config.isCanEditImage()){
            //编辑
            ImageEditParams params = new ImageEditParams();
            // The editor starts from the compressed imagePath, not originImagePath.
            params.originImagePath = imageInfo.imagePath;
            params.biztype = config.getBuChannel();
            params.ext = config.getExt();
            params.source = config.getSource();
            ImageEditorManager.getInstance().openImageEditor(activity, params, false, new IImageEditor.OpenImageEditCallback() {
                @Override
                public void onResult(ArrayList<CTImageEditImageModel> imageModelList) {
                    // Only the first returned model is used; a null or empty list delivers
                    // nothing.
                    CTImageEditImageModel model = imageModelList != null && imageModelList.size() != 0 ? imageModelList.get(0) : null;
                    if (model != null) {
                        String path = model.getEditImagePath();
                        if (TextUtils.isEmpty(path)) {
                            // Falls back to the model's original path when the editor reports no
                            // edited path.
                            path = model.getOrgImagePath();
                        }
                        updateImageInfo(path, imageInfo, baseLog, callback);
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            doCallback(imageInfo, baseLog, callback);
        }
    }

    private static void updateImageInfo(String path, final ImagePickerImageInfo imageInfo, final Map<String, Object> baseLog, final AlbumCallback callback) {
        // Both paths point to the crop or edit output, so the record no longer refers to the
        // picked file.
        imageInfo.originImagePath = path;
        imageInfo.imagePath = path;
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // File metadata is read off the UI thread; if it fails, the sizes from the picker
                // step are kept.
                ImageGetMetadataUtil.ImageData imageData = ImageGetMetadataUtil.getImageMetadata(imageInfo.imagePath);
                if (imageData != null) {
                    imageInfo.width = imageData.width;
                    imageInfo.height = imageData.height;
                    // The output is not compressed again, so the original and current sizes are
                    // the same.
                    imageInfo.originalWidth = imageData.width;
                    imageInfo.originalHeight = imageData.height;
                }
                doCallback(imageInfo, baseLog, callback);
            }
        });
    }

    private static void doCallback(final ImagePickerImageInfo imageInfo, final Map<String, Object> baseLog, final AlbumCallback callback) {
        // Marshals delivery to the UI thread because updateImageInfo calls this from a background
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageInfo != null && callback != null) {
                    ArrayList<ImagePickerImageInfo> imageInfos = new ArrayList<>();
                    imageInfos.add(imageInfo);
                    callback.imageSelected(imageInfos);
                    PicSelectLogUtil.allSelectedCallBackLog(imageInfos, baseLog);
                }
            }
        });
    }
}
