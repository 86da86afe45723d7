package net.bravivan.yilive.live;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mosquitto broker on a free localhost port for one test, the app pointed at it through the
 * "yilive.mqtt" property, and a client standing in for the live server: it hears everything under
 * "yjjcs" and publishes room messages.
 */
public final class Broker implements AutoCloseable {
    public final List<String> heard = new CopyOnWriteArrayList<>();
    private final Process process;
    private final MqttClient client;

    private Broker(Process process, MqttClient client) {
        this.process = process;
        this.client = client;
    }

    public static Broker start() {
        return start(freePort());
    }

    /** A localhost port nothing listens on now. */
    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The same on that port, e.g. one the app was pointed at before the broker was up. */
    public static Broker start(int port) {
        try {
            Process process = new ProcessBuilder("mosquitto", "-p", "" + port).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i > 100) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            String url = "tcp://127.0.0.1:" + port;
            System.setProperty("yilive.mqtt", url);
            MqttClient client = new MqttClient(url, "test-server", new MemoryPersistence());
            client.connect();
            Broker broker = new Broker(process, client);
            // "yjjcs/#" matches "yjjcs" itself too.
            client.subscribe("yjjcs/#", 0, (t, m) -> broker.heard.add(new String(m.getPayload())));
            return broker;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void publish(String topic, String json) {
        try {
            client.publish(topic, new MqttMessage(json.getBytes()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first heard message containing the text, or null. */
    public String heard(String text) {
        for (String message : heard) {
            if (message.contains(text)) {
                return message;
            }
        }
        return null;
    }

    @Override
    public void close() {
        System.clearProperty("yilive.mqtt");
        try {
            client.disconnect();
            client.close();
        } catch (Exception ignored) {
        }
        process.destroy();
    }
}
