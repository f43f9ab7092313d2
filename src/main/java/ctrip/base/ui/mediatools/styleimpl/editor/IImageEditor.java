/*
 * Contract for opening the image crop page and the image editor, with one callback interface per
 * flow that receives either a result or a cancel.
 */
package ctrip.base.ui.mediatools.styleimpl.editor;

import android.app.Activity;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.plugin.model.ImageEditParams;

import java.util.ArrayList;

public interface IImageEditor {

    /**
     * 打开裁剪页
     * @param url 需要裁剪的图片路径
     * @param callback 回调
     */
    void openCropImage(Activity activity, String url, boolean isFromUserPic, AlbumConfig albumConfig, OpenCropImageCallback callback);

    /**
     * @param imageEditParams 编辑参数
     * @param callback 回调
     */
    void openImageEditor(Activity activity, ImageEditParams imageEditParams, boolean isFromUserPic, OpenImageEditCallback callback);

    /**
     * The crop flow gets back a single output path.
     */
    interface OpenCropImageCallback {
        void onImageEditorCallback(String path);
        void onCancel();
    }
    /**
     * The edit flow gets back the list of edited image models.
     */
    interface OpenImageEditCallback {
        void onResult(ArrayList<CTImageEditImageModel> resultList);
        void onCancel();
    }
}
