package ctrip.business.filedownloader;

/** Lets a failed request be retried a few times, waiting longer each time. */
class RetryPolicy {
    private static final int MAX_RETRIES = 3;
    private int retries;

    /** returns to retry, or throws the error when retries are used up or it cannot help */
    void retry(HttpException e) throws HttpException {
        if (e.getType() == DownloadException.WIFI_NOT_CONNECT || ++retries > MAX_RETRIES) {
            throw e;
        }
        try {
            Thread.sleep(500L * retries);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw e;
        }
    }

}
