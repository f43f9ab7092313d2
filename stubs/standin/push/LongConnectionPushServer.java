/* Stand-in for the push gateway the app's long connection (ctrip.android.pushsdk) logs in to: a
 * plain server on 127.0.0.1 speaking its frames (0xFFFF, 16-bit length, JSON body). It accepts
 * every login (svc 1 -> svc 2 with the keep-alive), answers heartbeats (svc 4), records the push
 * acknowledgements (svc 7) and sends pushes (svc 6) on request. The app reaches it through its own
 * push server setting (PushInterface.setServerConfig) with the address in PushConfig.TEST_PUSH_IP. */
package standin.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LongConnectionPushServer implements Closeable {
    private final ServerSocket serverSocket;
    private final int keepAliveSeconds;
    private final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();
    /** Every frame clients sent, in arrival order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public LongConnectionPushServer(int keepAliveSeconds) throws IOException {
        this.keepAliveSeconds = keepAliveSeconds;
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "push-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> serve(socket), "push-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            clients.add(out);
            while (true) {
                if (in.readShort() != (short) 0xFFFF) {
                    break;
                }
                byte[] body = new byte[in.readShort() & 0xFFFF];
                in.readFully(body);
                JSONObject frame = new JSONObject(new String(body, StandardCharsets.UTF_8));
                received.add(frame);
                int svc = frame.optInt("svc");
                if (svc == 1) {
                    send(out, new JSONObject().put("ver", 1).put("svc", 2).put("acid", frame.optString("acid"))
                            .put("alive", keepAliveSeconds));
                } else if (svc == 4) {
                    send(out, new JSONObject().put("ver", 1).put("svc", 4));
                }
            }
            clients.remove(out);
        } catch (IOException | JSONException ignored) {
        }
    }

    /** Sends a push to every connected client; returns its message id. */
    public String push(String acid, String title, String body, String ext) throws IOException, JSONException {
        String mid = UUID.randomUUID().toString();
        JSONObject frame = new JSONObject().put("ver", 1).put("svc", 6).put("acid", acid).put("mid", mid)
                .put("expired", System.currentTimeMillis() + 3600_000L).put("title", title).put("body", body)
                .put("ext", ext);
        for (DataOutputStream out : clients) {
            send(out, frame);
        }
        return mid;
    }

    /** Waits for a frame with this svc (and this mid, if given); null on timeout. */
    public JSONObject await(int svc, String mid, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (JSONObject frame : received) {
                if (frame.optInt("svc") == svc && (mid == null || mid.equals(frame.optString("mid")))) {
                    return frame;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static synchronized void send(DataOutputStream out, JSONObject frame) throws IOException {
        byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
        out.writeShort(0xFFFF);
        out.writeShort(body.length);
        out.write(body);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
