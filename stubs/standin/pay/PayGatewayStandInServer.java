/* Stand-in for the pay gateway (the SOA JSON pay services and the pay SDK's 3-D Secure service):
 * a plain HTTP server on 127.0.0.1. It is a billing service, so every order is unpaid: a submit
 * or a pay result query answers "not paid", a 3-D Secure step answers "Refused", until a test's
 * own call (markPaid) sets that order paid. The services around the pay answer from their request
 * so the app's code runs: the pay catalogue of an order a test put (putOrder) or the pay test
 * console created (createPayOrder, its fields checked), the password verify's init, submit and
 * forgot-password, the set-password init, SMS code and submit, SMS codes (kept in smsCodes, checked
 * when sent back), face tokens, and the certificate service (the session's random signed with the
 * org key, certificate info kept by request id); the face and set-password tokens count only as
 * issued. As a gateway handler also the pay SOTP services (travel ticket password check against
 * paymentPassword; withholding contract, left to sign in the wallet app). Every request body is kept.
 * The app reaches it through its own settings: the payment server IP and port of the debug
 * environment screen (SystemParams iphone_payment_server_Ip / _Port, read by PayBaseUrlUtils in
 * the test environments) and TripPayEnvConfig.hostUrl for the 3-D Secure SDK. */
package standin.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayGatewayStandInServer implements Closeable {
    /** Keys of a request body that name its order. */
    private static final String[] ORDER_KEYS = {"payToken", "orderId", "merchantOrderId", "pspReference", "billNo", "payNo"};

    private final HttpServer server;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The org's key pair: its private key signs certificate requests. */
    private final KeyPair orgKeys;
    /** The certificate info saved (saveDigitalCertificateInfo), by request id. */
    public final Map<String, JSONObject> certificates = new ConcurrentHashMap<>();
    /** The last SMS code "sent" to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The account's payment password, which the travel ticket password check compares (a test puts it). */
    public volatile String paymentPassword;
    /** The tokens issued: getFinFaceToken's face tokens and the set-password init's tokens. */
    private final Set<String> faceTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> passwordTokens = ConcurrentHashMap.newKeySet();
    /** Every request, as "serviceCode body", in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PayGatewayStandInServer() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            orgKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base of the SOA pay services, as PayBaseUrlUtils builds it from the IP and port. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/restful/soa2";
    }

    /** Host of the pay SDK service (TripPayEnvConfig.hostUrl). */
    public String getSdkHostUrl() {
        return getBaseUrl() + "/16805/";
    }

    /** The org's public key, which the certificate server trusts (HKEApiV2.trustOrg). */
    public PublicKey getOrgPublicKey() {
        return orgKeys.getPublic();
    }

    /** The test's order: its pay token, id and amount (yuan), and the third-party pay brands it offers. */
    public void putOrder(String payToken, long orderId, String amount, String... thirdPartyBrands) {
        keepOrder(payToken, String.valueOf(orderId), amount, "CNY", thirdPartyBrands);
    }

    private void keepOrder(String payToken, String orderId, String amount, String currency, String... thirdPartyBrands) {
        try {
            JSONObject order = new JSONObject().put("orderId", orderId).put("orderAmount", amount)
                    .put("orderCurrency", currency).put("orderTitle", "order " + orderId);
            orders.put(payToken, new JSONObject().put("payType", 1).put("orderAmount", amount).put("orderCurrency", currency)
                    .put("orderTitle", "order " + orderId).put("payOrderInfo", new JSONObject().put("order", order).toString())
                    .put("brands", new JSONArray(Arrays.asList(thirdPartyBrands))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The test's own call: the order (pay token, order id or psp reference) is paid from now on. */
    public void markPaid(String orderKey) {
        paidOrders.add(orderKey);
    }

    /**
     * The pay services as a handler of the gateway stand-in (gateway.addHandler(pay::handle)): with
     * the debug gateway set, the app sends the pay URLs there with their path kept. Answers the pay
     * paths (the pay SOA services: /restful/soa2/ with the cashier's, set-password, guidance,
     * certificate and pay SDK service numbers), null for the others.
     */
    public String handle(String path, String body) {
        if (path.startsWith("sotp:")) {
            return sotpAnswer(body);
        }
        return path.matches(".*/rest(ful|api)/soa2/(22882|22888|31775|20553|33719|16805)/.*") ? answer(path, body) : null;
    }

    /**
     * The pay SOTP services the verify and signing flows send, framed without a service code, so
     * known by their body: the travel ticket password check (CustomerTicketVerify) and the
     * withholding contract (PaymentSignContract), which the user must sign in the wallet app.
     */
    private String sotpAnswer(String body) {
        JSONObject request = parse(body);
        try {
            if (request.has("paymentPassword")) {
                received.add("CustomerTicketVerify " + body);
                // sent in clear: the account's payment password, or resultCode 3 (wrong password)
                boolean right = request.optString("paymentPassword").equals(paymentPassword);
                return new JSONObject().put("result", right).put("resultCode", right ? 0 : 3)
                        .put("resultMessage", right ? "" : "密码错误").toString();
            }
            if (request.has("cmdCode") && request.has("brandId")) {
                received.add("PaymentSignContract " + body);
                String collectionId = newToken();
                return new JSONObject().put("result", 18).put("resultMessage", "").put("collectionId", collectionId)
                        .put("thirdPayStatus", 0).put("thirdPaySigurature", "brandId=" + request.optString("brandId")
                                + "&orderId=" + request.optLong("orderID") + "&collectionId=" + collectionId).toString();
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer = answer(exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, String body) {
        String serviceCode = path.substring(path.lastIndexOf('/') + 1);
        received.add(serviceCode + " " + body);
        JSONObject request = parse(body);
        boolean paid = isPaid(request);
        try {
            if ("submitDeviceInfo".equals(serviceCode) || "paymentRedirectExecution".equals(serviceCode)) {
                return threeDSAnswer(request, paid);
            }
            if (request.opt("requestHead") instanceof String) {
                // an adapter request (serviceDo): the service number is in its head, the body in payload
                String service = parse(request.optString("requestHead")).optString("serviceCode");
                JSONObject payload = adapterAnswer(service, parse(request.optString("payload")));
                return new JSONObject().put("rc", payload.optInt("rc")).put("rmsg", payload.optString("rmsg"))
                        .put("payload", payload.toString()).toString();
            }
            return serviceAnswer(serviceCode, request, paid);
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * The pay services, from their request: the order's pay catalogue (an order a test put or the
     * console created), the password verify's init and submit, SMS codes, face tokens. Pay submits
     * and result queries stay "not paid" (head 2) until the order is marked paid; other services get
     * that head too.
     */
    private String serviceAnswer(String serviceCode, JSONObject request, boolean paid) throws JSONException {
        JSONObject answer = new JSONObject();
        switch (serviceCode) {
            case "paymentListSearch": {
                JSONObject order = orders.get(request.optString("payToken"));
                if (order == null) {
                    return head(answer, 1, "订单不存在");
                }
                JSONArray brands = order.getJSONArray("brands");
                JSONArray thirdParties = new JSONArray();
                for (int i = 0; i < brands.length(); i++) {
                    String brand = brands.getString(i);
                    thirdParties.put(new JSONObject().put("brandId", brand).put("routerWayId", brand)
                            .put("paymentWayID", brand).put("paymentWayToken", request.optString("payToken") + "-" + brand));
                }
                JSONObject orderInfo = new JSONObject(order.toString());
                orderInfo.remove("brands");
                answer.put("orderInfo", orderInfo).put("payCatalogInfo", new JSONObject().put("thirdPartyList", thirdParties));
                return head(answer, 100000, "");
            }
            case "initPwdAuth":
                answer.put("requestId", request.optString("requestId")).put("authType", request.optInt("authType"))
                        .put("source", request.optString("source")).put("sourceToken", request.optString("sourceToken"))
                        .put("nonce", newToken()).put("payMethod", 0);
                return head(answer, 100000, "");
            case "pwdAuth": {
                // the password itself is encrypted for the pay server, so any given one is taken;
                // a face token must be one getFinFaceToken issued, an SMS code the one sent to that phone
                String sms = request.optString("smsCode"), face = request.optString("faceRegToken");
                boolean verified = !sms.isEmpty() ? sms.equals(smsCodes.get(request.optString("phoneNo")))
                        : face.isEmpty() ? !request.optString("sdata").isEmpty() : faceTokens.contains(face);
                answer.put("result", verified ? 0 : 1);
                if (verified) {
                    answer.put("token", newToken());
                }
                return verified ? head(answer, 100000, "") : head(answer, 1, "验证失败");
            }
            case "pwdAuthForgotPwd":
                // the way left to verify a forgotten password: the face (verify type 5; getFinFaceToken, pwdAuth)
                answer.put("supportDegradeVerify", true).put("showSelectBox", false).put("degradeVerifyData", new JSONObject()
                        .put("degradeVerifyItems", new JSONArray().put(new JSONObject().put("verifyType", 5).put("desc", "刷脸验证"))).toString());
                return head(answer, 100000, "");
            case "pwdAuthSendSms":
                sendSms(request.optString("phoneNo"));
                return head(answer.put("result", 0), 100000, "");
            case "securityVerification": {
                // the certificate service: a verified request gets the session's random signed
                // with the org key, which the certificate server (HKE stand-in) checks
                JSONArray infos = request.optJSONArray("riskAndPwdInfos");
                if (request.optString("requestId").isEmpty() || infos == null || infos.length() == 0
                        || request.optString("certificateRandom").isEmpty()) {
                    return head(answer, 1, "参数错误");
                }
                return head(answer.put("sinatureValue", orgSign(request.optString("certificateRandom"))), 100000, "");
            }
            case "saveDigitalCertificateInfo":
                if (request.optString("requestId").isEmpty() || request.optString("digestInfo").isEmpty()) {
                    return head(answer, 1, "参数错误");
                }
                certificates.put(request.optString("requestId"), request);
                return head(answer, 100000, "");
            case "createPayOrder": {
                // the pay test console's order: kept unpaid under the pay token it gets, offering the
                // pay ways of its white list
                JSONObject order = parse(request.optString("order")), restrict = parse(request.optString("payRestrict"));
                String missing = parse(request.optString("header")).optString("requestId").isEmpty() ? "requestId"
                        : order.optString("orderId").isEmpty() ? "orderId" : !(order.optDouble("orderAmount") > 0) ? "orderAmount"
                        : order.optString("orderCurrency").isEmpty() ? "orderCurrency"
                        : parse(request.optString("merchant")).optString("merchantId").isEmpty() ? "merchantId" : null;
                if (missing != null) {
                    return head(answer, 1, "参数错误(" + missing + ")");
                }
                String payToken = java.util.UUID.randomUUID().toString();
                keepOrder(payToken, order.optString("orderId"), order.optString("orderAmount"), order.optString("orderCurrency"),
                        restrict.isNull("whitePayWays") ? new String[0] : restrict.getString("whitePayWays").split(","));
                return head(answer.put("payToken", payToken), 100000, "");
            }
            case "getFinFaceToken": {
                String token = newToken();
                faceTokens.add(token);
                answer.put("token", token).put("faceToken", newToken()).put("faceData", "").put("actions", "");
                return head(answer, 100000, "");
            }
            default:
                if ("submitPayment".equals(serviceCode) || "queryPayResult".equals(serviceCode)) {
                    answer.put("payStatus", paid ? 1 : 0);
                }
                JSONObject method = request.optJSONObject("paymentMethodInfo");
                JSONArray third = method == null ? null : method.optJSONArray("thirdPayInfos");
                if ("submitPayment".equals(serviceCode) && paid && third != null && third.length() > 0) {
                    // a third pay: the wallet's order string for the pay way the submit chose
                    JSONObject way = third.getJSONObject(0);
                    JSONObject router = way.optJSONObject("routerInfo");
                    answer.put("thirdPartyInfo", new JSONObject().put("type", 0).put("sig", "pay_token=" + request.optString("payToken")
                            + "&payment_way_token=" + (router == null ? "" : router.optString("paymentWayToken")) + "&amount=" + way.optString("payAmount")));
                }
                return paid ? head(answer, 100000, "") : head(answer, 2, "订单未支付");
        }
    }

    /** The set-password services (adapter requests): init, SMS code, set; rc 0 is success. */
    private JSONObject adapterAnswer(String service, JSONObject payload) throws JSONException {
        JSONObject answer = new JSONObject().put("rc", 0).put("rmsg", "");
        switch (service) {
            case "32007002": {
                String token = newToken();
                passwordTokens.add(token);
                return answer.put("token", token).put("allowSkip", "0");
            }
            case "32000301":
                sendSms(payload.optString("params"));
                return answer;
            case "32007003": {
                String phone = new String(Base64.getDecoder().decode(payload.optString("safePhone")), StandardCharsets.UTF_8);
                boolean codeOk = payload.optString("verCode").isEmpty() || payload.optString("verCode").equals(smsCodes.get(phone));
                boolean set = passwordTokens.contains(payload.optString("token")) && !payload.optString("newPwd").isEmpty() && codeOk;
                return set ? answer : answer.put("rc", 1).put("rmsg", codeOk ? "设置失败" : "验证码错误");
            }
            default:
                return answer.put("rc", 1).put("rmsg", "unknown service " + service);
        }
    }

    private String orgSign(String content) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(orgKeys.getPrivate());
            signer.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String head(JSONObject answer, int code, String message) throws JSONException {
        return answer.put("head", new JSONObject().put("code", code).put("message", message)).toString();
    }

    /** "Sends" a six-digit code to the phone: kept in smsCodes, where a test reads it. */
    private void sendSms(String phone) {
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A JWS whose Base64URL payload carries the 3-D Secure result of the order. */
    private String threeDSAnswer(JSONObject request, boolean paid) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultCode", paid ? "Authorised" : "Refused");
        result.put("message", paid ? "" : "not paid");
        result.put("pspReference", request.optString("pspReference"));
        result.put("merchantReference", request.optString("merchantReference"));
        JSONObject jws = new JSONObject();
        jws.put("payload", Base64.getUrlEncoder().withoutPadding()
                .encodeToString(result.toString().getBytes(StandardCharsets.UTF_8)));
        return jws.toString();
    }

    private boolean isPaid(JSONObject request) {
        for (String key : ORDER_KEYS) {
            String value = request.optString(key, null);
            if (value != null && paidOrders.contains(value)) {
                return true;
            }
        }
        // adapter requests carry the real body as JSON text in payload
        JSONObject payload = parse(request.optString("payload", "{}"));
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (paidOrders.contains(payload.optString(key))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text == null || text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
