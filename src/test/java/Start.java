/*
 * Starts the service from the -Ddata folder, or Device.DATA when that property is absent. It then
 * opens the activity named by -Dactivity, falling back to the cloud client's MainActivity when the
 * property is empty. It presses each key of -Dkeys in order, printing the screen after the start
 * and after every key. The service is stopped in the finally block, even if the start fails.
 */
import gameservice.GameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The start: the stand-in service, then an activity of the manifest under Robolectric, then the
 * keys of -Dkeys; it prints the screen after the start and after each key. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class Start {

    @Test
    public void start() throws Exception {
        GameService service = GameService.start(new File(System.getProperty("data", Device.DATA)));
        try {
            Device device = new Device(service);
            String activity = System.getProperty("activity", "");
            device.start(activity.isEmpty() ? "com.ralveria.cloudgameclient.main.activity.MainActivity" : activity);
            System.out.println(device.screen());
            // Keys are split on spaces or commas; the empty entry that a leading separator or an
            // empty property gives is skipped.
            for (String key : System.getProperty("keys", "").split("[ ,]+")) {
                if (!key.isEmpty()) {
                    System.out.println("key " + key);
                    device.press(key);
                    System.out.println(device.screen());
                }
            }
        } finally {
            service.stop();
        }
    }
}
