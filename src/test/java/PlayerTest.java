/*
 * Tests MychGameClient's play calls, the two player activities (PlayerActivity and
 * PlayerActivitySW) and GamePadManager. The player tests start an activity from an explicit intent
 * carrying url, time and tips. The stream comes from the service on port 18761, and heard(...)
 * checks what the service logged: ack, key and stick lines and refusals. Pads are made with
 * Robolectric's input-device shadow, with their id and source set by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ralveria.MychGameClient;
import com.ralveria.cloudgameclient.player.GamePadManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library call, both players and the gamepads. */
public class PlayerTest extends AppTest {

    /**
     * Builds an explicit intent by class name inside the player package, with one tip, so tests
     * can start either player without going through the library.
     */
    private Intent player(String type, String url, int time) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.ralveria.cloudgameclient.player." + type)
                .putExtra("url", url).putExtra("time", time).putExtra("tips", new String[] {"请稍等"});
    }

    /**
     * Sets the private mId and mSources fields so that the shadow device reports the given id and
     * joystick source, which is how the code under test recognises a pad.
     */
    private static InputDevice joystick(int id) {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed("pad" + id);
        ReflectionHelpers.setField(device, "mId", id);
        ReflectionHelpers.setField(device, "mSources", InputDevice.SOURCE_JOYSTICK);
        return device;
    }

    @Test
    public void playGameStartsThePlayerForItsDecodeType() throws Exception {
        Activity home = device.start("com.ralveria.HomeActivity");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class))
                .addInputDevice(joystick(7));
        MychGameClient client = new MychGameClient(home);
        assertEquals(1, client.getConnectedGamepadCount());
        // Before an event listener and start tips are set, playGame refuses with -2.
        assertEquals(-2, client.playGame("tcp://localhost:1/"));
        client.setEventListener(event -> { });
        client.setStartTips(new ArrayList<>());
        // The software decode type starts PlayerActivitySW; the time passed on is the given time
        // plus 60 (10 → 70), and an empty tips list is replaced by three tips.
        assertEquals(5, client.playGame("tcp://localhost:1/", 10, MychGameClient.DecodeType.DECODE_SOFTWARE, 5));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ralveria.cloudgameclient.player.PlayerActivitySW", started.getComponent().getClassName());
        assertEquals(70, started.getIntExtra("time", 0));
        assertEquals(3, started.getStringArrayExtra("tips").length);
        client.setStartTips(new ArrayList<>(Arrays.asList("a")));
        // With no decode type, PlayerActivity is started; the time is 3 + 60 = 63, and the
        // caller's single tip is passed through unchanged.
        assertEquals(1, client.playGame("tcp://localhost:1/", 3));
        started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ralveria.cloudgameclient.player.PlayerActivity", started.getComponent().getClassName());
        assertEquals(63, started.getIntExtra("time", 0));
        assertEquals("[a]", Arrays.toString(started.getStringArrayExtra("tips")));
    }

    /** Plays a bought stream to its end: every frame acknowledged, the tips hidden by a decoded frame. */
    private Activity playsToTheEnd(String type) throws Exception {
        // Starting the player runs the whole stream; heard("ack 30") shows the acknowledgements
        // reached the service, and the activity has finished by the end.
        Activity player = device.start(player(type, paidStream(), 5));
        assertTrue(heard("ack 30"));
        assertTrue(player.isFinishing());
        // The first TextView holds the tips, which a decoded frame hides.
        assertEquals(View.GONE, Device.find(player.getWindow().getDecorView(), TextView.class).get(0).getVisibility());
        return player;
    }

    @Test
    public void hardwarePlayerDecodesAcksAndFinishesAtTheEnd() throws Exception {
        playsToTheEnd("PlayerActivity");
    }

    @Test
    public void softwarePlayerDecodesWithTheSoftwareDecoder() throws Exception {
        // The software player's decode thread must end within 5000 ms after the player finishes.
        Thread decoding = ReflectionHelpers.getField(playsToTheEnd("PlayerActivitySW"), "mVideoDecodeThread");
        decoding.join(5000);
        assertFalse(decoding.isAlive());
    }

    @Test
    public void keysAndSticksReachTheServiceAndRbBackLeaves() throws Exception {
        // A 200-frame stream and a longer settle limit keep the player running through the surface
        // change and the input below.
        serve(Device.data("frames", "200"));
        device.maxSettle = 3000;
        Activity player = device.start(player("PlayerActivity", paidStream(), 5));
        // the surface goes and comes back, as when the app is left and resumed: frames are decoded again
        for (SurfaceHolder.Callback callback : shadowOf(Device.find(player.getWindow().getDecorView(),
                SurfaceView.class).get(0)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(Device.HOLDER);
            callback.surfaceCreated(Device.HOLDER);
        }
        int before = service.received.size();
        device.settle();
        List<String> after = new ArrayList<>(service.received);
        // More than two acks after the surface comes back show that decoding resumed on the new
        // surface.
        assertTrue(after.subList(before, after.size()).stream().filter(line -> line.startsWith("ack")).count() > 2);
        keys("BUTTON_X", "DPAD_LEFT");
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // A joystick move with AXIS_X at 1 and Y at 0 falls in stick partition 2, which the
        // service logs as "stick 2".
        MotionEvent stick = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        player.dispatchGenericMotionEvent(stick);
        // BACK alone does not leave the player; BUTTON_R1 does.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!player.isFinishing());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        assertTrue(player.isFinishing());
        device.settle();
        // The service logs key codes with 0 for down and 1 for up: BUTTON_X is 99 (down and up),
        // DPAD_LEFT is 21, and BUTTON_R1 is 103.
        assertTrue(heard("key 99 0") && heard("key 99 1") && heard("key 21 0") && heard("stick 2") && heard("key 103 0"));
    }

    @Test
    public void noFrameInTimeOrNoTimeBoughtEndsThePlayer() throws Exception {
        // The socket on a free port never sends a frame, so a player given 1 as its time finishes
        // by itself.
        try (ServerSocket silent = new ServerSocket(0)) {
            Activity player = device.start(player("PlayerActivity", "tcp://localhost:" + silent.getLocalPort() + "/", 1));
            assertTrue(player.isFinishing());
        }
        get("auth?account=nobody");
        Activity player = device.start(player("PlayerActivity", "tcp://localhost:18761/1?token=t-nobody", 5));
        assertTrue(heard("stream refused"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void gamePadManagerFollowsPadsKeysAndSticks() throws Exception {
        GamePadManager pads = GamePadManager.CreateGamePadManager(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class))
                .addInputDevice(joystick(9));
        // Pads get indices in the order they are added: 9 takes 0 and 10 takes 1.
        pads.onInputDeviceAdded(9);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class))
                .addInputDevice(joystick(10));
        pads.onInputDeviceAdded(10);
        assertEquals(2, pads.getSearchGamePadCount());
        assertEquals("pad9", pads.getSearchGamePadName(0));
        assertEquals("pad10", pads.getSearchGamePadName(1));
        // A gamepad key returns 0 and records the key as down; a key that is not a pad button,
        // such as VOLUME_UP, returns -1.
        assertEquals(0, pads.processKeyEvent(9, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN));
        assertEquals(-1, pads.processKeyEvent(9, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN));
        assertTrue(pads.isDown(KeyEvent.KEYCODE_BUTTON_A, 9));
        assertEquals(0, pads.getIndexByDeviceID(9));
        assertEquals(9, pads.getDeviceIDByIndex(0));
        pads.processKeyEvent(9, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
        assertTrue(!pads.isDown(KeyEvent.KEYCODE_BUTTON_A, 9));
        pads.processKeyEvent(10, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        pads.onInputDeviceRemoved(9);
        assertEquals(-1, pads.getIndexByDeviceID(9));
        // a pad plugged in after that takes the freed index, not the one pad 10 holds
        pads.processKeyEvent(11, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        assertEquals(0, pads.getIndexByDeviceID(11));
        assertEquals(10, pads.getDeviceIDByIndex(1));
        int[] expected = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        // Stick position (0,0) is partition 0; the other partitions run 1 to 8 from (1,-1) round
        // through (1,0), (1,1) and so on to (0,-1).
        float[][] at = {{0, 0}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}};
        for (int i = 0; i < at.length; i++) {
            assertEquals(expected[i], GamePadManager.getPartition(at[i][0], at[i][1]));
        }
    }
}
