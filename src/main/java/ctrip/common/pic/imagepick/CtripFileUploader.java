/*
 * Uploads local image, audio and video files to an upload service as a batch and reports each
 * file's result and the batch end through UploadFileListCallBack, posting per-file results to the
 * main thread. The public uploadXxxFileList methods turn caller options into InternalUploadOption
 * entries and pass them to internalUploadFileList, which starts every file at once or starts the
 * first one and chains the rest. Each file goes through getToken, then internalUploadImageFile,
 * which may compress JPEG/PNG images into a temp copy and reads the whole file into memory, then
 * uploadImage, which resumes through getUploadOffset when the server answers 206.
 * InternalUploadListener collects outcomes in mInternalResultList and calls complete once every
 * file has reported. mCancelled, set by cancelAll and cleared at each batch start, makes pending
 * callbacks drop their work, and metrics are logged at batch start, per file and at batch end with
 * the caller's ubtMap merged in.
 */
package ctrip.common.pic.imagepick;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.HttpConfig;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.common.BaseLibInit;
import ctrip.common.pic.support.GalleryHelper;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.UiHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 文件上传实现类，直接调用uploadXXX方法，通过callBack返回结果，结果一定在主线程返回
 */
public class CtripFileUploader {
    /**
     * Static and shared by every uploader instance: compressed image copies are written here and
     * cleanUp deletes the whole folder, so calling cleanUp while any batch still has files to read
     * makes those reads fail.
     */
    private static String TEMP_FOLDER = FileUtil.FOLDER + "pickertemp_upload";
    private final String TAG = "CtripFileUploader";
    /**
     * Read once when the class loads and sent as the clientid parameter of every token request.
     */
    private static String clientId = ClientID.getClientID();
    /**
     * Set to 120 s here; the constructor lowers it to 30 s unless the network is reported as 2G.
     * It is the timeout of token, upload and offset requests alike.
     */
    private int DEFAULT_TIMEOUT = 120 * 1000;
    private final int DEFAULT_RETRY_TIMES = 3;
    /**
     * A failed token request is retried this many times per file; the count lives in
     * InternalUploadOption.tokenRetryTimes, so with 1 a file makes at most two token requests.
     */
    private final int DEFAULT_TOKEN_RETRY_TIMES = 1;
    private static CtripHTTPClientV2 mUploadClient = CtripHTTPClientV2.getInstance();
    private static CtripHTTPClientV2 mTokenClient = CtripHTTPClientV2.getInstance();
    /**
     * Host group for the production URLs, shared by all instances; getUploadHostABResult fills it
     * from preferences only while it is empty, so the first construction fixes it for the process.
     * It is also logged as hostAB in every metric.
     */
    private static String mUploadHostABTest = "";
    /**
     * Set by cancelAll and cleared at the start of each batch; the HTTP callbacks and the result
     * listener check it to drop work after a cancel.
     */
    private boolean mCancelled = false;
    /**
     * Tags of the upload POSTs started by this instance, used by cancelAll to cancel them; access
     * is guarded by a lock on the list because uploadImage runs from HTTP callbacks while
     * cancelAll may run elsewhere.
     */
    private ArrayList<String> mUploadTags = new ArrayList();
    /**
     * False while an upload started from a plugin runs (logged with each batch as "callFromNative").
     */
    public static boolean isCallFromNativeFroLog = true;

    /**
     * Caller-facing options for one image; uploadImageFileList copies the fields into an
     * InternalUploadOption, so changing an instance after the call does not affect a running
     * batch.
     */
    public static class ImageUploadOption {
        /**
         * 不能填网络请求
         */
        public String filePath;
        /**
         * 业务线，尽量使用短名标识，比如BBZ，
         */
        public String channel;
        /**
         * 是否公开
         */
        public boolean isPublic;
        /**
         * 允许的最大尺寸（字节），WIFI 下默认更大， 无需传入，会默认传默认值
         */
        public int maxSize = 200 * 1024;
        /**
         * 是否根据exif旋转
         */
        public boolean needRotate = true;
        /**
         * 是否需要exif
         */
        public boolean needExif;
        /**
         * 上传原图，不压缩
         */
        public boolean isNeedOriginalImage;
        /**
         * 自定义尾部，拼接在返回的远程地址后（"?"+urlSuffix）
         */
        public String urlSuffix;
        /**
         * Carried for the upload service's newer API (authorization, scene, original name); this
         * uploader's API takes none of them.
         */
        public boolean isAuthorization;
        public String scene;
        public String auth;
        public String originalFileName;

        /**
         * maxSize is picked by network type when the option is built: 700 KB (716800 bytes) on
         * WIFI, otherwise 200 KB (204800 bytes). uploadImageFileList ignores it on 2G and
         * substitutes 200 KB when it is zero or negative.
         */
        public ImageUploadOption() {
            if ("WIFI".equals(NetworkStateUtil.getNetworkTypeInfo())) {
                maxSize = 700 * 1024;
            } else {
                maxSize = 200 * 1024;
            }
        }
    }

    /**
     * 上传的其他类型文件
     */
    public static class FileUploadOption {
        /**
         * 不能填网络请求
         */
        public String filePath;
        /**
         * 业务线，尽量使用短名标识，比如BBZ，
         */
        public String channel;
        /**
         * 是否公开
         */
        public boolean isPublic;
        /**
         * For audio, sent unchanged as the upload's content type; no detection or compression is
         * done for non-image files.
         */
        public MediaType mediaType;
    }

    /**
     * 上传的视频文件
     */
    public static class VideoUploadOption {
        /**
         * 不能填网络请求
         */
        public String filePath;
        /**
         * 业务线，尽量使用短名标识，比如BBZ，
         */
        public String channel;
        /**
         * 是否公开
         */
        public boolean isPublic;
        /**
         * Sent unchanged as the video upload's content type; video files are never decoded or
         * compressed.
         */
        public MediaType mediaType;
        /**
         * 是否私有空间 (carried for the service's newer API; this uploader's API takes the public flag only)
         */
        public boolean isAuthorization;
    }

    /**
     * Per-file result built by the listener from the server reply, with the caller's urlSuffix
     * added; the video fields stay 0 or null unless the reply has a video object, and a failed
     * file carries only its local path, empty remote strings and uploadResult false.
     */
    public static class UploadResultInfo {
        public String localFilePath;
        public String remoteFilePath;
        public String remoteFileName;
        public boolean uploadResult;//上传结果
        public boolean isCompressed;//上传的是压缩后的副本
        public JSONObject resultJSONObject;//上传服务返回的完整结果

        //以下为视频上传参数
        public double fps;  //平均帧率
        public int width;  //视频的宽度
        public int height;  //视频的高度
        public double duration;  //视频的播放时长
        public int bitrate;  //视频的码率
        public String codec;  //视频的编码格式
    }

    /**
     * Batch settings. A null config is replaced by a default one, which gives serial uploads and
     * no extra metric keys.
     */
    public static class ExtraConfig {
        /**
         * 并发模式，默认串行
         */
        public boolean isConcurrent;
        /**
         * 外部ubt的key:value需要追加到统计的
         */
        public HashMap<String, String> ubtMap;
    }

    /**
     * process is called once per file after its token, read and upload steps end, and complete
     * follows once the number of results equals the number of files. Both run through the UI
     * handler, except complete(null), which an upload method calls directly on the calling thread
     * when given a null or empty list.
     */
    public interface UploadFileListCallBack {
        /**
         * 回调某个文件的上传结果
         * @param singleResult
         */
        void process(UploadResultInfo singleResult);

        /**
         * 回调结果列表
         * @param result
         */
        void complete(ArrayList<UploadResultInfo> result);
    }

    /**
     * Request state for one file. content holds the whole file; offset and byteCount select the
     * part to send and move forward on each resume, and retryFlag keeps the offsets seen so far,
     * shared across resumes.
     */
    private static class InternalUploadConf {
        String isPublic;
        String channel;
        String token;
        byte[] content;
        int offset;
        MediaType mediaType;
        long byteCount;
        ArrayList<String> retryFlag = new ArrayList<>();
    }

    /**
     * Merged per-file state. The upload path writes isCompressed, actualSize, startTime and
     * tokenRetryTimes into it while the file is in flight, and the listener reads them back for
     * results and metrics.
     */
    private static class InternalUploadOption {
        String filePath;
        boolean needRotate;
        boolean needExif;
        boolean isCompressed;
        boolean isNeedOriginalImage;
        String urlSuffix;
        boolean isPublic;
        String channel;
        MediaType mediaType;
        int maxSize = 200 * 1024;
        double actualSize;//实际上传的大小，单位KB
        long startTime;//上传开始时间
        FileType fileType;
        int tokenRetryTimes = 0;//获取token的重试次数，只有失败的时候才会重试，只允许一次
    }

    /**
     * Picks the URL path, whether the media type comes from decoding the file (IMAGE) or from the
     * caller (the rest), and whether a Crc header is sent (all but IMAGE).
     */
    private enum FileType {IMAGE, AUDIO, VIDEO}

    /**
     * FAT and UAT use fixed http hosts. Every other environment uses https, with the host chosen
     * by the "B" group value. An unknown file type gives an empty base URL. A debug gateway set on
     * the environment screen (outside production) serves the upload API in its place.
     */
    private static String getUrl(FileType fileType) {
        String url = "";
        // A custom gateway takes precedence over environment and host group: only the part of it
        // before "/restapi/" is kept and the type's API path is appended.
        String gateway = HttpConfig.getCustomGatewayBase();
        if (gateway != null) {
            String root = gateway.substring(0, gateway.indexOf("/restapi/"));
            return root + (fileType == FileType.IMAGE ? "/image/v1/api/" : fileType == FileType.AUDIO ? "/voice/v1/api/" : "/video/v1/api/");
        }
        BaseLibInit.EnvType env = BaseLibInit.getEnv();
        String host;
        // Group "B" switches the production host; any other value, including the default "A",
        // keeps the standard host. FAT and UAT ignore this choice.
        if("B".equals(mUploadHostABTest)) {
            host = "upload-b.example";
        } else {
            host = "upload.example";
        }
        if (fileType == FileType.IMAGE) {
            switch (env) {
                case FAT:
                    url = "http://uploadimg.fat.example/image/v1/api/";
                    break;
                case UAT:
                    url = "http://uploadimg.uat.example/image/v1/api/";
                    break;
                default:
                    url = "https://"+ host +"/image/v1/api/";
                    break;
            }
        } else if (fileType == FileType.AUDIO) {
            switch (env) {
                case FAT:
                    url = "http://voice-upload.fat.example/voice/v1/api/";
                    break;
                case UAT:
                    url = "http://voice-upload.uat.example/voice/v1/api/";
                    break;
                default:
                    url = "https://"+ host +"/voice/v1/api/";
                    break;
            }
        } else if (fileType == FileType.VIDEO) {
            switch (env) {
                case FAT:
                    url = "http://video-upload.fat.example/video/v1/api/";
                    break;
                case UAT:
                    url = "http://video-upload.uat.example/video/v1/api/";
                    break;
                default:
                    url = "https://"+ host +"/video/v1/api/";
                    break;
            }
        }

        return url;
    }

    /**
     * Replaced by each upload call. With one callback and one result list per instance, a second
     * batch started before the first completes shares both with it.
     */
    private UploadFileListCallBack mCallBack;

    /**
     * Shortens the request timeout to 30 s on any network other than 2G, then loads the host group
     * once per process.
     */
    public CtripFileUploader() {
        if (!"2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
            DEFAULT_TIMEOUT = 30 * 1000;
        }

        getUploadHostABResult(FoundationContextHolder.getContext());
    }

    /**
     * A null or empty list ends at once with complete(null) on the calling thread; null entries
     * are skipped, so the batch size counts only non-null ones. Video entries keep the caller's
     * mediaType and skip compression.
     */
    public void uploadVideoFileList(ArrayList<VideoUploadOption> optionList, ExtraConfig config, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> oList = new ArrayList();
        for (VideoUploadOption co : optionList) {
            if (co == null) {
                continue;
            }
            InternalUploadOption imageUploadOption = new InternalUploadOption();
            imageUploadOption.filePath = co.filePath;
            imageUploadOption.channel = co.channel;
            imageUploadOption.isPublic = co.isPublic;
            imageUploadOption.mediaType = co.mediaType;
            imageUploadOption.fileType = FileType.VIDEO;
            oList.add(imageUploadOption);
        }
        ExtraConfig defaultConfig = config;
        if (defaultConfig == null) {
            defaultConfig = new ExtraConfig();
        }
        internalUploadFileList(oList, defaultConfig);
    }

    /**
     * Same flow as the video method but typed AUDIO, which selects the voice API path and still
     * sends the Crc header.
     */
    public void uploadAudioFileList(ArrayList<FileUploadOption> optionList, ExtraConfig config, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> oList = new ArrayList();
        for (FileUploadOption co : optionList) {
            if (co == null) {
                continue;
            }
            InternalUploadOption imageUploadOption = new InternalUploadOption();
            imageUploadOption.filePath = co.filePath;
            imageUploadOption.channel = co.channel;
            imageUploadOption.isPublic = co.isPublic;
            imageUploadOption.mediaType = co.mediaType;
            imageUploadOption.fileType = FileType.AUDIO;
            oList.add(imageUploadOption);
        }
        ExtraConfig defaultConfig = config;
        if (defaultConfig == null) {
            defaultConfig = new ExtraConfig();
        }
        internalUploadFileList(oList, defaultConfig);
    }

    /**
     * Copies each non-null option; the media type is left unset here because
     * internalUploadImageFile detects it from the file header.
     */
    public void uploadImageFileList(List<ImageUploadOption> optionList, ExtraConfig config, UploadFileListCallBack callBack) {
        mCallBack = callBack;
        if (optionList == null || optionList.size() == 0) {
            if (mCallBack != null) {
                mCallBack.complete(null);
            }
            return;
        }

        ArrayList<InternalUploadOption> oList = new ArrayList();
        for (ImageUploadOption co : optionList) {
            if (co == null) {
                continue;
            }
            InternalUploadOption imageUploadOption = new InternalUploadOption();
            imageUploadOption.filePath = co.filePath;
            imageUploadOption.needRotate = co.needRotate;
            imageUploadOption.channel = co.channel;
            imageUploadOption.isPublic = co.isPublic;
            // On 2G the internal default of 200 KB is kept whatever the caller asked for; on other
            // networks a value of 0 or below falls back to 200 KB.
            if (!"2G".equals(NetworkStateUtil.getNetworkTypeInfo())) {
                imageUploadOption.maxSize = co.maxSize <= 0 ? 200 * 1024 : co.maxSize;
            }

            imageUploadOption.needExif = co.needExif;
            imageUploadOption.isNeedOriginalImage = co.isNeedOriginalImage;
            imageUploadOption.urlSuffix = co.urlSuffix;
            imageUploadOption.fileType = FileType.IMAGE;
            oList.add(imageUploadOption);
        }
        ExtraConfig defaultConfig = config;
        if (defaultConfig == null) {
            defaultConfig = new ExtraConfig();
        }
        internalUploadFileList(oList, defaultConfig);
    }

    /**
     * Clears earlier results and the cancel flag before starting, because listener callbacks
     * compare the result count with oList.size(). Concurrent mode starts every index now; serial
     * mode starts index 0 and the listener starts index + 1 after each result.
     */
    private void internalUploadFileList(ArrayList<InternalUploadOption> oList, ExtraConfig config) {
        setUploadingStatus(true);

        resetCancelledFlag();
        if (config.isConcurrent) {
            for (int i = 0; i < oList.size(); i++) {
                uploadImageFile(false, oList, config, getInternalUploadCallBack(), i);
            }
        } else {
            uploadImageFile(false, oList, config, getInternalUploadCallBack(), 0);
        }

        // Batch-start metric, logged after the first request has been started; BU and mediaType
        // come from the first file only, and these fixed keys overwrite any caller key of the same
        // name.
        HashMap<String, String> ubtPara = new HashMap<>();
        if (config.ubtMap != null) {
            for (Map.Entry<String, String> entry : config.ubtMap.entrySet()) {
                ubtPara.put(entry.getKey(), entry.getValue());
            }
        }
        ubtPara.put("BU", oList.get(0).channel);
        ubtPara.put("img_count", String.valueOf(oList.size()));
        ubtPara.put("hostAB", mUploadHostABTest);
        ubtPara.put("mediaType", String.valueOf(oList.get(0).fileType));
        ubtPara.put("callFromNative", String.valueOf(isCallFromNativeFroLog));
        CtripActionLogUtil.logMetrics("o_img_upload", 0d, ubtPara);
    }

    /**
     * Result sink for every file of a batch. Each method returns without posting when there is no
     * callback or the batch is cancelled; the posted runnable builds the UploadResultInfo, reports
     * it, logs a metric, then either completes the batch or, in serial mode, starts the next file.
     */
    class InternalUploadListener implements InternalUploadCallBack {
        @Override
        public void internalUploadSucceed(final ArrayList<InternalUploadOption> oList, final ExtraConfig config, final UploadResultInfo result, final int index) {
            if (mCallBack != null && !mCancelled) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadResultInfo singleResult = new UploadResultInfo();
                        singleResult.localFilePath = oList.get(index).filePath;
                        singleResult.isCompressed = oList.get(index).isCompressed;
                        singleResult.remoteFilePath = result.remoteFilePath;
                        String urlSuffix = oList.get(index).urlSuffix;
                        // The suffix is added only when both it and the remote path are non-empty,
                        // e.g. remote path a.jpg with suffix w=100 becomes a.jpg?w=100.
                        if (!TextUtils.isEmpty(urlSuffix) && !TextUtils.isEmpty(result.remoteFilePath)) {
                            singleResult.remoteFilePath = result.remoteFilePath + "?" + urlSuffix;
                        }
                        singleResult.resultJSONObject = result.resultJSONObject;
                        singleResult.remoteFileName = result.remoteFileName;

                        singleResult.bitrate = result.bitrate;
                        singleResult.codec = result.codec;
                        singleResult.width = result.width;
                        singleResult.height = result.height;
                        singleResult.duration = result.duration;
                        singleResult.fps = result.fps;
                        singleResult.uploadResult = true;
                        mCallBack.process(singleResult);
                        HashMap<String, String> ubtPara = new HashMap<>();
                        // Seconds from just before this file's first POST to now, e.g. 2500 ms
                        // gives 2.5. The per-file success metric is logged only when this is
                        // positive.
                        double costSeconds = (System.currentTimeMillis() - oList.get(index).startTime) / 1000.0;
                        InternalUploadOption opt = oList.get(index);
                        if (costSeconds > 0 && opt != null) {
                            if (config.ubtMap != null) {
                                for (Map.Entry<String, String> entry : config.ubtMap.entrySet()) {
                                    ubtPara.put(entry.getKey(), entry.getValue());
                                }
                            }
                            ubtPara.put("duration", String.valueOf(costSeconds));
                            ubtPara.put("BU", opt.channel);
                            ubtPara.put("size", String.valueOf(opt.actualSize));
                            ubtPara.put("img", opt.filePath);
                            ubtPara.put("hostAB", mUploadHostABTest);
                            ubtPara.put("mediaType", String.valueOf(opt.fileType));
                            CtripActionLogUtil.logMetrics("o_single_img_upload_ok", 0d, ubtPara);
                        }
                        // Results are appended in arrival order, which in concurrent mode may
                        // differ from input order; localFilePath ties each back to its file.
                        mInternalResultList.add(singleResult);
                        // Batch end: the list handed to complete is mInternalResultList itself,
                        // and setUploadingStatus(false) clears that same list right after complete
                        // and the end metric. The batch duration is measured from the first file's
                        // startTime.
                        if (mInternalResultList.size() == oList.size()) {
                            mCallBack.complete(mInternalResultList);
                            InternalUploadOption opt2 = oList.get(index);
                            addCompleteLog(mInternalResultList, opt2.channel, opt2.fileType, (System.currentTimeMillis() - oList.get(0).startTime) / 1000.0, config);
                            setUploadingStatus(false);
                        } else {
                            // Serial chaining runs after failures too, so one failed file does not
                            // stop the rest; a cancel stops the chain.
                            if (!config.isConcurrent && !mCancelled) {
                                uploadImageFile(false, oList, config, getInternalUploadCallBack(), index + 1);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void internalUploadFailed(final Response response, final Exception exception, final ArrayList<InternalUploadOption> oList, final ExtraConfig config, final int index) {
            if (mCallBack != null && !mCancelled) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed file keeps only its local path; remote path and name are empty
                        // and isCompressed stays false.
                        UploadResultInfo singleResult = new UploadResultInfo();
                        singleResult.localFilePath = oList.get(index).filePath;
                        singleResult.remoteFilePath = "";
                        singleResult.remoteFileName = "";
                        singleResult.uploadResult = false;
                        mCallBack.process(singleResult);

                        HashMap<String, String> ubtPara = new HashMap<>();
                        InternalUploadOption opt = oList.get(index);
                        if (opt != null) {
                            ubtPara.put("BU", opt.channel);
                            ubtPara.put("size", String.valueOf(opt.actualSize));
                            ubtPara.put("img", opt.filePath);
                            // fail_reason joins the HTTP code with the exception message and
                            // cause, e.g. a 500 reply with no exception gives "FailReason : 500".
                            StringBuilder sb = new StringBuilder();
                            sb.append("FailReason : ");
                            if (response != null) {
                                sb.append(response.code());
                            }
                            if (exception != null) {
                                sb.append(exception.getMessage())
                                        .append(" & ")
                                        .append(exception.getCause());
                            }
                            // The caller's ubtMap is copied after BU, size and img here, so caller
                            // keys with those names replace them in this metric, while
                            // fail_reason, hostAB and mediaType set afterwards keep their values.
                            if (config.ubtMap != null) {
                                for (Map.Entry<String, String> entry : config.ubtMap.entrySet()) {
                                    ubtPara.put(entry.getKey(), entry.getValue());
                                }
                            }
                            ubtPara.put("fail_reason", sb.toString());
                            ubtPara.put("hostAB", mUploadHostABTest);
                            ubtPara.put("mediaType", String.valueOf(opt.fileType));
                            CtripActionLogUtil.logMetrics("o_single_img_upload_fail", 0d, ubtPara);
                        }
                        mInternalResultList.add(singleResult);
                        if (mInternalResultList.size() == oList.size()) {
                            mCallBack.complete(mInternalResultList);
                            InternalUploadOption opt2 = oList.get(index);
                            addCompleteLog(mInternalResultList, opt2.channel, opt2.fileType, (System.currentTimeMillis() - oList.get(0).startTime) / 1000.0, config);
                            setUploadingStatus(false);
                        } else {
                            if (!config.isConcurrent && !mCancelled) {
                                uploadImageFile(false, oList, config, getInternalUploadCallBack(), index + 1);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A new listener per call; all of them share mCallBack and mInternalResultList through the
     * outer instance, so which listener reports a file makes no difference.
     */
    private InternalUploadCallBack getInternalUploadCallBack() {
        return new InternalUploadListener();
    }

    /**
     * Entry point for one file: logs the per-file start metric unless isRetry, then fetches a
     * token. Success goes on to internalUploadImageFile; failure retries the token through this
     * same method with isRetry true.
     */
    private void uploadImageFile(boolean isRetry, final ArrayList<InternalUploadOption> oList, final ExtraConfig config, final InternalUploadCallBack callBack, final int index) {
        HashMap<String, String> ubtPara = new HashMap<>();
        final InternalUploadOption retryOption = oList.get(index);
        if (retryOption != null && !isRetry) {
            if (config.ubtMap != null) {
                for (Map.Entry<String, String> entry : config.ubtMap.entrySet()) {
                    ubtPara.put(entry.getKey(), entry.getValue());
                }
            }
            ubtPara.put("BU", retryOption.channel);
            ubtPara.put("size", String.valueOf(retryOption.actualSize));
            ubtPara.put("img", retryOption.filePath);
            ubtPara.put("hostAB", mUploadHostABTest);
            ubtPara.put("mediaType", String.valueOf(retryOption.fileType));
            CtripActionLogUtil.logMetrics("o_single_img_upload", 0d, ubtPara);
        }

        final InternalUploadOption option = oList.get(index);
        getToken(option.fileType, new InternalCallBack() {
            @Override
            public void succeed(final String result, int code) {
                if (mCancelled) {
                    return;
                }
                // The token is whatever text the token request returned; the HTTP code passed to
                // succeed is not checked here.
                internalUploadImageFile(oList, config, new String(result), callBack, index);
                LogUtil.d(TAG, "getToken success");
            }

            @Override
            public void failed(final Response response, final Exception e) {
                // tokenRetryTimes is kept on the option, so the limit holds across the recursive
                // call; with a limit of 1, the second token failure reports the file as failed.
                if (option.tokenRetryTimes < DEFAULT_TOKEN_RETRY_TIMES) {
                    option.tokenRetryTimes++;
                    uploadImageFile(true, oList, config, callBack, index);
                    LogUtil.d(TAG, "getToken retry:" + option.tokenRetryTimes);
                    return;
                }
                if (e != null) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "getToken failed");
                if (callBack != null && !mCancelled) {
                    callBack.internalUploadFailed(response, e, oList, config, index);
                }
            }
        });
    }

    /**
     * Turns a token into a first POST: decides the media type, compresses JPEG/PNG images unless
     * the original is wanted, reads the chosen file fully into memory and records its size, then
     * sets offset 0 and the full length before calling uploadImage. Read failures are reported
     * through callBack and stop the file here.
     */
    private void internalUploadImageFile(final ArrayList<InternalUploadOption> oList, final ExtraConfig config, final String result, final InternalUploadCallBack callBack, final int index) {
        InternalUploadOption opt = oList.get(index);
        String isPublic = opt.isPublic ? "1" : "0";
        String filePath = opt.filePath;
        MediaType pictureMediaType = opt.mediaType;
        // Images ignore any caller media type and use the one decoded from the file header; other
        // types keep the caller's value, which may be null.
        if (opt.fileType == FileType.IMAGE) {
            pictureMediaType = getMediaType(opt.filePath);
        }
        // Only JPEG and PNG are compressed; other image subtypes such as GIF, and uploads with
        // isNeedOriginalImage, send the source file as is.
        if (pictureMediaType != null && "image".equals(pictureMediaType.type()) && !opt.isNeedOriginalImage) {
            if ("jpeg".equals(pictureMediaType.subtype()) || "png".equals(pictureMediaType.subtype())) {
                String minFileName = GalleryHelper.getFileName(filePath);
                // Compressed copies are written as thumbnail_<name> in TEMP_FOLDER, and filePath
                // then points at the copy. The name also carries the MD5 of the source path, so
                // sources with the same file name in different folders get different target paths.
                String targetPath = TEMP_FOLDER + "/" + "thumbnail_" + getMd5(opt.filePath.getBytes()) + "_" + minFileName;
                // The returned path is what gets read and uploaded, and isCompressed is true only
                // when a different, non-null path comes back. A null return makes the
                // FileInputStream constructor throw, which the catch below reports as a failure.
                filePath = ImagePickerUtil.compressImageByScaleSize(opt.filePath, targetPath, opt.maxSize, opt.needExif, opt.needRotate);
                opt.isCompressed = filePath != null && !filePath.equals(opt.filePath);
            }
        }

        byte[] pictureData;
        FileInputStream fis = null;
        InternalUploadConf uploadConf = new InternalUploadConf();
        try {
            fis = new FileInputStream(filePath);
            // available() is taken as the file length and one read fills the buffer; actualSize is
            // that length in KB, e.g. 307200 bytes gives 300.0.
            int length = fis.available();
            pictureData = new byte[length];
            fis.read(pictureData);
            uploadConf.content = pictureData;
            opt.actualSize = length / 1024.0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "internalUploadImageFile Exception");
            callBack.internalUploadFailed(null, e, oList, config, index);
            return;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        uploadConf.channel = opt.channel;
        uploadConf.isPublic = isPublic;
        uploadConf.mediaType = pictureMediaType;
        uploadConf.token = result;
        uploadConf.byteCount = pictureData.length;
        uploadConf.offset = 0;

        // Set after token, compression and reading, so the durations logged later cover the POST
        // requests and their resumes only.
        opt.startTime = System.currentTimeMillis();
        uploadImage(oList, config, uploadConf, callBack, index);
    }

    /**
     * Sends conf.byteCount bytes of conf.content starting at conf.offset, passing channel, token
     * and the public flag ("1" or "0") as query parameters. It is called again with the same conf
     * after each 206 reply.
     */
    private void uploadImage(final ArrayList<InternalUploadOption> oList, final ExtraConfig config, final InternalUploadConf conf, final InternalUploadCallBack callBack, final int index) {
        final InternalUploadOption opt = oList.get(index);
        LogUtil.d(TAG, "start upload");
        String subUrl = "upload?channel=" + conf.channel + "&token=" + conf.token + "&public=" + conf.isPublic;
        String url = getUrl(opt.fileType) + subUrl;
        HashMap<String, String> header = null;
        // Non-image uploads carry a Crc header with the MD5 hex of the whole content (head and
        // tail only above 10 MB), recomputed on each resume whatever the offset.
        if (opt.fileType != FileType.IMAGE) {
            header = new HashMap<>();
            String completeMd5 = getMd5(conf.content);
            header.put("Crc", completeMd5);
        }
        // Collects the offsets returned by getoffset for this request. Once it holds three
        // entries, the file is reported as failed instead of resumed again. The list is held in
        // conf, so it is shared by every resume of the same file.
        final ArrayList<String> retryFlag = conf.retryFlag;
        // The returned tag is stored below so cancelAll can cancel this request.
        String tag = mUploadClient.asyncPostWithMediaContent(url, conf.mediaType, conf.content, conf.offset, (int) conf.byteCount, header, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                // Transport failures report the file unless cancelled; no resume is attempted for
                // them.
                if (callBack != null && !mCancelled) {
                    callBack.internalUploadFailed(null, ctripHttpFailure.getException(), oList, config, index);
                }
                LogUtil.d(TAG, "upload Failed : " + index);
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    ResponseBody body = ctripHttpResponse.getResponse().body();
                    if (body != null) {
                        String resultJson = body.string();
                        // 206 means the server holds part of the file: ask getoffset how much,
                        // then resume. While fewer than three offsets are recorded the file is
                        // resent from the offset, so a file gets at most three POSTs before "Retry
                        // times over!".
                        if (ctripHttpResponse.getResponse().code() == 206) {
                            getUploadOffset(opt.fileType, conf.token, new InternalCallBack() {
                                @Override
                                public void succeed(String offset, int code) {
                                    retryFlag.add(offset);
                                    int maxRetryCount = 3;
                                    if (retryFlag.size() < maxRetryCount) {
                                        // Resume from the server's offset, e.g. a 1,000,000-byte
                                        // file with offset "600000" sends 400000 bytes starting at
                                        // 600000. A non-numeric offset throws here;
                                        // getUploadOffset's try catches it and calls failed, which
                                        // reports the file.
                                        int offsetInt = Integer.parseInt(offset);
                                        conf.byteCount = conf.content.length - offsetInt;
                                        conf.offset = offsetInt;
                                        uploadImage(oList, config, conf, callBack, index);
                                        LogUtil.d(TAG, "Retry : " + index);
                                    } else {
                                        if (callBack != null) {
                                            callBack.internalUploadFailed(null, new Exception("Retry times over!"), oList, config, index);
                                        }
                                        LogUtil.d(TAG, "Retry times over : " + index);
                                    }
                                }

                                @Override
                                public void failed(Response response, Exception e) {
                                    if (callBack != null) {
                                        callBack.internalUploadFailed(response, e, oList, config, index);
                                    }
                                    LogUtil.d(TAG, "getOffset failed : " + index);
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            LogUtil.d(TAG, "upload Success with 206 : " + index);
                        } else if (ctripHttpResponse.getResponse().code() == 200) {
                            if (callBack != null) {
                                UploadResultInfo result = new UploadResultInfo();
                                try {
                                    JSONObject jsonObject = new JSONObject(resultJson);
                                    result.remoteFilePath = jsonObject.optString("url");
                                    result.resultJSONObject = jsonObject;
                                    result.remoteFileName = jsonObject.optString("file_name");

                                    JSONObject video = jsonObject.optJSONObject("video");
                                    //下面的是视频的属性
                                    if (video != null) {
                                        result.fps = video.optDouble("fps");
                                        result.duration = video.optDouble("duration");
                                        result.height = video.optInt("height");
                                        result.width = video.optInt("width");
                                        result.bitrate = video.optInt("bitrate");
                                        result.codec = video.optString("codec");
                                    }

                                    LogUtil.d(TAG, "remoteFilePath: " + result.remoteFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Rethrown so an unparsable reply reaches the outer catch and
                                    // is reported as a failure with the response attached.
                                    throw e;
                                }
                                callBack.internalUploadSucceed(oList, config, result, index);
                            }
                            LogUtil.d(TAG, "upload Success with 200 : " + index);
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.internalUploadFailed(ctripHttpResponse.getResponse(), e, oList, config, index);
                    }
                    LogUtil.d(TAG, "upload Success ===> Exception : " + index);
                    e.printStackTrace();
                }
            }
        }, DEFAULT_TIMEOUT);
        // Tags are removed only by cancelAll, so the list also keeps requests that have finished.
        synchronized (mUploadTags) {
            mUploadTags.add(tag);
        }
    }

    /**
     * Asks the type's endpoint for an upload token; ts makes each URL unique. Any readable reply
     * goes to succeed with its HTTP code, a failure or unreadable reply goes to failed, and after
     * a cancel the reply is dropped with no callback.
     */
    private void getToken(FileType fileType, final InternalCallBack callBack) {
        String subUrl = "gettoken?clientid=" + clientId + "&ts=" + System.currentTimeMillis();
        String url = getUrl(fileType) + subUrl;
        mTokenClient.asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null && !mCancelled) {
                    callBack.failed(null, ctripHttpFailure.getException());
                }
                LogUtil.d(TAG, "getToken failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    String result = ctripHttpResponse.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(result, ctripHttpResponse.getResponse().code());
                    }
                    LogUtil.d(TAG, "getToken Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(ctripHttpResponse.getResponse(), e);
                    }
                    e.printStackTrace();
                    LogUtil.d(TAG, "getToken Success ===> Exception !");
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Same shape as getToken but on the upload client, asking getoffset how many bytes the server
     * holds under this token. Because callBack.succeed runs inside the try, exceptions it throws,
     * such as a bad offset number, also end in failed.
     */
    private void getUploadOffset(FileType fileType, String token, final InternalCallBack callBack) {
        String subUrl = "getoffset?token=" + token + "&ts=" + System.currentTimeMillis();
        String url = getUrl(fileType) + subUrl;
        mUploadClient.asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callBack != null && !mCancelled) {
                    callBack.failed(null, ctripHttpFailure.getException());
                }
                LogUtil.d(TAG, "getOffset failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                if (mCancelled) {
                    return;
                }
                try {
                    String result = ctripHttpResponse.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(result, ctripHttpResponse.getResponse().code());
                    }
                    LogUtil.d(TAG, "getOffset Success !");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.failed(ctripHttpResponse.getResponse(), e);
                    }
                    LogUtil.d(TAG, "getOffset Success ===> Exception !");
                }

            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Reads only the image header, e.g. a JPEG yields "image/jpeg", whose type and subtype decide
     * compression. An empty or null path returns null without decoding.
     */
    private MediaType getMediaType(String filePath) {
        MediaType mediaType = null;
        if (!StringUtil.emptyOrNull(filePath)) {
            // Decode bounds is faster than decode full file.
            BitmapFactory.Options optsDecodeBounds = new BitmapFactory.Options();
            optsDecodeBounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, optsDecodeBounds);
            mediaType = MediaType.parse(optsDecodeBounds.outMimeType);
        }
        return mediaType;
    }

    /**
     * Deletes every compressed copy in the shared temp folder, for all instances; source files are
     * untouched.
     */
    public void cleanUp() {
        File folder = new File(TEMP_FOLDER);
        if (folder.exists()) {
            FileUtil.deleteFolderAndFile(new File(TEMP_FOLDER));
        }
    }

    /**
     * Batch-end metric: o_img_upload_ok only when every result has uploadResult true, otherwise
     * o_img_upload_fail; the loop stops at the first failed result. Caller keys are copied first,
     * so BU, img_count, duration, mediaType and hostAB override them.
     */
    private void addCompleteLog(ArrayList<UploadResultInfo> oList, String channel, FileType fileType, double duration, ExtraConfig config) {
        if (oList == null || oList.size() == 0) {
            return;
        }
        HashMap<String, String> ubtPara = new HashMap<>();
        if (config.ubtMap != null) {
            for (Map.Entry<String, String> entry : config.ubtMap.entrySet()) {
                ubtPara.put(entry.getKey(), entry.getValue());
            }
        }
        ubtPara.put("BU", channel);
        ubtPara.put("img_count", String.valueOf(oList.size()));
        ubtPara.put("duration", String.valueOf(duration));
        ubtPara.put("mediaType", String.valueOf(fileType));

        boolean result = true;
        for (int i = 0; i < oList.size() && result; i++) {
            if (result && oList.get(i).uploadResult) {
                continue;
            } else {
                result = false;
            }
        }

        String logInfo = result ? "o_img_upload_ok" : "o_img_upload_fail";
        ubtPara.put("hostAB", mUploadHostABTest);
        CtripActionLogUtil.logMetrics(logInfo, 0d, ubtPara);
    }

    /**
     * Lowercase hex digits indexed by a 4-bit value in byte2str.
     */
    static char[] hex = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Hex MD5 of content. Above 10 MB (10485760 bytes) it hashes a 10 MB buffer built from the
     * first and last 5 MB, e.g. for a 12 MB array bytes 0–5 MB and 7–12 MB. Used both for the Crc
     * header and for naming compressed copies.
     */
    private String getMd5(byte[] content) {
        // 超过10M时只取首尾各5M计算
        int maxLength = 10 * 1024 * 1024;
        if (content.length > maxLength) {
            byte[] realContent = new byte[maxLength];
            System.arraycopy(content, 0, realContent, 0, maxLength / 2);
            System.arraycopy(content, content.length - maxLength / 2, realContent, maxLength / 2, maxLength / 2);
            content = realContent;
        }

        String complete_md5 = "";
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");

            byte[] mdbytes = md.digest(content);
            complete_md5 = byte2str(mdbytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return complete_md5;
    }

    /**
     * Two lowercase hex digits per byte, high nibble first; the mask after the shift removes sign
     * extension, e.g. byte 0xA5 (-91) gives "a5".
     */
    public static String byte2str(byte[] b) {
        int l = b.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < l; i++) {
            byte bi = b[i];
            sb.append(hex[bi >>> 4 & 0x0F]);
            sb.append(hex[bi & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Loads the host group from the HomeABResult preferences, defaulting to "A"; it runs only
     * while the static value is empty, so later instances reuse the first value.
     */
    private void getUploadHostABResult(Context context) {
        if(!StringUtil.emptyOrNull(mUploadHostABTest)) {
            return;
        }

        mUploadHostABTest = context.getApplicationContext().getSharedPreferences("HomeABResult", Context.MODE_PRIVATE).getString("uploadHostABTest", "A");
    }

    /**
     * Results of the current batch; setUploadingStatus clears it at batch start and end, and
     * listener callbacks compare its size with the batch size to detect the end.
     */
    private ArrayList<UploadResultInfo> mInternalResultList = new ArrayList();
    private boolean isUploading = false;
    /**
     * Cancels every recorded request, sets mCancelled so token, offset and upload callbacks and
     * the listener drop replies arriving afterwards, and clears the results. Runnables already
     * posted to the UI thread still run; the caller's callback gets no completion, and the next
     * upload call clears the flag.
     */
    public void cancelAll() {
        LogUtil.d(TAG, "Cancel All");
        CtripActionLogUtil.logMetrics("o_upload_cancel", 0d, null);
        synchronized (mUploadTags) {
            for (String tag : mUploadTags) {
                mUploadClient.cancelRequest(tag);
            }
            mUploadTags.clear();
        }
        mCancelled = true;

        setUploadingStatus(false);
    }

    /**
     * Besides the flag, clears the result list, so both batch start and batch end empty it.
     */
    private void setUploadingStatus(boolean status) {
        isUploading = status;
        if (mInternalResultList != null) {
            mInternalResultList.clear();
        } else {
            mInternalResultList = new ArrayList<>();
        }
    }

    private void resetCancelledFlag() {
        mCancelled = false;
    }

    /**
     * How a file's outcome leaves the upload chain; InternalUploadListener implements it and
     * locates the file by its index into oList.
     */
    private interface InternalUploadCallBack {
        void internalUploadFailed(Response response, Exception exception, ArrayList<InternalUploadOption> oList, ExtraConfig config, int index);

        void internalUploadSucceed(ArrayList<InternalUploadOption> oList, ExtraConfig config, UploadResultInfo result, int index);
    }

    /**
     * Callback of the token and offset requests; succeed carries the raw response text and the
     * HTTP code.
     */
    private interface InternalCallBack {
        void failed(Response response, Exception e);

        void succeed(String result, int code);
    }
}
