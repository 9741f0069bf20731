/*
 * Base for Robolectric tests of the app. Each test gets a service started from the default data
 * file and a Device built around it, plus helpers to launch the main activity, press keys and
 * check what the service received. serve can be called again inside a test to restart the service
 * with other data; each call builds a new Device, which also clears the app's static state.
 */
import android.app.Activity;

import com.platform.sdk.DangbeiSDK;

import gameservice.GameService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** The stand-in service and the device around each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public abstract class AppTest {

    static final String LAUNCHER = "com.ralveria.cloudgameclient.main.activity.MainActivity";

    GameService service;
    Device device;

    @Before
    public void up() throws Exception {
        serve(new File(Device.DATA));
    }

    @After
    public void down() throws Exception {
        service.stop();
        // The SDK's paid flag is static, so it is reset here to keep one test's purchase from
        // carrying into the next.
        DangbeiSDK.setPaid(false);
    }

    void serve(File data) throws Exception {
        if (service != null) {
            service.stop();
        }
        service = GameService.start(data);
        device = new Device(service);
    }

    Activity launcher() throws Exception {
        return device.start(LAUNCHER);
    }

    void keys(String... keys) throws Exception {
        for (String key : keys) {
            device.press(key);
        }
    }

    boolean heard(String prefix) {
        // Scans under the list's own lock, so lines added meanwhile from other threads do not
        // disturb the stream.
        synchronized (service.received) {
            return service.received.stream().anyMatch(line -> line.startsWith(prefix));
        }
    }

    static JSONObject get(String url) throws Exception {
        // Paths without a scheme are resolved against the local service address.
        try (InputStream in = new URL(url.startsWith("http") ? url : "http://localhost:18760/" + url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** A stream URL of an account that bought time, the store's notify made by the test itself. */
    static String paidStream() throws Exception {
        String token = get("auth?account=tester").getString("token");
        get(get("pre_order?token=" + token + "&pid=1").getString("notify_url"));
        return "tcp://localhost:18761/1?token=" + token;
    }
}
