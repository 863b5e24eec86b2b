package com.elvitia.machine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitia.machine.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part around the app under Robolectric, shared by KioskHost and the job tests: it
 * keeps the activity stack as the system would (each activity the app starts comes on top, a
 * finished one returns to the one below), lets the main looper's clock run in real time, shows
 * the current screen as text and does a user's taps, typing, card/barcode wedge keys, spinner
 * picks and back presses. Views are named by their id's entry name (e.g. "sumbit_btn").
 */
public class Device {
    private static final int SOUND_MS_IF_UNKNOWN = 1000;
    /** The kiosk's portrait screen (its layouts are sized for 960 dp high): {@code @Config(qualifiers = Device.SCREEN)}. */
    public static final String SCREEN = "w540dp-h960dp-port";

    /** One activity on the stack and how far its life has gone. */
    private static final class Screen {
        final ActivityController<? extends Activity> c;
        boolean started;
        boolean resumed;

        Screen(ActivityController<? extends Activity> c) {
            this.c = c;
        }
    }

    /** Sounds that began to play, as each registered sound's first media event records them. */
    private static final List<String> SOUNDS = new ArrayList<>();
    private static Object lastPlayer;

    private final Application app;
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private int toastsSeen;
    private long clock = System.nanoTime();

    public Device(Application app) {
        this.app = app;
        // the app's process is this JVM (libraries read /proc/<pid>/cmdline for its name)
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Spinners select as on a device: the listener hears of a change after layout, not at once
        // on every setSelection (the app's listeners call setSelection again with the same item).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Registers every R.raw sound with Robolectric's MediaPlayer (MediaPlayer.create(context, id)
     * asks for "android.resource://package/id"), with its length read from the WAV header.
     */
    public static void registerSounds(Context context) throws IllegalAccessException {
        for (Field f : R.raw.class.getFields()) {
            int id = f.getInt(null);
            DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(wavMillis(context.getResources(), id), 0);
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                synchronized (SOUNDS) {
                    // Robolectric may run a player's event twice; one player is one sound
                    if (player != lastPlayer) SOUNDS.add("sound: " + f.getName());
                    lastPlayer = player;
                }
            });
            ShadowMediaPlayer.addMediaInfo(source, info);
        }
    }

    /** Length of a RIFF/WAVE resource in ms: the data chunk's size over the format's byte rate. */
    static int wavMillis(Resources res, int id) {
        try (DataInputStream in = new DataInputStream(res.openRawResource(id))) {
            in.skipBytes(12);
            long byteRate = 0;
            while (true) {
                byte[] tag = new byte[4];
                in.readFully(tag);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String name = new String(tag, "US-ASCII");
                if (name.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.skipBytes((int) (size - 12 + (size & 1)));
                } else if (name.equals("data")) {
                    return byteRate > 0 ? (int) (size * 1000 / byteRate) : SOUND_MS_IF_UNKNOWN;
                } else {
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
        } catch (Exception e) {
            return SOUND_MS_IF_UNKNOWN;
        }
    }

    /** Starts the app as the launcher does: its MAIN/LAUNCHER activity. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        return open(intent);
    }

    /** Starts an activity as the app's startActivity would (e.g. a screen with its extras). */
    public Activity open(Intent intent) {
        start(intent);
        settle();
        return current();
    }

    /** The activity on top, or null once the app has no activity left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
    }

    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                events.add("no activity handles " + intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent = new Intent(intent).setComponent(cn);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.c.topActivityResumed(false).pause();
            below.resumed = false;
        }
        Screen s = new Screen(Robolectric.buildActivity(cls, intent));
        stack.add(s);
        s.c.create();
        // An activity that finishes in onCreate is never started, as on a device.
        if (!s.c.get().isFinishing()) {
            s.c.start().postCreate(null).resume().visible().topActivityResumed(true);
            s.started = s.resumed = true;
        }
        if (below != null && below.started) {
            below.c.stop();
            below.started = false;
        }
    }

    private void close(Screen s) {
        if (s.resumed) s.c.topActivityResumed(false).pause();
        if (s.started) s.c.stop();
        s.c.destroy();
        stack.remove(s);
    }

    /**
     * Runs what is due on the main looper and follows the app: starts each activity it asked for,
     * drops each finished one and resumes the one that comes on top.
     */
    public void settle() {
        while (true) {
            ShadowLooper.shadowMainLooper().idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            Screen done = null;
            for (Screen s : stack) {
                if (s.c.get().isFinishing() || s.c.get().isDestroyed()) done = s;
            }
            if (done != null) {
                close(done);
                continue;
            }
            if (stack.isEmpty()) return;
            Screen top = stack.get(stack.size() - 1);
            if (top.resumed) return;
            if (!top.started) top.c.restart();
            top.c.resume().topActivityResumed(true);
            top.started = top.resumed = true;
        }
    }

    /** Lets ms of real time pass, the main looper's clock keeping pace with it. */
    public void run(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        do {
            Thread.sleep(Math.max(0, Math.min(20, (end - System.nanoTime()) / 1_000_000L)));
            tick();
        } while (System.nanoTime() < end);
    }

    /** Lets real time pass until the condition holds (true) or ms have gone (false). */
    public boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            run(20);
        }
        return true;
    }

    /** Advances the main looper by the real time gone since the last tick. */
    public void tick() {
        long now = System.nanoTime();
        long ms = (now - clock) / 1_000_000L;
        if (ms > 0) {
            clock += ms * 1_000_000L;
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ms));
        }
        settle();
    }

    /** What happened beside the screen since the last call: toasts and sounds. */
    public List<String> events() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            events.add("toast: " + flat(ReflectionHelpers.getField(shadow, "text")));
        }
        synchronized (SOUNDS) {
            events.addAll(SOUNDS);
            SOUNDS.clear();
        }
        List<String> out = new ArrayList<>(events);
        events.clear();
        return out;
    }

    /** The current activity's windows, lowest first: its own, then dialogs and popups over it. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = current();
        if (a == null) return out;
        View decor = a.getWindow().peekDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE) continue;
            if (root == decor || activityOf(root.getContext()) == a) out.add(root);
        }
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * The current screen as text: one line per visible view that has an id or text, indented by
     * nesting; "#id[n]" marks the n-th view of a window with that id (list items).
     */
    public String screen() {
        Activity a = current();
        if (a == null) return "== no activity: the app has closed ==\n";
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " ==\n");
        for (View w : windows()) {
            if (w != a.getWindow().peekDecorView()) {
                sb.append("-- window ").append(w.getClass().getSimpleName()).append(" --\n");
                dump(w, 0, sb, new HashMap<>());
                continue;
            }
            // the activity's own views, without the window's frame around them
            ViewGroup content = w.findViewById(android.R.id.content);
            Map<String, Integer> seen = new HashMap<>();
            for (int i = 0; i < content.getChildCount(); i++) dump(content.getChildAt(i), 0, sb, seen);
        }
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb, Map<String, Integer> seen) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = textOf(v);
        boolean shown = id != null || text != null;
        if (shown) {
            sb.append("  ".repeat(depth));
            if (id != null) {
                int n = seen.merge(id, 1, Integer::sum);
                sb.append('#').append(id).append(n > 1 ? "[" + n + "]" : "").append(' ');
            }
            sb.append(v.getClass().getSimpleName());
            if (text != null) sb.append(' ').append(text);
            if (!v.isEnabled()) sb.append(" (disabled)");
            if (v.isFocused()) sb.append(" (focused)");
            sb.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + (shown ? 1 : 0), sb, seen);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String textOf(View v) {
        if (v instanceof AbsSpinner) {
            AbsSpinner s = (AbsSpinner) v;
            if (s.getAdapter() == null || s.getAdapter().getCount() == 0) return "(no items)";
            StringBuilder sb = new StringBuilder("\"" + flat(s.getSelectedItem()) + "\" of");
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                sb.append(' ').append(i).append('=').append(flat(s.getAdapter().getItem(i)));
            }
            return sb.toString();
        }
        if (!(v instanceof TextView)) return null;
        TextView t = (TextView) v;
        String s = "\"" + flat(t.getText()) + "\"";
        if (v instanceof EditText && t.getText().length() == 0 && t.getHint() != null) s += " hint=\"" + flat(t.getHint()) + "\"";
        if (v instanceof CompoundButton) s += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
        return t.getText().length() == 0 && !(v instanceof EditText) ? null : s;
    }

    private static String flat(Object o) {
        return String.valueOf(o).replace("\n", "\\n");
    }

    /** The n-th (from 1) visible view with this id in the topmost window that has one. */
    public View find(String id, int n) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(ws.get(i), id, found);
            if (!found.isEmpty()) return n <= found.size() ? found.get(n - 1) : null;
        }
        return null;
    }

    private static void collect(View v, String id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (id.equals(idName(v))) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
        }
    }

    private View need(String id, int n) {
        View v = find(id, n);
        if (v == null) throw new IllegalArgumentException("no visible #" + id + (n > 1 ? "[" + n + "]" : ""));
        return v;
    }

    /** A tap on the view: the touch goes to it or the nearest clickable view holding it. */
    public void tap(String id, int n) {
        View v = need(id, n);
        View c = v;
        while (c != null && !c.isClickable()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
        if (c == null) throw new IllegalArgumentException("#" + id + " takes no tap");
        if (!c.isEnabled()) throw new IllegalArgumentException("#" + id + " is disabled");
        c.performClick();
        settle();
    }

    /** Types text into a field (the field gets the focus and holds the text). */
    public void type(String id, String text) {
        View v = need(id, 1);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("#" + id + " is no text field");
        v.requestFocus();
        ((EditText) v).setText(text);
        ((EditText) v).setSelection(text.length());
        settle();
    }

    /** Sends text as key presses to the focused view, as a card reader or barcode wedge does. */
    public void keys(String text) {
        List<View> ws = windows();
        View root = null;
        for (int i = ws.size() - 1; i >= 0 && root == null; i--) {
            if (ws.get(i).findFocus() != null) root = ws.get(i);
        }
        if (root == null) throw new IllegalArgumentException("no view has the focus");
        KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (keys == null) throw new IllegalArgumentException("no keys for \"" + text + "\"");
        Activity a = current();
        for (KeyEvent k : keys) {
            if (root == a.getWindow().peekDecorView()) a.dispatchKeyEvent(k);
            else root.dispatchKeyEvent(k);
            settle();
        }
    }

    /** Picks item n (from 0) of a spinner. */
    public void pick(String id, int n) {
        View v = need(id, 1);
        if (!(v instanceof AbsSpinner)) throw new IllegalArgumentException("#" + id + " is no spinner");
        AbsSpinner s = (AbsSpinner) v;
        if (n < 0 || s.getAdapter() == null || n >= s.getAdapter().getCount()) {
            throw new IllegalArgumentException("#" + id + " has no item " + n);
        }
        s.setSelection(n);
        settle();
    }

    /** The back key: it closes the topmost dialog or popup, else goes to the activity. */
    public void back() {
        Activity a = current();
        if (a == null) return;
        List<View> ws = windows();
        View top = ws.isEmpty() ? null : ws.get(ws.size() - 1);
        if (top == null || top == a.getWindow().peekDecorView()) {
            a.onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Ends the app: each activity is finished from the top down. */
    public void shutDown() {
        while (!stack.isEmpty()) close(stack.get(stack.size() - 1));
    }
}
