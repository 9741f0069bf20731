/*
 * Keeps the service URL, account, game ID and channel it is given, gets a token from auth and
 * sends that token with every later request. Each request goes through call, which builds a GET
 * query, reads the JSON answer and accepts it only when its code is 0. The public methods then
 * copy that answer into their result field or into a new result object. Calls block on network
 * I/O, so they belong off the UI thread. setServiceURL has to come first, and auth has to come
 * before the calls that send the token.
 */
package com.ralveria.client;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Client of the game's service: each call asks the service over HTTP, reads its JSON answer
 * into the matching field and returns true on success.
 */
public class MychClient {

    /**
     * Filled partly by game(), which sets time, expire and qr, and partly by raffle(), which sets
     * raffle.
     */
    public static class GameInfoResult {
        public int    time;
        public String expire;
        public int    qr;
        public int    raffle;
    }

    public static class ProductListResult {
        public ArrayList<Product> mProducts = new ArrayList<>();
    }

    /**
     * enable defaults to true when the service leaves it out.
     */
    public static class Server {
        public String  name;
        public String  src;
        public String  min_url;
        public boolean enable;
    }

    public static class ServerResult {
        public ArrayList<Server> mServers = new ArrayList<>();
    }

    public static class QrCodeResult {
        public String qrCodeUrl;
        public int    nonce;
    }

    /**
     * Each successful call overwrites its field in place; a failed call leaves the previous values
     * untouched.
     */
    public GameInfoResult    mGameInfo      = new GameInfoResult();
    public MsgResult         mMsg           = new MsgResult();
    public ProductListResult mProductList   = new ProductListResult();
    public ServerResult      mServerReslut  = new ServerResult();
    public QrCodeResult      mQrCodeResult  = new QrCodeResult();
    public String            mUserId;

    /**
     * The channel is fixed at construction; the activity and context arguments are not kept.
     */
    private final String mChannel;
    private String mServiceURL;
    private int    mGameId;
    private String mAccount;
    /**
     * Set only by auth. While it is null, calls that pass it send no token parameter, because call
     * skips null values.
     */
    private String mToken;

    public MychClient(Activity activity, Context context, String channel) {
        mChannel = channel;
    }

    public void setServiceURL(String url) {
        mServiceURL = url;
    }

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * True once auth has succeeded, because optString does not return null for the token.
     */
    public boolean isLogin() {
        return mToken != null;
    }

    /** Signs the store account in; the arguments are unused. */
    public boolean auth(String user, String password) {
        // user and password are ignored; the account, channel and game ID set beforehand are sent
        // instead, and a null account is left out of the query.
        JSONObject json = call("auth", "account", mAccount, "channel", mChannel, "gameid", String.valueOf(mGameId));
        if (json == null) {
            return false;
        }
        mUserId = json.optString("userid");
        mToken = json.optString("token");
        return true;
    }

    public boolean game() {
        JSONObject json = call("game", "token", mToken);
        if (json == null) {
            return false;
        }
        mGameInfo.time = json.optInt("time");
        mGameInfo.expire = json.optString("expire");
        mGameInfo.qr = json.optInt("qr");
        return true;
    }

    public boolean msg() {
        JSONObject json = call("msg", "token", mToken);
        if (json == null) {
            return false;
        }
        // Each list is replaced by a new one, so references taken earlier keep the old entries.
        mMsg.mBanners = msgs(json.optJSONArray("banners"));
        mMsg.mPopups = msgs(json.optJSONArray("popups"));
        mMsg.mTips = msgs(json.optJSONArray("tips"));
        return true;
    }

    public boolean product_list() {
        JSONObject json = call("products", "token", mToken);
        if (json == null) {
            return false;
        }
        // Cleared only after a successful answer, so that a repeat call does not duplicate
        // products; unlike msg(), the same list object is reused.
        mProductList.mProducts.clear();
        JSONArray array = json.optJSONArray("products");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Product product = new Product();
            product.pid = item.optInt("pid");
            product.name = item.optString("name");
            product.img = item.optString("img");
            // The price is kept in fen, the unit that Product.getRealPrice formats.
            product.price = item.optInt("price");
            mProductList.mProducts.add(product);
        }
        return true;
    }

    public boolean server() {
        JSONObject json = call("servers", "token", mToken);
        if (json == null) {
            return false;
        }
        mServerReslut.mServers.clear();
        JSONArray array = json.optJSONArray("servers");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Server server = new Server();
            server.name = item.optString("name");
            server.src = item.optString("src");
            server.min_url = item.optString("min_url");
            // A server counts as enabled unless the answer says otherwise.
            server.enable = item.optBoolean("enable", true);
            mServerReslut.mServers.add(server);
        }
        return true;
    }

    public boolean raffle() {
        JSONObject json = call("raffle", "token", mToken);
        if (json == null) {
            return false;
        }
        mGameInfo.raffle = json.optInt("raffle");
        return true;
    }

    public boolean qrCode() {
        JSONObject json = call("qrcode", "token", mToken);
        if (json == null) {
            return false;
        }
        mQrCodeResult.qrCodeUrl = json.optString("url");
        mQrCodeResult.nonce = json.optInt("nonce");
        return true;
    }

    /** Returns the decode type the service gives this device, or 1 (hardware) when it can't say. */
    public int spec_model(String device, String os) {
        // Sends no token, so it works before auth.
        JSONObject json = call("spec_model", "device", device, "os", os);
        // Falls back to 1 both when the call fails and when the answer has no decode key.
        return json == null ? 1 : json.optInt("decode", 1);
    }

    /** Returns the service's version when it is newer than the given one, else null. */
    public UpgradeResult upgrade(String version) {
        JSONObject json = call("upgrade", "ver", version);
        // An upgrade is offered only when the service's ver compares greater. For example, "1.10"
        // against a local "1.9" compares 10 to 9 and returns a result, while an equal version
        // returns null.
        if (json == null || compareVersion(json.optString("ver"), version) <= 0) {
            return null;
        }
        UpgradeResult result = new UpgradeResult();
        result.url = json.optString("url");
        result.size = json.optLong("size");
        result.date = json.optString("date");
        result.ver = json.optString("ver");
        result.info = json.optString("info");
        result.is_force = json.optInt("is_force");
        return result;
    }

    /**
     * index selects from the list that product_list filled; outside that list, get throws
     * IndexOutOfBoundsException.
     */
    public PreOrderResult pre_order(int index) {
        JSONObject json = call("pre_order", "token", mToken,
                "pid", String.valueOf(mProductList.mProducts.get(index).pid));
        if (json == null) {
            return null;
        }
        PreOrderResult result = new PreOrderResult();
        result.order_no = json.optString("order_no");
        result.notify_url = json.optString("notify_url");
        return result;
    }

    /** Built locally, since it runs on the UI thread. */
    public String getPlayUrl(String src) {
        // Keeps any query already in src and adds the token after it, without touching the
        // network.
        return Uri.parse(src).buildUpon().appendQueryParameter("token", mToken).build().toString();
    }

    /**
     * Compares dot-separated versions part by part as numbers, padding the shorter one with zeros.
     * So "1.2" equals "1.2.0", "1.2.1" is greater than "1.2", and the result is always -1, 0 or 1.
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Parts that are not numbers count as 0, so "1.2beta" compares like "1.0".
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A missing array gives an empty list rather than null, so callers can iterate the result
     * directly.
     */
    private static ArrayList<MsgResult.MSG> msgs(JSONArray array) {
        ArrayList<MsgResult.MSG> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            MsgResult.MSG msg = new MsgResult.MSG();
            msg.msg = item.optString("msg");
            msg.img = item.optString("img");
            msg.ts = item.optLong("ts");
            list.add(msg);
        }
        return list;
    }

    /** GET path with the given name/value pairs; the answer's "code" must be 0. */
    private JSONObject call(String path, String... params) {
        // The path is appended with no separator, so the service URL needs its trailing slash.
        Uri.Builder builder = Uri.parse(mServiceURL + path).buildUpon();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            // Connecting waits at most 5 s and each read at most 10 s, so a silent service fails
            // the call instead of hanging it.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, and the catch turns that into null.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A missing code counts as -1, so only an explicit 0 is success; any other answer
            // gives null, just like a network error.
            return json.optInt("code", -1) == 0 ? json : null;
        } catch (Exception e) {
            // Every failure, bad JSON included, collapses to null, so callers only ever see false
            // or null.
            return null;
        }
    }
}
