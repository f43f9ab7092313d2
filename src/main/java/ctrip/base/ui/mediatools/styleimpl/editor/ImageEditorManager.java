/*
 * Resolves one process-wide IImageEditor, preferring the one from CTMediaToolsExternalApiProvider
 * and falling back to CImageEditor, and forwards crop and edit calls to it.
 */
package ctrip.base.ui.mediatools.styleimpl.editor;

import android.app.Activity;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.plugin.model.ImageEditParams;

public class ImageEditorManager implements IImageEditor {


    private static IImageEditor mImageEditor;

    /**
     * Returns the resolved editor itself rather than a manager. A null from the provider is
     * replaced by CImageEditor, and the choice is kept after the first call.
     */
    public static IImageEditor getInstance() {
        if (mImageEditor == null) {
            mImageEditor = CTMediaToolsExternalApiProvider.getImageEditor();
            if (mImageEditor == null) {
                mImageEditor = new CImageEditor();
            }
        }
        return mImageEditor;
    }

    /**
     * Forwards to the static editor, which is set only inside getInstance, so getInstance must
     * have run before this call.
     */
    @Override
    public void openCropImage(Activity activity, String url, boolean isFromUserPic, AlbumConfig albumConfig, OpenCropImageCallback callback) {
        mImageEditor.openCropImage(activity, url, isFromUserPic, albumConfig, callback);
    }

    @Override
    public void openImageEditor(Activity activity, ImageEditParams imageEditParams, boolean isFromUserPic, OpenImageEditCallback callback) {
        mImageEditor.openImageEditor(activity, imageEditParams, isFromUserPic, callback);
    }

}
