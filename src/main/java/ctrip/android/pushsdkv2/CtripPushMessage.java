package ctrip.android.pushsdkv2;

import java.util.Map;

/**
 * One push as the app sees it, whatever channel brought it; data holds the extension fields
 * (for example "jurl", the page a click opens).
 */
public class CtripPushMessage {
    private final String msgId;
    private final String title;
    private final String body;
    private final Map<String, Object> data;

    public CtripPushMessage(String msgId, String title, String body, Map<String, Object> data) {
        this.msgId = msgId;
        this.title = title;
        this.body = body;
        this.data = data;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
