/*
 * Checks the home panel on the launcher screen and on HomeActivity under Robolectric, using the
 * device and service that AppTest provides. Each test opens a screen with launcher() or
 * device.start and presses keys by name. It then reads device.screen(), a text dump in which a
 * view appears as its id name, a colon and its text, a focused view carries "[selected]", and an
 * open dialog starts with "-- dialog". Some tests change what the service answers, with serve or
 * stop, before launching. Others call ContentView's public methods directly to check layout
 * positions and visibility.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralveria.ContentView;
import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgUtils;
import com.ralveria.module.msg.pack.AppStatePackage;
import com.ralveria.module.utils.UtilHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The home panel on its screens. */
public class HomeTest extends AppTest {

    /**
     * Looks the panel up by its layout id; findViewById gives null on a screen without it, and the
     * test then fails at its first use.
     */
    private ContentView content(Activity activity) {
        return activity.findViewById(com.ralveria.dangbei.astervoid.R.id.activity_home_content);
    }

    @Test
    public void homeScreenShowsWhatTheServiceSays() throws Exception {
        ContentView content = content(launcher());
        String screen = device.screen();
        // The service starts the user at zero minutes, so the panel shows the time as 0分钟.
        assertTrue(screen, screen.contains("view_content_text_remaining_time: 剩余时长：0分钟"));
        assertTrue(screen, screen.contains("view_content_text_user: u10001"));
        assertTrue(screen, screen.contains("欢迎来到星渊   新玩家购买即送抽奖机会"));
        assertTrue(screen, screen.contains("view_content_btn_time: 领取时长"));
        assertTrue(screen, screen.contains("-- dialog\n  冬季活动"));
        View time = content.findViewById(com.ralveria.dangbei.astervoid.R.id.view_content_text_remaining_time);
        // The time text is right-aligned, so its right edge sits 45 pixels left of x = 1920; if
        // the text measured 300 at size 42, x would be 1920 − 300 − 45 = 1575.
        assertEquals(1920 - UtilHelper.getStringWidth("剩余时长：0分钟", 42) - 45,
                ((AbsoluteLayout.LayoutParams) time.getLayoutParams()).x);
    }

    @Test
    public void failedSignInOnlyToasts() throws Exception {
        // With the service down, sign-in cannot succeed, so the launch must stop after the toast.
        service.stop();
        launcher();
        String screen = device.screen();
        assertTrue(screen, screen.endsWith("toast: 登录失败\n"));
        // "u1" matches any user id such as u10001, so no part of the signed-in panel may have been
        // drawn.
        assertFalse(screen, screen.contains("dialog") || screen.contains("领取时长") || screen.contains("u1"));
    }

    @Test
    public void focusMovesAsThePanelSays() throws Exception {
        launcher();
        // The first DPAD_CENTER goes to the dialog that is open on launch, so only DPAD_DOWN moves
        // focus on the panel.
        keys("DPAD_CENTER", "DPAD_DOWN");
        assertTrue(device.screen().contains("view_content_btn_time: 领取时长 [selected]"));
        keys("DPAD_RIGHT");
        assertTrue(device.screen().contains("view_content_btn_gamepad [selected]"));
        // The second DPAD_UP finds nothing above the start button, so focus stays on start.
        keys("DPAD_LEFT", "DPAD_UP", "DPAD_UP");
        String screen = device.screen();
        assertTrue(screen, screen.contains("view_content_btn_start [selected]")
                && !screen.contains("领取时长 [selected]") && !screen.contains("gamepad [selected]"));
    }

    @Test
    public void homeActivityPanelWithoutTimeButton() throws Exception {
        // This panel has no time button, so DPAD_DOWN lands on start rather than on the time
        // button.
        Activity home = device.start("com.ralveria.HomeActivity");
        keys("DPAD_DOWN");
        assertTrue(device.screen().contains("view_content_btn_start [selected]"));
        keys("DPAD_RIGHT");
        assertTrue(device.screen().contains("view_content_btn_gamepad [selected]"));
        // BUTTON_A on the gamepad button opens no dialog here, and the activity keeps running.
        keys("BUTTON_A", "DPAD_LEFT");
        assertTrue(device.screen().contains("view_content_btn_start [selected]"));
        assertNull(device.dialog());
        assertFalse(home.isFinishing());
    }

    @Test
    public void panelCallsWorkOnAnyScreen() throws Exception {
        ContentView content = content(device.start("com.ralveria.HomeActivity"));
        content.showTimeFreeButton(true);
        // Showing the time button puts start at y = 618; hiding it moves start 90 pixels lower, to
        // 708, and makes the time button GONE.
        assertEquals(618, ((AbsoluteLayout.LayoutParams) content.getButtonStart().getLayoutParams()).y);
        assertEquals(View.VISIBLE, content.getButtonTime().getVisibility());
        content.showTimeFreeButton(false);
        assertEquals(708, ((AbsoluteLayout.LayoutParams) content.getButtonStart().getLayoutParams()).y);
        assertEquals(View.GONE, content.getButtonTime().getVisibility());
        // A null time and an empty banner must not throw, and setBanner("") leaves the previous
        // banner text 新闻 in place.
        content.showTimeLeft(null);
        content.showUserId("u7");
        content.setBanner("新闻");
        content.setBanner("");
        content.setBackground(com.ralveria.dangbei.astervoid.R.drawable.order_background);
        assertTrue(device.screen().contains("view_content_text_scroll: 新闻"));
        content.showDialogPopup("公告", "http://localhost:18760/img/popup.png");
        assertTrue(device.screen().contains("-- dialog\n  公告"));
        content.showDialogProgress("1.1", "下载中");
        content.setDownloadProgress(55);
        // The dialog's first ProgressBar holds exactly the value given to setDownloadProgress.
        assertEquals(55, Device.find(device.dialog().getWindow().getDecorView(), ProgressBar.class).get(0).getProgress());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Activity home = device.start("com.ralveria.HomeActivity");
        // The first BACK opens the quit question and the second BACK closes it.
        keys("BACK");
        assertTrue(device.screen().contains("确定退出游戏吗？"));
        keys("BACK");
        assertNull(device.dialog());
        // RIGHT moves focus to the second button, which closes the dialog without quitting; BACK
        // followed by DPAD_CENTER takes the focused default button and finishes.
        keys("BACK", "DPAD_RIGHT", "DPAD_CENTER");
        assertNull(device.dialog());
        assertFalse(home.isFinishing());
        keys("BACK", "DPAD_CENTER");
        assertTrue(home.isFinishing());
    }

    @Test
    public void lostNetworkOpensTheDialogAndStepsAreRaised() throws Exception {
        List<AppStatePackage.AppStateID> states = new ArrayList<>();
        // Records each app-state message's state in the order in which the messages are raised.
        MsgUtils.bindListener(MsgEvent.APP_STATE, msg -> states.add(((AppStatePackage) msg).mState));
        Activity first = device.start("com.ralveria.HomeActivity");
        assertEquals("[CREATE, START, RESUME]", states.toString());
        // A second HomeActivity is started and then quit through the back dialog, so only the
        // first is left to react to the broadcast.
        device.start("com.ralveria.HomeActivity");
        keys("BACK", "DPAD_CENTER");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // While the network still counts as connected, the broadcast opens nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
        assertNull(device.dialog());
        // The active network now reports disconnected Wi-Fi, so the next broadcast opens the
        // network dialog; confirming it finishes the first activity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
        assertTrue(device.screen().contains("网络连接已断开，是否退出游戏？"));
        keys("DPAD_CENTER");
        assertTrue(first.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        launcher();
        // The service's default version is not newer, so the first launch starts no install.
        assertTrue(device.systemIntents.isEmpty());
        // A version with size 647 that is not forced makes the next launch download the package
        // and hand it to an install intent; the file's length must equal that size.
        serve(Device.data("version", "{\"ver\":\"1.0.1\",\"size\":647,\"date\":\"\",\"info\":\"\",\"is_force\":0}"));
        launcher();
        Intent install = device.systemIntents.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(647, new java.io.File(install.getData().getPath()).length());
    }
}
