/*
 * Starts media selection from an AlbumConfig, either through SystemAlbumCore or by launching
 * PicSelectActivity, and then logs the request. For the activity route, the callback is kept in a
 * static map under a timestamp id sent in the intent. It is fetched with
 * getAlbumCallbackByIntentId and stays until removeAlbumCallbackByIntentId is called. The static
 * invokFromPlatform field marks the next start as coming from a non-native caller, and every start
 * clears it.
 */
package ctrip.business.pic.album;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.systemalbum.SystemAlbumCore;
import ctrip.business.pic.album.ui.PicSelectActivity;
import ctrip.business.pic.album.utils.PicSelectLogUtil;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.SelectAlbumParams;

import java.util.HashMap;

public class AlbumCore {

    /**
     * When non-null, the next start skips the native init log; start resets it to null either way.
     */
    public static InvokFromPlatform invokFromPlatform;

    private final AlbumConfig albumConfig;

    private static AlbumCore build(AlbumConfig albumConfig) {
        return new AlbumCore(albumConfig);
    }

    private AlbumCore(AlbumConfig config) {
        albumConfig = config;
    }

    public static AlbumCore create(AlbumConfig config) {
        return AlbumCore.build(config);
    }


    public void start(Activity context, AlbumCallback callBack) {

        // The system album is used only for image mode with a maximum of one item, a system album
        // type (or the debug simulation switch), and the config switch turned on. A null config
        // takes the activity route.
        boolean systemAlbum = useSystemAlbum();
        if (systemAlbum) {
            SystemAlbumCore.start(context, albumConfig, callBack);
        } else {
            startAction(context, callBack);
        }
        logNativeInitCall(context);
    }

    /**
     * 是否使用系统相册
     */
    private boolean useSystemAlbum() {
        return albumConfig != null &&
                albumConfig.getViewMode() == AlbumConfig.ViewMode.IMG &&
                albumConfig.getMaxCount() == 1 &&
                (albumConfig.getAlbumType() == AlbumConfig.AlbumType.SYSTEM
                        || CTMediaSelectorMCDConfigUtil.simulationParamSystemAlbumFroDebug())
                && CTMediaSelectorMCDConfigUtil.isOpenSystemAlbum();
    }

    private void startAction(Activity activity, AlbumCallback callBack) {

        // The id is the current millisecond, so two starts within the same millisecond share a key
        // and the later callback replaces the earlier one.
        String currentID = "" + System.currentTimeMillis();
        albumCallbacksMap.put(currentID, callBack);
        Intent intent = new Intent();
        intent.putExtra("intent_id_key", currentID);
        intent.putExtra("AlbumConfig", albumConfig);
        intent.putExtra("CallTimeMillis", System.currentTimeMillis());
        intent.setClass(activity, PicSelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Entries persist until removed by id; nothing here removes them after a launch.
     */
    private static final HashMap<String, AlbumCallback> albumCallbacksMap = new HashMap<>();

    public static AlbumCallback getAlbumCallbackByIntentId(String intentID) {
        if (intentID == null) {
            return null;
        }
        return albumCallbacksMap.get(intentID);
    }

    public static void removeAlbumCallbackByIntentId(String intentID) {
        albumCallbacksMap.remove(intentID);
    }

    /**
     * Logs only when invokFromPlatform is null, and it runs after both the system-album route and
     * the activity route. Any exception is swallowed, so logging never interrupts start.
     */
    private void logNativeInitCall(Activity context) {
        if (invokFromPlatform == null) {
            InvokFromPlatform invoke = InvokFromPlatform.NATIVE;
            try {
                AlbumConfig.ViewMode viewMode = albumConfig.getViewMode();
                if (viewMode == null) {
                    viewMode = AlbumConfig.ViewMode.IMG;
                }
                SelectAlbumParams mediaSelectorParam = new SelectAlbumParams();
                mediaSelectorParam.buChanel = albumConfig.getBuChannel();
                // A null album type is logged as code 0.
                mediaSelectorParam.albumType = albumConfig.getAlbumType() != null ? albumConfig.getAlbumType().code : 0;
                mediaSelectorParam.maxSelectableCount = albumConfig.getMaxCount();
                mediaSelectorParam.isForceUpload = albumConfig.isForceUpload();
                mediaSelectorParam.source = albumConfig.getSource();
                mediaSelectorParam.ext = albumConfig.getExt();
                mediaSelectorParam.isHideTakePhoto = albumConfig.isHideTakePhoto();
                mediaSelectorParam.isHideTakeVideo = albumConfig.isHideTakeVideo();
                mediaSelectorParam.isCanEditImage = albumConfig.isCanEditImage();
                if (albumConfig.getCutConfig() != null) {
                    // The cut config is only marked as present with an empty AlbumCutParams; none
                    // of its values are copied.
                    mediaSelectorParam.imageCutConfigs = new SelectAlbumParams.AlbumCutParams();
                }
                PicSelectLogUtil.logAlbumInitParam(context, JSON.toJSONString(mediaSelectorParam), viewMode, invoke);
            } catch (Exception e) {
            }
        }
        // Cleared even when the log was skipped, so a platform mark applies to one start only.
        invokFromPlatform = null;
    }

}
