/*
 * Stand-in for the passport (account) services that the login calls reach over the HTTP gateway:
 * member login by name or phone and password, login by SMS code, the ticket check, logout, the
 * one-time auth token and the login with it (union login). It keeps accounts, tickets, SMS codes
 * and auth tokens in memory; a ticket is valid from its login to its logout. Requests come in as
 * the gateway hands them on (the path's "serviceId/method" and the JSON body), answers are the
 * services' JSON; every answer carries ResponseStatus Ack "Success", and a refused request a
 * non-zero returnCode with its message.
 */
package standin.login;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PassportStandIn {
    public static final int WRONG_PASSWORD = 2001;
    public static final int WRONG_CODE = 2002;
    public static final int TICKET_INVALID = 90005;

    private static final class Account {
        final String uid;
        final String loginName;
        final String password;
        final String mobilePhone;

        Account(String uid, String loginName, String password, String mobilePhone) {
            this.uid = uid;
            this.loginName = loginName;
            this.password = password;
            this.mobilePhone = mobilePhone;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> authTokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Registers an account; it logs in by its login name or its phone. */
    public void addAccount(String loginName, String password, String mobilePhone) {
        accounts.put(loginName, new Account("U" + (accounts.size() + 1000), loginName, password, mobilePhone));
    }

    /** The last code sent to the phone, as the user reads it from the SMS. */
    public String lastVerifyCode(String mobilePhone) {
        return smsCodes.get(mobilePhone);
    }

    public boolean isTicketValid(String ticket) {
        return ticket != null && tickets.containsKey(ticket);
    }

    /** Answers the service named by the path's end, or null when it is none of the passport's. */
    public String handle(String path, String body) throws JSONException {
        JSONObject request = body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        String service = path.replaceAll("^.*/(\\d+/[^/?]+)(\\?.*)?$", "$1");
        switch (service) {
            case "12559/newLoginCtrip": {
                JSONObject data = request.optJSONObject("Data");
                Account account = find(data == null ? null : data.optString("loginName"));
                if (account == null || !account.password.equals(data.optString("certificateCode"))) {
                    return userInfoModel(null, null, WRONG_PASSWORD, "用户名或密码错误");
                }
                return userInfoModel(account, newTicket(account), 0, "");
            }
            case "13775/getUserSummaryInfo": {
                JSONObject head = request.optJSONObject("AccountHead");
                JSONObject extension = head == null ? null : head.optJSONObject("Extension");
                String ticket = extension == null ? null : extension.optString("Token");
                Account account = byTicket(ticket);
                return account == null ? userInfoModel(null, null, TICKET_INVALID, "登录已失效")
                        : userInfoModel(account, ticket, 0, "");
            }
            case "13191/logoutByTicket": {
                JSONObject data = request.optJSONObject("Data");
                if (data != null) {
                    tickets.remove(data.optString("ticket"));
                }
                return result(0, "").toString();
            }
            case "24863/exchangeAuthToken": {
                Account account = byTicket(request.optString("ticket"));
                if (account == null) {
                    return result(TICKET_INVALID, "登录已失效").toString();
                }
                String token = UUID.randomUUID().toString();
                authTokens.put(token, account.uid);
                return result(0, "").put("token", token).toString();
            }
            case "22160/pwdLogin": {
                JSONObject info = request.optJSONObject("authenticateInfo");
                Account account = find(info == null ? null : info.optString("loginName"));
                if (account == null || !account.password.equals(info.optString("password"))) {
                    return loginData(null, WRONG_PASSWORD, "用户名或密码错误");
                }
                return loginData(account, 0, "");
            }
            case "24863/sendVerifyCodeByMobilePhone": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(request.optString("mobilePhone"), code);
                return result(0, "").toString();
            }
            case "22160/verifyCodeLogin": {
                JSONObject info = request.optJSONObject("authenticateInfo");
                // the phone comes as "countryCode-number"; the code was sent to the number
                String phone = info == null ? null : info.optString("data").replaceFirst("^\\d*-", "");
                String code = phone == null ? null : smsCodes.get(phone);
                Account account = find(phone);
                if (account == null || code == null || !code.equals(info.optString("code"))) {
                    return loginData(null, WRONG_CODE, "验证码错误");
                }
                smsCodes.remove(phone);
                return loginData(account, 0, "");
            }
            case "22160/unionlogin": {
                String uid = authTokens.remove(request.optString("token"));
                Account account = uid == null ? null : byUid(uid);
                return account == null ? loginData(null, TICKET_INVALID, "授权已失效") : loginData(account, 0, "");
            }
            case "24862/validateTicket":
            case "13191/isLogin": {
                JSONObject head = request.optJSONObject("head");
                Account account = byTicket(head == null ? null : head.optString("auth"));
                return account == null ? result(TICKET_INVALID, "登录已失效").toString()
                        : result(0, "").put("uid", account.uid).toString();
            }
            case "24862/logout": {
                JSONObject head = request.optJSONObject("head");
                if (head != null) {
                    tickets.remove(head.optString("auth"));
                }
                return result(0, "").toString();
            }
            default:
                return null;
        }
    }

    private Account find(String nameOrPhone) {
        if (nameOrPhone == null) {
            return null;
        }
        Account account = accounts.get(nameOrPhone);
        if (account != null) {
            return account;
        }
        for (Account each : accounts.values()) {
            if (nameOrPhone.equals(each.mobilePhone)) {
                return each;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account each : accounts.values()) {
            if (each.uid.equals(uid)) {
                return each;
            }
        }
        return null;
    }

    private Account byTicket(String ticket) {
        String uid = ticket == null ? null : tickets.get(ticket);
        return uid == null ? null : byUid(uid);
    }

    private String newTicket(Account account) {
        String ticket = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tickets.put(ticket, account.uid);
        return ticket;
    }

    private static JSONObject ack() throws JSONException {
        return new JSONObject().put("ResponseStatus", new JSONObject().put("Ack", "Success"));
    }

    private static JSONObject result(int returnCode, String message) throws JSONException {
        return ack().put("returnCode", returnCode).put("message", message);
    }

    private static JSONObject userInfo(Account account) throws JSONException {
        return new JSONObject().put("userName", account.loginName).put("nickName", account.loginName)
                .put("bindedPhone", account.mobilePhone);
    }

    private String userInfoModel(Account account, String ticket, int returnCode, String message) throws JSONException {
        JSONObject json = ack().put("resultStatus", new JSONObject().put("returnCode", returnCode).put("message", message));
        if (account != null) {
            json.put("ticket", ticket).put("uid", account.uid).put("duid", "D" + account.uid)
                    .put("userInfo", userInfo(account));
        }
        return json.toString();
    }

    private String loginData(Account account, int returnCode, String message) throws JSONException {
        JSONObject json = result(returnCode, message);
        if (account != null) {
            json.put("ticket", newTicket(account)).put("uid", account.uid).put("duid", "D" + account.uid)
                    .put("userInfo", userInfo(account));
        }
        return json.toString();
    }
}
