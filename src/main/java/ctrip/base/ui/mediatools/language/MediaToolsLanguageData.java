/*
 * Supplies the UI strings for media picking, camera, image and video editing and video playback as
 * MediaToolsLanguageModel objects. Each static factory builds a fresh model from a fixed dotted
 * key and a literal Chinese text. Nothing is cached, so every call allocates a new object. Texts
 * containing %1$s are format templates, and the caller must supply that first positional argument
 * (a count, a size, a number of seconds or a name) before display. The last two factories use a
 * three-argument constructor whose argument order differs from all the others.
 */
package ctrip.base.ui.mediatools.language;

/**
 * Has no fields or state; every member is a static factory, so no instance is ever needed.
 */
public class MediaToolsLanguageData {

    /**
     * Two-argument form used by nearly every factory here: the dotted key first, then the literal
     * Chinese text.
     */
    public static MediaToolsLanguageModel getVideoTitleData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.video", "视频");
    }

    public static MediaToolsLanguageModel getPicTitleData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.image", "图片");
    }

    public static MediaToolsLanguageModel getAllVideoData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.all.videos", "所有视频");
    }

    /**
     * The key is spelled all.imags; changing that spelling would make it a different key, so keep
     * it exactly as written.
     */
    public static MediaToolsLanguageModel getAllPicData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.all.imags", "所有照片");
    }

    public static MediaToolsLanguageModel getCompleteData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.done", "完成");
    }

    public static MediaToolsLanguageModel getNextStepData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.next", "下一步");
    }

    public static MediaToolsLanguageModel getSelectImageToastData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.please", "请选择图片");
    }

    public static MediaToolsLanguageModel getSelectImageConfirmData() {
        // Shares its key with getConfirmTextData further down, but the literal text differs (确认
        // here, 确定 there), so the two models differ only in their second argument.
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.confirm", "确认");
    }

    public static MediaToolsLanguageModel getSelectImageRetakeData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.retake", "重拍");
    }

    /**
     * The flash toasts come as three separate factories, one per mode: close, auto and open.
     */
    public static MediaToolsLanguageModel getFlashCloseData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.camera.flash.close", "闪光灯关闭");
    }

    public static MediaToolsLanguageModel getFlashAutoData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.camera.flash.auto", "闪光灯自动");
    }

    public static MediaToolsLanguageModel getFlashOpenData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.camera.flash.open", "闪光灯打开");
    }

    public static MediaToolsLanguageModel getCameraLaunchFailData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.camera.launch.fail", "启动相机失败，请重试");
    }

    public static MediaToolsLanguageModel getUnspportVideoData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.unspport.video", "不支持该格式的视频，请选择其他视频");
    }

    /**
     * Template in java.util.Formatter positional syntax, where %1$s is the size limit placed
     * before M. For example, formatting with "100" yields 视频文件超过100M最大限制，请压缩后重试.
     */
    public static MediaToolsLanguageModel getLimitVideoSizeToastData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.max.size", "视频文件超过%1$sM最大限制，请压缩后重试");
    }

    public static MediaToolsLanguageModel getUnspportImageData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.unspport.image", "不支持该格式的图片，请选择其他图片");
    }

    /**
     * %1$s takes the maximum picture count, so formatting with 9 gives 最多只能选择9张图片.
     */
    public static MediaToolsLanguageModel getSpportMaxNumData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.max.num", "最多只能选择%1$s张图片");
    }

    public static MediaToolsLanguageModel getFetchImageFailData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.fetch.fail", "获取图片失败");
    }

    public static MediaToolsLanguageModel getFetchVideoFailData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.fetch.video.fail", "获取视频失败");
    }

    /**
     * The seconds-based templates run from here through getVideoEditMaxData, and each expects one
     * argument. For example, 15 turns this text into 选择的短片不能超过15秒哦.
     */
    public static MediaToolsLanguageModel getSelectedVideoMaxData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.video.max.time", "选择的短片不能超过%1$s秒哦");
    }

    public static MediaToolsLanguageModel getSpportMinVideoTimeData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.video.min.s", "视频不能少于%1$s秒哦");
    }

    public static MediaToolsLanguageModel getVideoRecordMinData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.toast.record.max.num", "视频最少拍%1$s秒哦");
    }

    public static MediaToolsLanguageModel getVideoEditMinData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.toast.edit.min.num", "视频最短需%1$s秒哦");
    }

    public static MediaToolsLanguageModel getVideoEditMaxData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.toast.edit.max.num", "视频最长为%1$s秒哦");
    }

    /**
     * Plain message with no placeholder, so it can be shown without formatting.
     */
    public static MediaToolsLanguageModel getVideoNotFindData() {
        return new MediaToolsLanguageModel("key.platform.image.select.toast.cannot.found.video", "找不到该视频信息");
    }

    public static MediaToolsLanguageModel getOriginImageTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.origin", "原图");
    }

    public static MediaToolsLanguageModel getSelectTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.select", "选择");
    }

    public static MediaToolsLanguageModel getEditTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.edit", "编辑");
    }

    public static MediaToolsLanguageModel getPreviewTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.preview", "预览");
    }

    /**
     * Hint for choosing a cover frame by sliding; getAlbumCoverSelectTextData offers the
     * album-based route to a cover.
     */
    public static MediaToolsLanguageModel getVideoEditSliderTextData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.tips.slider.selected", "滑动选择封面图");
    }

    public static MediaToolsLanguageModel getEditCoverData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.text.cover", "封面");
    }

    /**
     * Same literal text as getClipTextData but under a video.edit key, so the video-trim and
     * image-crop labels can be changed independently.
     */
    public static MediaToolsLanguageModel getEditVideoCutData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.text.edit", "裁剪");
    }

    /**
     * Uses the image.select cancel key, with the same key and text as getCancelTextData.
     */
    public static MediaToolsLanguageModel getEditCancelData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.cancel", "取消");
    }

    public static MediaToolsLanguageModel getEditNewwordsboxData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.newwordsbox", "新增文本框");
    }

    public static MediaToolsLanguageModel getEditInputTextData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.input.please", "请输入内容");
    }

    public static MediaToolsLanguageModel getEditLastStepData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.previous", "上一步");
    }

    public static MediaToolsLanguageModel getEditResetData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.reset", "重置");
    }

    public static MediaToolsLanguageModel getEditGiveupAlertMessageData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.alert.message.is.giveup", "是否放弃已编辑的内容");
    }

    /**
     * The image-edit give-up button. getVideoGiveupData has the identical text under a video.edit
     * key, and the continue-editing pair repeats the same image/video split.
     */
    public static MediaToolsLanguageModel getGiveupData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.alert.text.giveup", "放弃");
    }

    public static MediaToolsLanguageModel getContinueEditingData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.alert.text.editing", "继续编辑");
    }

    public static MediaToolsLanguageModel getVideoEditGiveupAlertMessageData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.alert.message.is.giveup", "是否放弃对当前视频的编辑？");
    }

    /**
     * Image-editing tool labels follow in order: mosaic, doodle (keyed as graffiti), text and
     * crop.
     */
    public static MediaToolsLanguageModel getMosaicTextData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.mosaic", "马赛克");
    }

    public static MediaToolsLanguageModel getDoodleTextData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.graffiti", "涂鸦");
    }

    public static MediaToolsLanguageModel getTextTextData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.word", "文字");
    }

    public static MediaToolsLanguageModel getClipTextData() {
        return new MediaToolsLanguageModel("key.platform.image.edit.text.crop", "裁剪");
    }

    public static MediaToolsLanguageModel getMediaPermissionTip() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.all.promise", "您只授权了部分照片，建议前往系统设置允许访问所有照片");
    }

    /**
     * Shares the all.promise key prefix with getMediaPermissionTip, extended by .next.
     */
    public static MediaToolsLanguageModel getOpenMediaPermissionTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.all.promise.next", "去开启");
    }

    public static MediaToolsLanguageModel getVideoGiveupData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.alert.text.giveup", "放弃");
    }

    public static MediaToolsLanguageModel getVideoContinueEditingData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.alert.text.editing", "继续编辑");
    }

    public static MediaToolsLanguageModel getAlbumTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.text.album", "相册");
    }

    /**
     * The only key written with underscores instead of dots; keep that exact form when referring
     * to it.
     */
    public static MediaToolsLanguageModel getVideoCompressFailToast() {
        return new MediaToolsLanguageModel("key_platform_video_edit_toast_compress_fail", "视频压缩失败");
    }

    /**
     * key.goback sits outside the key.platform namespace that most entries here use.
     */
    public static MediaToolsLanguageModel getBackTextData() {
        return new MediaToolsLanguageModel("key.goback", "返回");
    }

    public static MediaToolsLanguageModel getCloseTextData() {
        return new MediaToolsLanguageModel("key.platform.video.player.txt.close", "关闭");
    }

    public static MediaToolsLanguageModel getUnSelectedTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.unselected", "未选中");
    }

    public static MediaToolsLanguageModel getSelectedTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.selected", "已选中");
    }

    /**
     * %1$s is the number of pictures, so formatting with 3 yields 3张图片.
     */
    public static MediaToolsLanguageModel getAllSelectedImageTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.pictures", "%1$s张图片");
    }

    public static MediaToolsLanguageModel getTakePhotoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.take.pictures", "拍照");
    }

    public static MediaToolsLanguageModel getTakeVideoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.video.recording", "拍摄");
    }

    public static MediaToolsLanguageModel getStartTakeVideoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.video.recording.start", "开始拍摄");
    }

    /**
     * Start and stop recording are two separate factories, so the caller picks the one matching
     * the current recording state.
     */
    public static MediaToolsLanguageModel getStopTakeVideoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.video.recording.stop", "停止拍摄");
    }

    public static MediaToolsLanguageModel getSwitchToFrontCameraTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.frontcamera", "前置相机");
    }

    public static MediaToolsLanguageModel getSwitchToRearCameraTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.rearcamera", "后置相机");
    }

    /**
     * %1$s is appended right after 拍照比例, so the argument is the ratio text itself, such as "4:3".
     */
    public static MediaToolsLanguageModel getCameraRatioTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.txt.ratio", "拍照比例%1$s");
    }

    public static MediaToolsLanguageModel getAlbumSelectExplainModel() {
        return new MediaToolsLanguageModel("key.platform.image.toast.open.select.permission.explain", "");
    }

    public static MediaToolsLanguageModel getCameraPermissionExplainModel() {
        return new MediaToolsLanguageModel("key.platform.image.toast.open.camera.permission.explain", "");
    }

    /**
     * Volume on and off are separate factories, one per state, like the flash modes above.
     */
    public static MediaToolsLanguageModel getVolumeOnTextData() {
        return new MediaToolsLanguageModel("key.platform.video.player.txt.volume.on", "音量开启");
    }

    public static MediaToolsLanguageModel getVolumeOffTextData() {
        return new MediaToolsLanguageModel("key.platform.video.player.txt.volume.off", "音量关闭");
    }

    /**
     * Same key as getSelectImageConfirmData but with the text 确定; like every factory here, it
     * returns a new model on each call.
     */
    public static MediaToolsLanguageModel getConfirmTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.confirm", "确定");
    }

    public static MediaToolsLanguageModel getCancelTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.button.title.cancel", "取消");
    }

    public static MediaToolsLanguageModel getAlbumCoverSelectTextData() {
        return new MediaToolsLanguageModel("key.platform.video.edit.album.cover.select", "从相册选择封面图");
    }

    public static MediaToolsLanguageModel getAllowAccessTipsTitleTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.allow.access.tips.title", "请允许访问照片");
    }

    /**
     * The placeholder opens the sentence, so the formatted argument becomes its subject;
     * getUseAlbumTipsTitleTextData places its argument the same way.
     */
    public static MediaToolsLanguageModel getAllowAccessTipsMessageTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.allow.access.tips.message", "%1$s使用您设备上相机胶卷中的照片库，因此您可以上传照片和视频等");
    }

    public static MediaToolsLanguageModel getGoTakePicturesTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.go.take.pictures", "去拍照");
    }

    public static MediaToolsLanguageModel getGoTakeVideoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.go.take.video", "去拍摄");
    }

    public static MediaToolsLanguageModel getSetPermissionsTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.set.permissions", "设置权限");
    }

    public static MediaToolsLanguageModel getAlbumAddMorePicTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.add.more.photos", "添加更多照片");
    }

    public static MediaToolsLanguageModel getAlbumAddMoreVideoTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.add.more.videos", "添加更多视频");
    }

    public static MediaToolsLanguageModel getUseAlbumTipsTitleTextData() {
        return new MediaToolsLanguageModel("key.platform.image.select.use.album.tips.title", "%1$s想要使用相册服务");
    }

    /**
     * Storage-permission wording. The next factory gives the photo-and-video access wording, so
     * which one fits depends on the permission involved.
     */
    public static MediaToolsLanguageModel getUseAlbumStorageTipsTitleMessageData() {
        return new MediaToolsLanguageModel("key.platform.image.select.use.album.storage.tips.message", "该服务使用相册功能，请在设置中开启存储权限");
    }

    public static MediaToolsLanguageModel getUseAlbumImagevideoTipsTitleMessageData() {
        return new MediaToolsLanguageModel("key.platform.image.select.use.album.imagevideo.tips.message", "该服务使用相册功能，请在设置中开启照片和视频访问权限");
    }

    /**
     * Three-argument form: the string 37999 comes first, the text second and the dotted key last,
     * so text and key appear in reverse of the two-argument order. Converting this to the
     * two-argument style would mean moving the key to the front.
     */
    public static MediaToolsLanguageModel getKnowTextData() {
        return new MediaToolsLanguageModel("37999", "知道了", "key.common.alert.button.know.action");
    }

    /**
     * Passes the same 37999 first argument as getKnowTextData. Its key sits under key.mytrip
     * rather than key.platform.
     */
    public static MediaToolsLanguageModel getGoSettingTextData() {
        return new MediaToolsLanguageModel("37999", "去设置", "key.mytrip.scan.rqcode.allow.authority");
    }
}
