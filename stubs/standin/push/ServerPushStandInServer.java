/* Stand-in for the server push (XMPP) server the app's server push channel logs in to: a plain
 * server on 127.0.0.1 speaking the line protocol of the smack stand-in. It receipts every stanza
 * (a bodiless message with the same id), keeps what clients sent, and pushes messages on request.
 * The app reaches it through its own server push test address (preferences "trip_server_push",
 * keys server_push_ip / server_push_port, read in the FAT and UAT environments). */
package standin.push;

import org.jivesoftware.smack.packet.Message;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerPushStandInServer implements Closeable {
    private final ServerSocket serverSocket;
    private final List<Writer> clients = new CopyOnWriteArrayList<>();
    /** Every stanza clients sent, in arrival order (logins included, subject "login"). */
    public final List<Message> received = new CopyOnWriteArrayList<>();

    public ServerPushStandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "serverpush-standin");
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
                Thread reader = new Thread(() -> serve(socket), "serverpush-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Message message = Message.parse(line);
                if (message == null) {
                    continue;
                }
                received.add(message);
                Message receipt = new Message();
                receipt.setStanzaId(message.getStanzaId());
                write(out, receipt);
            }
            clients.remove(out);
        } catch (IOException ignored) {
        }
    }

    /** Sends one message to every connected client. */
    public void push(String bizCode, String data) throws IOException {
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setSubject(bizCode);
        message.setBody(data);
        for (Writer out : clients) {
            write(out, message);
        }
    }

    /** Waits until a stanza with this subject has arrived; null on timeout. */
    public Message await(String subject, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Message message : received) {
                if (subject.equals(message.getSubject())) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static synchronized void write(Writer out, Message message) throws IOException {
        out.write(message + "\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
