package ctrip.business.ipstrategyv2;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.comm.Task;

/** IDCs the server says serve this client's region; a task may be pinned to one of their IPs. */
public class TimeZoneIPManager {
    private static final TimeZoneIPManager instance = new TimeZoneIPManager();
    private volatile List<String> currentIdcList = new ArrayList<>();

    public static TimeZoneIPManager INSTANCE() {
        return instance;
    }

    public void setCurrentIDCList(List<String> idcs) {
        currentIdcList = idcs == null ? new ArrayList<String>() : new ArrayList<>(idcs);
    }

    /** the task's own pinned IP; no regional pinning is configured otherwise */
    public String getSpecIPIfNeed(Task task) {
        return task == null ? null : task.getSpecificIP();
    }
}
