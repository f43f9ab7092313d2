package com.lantalio.atom.meglive.facelib.network.netcell;

/**
 * Callbacks of a kit request, all on the main thread: start, then success or error, then end.
 */
public abstract class TaskPatchCallBack {

    public abstract void onNetStart(String key);

    public abstract void onMsgSearchComplete(NetworkResponse result);

    public abstract void onNetError(NetworkResponse result);

    public abstract void onNetEnd(NetworkResponse result);
}
