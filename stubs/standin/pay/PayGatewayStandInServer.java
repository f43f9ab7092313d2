/* Stand-in for the pay gateway (the SOA JSON pay services and the pay SDK's 3-D Secure service):
 * a plain HTTP server on 127.0.0.1. It is a billing service, so every order is unpaid: a submit
 * or a pay result query answers "not paid", a 3-D Secure step answers "Refused", until a test's
 * own call (markPaid) sets that order paid. Every request body is kept for the tests to read.
 * The app reaches it through its own settings: the payment server IP and port of the debug
 * environment screen (SystemParams iphone_payment_server_Ip / _Port, read by PayBaseUrlUtils in
 * the test environments) and TripPayEnvConfig.hostUrl for the 3-D Secure SDK. */
package standin.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayGatewayStandInServer implements Closeable {
    /** Keys of a request body that name its order. */
    private static final String[] ORDER_KEYS = {"payToken", "orderId", "merchantOrderId", "pspReference", "billNo", "payNo"};

    private final HttpServer server;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** Every request, as "serviceCode body", in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PayGatewayStandInServer() throws IOException {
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

    /** The test's own call: the order (pay token, order id or psp reference) is paid from now on. */
    public void markPaid(String orderKey) {
        paidOrders.add(orderKey);
    }

    /**
     * The pay services as a handler of the gateway stand-in (gateway.addHandler(pay::handle)): with
     * the debug gateway set, the app sends the pay URLs there with their path kept. Answers the pay
     * paths (/restful/soa2/...), null for the others.
     */
    public String handle(String path, String body) {
        return path.contains("/restful/soa2/") ? answer(path, body) : null;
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
            return serviceAnswer(serviceCode, paid);
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The pay head: 100000 when the order is paid, else 2 ("not paid"). */
    private String serviceAnswer(String serviceCode, boolean paid) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("code", paid ? 100000 : 2);
        head.put("message", paid ? "" : "订单未支付");
        JSONObject answer = new JSONObject();
        answer.put("head", head);
        if ("submitPayment".equals(serviceCode) || "queryPayResult".equals(serviceCode)) {
            answer.put("payStatus", paid ? 1 : 0);
        }
        return answer.toString();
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
