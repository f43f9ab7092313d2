package ctrip.business.filedownloader;

/** The downloaded file could not be written, renamed or deleted. */
public class LocalFileException extends DownloadException {
    public LocalFileException(int type, String message) {
        super(type, message);
    }
}
