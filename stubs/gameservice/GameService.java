// Stand-in (stubs/): the game's service, which can't be had here.
package gameservice;

import static com.ralveria.cloudgameclient.player.AbstractGamePlayer.TYPE_ACK;
import static com.ralveria.cloudgameclient.player.AbstractGamePlayer.TYPE_AUDIO;
import static com.ralveria.cloudgameclient.player.AbstractGamePlayer.TYPE_KEY;
import static com.ralveria.cloudgameclient.player.AbstractGamePlayer.TYPE_STICK;
import static com.ralveria.cloudgameclient.player.AbstractGamePlayer.TYPE_VIDEO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's service, which can't be had here: it answers MychClient's calls on
 * localhost from a small data file (stubs/service/data.json by default), serves the images, the APK and the
 * speed URL of stubs/service, and streams a moving test picture (H.264 encoded with JCodec) with PCM
 * audio to the player, printing the acks, keys and stick moves it receives.
 * A new account has no play time; only the notify_url of a paid order adds its product's time.
 */
public class GameService {

    private static final int W = 160, H = 96;

    private final JSONObject mData;
    private final File mDir;
    private final String mBase;
    private final HttpServer mHttp;
    private final ServerSocket mStream;
    private final Map<String, JSONObject> mAccounts = new ConcurrentHashMap<>();
    private final Map<String, String[]> mOrders = new ConcurrentHashMap<>();
    private final Random mRandom = new Random();
    /** What the service received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public static GameService start(File data) throws Exception {
        return new GameService(data);
    }

    private GameService(File data) throws Exception {
        mData = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        mDir = new File("stubs/service");
        mBase = "http://localhost:" + mData.getInt("port") + "/";
        mHttp = HttpServer.create(new InetSocketAddress("localhost", mData.getInt("port")), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
        mStream = new ServerSocket();
        mStream.setReuseAddress(true);
        mStream.bind(new InetSocketAddress("localhost", mData.getInt("stream_port")));
        new Thread(this::accept, "stream").start();
    }

    public void stop() throws IOException {
        mHttp.stop(0);
        mStream.close();
    }

    private void log(String line) {
        received.add(line);
        System.out.println("[service] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        Map<String, String> q = query(uri.getRawQuery());
        log(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        byte[] body;
        try {
            if (path.startsWith("img/") || path.equals("update.apk")) {
                body = Files.readAllBytes(new File(mDir, new File(path).getName()).toPath());
            } else {
                body = answer(path, q).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = new byte[0];
            exchange.sendResponseHeaders(404, -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws Exception {
        JSONObject ok = new JSONObject().put("code", 0);
        JSONObject account = q.get("token") == null ? null : mAccounts.get(q.get("token"));
        switch (path) {
            case "auth":
                String name = q.get("account");
                if (name == null) {
                    return new JSONObject().put("code", 1);
                }
                String token = "t-" + name;
                mAccounts.putIfAbsent(token, new JSONObject().put("userid", "u" + (mAccounts.size() + 10001)).put("time", 0));
                return ok.put("userid", mAccounts.get(token).getString("userid")).put("token", token);
            case "game":
                if (account == null) {
                    return new JSONObject().put("code", 1);
                }
                int time = account.getInt("time");
                return ok.put("time", time).put("qr", mData.getInt("qr"))
                        .put("expire", "剩余时长：" + (time < 0 ? "不限" : time / 60 + "分钟"));
            case "msg":
                return new JSONObject(mData.getJSONObject("msg").toString()).put("code", 0);
            case "products":
                JSONArray products = new JSONArray(mData.getJSONArray("products").toString());
                for (int i = 0; i < products.length(); i++) {
                    products.getJSONObject(i).put("img", mBase + products.getJSONObject(i).getString("img"));
                }
                return ok.put("products", products);
            case "servers":
                JSONArray servers = new JSONArray(mData.getJSONArray("servers").toString());
                for (int i = 0; i < servers.length(); i++) {
                    servers.getJSONObject(i).put("min_url", mBase + "speed");
                }
                return ok.put("servers", servers);
            case "raffle":
                return ok.put("raffle", mData.getInt("raffle"));
            case "qrcode":
                return ok.put("url", mBase + "img/qr.png").put("nonce", mRandom.nextInt(1000000));
            case "spec_model":
                JSONObject decode = mData.getJSONObject("decode");
                return ok.put("decode", decode.optInt(q.get("device"), decode.getInt("default")));
            case "upgrade":
                JSONObject version = new JSONObject(mData.getJSONObject("version").toString());
                return version.put("url", mBase + "update.apk").put("code", 0);
            case "pre_order":
                if (account == null) {
                    return new JSONObject().put("code", 1);
                }
                String order = "o" + (mOrders.size() + 1);
                mOrders.put(order, new String[] {q.get("token"), q.get("pid")});
                return ok.put("order_no", order).put("notify_url", mBase + "notify?order_no=" + order);
            case "notify":
                String[] paid = mOrders.remove(q.get("order_no"));
                if (paid == null) {
                    return new JSONObject().put("code", 1);
                }
                JSONObject buyer = mAccounts.get(paid[0]);
                synchronized (buyer) {
                    int left = buyer.getInt("time");
                    if (left >= 0) {
                        buyer.put("time", left + product(paid[1]).getInt("seconds"));
                    }
                }
                return ok;
            case "speed":
                return ok;
            default:
                throw new IOException("unknown " + path);
        }
    }

    private JSONObject product(String pid) throws Exception {
        JSONArray products = mData.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (String.valueOf(products.getJSONObject(i).getInt("pid")).equals(pid)) {
                return products.getJSONObject(i);
            }
        }
        throw new IOException("no product " + pid);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return map;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void accept() {
        while (!mStream.isClosed()) {
            try {
                Socket socket = mStream.accept();
                new Thread(() -> stream(socket), "stream-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Packets are a type byte, a length int and the payload, the types of AbstractGamePlayer. */
    private void stream(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] hello = packet(in);
            String url = new String(hello, StandardCharsets.UTF_8);
            JSONObject account = mAccounts.get(String.valueOf(query(URI.create(url).getRawQuery()).get("token")));
            if (account == null || account.getInt("time") == 0) {
                log("stream refused " + url);
                return;
            }
            log("stream " + url);
            Thread reader = new Thread(() -> read(in), "stream-reader");
            reader.start();
            H264Encoder encoder = H264Encoder.createH264Encoder();
            Picture picture = Picture.create(W, H, ColorSpace.YUV420J);
            ByteBuffer buffer = ByteBuffer.allocate(W * H * 3);
            byte[] pcm = new byte[3200];
            int frames = mData.getInt("frames");
            for (int f = 0; f < frames && !s.isClosed(); f++) {
                paint(picture, f);
                buffer.clear();
                byte[] frame = bytes(encoder.encodeFrame(picture, buffer).getData());
                if (f == 0) {
                    // the first packet carries the stream's parameter sets alone
                    int idr = idrStart(frame);
                    send(out, TYPE_VIDEO, java.util.Arrays.copyOf(frame, idr));
                    frame = java.util.Arrays.copyOfRange(frame, idr, frame.length);
                }
                send(out, TYPE_VIDEO, frame);
                for (int i = 0; i < pcm.length; i += 2) {
                    pcm[i + 1] = (byte) (Math.sin((f * 1600 + i / 2) * 2 * Math.PI * 440 / 16000) * 40);
                }
                send(out, TYPE_AUDIO, pcm);
                Thread.sleep(100);
            }
            s.shutdownOutput();
            reader.join(5000);
            log("stream end");
        } catch (Exception e) {
            log("stream closed " + e);
        }
    }

    private void read(DataInputStream in) {
        try {
            int type;
            while ((type = in.read()) != -1) {
                ByteBuffer p = ByteBuffer.wrap(new byte[in.readInt()]);
                in.readFully(p.array());
                log(type == TYPE_ACK ? "ack " + p.getInt() : type == TYPE_KEY ? "key " + p.getInt() + " " + p.getInt()
                        : type == TYPE_STICK ? "stick " + p.getInt() : "packet " + type);
            }
        } catch (IOException e) {
            // the player went away
        }
    }

    private static byte[] packet(DataInputStream in) throws IOException {
        in.read();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private static void send(DataOutputStream out, int type, byte[] data) throws IOException {
        out.write(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    /** Where the first IDR slice's start code begins. */
    private static int idrStart(byte[] frame) {
        for (int i = 0; i + 4 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 0 && frame[i + 3] == 1 && (frame[i + 4] & 0x1f) == 5) {
                return i;
            }
        }
        return 0;
    }

    /** A bar that moves with the frame number. */
    private static void paint(Picture picture, int f) {
        byte[] y = picture.getPlaneData(0);
        for (int r = 0; r < H; r++) {
            for (int c = 0; c < W; c++) {
                y[r * W + c] = (byte) (((c + f * 8) % W < 32) ? 100 : -100);
            }
        }
    }
}
