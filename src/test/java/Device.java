/*
 * Tracks activities in a stack of Robolectric controllers, with a matching stack of request codes,
 * so a finishing top activity can hand its result to the one below and resume it. settle drives
 * everything. It steps the main looper in 50 ms slices, pushes or records newly started intents
 * and pops finishing activities. It stops once the screen text and the service's received count
 * stay unchanged for 1.5 s, or when maxSettle runs out. start and press both end in settle. The
 * constructor also resets the app's static singletons and message listeners.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameservice.GameService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays the Android system's part for the start and the tests: runs the main looper while the
 * background work goes on, keeps the activity stack (starting activities, handing results back),
 * gives SurfaceViews a surface that draws into a bitmap, sends keys to the top window and tells
 * what the screen shows.
 */
public class Device {

    /**
     * Robolectric qualifiers for a 1920 by 1080 dp landscape screen at mdpi, where one dp is one
     * pixel.
     */
    public static final String SCREEN = "w1920dp-h1080dp-land-mdpi";
    public static final String DATA = "stubs/service/data.json";

    private final GameService service;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * One request code per stacked activity, pushed and popped in step with stack; -1 means
     * started without asking for a result.
     */
    private final Deque<Integer> requests = new ArrayDeque<>();
    private final List<SurfaceView> surfaces = new ArrayList<>();
    /**
     * Started intents with no component, such as the installer's ACTION_VIEW, are collected here
     * instead of starting an activity, so tests can inspect them.
     */
    public final List<Intent> systemIntents = new ArrayList<>();
    public long maxSettle = 30000;

    public Device(GameService service) throws Exception {
        this.service = service;
        // the device's decoders and media player
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536,
                (in, out) -> out.put(in)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // a new run of the app: the app's own static state starts empty
        for (String[] f : new String[][] {
                {"com.ralveria.module.baseFunction.StaticFunction", "mDialogHelper"},
                {"com.ralveria.cloudgameclient.player.GamePadManager", "mManager"},
                {"com.ralveria.module.utils.DeviceHelper", "mInstance"}}) {
            // The fields are found by name and set to null through reflection, so renaming one in
            // the app makes this throw NoSuchFieldException. Nulling mDialogHelper makes the next
            // putActivity build all four helpers again.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clearing the map drops every listener bound during earlier tests.
        Field listeners = Class.forName("com.ralveria.module.msg.MsgUtils").getDeclaredField("mListeners");
        listeners.setAccessible(true);
        ((java.util.Map<?, ?>) listeners.get(null)).clear();
    }

    /** A data file: the default one with the given top-level keys replaced (key, JSON value, ...). */
    public static File data(String... pairs) throws Exception {
        // Each value is parsed by wrapping it as {"v": value}, so any JSON value works. For
        // example, data("k", "[1,2]") sets k to a two-element array, and data("k", "\"x\"") sets
        // it to a string.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), "UTF-8"));
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], new JSONObject("{\"v\":" + pairs[i + 1] + "}").get("v"));
        }
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        return file;
    }

    public Activity start(String className) throws Exception {
        return start(new Intent().setClassName(RuntimeEnvironment.getApplication(), className));
    }

    /** Returns the started activity, which may have finished by then. */
    public Activity start(Intent intent) throws Exception {
        push(intent, -1);
        // Taken before settle, since settle pops an activity that finishes at once, for example
        // one that finishes in onCreate.
        Activity started = top();
        settle();
        return started;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new activity is set up.
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        requests.push(requestCode);
        // For each SurfaceView in the new screen, every registered callback gets surfaceCreated
        // and surfaceChanged with HOLDER and the bitmap's 1920 by 1080 size.
        for (SurfaceView view : find(top().getWindow().getDecorView(), SurfaceView.class)) {
            surfaces.add(view);
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(HOLDER);
                callback.surfaceChanged(HOLDER, PixelFormat.RGBA_8888, BITMAP.getWidth(), BITMAP.getHeight());
            }
        }
    }

    private void pop() {
        ActivityController<? extends Activity> controller = stack.pop();
        int requestCode = requests.pop();
        // Surface callbacks hear of destruction before the activity is paused, stopped and
        // destroyed.
        for (SurfaceView view : find(controller.get().getWindow().getDecorView(), SurfaceView.class)) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(HOLDER);
            }
        }
        ShadowActivity finished = shadowOf(controller.get());
        controller.pause().stop().destroy();
        if (!stack.isEmpty()) {
            // Only activities started for a result, with a code of 0 or more, hand their result
            // code and intent to the activity below.
            if (requestCode >= 0) {
                shadowOf(top()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            // The uncovered activity gets its result first, then is restarted and resumed, so
            // onActivityResult runs before onResume.
            stack.peek().restart().resume();
        }
    }

    /** Runs the main looper until the screen and the service have been quiet for a while. */
    public void settle() throws Exception {
        // quiet marks the last change seen. The loop ends once 1500 ms pass with no change, or
        // once maxSettle has passed in total.
        long start = System.currentTimeMillis(), quiet = start;
        String last = "";
        int heard = -1;
        while (System.currentTimeMillis() - quiet < 1500 && System.currentTimeMillis() - start < maxSettle) {
            // Advances the looper clock 50 ms per turn, running tasks due by then; the real 50 ms
            // sleep below gives background threads time to post their own work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // Drains every intent the current top activity started. An intent naming a class is
            // pushed as a new activity; anything else goes to systemIntents.
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed = true;
                if (next.intent.getComponent() != null) {
                    push(next.intent, next.requestCode);
                } else {
                    systemIntents.add(next.intent);
                }
            }
            while (top() != null && top().isFinishing()) {
                changed = true;
                pop();
            }
            String now = screen();
            int size = service == null ? 0 : service.received.size();
            // A stack change, different screen text or a new number of received service lines each
            // count as activity and restart the quiet period.
            if (changed || !now.equals(last) || size != heard) {
                quiet = System.currentTimeMillis();
                last = now;
                heard = size;
            }
            Thread.sleep(50);
        }
    }

    /** Sends the key (a KeyEvent name such as DPAD_CENTER) to the top window, then settles. */
    public void press(String name) throws Exception {
        // The name is the KeyEvent constant without its prefix; for example, DPAD_CENTER becomes
        // KEYCODE_DPAD_CENTER.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        // The target is chosen once, before key-down, so a dialog opened by key-down does not
        // receive the matching key-up.
        Dialog dialog = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            View window = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            boolean handled = dialog != null ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
            // what the system does with an arrow that no view took: move the Android focus
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN
                    ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = window.findFocus();
            // Focus moves only on key-down of an arrow that no view consumed, and only when
            // focusSearch finds a view in that direction.
            if (!handled && action == KeyEvent.ACTION_DOWN && direction != 0 && focused != null
                    && focused.focusSearch(direction) != null) {
                focused.focusSearch(direction).requestFocus(direction);
            }
        }
        settle();
    }

    /**
     * The text settle compares between turns: the top activity's class name and views, then the
     * showing dialog's views, then the latest toast text.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(top() == null ? "(no activity)" : top().getClass().getName()).append('\n');
        if (top() != null) {
            describe(top().getWindow().getDecorView(), out, false);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            describe(dialog.getWindow().getDecorView(), out, false);
        }
        if (ShadowToast.shownToastCount() > 0) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, boolean marked) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A selected group is marked once, and marked is passed down so its selected children
            // are not marked again.
            if (group.isSelected() && !marked) {
                out.append("  > [selected]\n");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, marked || group.isSelected());
            }
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's resource range, are turned into entry
        // names; other ids give an empty name.
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither name nor text write no line. For example, a view with id title and
        // text Hello writes "title: Hello".
        if (!name.isEmpty() || !text.isEmpty()) {
            out.append("  ").append(name).append(name.isEmpty() || text.isEmpty() ? "" : ": ").append(text)
                    .append(view.isSelected() && !marked ? " [selected]" : "").append(view.isFocused() ? " [focused]" : "").append('\n');
        }
    }

    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What a player's surface shows. */
    public static final Bitmap BITMAP = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);

    public static final SurfaceHolder HOLDER = new SurfaceHolder() {
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        // Every lock draws straight into BITMAP, so a test can read what a player drew;
        // unlockCanvasAndPost therefore has nothing to do.
        public Canvas lockCanvas() { return new Canvas(BITMAP); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, BITMAP.getWidth(), BITMAP.getHeight()); }
        public Surface getSurface() { return null; }
    };
}
