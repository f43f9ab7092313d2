/*
 * Tracks a state per string key in one static concurrent map shared by all callers. Storing cancel
 * deletes the key instead, and isThreadStateCancel reports a missing, null or empty key as
 * cancelled, so a key counts as live only while a non-cancel state is stored for it.
 */
package ctrip.business;

import ctrip.foundation.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class ThreadStateManager
{

    private static ConcurrentHashMap threadState = new ConcurrentHashMap();

    private static ThreadStateEnum getThreadState(String key)
    {
        if(StringUtil.emptyOrNull(key))
            return null;
        else
            return (ThreadStateEnum)threadState.get(key);
    }

    public static boolean isThreadStateCancel(String key)
    {
        ThreadStateEnum state = getThreadState(key);
        return state == null || state == ThreadStateEnum.cancel;
    }

    public static void removeThreadState(String key)
    {
        if(StringUtil.emptyOrNull(key))
            return;
        else
            threadState.remove(key);
    }

    public static void setThreadState(String key, ThreadStateEnum state)
    {
        // A null state or an empty key is ignored, leaving any stored entry as it was.
        if(StringUtil.emptyOrNull(key) || state == null)
            return;
        if(state == ThreadStateEnum.cancel)
        {
            removeThreadState(key);
            return;
        } else
        {
            threadState.put(key, state);
            return;
        }
    }

}
