package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;

/** Performs the downloader's HTTP requests (OkHttp or HttpURLConnection). */
public interface HttpAdapter {
    HttpResponse performRequest(HttpRequest request) throws HttpException;
}
