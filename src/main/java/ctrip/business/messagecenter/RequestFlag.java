/*
 * Keeps, per cache group and user id, a list of flags that each pair a numeric type with the id
 * and post time of its last message. The list is stored as one JSON array string in shared
 * preferences. Saving and deleting each read the whole list, change it in memory and write the
 * full array back. Flags count as equal when their TypeID matches, which makes saving an upsert by
 * type.
 */
package ctrip.business.messagecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.sp.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ProguardKeep
public class RequestFlag {

    /**
     * fastjson writes and reads these public fields under their own names, so renaming them
     * changes the stored JSON and older stored entries would no longer fill them.
     */
    public long TypeID;
    public LastMsg LastMessage;

    public RequestFlag(long typeID, String msgID, long postTime) {
        TypeID = typeID;
        LastMessage = new LastMsg(msgID, postTime);
    }

    public RequestFlag() {
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RequestFlag) {
            RequestFlag data = (RequestFlag) o;
            // Equality looks only at TypeID, so two flags for one type with different last
            // messages are equal; indexOf in saveRequestFlag relies on that.
            return data.TypeID == TypeID;
        }
        return super.equals(o);
    }

    public static void saveRequestFlag(String cachedGroup, RequestFlag flag, String cuid) {
        if (flag == null) {
            return;
        }

        try {
            List<RequestFlag> cachedFlags = getCachedRequestFlag(cachedGroup, cuid);
            if (null == cachedFlags) {
                cachedFlags = new ArrayList<RequestFlag>();
            }
            if (null != cachedFlags) {
                // A cached flag with the same TypeID is replaced in place and keeps its position;
                // otherwise the new flag is appended. Example: with cached types [3, 7], saving
                // type 7 keeps [3, 7], while saving type 9 gives [3, 7, 9].
                int index = cachedFlags.indexOf(flag);
                if (index >= 0) {
                    cachedFlags.set(index, flag);
                } else {
                    cachedFlags.add(flag);
                }
            }
            String cached = cachedFlags != null
                    ? JSON.toJSONString(cachedFlags) : "";
            SharedPreferenceUtil.put(FoundationContextHolder.getApplication(), getCachedKey(cachedGroup, cuid),
                    cached);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRequestFlag(String cachedGroup, long deleteType, String cuid) {
        List<RequestFlag> cachedFlags = getCachedRequestFlag(cachedGroup, cuid);
        if (cachedFlags != null && cachedFlags.size() > 0) {
            RequestFlag removeFlag = null;
            Iterator<RequestFlag> iterator = cachedFlags.iterator();
            while (iterator.hasNext()) {
                RequestFlag requestFlag = iterator.next();
                if (requestFlag != null && requestFlag.TypeID == deleteType) {
                    removeFlag = requestFlag;
                    break;
                }
            }
            // 没有匹配的类型时不更新缓存
            if (removeFlag == null) {
                return;
            }
            cachedFlags.remove(removeFlag);
            String cached = cachedFlags != null
                    ? JSON.toJSONString(cachedFlags) : "";
            SharedPreferenceUtil.put(FoundationContextHolder.getApplication(), getCachedKey(cachedGroup, cuid),
                    cached);
        }
    }

    public static List<RequestFlag> getCachedRequestFlag(String cachedGroup, String cuid) {
        String flags = String.valueOf(SharedPreferenceUtil.get(FoundationContextHolder.getApplication(),
                getCachedKey(cachedGroup, cuid), ""));
        // Returns null, not an empty list, both when nothing is stored and when the stored string
        // fails to parse, so callers must check for null.
        if (!TextUtils.isEmpty(flags)) {
            try {
                return JSONArray.parseArray(flags, RequestFlag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONArray getCachedRequestFlagJson(String cachedGroup, String cuid) {
        String flags = String.valueOf(SharedPreferenceUtil.get(FoundationContextHolder.getApplication(),
                getCachedKey(cachedGroup, cuid), ""));
        if (!TextUtils.isEmpty(flags)) {
            JSONArray json = JSONArray.parseArray(flags);
            return json;
        }
        return null;
    }

    private static String getCachedKey(String cachedGroup, String cuid) {
        // The key joins the group, the fixed text and the cuid with nothing between them. For
        // example, group "im" and cuid "42" give "immessage_request_flags_42".
        return cachedGroup + "message_request_flags_" + cuid;
    }

    @ProguardKeep
    public static class LastMsg {
        public String MsgID;
        public long PostTime;

        public LastMsg(String msgID, long postTime) {
            MsgID = msgID;
            PostTime = postTime;
        }

        public LastMsg() {
        }
    }
}
