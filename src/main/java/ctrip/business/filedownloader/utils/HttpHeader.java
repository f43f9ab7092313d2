package ctrip.business.filedownloader.utils;

/** Request header values of the downloader. */
public final class HttpHeader {
    /** "bytes=start-end"; an end below 0 leaves the range open */
    public static String createRange(long start, long end) {
        return end < 0 ? "bytes=" + start + "-" : "bytes=" + start + "-" + end;
    }
}
