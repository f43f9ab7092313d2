package ctrip.business.filedownloader;

import java.io.File;
import java.util.List;

/** Per file type: where downloads are saved and what to do with unfinished ones first. */
public abstract class FileTypePolicy {
    /** the app's download folder, with a trailing separator */
    protected static final String DOWNLOAD_DIR = new File(FileDownloader.getContext().getFilesDir(), "downloads").getAbsolutePath() + File.separator;

    public abstract String generateFilePath(String filename);

    /** Unfinished downloads of the type are left as they are unless a policy says otherwise. */
    public void dealPreDownload(List<CallSnapshot> snapshots, FileDownloader downloader) {
    }

    /** The type's name; a policy for plain files keeps "file". */
    public String getType() {
        return "file";
    }
}
