/*
 * Copies the EXIF UserComment value from one image file to another when the AIGC switch in the
 * config is on, logging both the read and the write.
 */
package ctrip.base.ui.imageeditor.aigc;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

public class CTImageAIGCUtil {
    /**
     * 从源文件读取AIGC值（UserComment 字段） 目标文件写入AIGC值 此方法上报读取日志 写入日志
     * @param sourceFilePath 源文件路径
     * @param targetFilePath 目标文件路径
     */
    public static void saveAIGCCommentToTargetFile(String sourceFilePath, String targetFilePath) {
        if(!CTAIGCMCD.isOpenAIGC()){
            return;
        }
        // Any failure is swallowed, so the caller gets no signal. The write metric is logged only
        // after saveAttributes returns without throwing.
        try {
            // 从源文件读取AIGC值
            String userComment = readUserCommentFromFile(sourceFilePath);
            // Nothing is written or logged when the source has no comment or can't be read.
            if (!TextUtils.isEmpty(userComment)) {
                CTAIGCLogUtil.logRead(userComment);

                // 写入目标文件
                ExifInterface newExif = new ExifInterface(targetFilePath);
                newExif.setAttribute(ExifInterface.TAG_USER_COMMENT, userComment);
                newExif.saveAttributes();

                CTAIGCLogUtil.logWrite(userComment);
            }
        }catch (Exception e){
        }
    }

    /**
     * 从文件中读取UserComment属性
     * @param filePath 图片文件路径
     * @return UserComment属性值
     */
    private static String readUserCommentFromFile(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Gives null when the tag is absent, and the catch below also gives null when the file
            // can't be opened.
            return exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
