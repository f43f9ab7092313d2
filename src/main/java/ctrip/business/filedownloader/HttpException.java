package ctrip.business.filedownloader;

/** A request of the downloader failed. */
public class HttpException extends DownloadException {
    public HttpException(int type, String message) {
        super(type, message);
    }

    public HttpException(Exception e) {
        super(HTTP_ERROR, e);
    }
}
