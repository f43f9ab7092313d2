/*
 * Opens the image editor from a JSON request and returns the result as an org.json object.
 * setupImageEdit first logs the call, then parses the JSON into ImageEditParams. If parsing fails,
 * nothing opens and the callback never fires. On a result, only the first edited image's path is
 * returned, wrapped in the same images-data model the album selection uses. A cancel reports
 * nothing back.
 */
package ctrip.business.plugin.util;

import android.app.Activity;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.mediatools.styleimpl.editor.IImageEditor;
import ctrip.base.ui.mediatools.styleimpl.editor.ImageEditorManager;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CallbackImageInfo;
import ctrip.business.plugin.model.CallbackSelectAlbumImagesData;
import ctrip.business.plugin.model.ImageEditParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageEditPluginUtil {


    public interface IImageEditPluginCallback{

        void onImageEditResult(JSONObject result);
    }

    public static void setupImageEdit(InvokFromPlatform invokFromPlatform, final Activity activity, String jsonString, final IImageEditPluginCallback callback){

        logImageEditInit(activity,jsonString,invokFromPlatform);

        ImageEditParams params = DataParseUtil.parseObjectFromJsonString(jsonString,ImageEditParams.class);

        if (params != null) {

            ImageEditorManager.getInstance().openImageEditor(activity,params,false, new IImageEditor.OpenImageEditCallback() {
                @Override
                public void onResult(ArrayList<CTImageEditImageModel> list) {

                    if (callback != null) {

                        CallbackSelectAlbumImagesData data = new CallbackSelectAlbumImagesData();

                        // A null or empty result still triggers the callback, with imagesInfo left
                        // unset.
                        if (list != null && list.size() > 0) {
                            CallbackImageInfo callbackImageInfo = new CallbackImageInfo();
                            callbackImageInfo.imagePath = list.get(0).getEditImagePath();

                            data.imagesInfo = Collections.singletonList(callbackImageInfo);
                        }

                        // getJSONObjectFromObj returns null if serialization throws, so the
                        // callback can receive null.
                        callback.onImageEditResult(DataParseUtil.getJSONObjectFromObj(data));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    private static void logImageEditInit(Activity context, String params,InvokFromPlatform invokFromPlatform){

        Map<String, Object> logMap = new HashMap<>();
        // The activity and platform may be null; each missing value is logged as fixed placeholder
        // text instead of failing.
        logMap.put("context_msg", context == null ? "context is null" : context.getClass().getName());
        logMap.put("params", params);
        logMap.put("callFromPlatform", invokFromPlatform != null ? invokFromPlatform.getName() : "");
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_image_edit_init",logMap);

    }
}
