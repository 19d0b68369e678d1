/*
 * Keeps all state in memory, with one thread per connection. Each socket's topic set lives only
 * while that socket is open, and there are no sessions, wills or retained messages, unlike a full
 * MQTT broker.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MQTT broker of the voice platform's IoT service: a small MQTT 3.1/3.1.1 broker
 * on 127.0.0.1 (CONNECT, SUBSCRIBE, UNSUBSCRIBE, PUBLISH at QoS 0/1 delivered at QoS 0 to the
 * subscribers of the exact topic, PINGREQ, DISCONNECT). {@link #publish} sends as the platform.
 */
public class MqttBroker {
    private final Map<Socket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    public final List<String> published = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "mqtt-broker-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mqtt-broker");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : subscriptions.keySet()) s.close();
    }

    /** Subscribers of the exact topic, e.g. to wait until a client listens. */
    public int subscribers(String topic) {
        int n = 0;
        for (Set<String> topics : subscriptions.values()) if (topics.contains(topic)) n++;
        return n;
    }

    public void publish(String topic, String payload) {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8);
        byte[] p = payload.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(t.length >> 8);
        body.write(t.length & 0xff);
        body.write(t, 0, t.length);
        body.write(p, 0, p.length);
        for (Map.Entry<Socket, Set<String>> e : subscriptions.entrySet()) {
            // Every delivery goes out as a plain QoS 0 PUBLISH with no retain flag, whatever QoS
            // or retain the sender set, whereas MQTT delivers at the lower of the publish and
            // subscription QoS.
            if (e.getValue().contains(topic)) send(e.getKey(), 0x30, body.toByteArray());
        }
    }

    private void serve(Socket socket) {
        subscriptions.put(socket, ConcurrentHashMap.newKeySet());
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int header = in.read();
                if (header < 0) break;
                int length = 0, shift = 0, b;
                do {
                    b = in.readUnsignedByte();
                    length |= (b & 0x7f) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                byte[] body = new byte[length];
                in.readFully(body);
                switch (header >> 4) {
                    case 1: // CONNECT
                        // This CONNACK accepts every CONNECT without checking protocol level,
                        // client id or credentials, where an MQTT broker may refuse with a
                        // non-zero return code.
                        send(socket, 0x20, new byte[]{0, 0});
                        break;
                    case 3: { // PUBLISH
                        int qos = (header >> 1) & 3;
                        int tl = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                        String topic = new String(body, 2, tl, StandardCharsets.UTF_8);
                        int start = 2 + tl + (qos > 0 ? 2 : 0);
                        String payload = new String(body, start, body.length - start, StandardCharsets.UTF_8);
                        published.add(topic + " " + payload);
                        if (qos > 0) send(socket, 0x40, new byte[]{body[2 + tl], body[3 + tl]});
                        publish(topic, payload);
                        break;
                    }
                    case 8: // SUBSCRIBE
                    case 10: { // UNSUBSCRIBE
                        boolean subscribe = (header >> 4) == 8;
                        List<Byte> granted = new ArrayList<>();
                        int i = 2;
                        while (i < body.length) {
                            int tl = ((body[i] & 0xff) << 8) | (body[i + 1] & 0xff);
                            String topic = new String(body, i + 2, tl, StandardCharsets.UTF_8);
                            i += 2 + tl;
                            if (subscribe) {
                                i++; // requested QoS
                                // Topics are stored and matched as literal strings, so the
                                // wildcards + and # match only a topic spelled the same, unlike
                                // MQTT filters.
                                subscriptions.get(socket).add(topic);
                                // QoS 0 is granted for every filter regardless of the QoS
                                // requested.
                                granted.add((byte) 0);
                            } else {
                                subscriptions.get(socket).remove(topic);
                            }
                        }
                        byte[] ack = new byte[2 + granted.size()];
                        ack[0] = body[0];
                        ack[1] = body[1];
                        for (int g = 0; g < granted.size(); g++) ack[2 + g] = granted.get(g);
                        send(socket, subscribe ? 0x90 : 0xB0, ack);
                        break;
                    }
                    case 12: // PINGREQ
                        send(socket, 0xD0, new byte[0]);
                        break;
                    case 14: // DISCONNECT
                        socket.close();
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            subscriptions.remove(socket);
        }
    }

    private static void send(Socket socket, int header, byte[] body) {
        try {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int length = body.length;
            do {
                int digit = length % 128;
                length /= 128;
                packet.write(length > 0 ? digit | 0x80 : digit);
            } while (length > 0);
            packet.write(body, 0, body.length);
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(packet.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // client gone
        }
    }
}
