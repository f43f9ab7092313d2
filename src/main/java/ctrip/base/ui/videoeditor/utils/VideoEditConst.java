/*
 * Builds the recorder's and editor's folder paths once, when the class loads: the private record,
 * cut and cover folders sit under the media tools' temp media path, the public record folder under
 * the shared DCIM directory. Each ends with a separator so a file name can be appended directly;
 * none is created here.
 */
package ctrip.base.ui.videoeditor.utils;

import android.os.Environment;

import java.io.File;

import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;

/**
 * Folders of the recorder and the editor; each ends with a separator.
 */
public class VideoEditConst {
    private static final String MEDIA_FOLDER = CTMediaToolsFileStorageManagerUtil.getTempMediaPath();

    public static final String VIDEO_RECORD_FOLDER_PRIVATE = MEDIA_FOLDER + "videorecord" + File.separator;
    public static final String VIDEO_RECORD_FOLDER_PUBLIC = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + File.separator + "trip_video" + File.separator;
    public static final String VIDEO_CUT_FOLDER = MEDIA_FOLDER + "videocut" + File.separator;
    public static final String VIDEO_COVER_IMAGE_FOLDER = MEDIA_FOLDER + "videocover" + File.separator;
}
