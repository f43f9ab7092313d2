package ctrip.business.filedownloader;

import java.io.File;
import java.util.List;

/** Per file type: where downloads are saved and what to do with unfinished ones first. */
public abstract class FileTypePolicy {
    /** the app's download folder, with a trailing separator */
    protected static final String DOWNLOAD_DIR = new File(FileDownloader.getContext().getFilesDir(), "downloads").getAbsolutePath() + File.separator;

    public abstract String generateFilePath(String filename);

    public abstract void dealPreDownload(List<CallSnapshot> snapshots, FileDownloader downloader);

    public abstract String getType();
}
