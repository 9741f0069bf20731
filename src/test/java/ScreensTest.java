/*
 * Opens MainActivity's test screen, clicks its two buttons and checks the two server dialogs they
 * open. The first dialog lists rows 上海0 to 上海9, each with a ping of i ms and 超清. The second is the
 * quick dialog, and choosing its first row logs the click index.
 */
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The test screen's two dialogs. */
public class ScreensTest extends AppTest {

    @Test
    public void testScreenShowsBothServerDialogs() throws Exception {
        Activity main = device.start("com.ralveria.MainActivity");
        main.findViewById(com.ralveria.dangbei.astervoid.R.id.activity_main_button).performClick();
        device.settle();
        String screen = device.screen();
        assertTrue(screen, screen.contains("-- dialog\n  选择服务器\n   \n  > [selected]\n  上海0\n  0ms\n  超清\n  上海1\n  1ms"));
        assertTrue(screen, screen.contains("上海9\n  9ms\n  超清\n"));
        keys("BACK");
        main.findViewById(com.ralveria.dangbei.astervoid.R.id.activity_main_button2).performClick();
        device.settle();
        screen = device.screen();
        assertTrue(screen, screen.contains("-- dialog\n  快速选择服务器\n  > [selected]\n  上海\n  10ms\n  超清\n  继续游戏\n  更换服务器\n"));
        keys("DPAD_CENTER");
        // DPAD_CENTER on the selected first row must log index 0 under the activity's tag.
        assertTrue(ShadowLog.getLogsForTag("xlh*MainActivity").stream().anyMatch(log -> log.msg.equals("onClick index=0")));
    }
}
