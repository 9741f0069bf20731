/*
 * Tests the play flows that start from MainActivity's panel. With no time left, start opens
 * PromotionActivity, and ordering goes through DangbeiSDK, whose paid flag decides the outcome.
 * Paid time then leads to the server dialogs and the stream. Each test checks the top activity's
 * class name, the screen dump, and heard(...) for request lines the service received. The private
 * ContentManager is read by reflection so that player and dialogOrder can be called directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.platform.sdk.DangbeiSDK;
import com.ralveria.cloudgameclient.main.activity.ContentManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Play, promotion and payment, the order dialog, the gamepad picture and the QR page. */
public class PlayTest extends AppTest {

    private String top() {
        return device.top().getClass().getSimpleName();
    }

    /**
     * Reads the private mContentManager field by reflection; a class without it makes
     * getDeclaredField throw NoSuchFieldException and the test fail.
     */
    private ContentManager contentManager(Activity main) throws Exception {
        Field field = main.getClass().getDeclaredField("mContentManager");
        field.setAccessible(true);
        return (ContentManager) field.get(main);
    }

    @Test
    public void noTimeOpensPromotionAndUnpaidOrderFails() throws Exception {
        launcher();
        // The first DPAD_CENTER closes the launch dialog; the second presses start, which with
        // zero minutes leads to the promotion page.
        keys("DPAD_CENTER", "DPAD_CENTER");
        assertEquals("PromotionActivity", top());
        assertTrue(device.screen().contains("view_content_btn_order: 立即订购 [selected]"));
        assertTrue(heard("img/product.png"));
        // The promotion's SurfaceView must have exactly one holder callback registered.
        assertTrue(shadowOf(Device.find(device.top().getWindow().getDecorView(), android.view.SurfaceView.class)
                .get(0)).getFakeSurfaceHolder().getCallbacks().size() == 1);
        keys("BACK");
        assertEquals("MainActivity", top());
        // Leaving the promotion with BACK sends no pre-order.
        assertFalse(heard("pre_order"));
        // The second DPAD_CENTER here orders, which sends pre_order with the t-db token; unpaid,
        // the app returns to main with a toast and the time still at 0.
        keys("DPAD_CENTER", "DPAD_CENTER");
        assertTrue(heard("pre_order?token=t-db"));
        assertEquals("MainActivity", top());
        assertTrue(device.screen().endsWith("toast: 支付失败，请重试！\n"));
        assertTrue(device.screen().contains("剩余时长：0分钟"));
        keys("DPAD_CENTER");
        device.top().finish(); // with no result, as the network dialog's confirm does
        device.settle();
        assertEquals("MainActivity", top());
    }

    @Test
    public void paidOrderAddsTimeThenServersArePickedAndPlayed() throws Exception {
        DangbeiSDK.setPaid(true);
        launcher();
        // Paid, the third DPAD_CENTER ends on PrizeActivity, and returning with BACK shows the 30
        // minutes bought.
        keys("DPAD_CENTER", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals("PrizeActivity", top());
        assertTrue(device.screen().contains("toast: 支付成功"));
        keys("BACK");
        assertTrue(device.screen().contains("剩余时长：30分钟"));
        keys("DPAD_CENTER");
        String screen = device.screen();
        assertTrue(screen, screen.contains("-- dialog\n  选择服务器\n  游戏：星渊\n  > [selected]\n  本机一区\n"));
        // The second server row shows a measured ping in ms, and a later row shows 维护中.
        assertTrue(screen, screen.matches("(?s).*本机二区\n  \\d+ms.*维护中.*"));
        // Choosing the row two below the first, the one marked 维护中, closes the dialog without
        // playing.
        keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("MainActivity", top());
        // DPAD_UP then DPAD_CENTER plays 本机二区, so the stream URL ends in /2 with the token.
        keys("DPAD_UP", "DPAD_CENTER");
        assertTrue(heard("stream tcp://localhost:18761/2?token="));
        assertTrue(heard("ack 30"));
        assertEquals("MainActivity", top());
        // Three game? requests have been received by this point.
        assertEquals(2, service.received.stream().filter(line -> line.startsWith("game?")).count() - 1);
        keys("DPAD_CENTER");
        // The next start first offers the server chosen last time; DOWN then CENTER opens the full
        // list instead.
        assertTrue(device.screen().contains("上次选择的服务器\n  > [selected]\n  本机二区"));
        keys("DPAD_DOWN", "DPAD_CENTER");
        assertTrue(device.screen().contains("选择服务器\n  游戏：星渊"));
    }

    @Test
    public void playerGetsTheServiceTipsButNotOnAnUnsupportedDevice() throws Exception {
        Activity main = launcher();
        // Port 1 cannot be played, but the player activity is still started, with the one tip the
        // service gives.
        contentManager(main).player("tcp://localhost:1/", 60);
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals("com.ralveria.cloudgameclient.player.PlayerActivity", started.getComponent().getClassName());
        assertEquals("[【正在连接服务器，请稍等...】]", Arrays.toString(started.getStringArrayExtra("tips")));
        // With this decode data the device counts as unsupported, so player shows a dialog and
        // main stays on top instead of starting the player.
        serve(Device.data("decode", "{\"default\":100}"));
        main = launcher();
        contentManager(main).player("tcp://localhost:18761/1", 60);
        device.settle();
        assertTrue(device.screen().contains("-- dialog\n  该机器不支持云游戏！"));
        assertEquals("MainActivity", top());
    }

    @Test
    public void orderDialogListsProductsAndOrdersTheChosenOne() throws Exception {
        Activity main = launcher();
        contentManager(main).dialogOrder();
        device.settle();
        String screen = device.screen();
        assertTrue(screen, screen.contains("订购游戏\n  游戏：星渊\n  > [selected]\n  畅玩30分钟\n  ¥6.00\n  畅玩5小时\n  ¥30.00"));
        // RIGHT selects the second product, so the pre-order carries pid=2; it is unpaid, so it
        // fails with the toast.
        keys("DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(heard("pre_order?token=t-db") && service.received.stream().anyMatch(l -> l.endsWith("pid=2")));
        assertTrue(device.screen().endsWith("toast: 支付失败，请重试！\n"));
    }

    @Test
    public void gamepadButtonShowsItsPicture() throws Exception {
        launcher();
        // DPAD_CENTER closes the launch dialog, DPAD_RIGHT moves to the gamepad button, and ENTER
        // opens its picture dialog.
        keys("DPAD_CENTER", "DPAD_RIGHT", "ENTER");
        ImageView image = Device.find(device.dialog().getWindow().getDecorView(), ImageView.class).get(0);
        assertEquals(com.ralveria.dangbei.astervoid.R.drawable.img_gamepad_buy,
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timeButtonShowsTheQrCodeAndRefreshesOnReturn() throws Exception {
        launcher();
        keys("DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER");
        assertEquals("QrCodeActivity", top());
        // The QR image is fetched with a nonce parameter.
        assertTrue(heard("img/qr.png?nonce="));
        long games = service.received.stream().filter(line -> line.startsWith("game?")).count();
        keys("BACK");
        assertEquals("MainActivity", top());
        // Returning from the QR page sends exactly one more game? request, and focus comes back to
        // the time button.
        assertEquals(games + 1, service.received.stream().filter(line -> line.startsWith("game?")).count());
        assertTrue(device.screen().contains("view_content_btn_time: 领取时长 [selected]"));
    }
}
