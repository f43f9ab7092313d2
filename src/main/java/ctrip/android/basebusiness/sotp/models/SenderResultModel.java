package ctrip.android.basebusiness.sotp.models;

import java.io.Serializable;

/** What sending a business request gives back at once: the token its answer will carry. */
public class SenderResultModel implements Serializable {

    public String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
