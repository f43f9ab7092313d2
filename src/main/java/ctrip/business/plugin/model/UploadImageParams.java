/*
 * Holds a batch of images to upload plus batch options, and turns them into the uploader's own
 * types. parseOptions maps each ImageItem to one CtripFileUploader.ImageUploadOption in list
 * order, and parseExtraConfig copies the batch-level concurrency flag into a
 * CtripFileUploader.ExtraConfig. Both methods return a new object even when the input fields are
 * null.
 */
package ctrip.business.plugin.model;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class UploadImageParams {
    public ImageOptions options;
    public List<ImageItem> images;


    /**
     * Builds one upload option per image, keeping the order of images; a null images list gives an
     * empty list, not null.
     */
    public List<CtripFileUploader.ImageUploadOption> parseOptions(){
        List<CtripFileUploader.ImageUploadOption> res = new ArrayList<>();
        if (images != null) {
            for (ImageItem image : images) {
                CtripFileUploader.ImageUploadOption uploadOption = new CtripFileUploader.ImageUploadOption();
                uploadOption.channel = image.channelName;
                uploadOption.filePath = image.imagePath;
                uploadOption.isPublic = image.isPublic;
                uploadOption.urlSuffix = image.urlSuffix;

                uploadOption.isAuthorization = image.isAuthorization;
                uploadOption.scene = image.scene;
                uploadOption.auth = image.auth;
                uploadOption.originalFileName = image.originalFileName;
                // When an item has no params, maxSize, needExif and isNeedOriginalImage keep
                // whatever the new option object starts with.
                if (image.params != null) {
                    // Narrowing the long to int keeps only the low 32 bits, so a maxSize above
                    // 2147483647 does not carry over unchanged.
                    uploadOption.maxSize = (int) image.params.maxSize;
                    uploadOption.needExif = image.params.reserveExif;
                    uploadOption.isNeedOriginalImage = image.params.isNeedOriginalImage;
                }
                res.add(uploadOption);
            }
        }
        return res;
    }

    public CtripFileUploader.ExtraConfig parseExtraConfig(){
        CtripFileUploader.ExtraConfig res = new CtripFileUploader.ExtraConfig();
        // With no options the returned config keeps its starting values, including isConcurrent.
        if (options != null) {
            res.isConcurrent = options.isConcurrent;
        }
        return res;
    }

    @ProguardKeep
    public static class ImageItem {
        public String channelName;
        public String imagePath;

        /**
         * 是否建立私有空间
         */
        public boolean isPublic;

        /**
         * 自定义尾部,通过?拼接访问
         */
        public String urlSuffix;

        /**
         * 是否私有空间
         */
        public boolean isAuthorization;

        /**
         * 上传图片场景
         */
        public String scene;

        /**
         * Copied as is into the upload option's auth field.
         */
        public String auth;

        /**
         * 文件原始名称
         */
        public String originalFileName;

        public ItemParams params;
    }

    @ProguardKeep
    public static class ImageOptions {
        public boolean isConcurrent;
        public boolean stopAfterSingleFailed;
    }

    @ProguardKeep
    public static class ItemParams {
        public long maxSize;
        public boolean reserveExif;
        public boolean isNeedOriginalImage;
    }
}
