package ctrip.android.view.slideviewlib.net;

public interface HttpCallback<T> {
    /** code 0: the server answered 200 and result holds the body; else msg and e tell why */
    void onResponse(T result, int code, String msg, Exception e);
}
