package com.eltevel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/**
 * Does the host's part for the app under Robolectric: starts the replacement server, launches
 * activities as a TV launcher would, runs the app's background work, follows every activity and
 * service the app starts or finishes, delivers activity results, presses remote keys (and delivers
 * the ones the app injects), and moves smooth scrolls on as a display's frames would. Used by the
 * start runner and by the job tests.
 */
public class AppDriver {

    /** Real time with nothing happening on the main thread after which background work counts as done. */
    private static final long QUIET_MS = 250;

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server = StubServer.start();
    /** Activities from bottom to top. */
    private final List<Entry> stack = new ArrayList<Entry>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final StringBuilder log = new StringBuilder();
    /** Activity intents no activity of the app takes (the package installer, a viewer), oldest first. */
    public final List<Intent> outside = new ArrayList<Intent>();
    private int serviceStartId;
    private final Map<Class<?>, Intent> lastStarted = new LinkedHashMap<Class<?>, Intent>();
    private android.widget.Toast lastToast;
    private CharSequence lastToastText;
    /** Set while the server keeps a slow call's answer back: that call in flight doesn't hold the clock. */
    private boolean slowCall;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity requester;
        final int requestCode;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Activity requester, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    public AppDriver() {
        // the call log starts with each test
        server.clearCalls();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        catchInjectedKeys();
        // the video decoder is a device: every data source plays as a one-minute clip
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as a TV launcher does, and lets it settle. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Opens a URI with a VIEW intent (a deep link) and lets it settle. */
    public Activity open(String uri) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Activity start(Intent intent) {
        startActivity(intent, null, -1);
        settle();
        return current();
    }

    /** The user leaves for the launcher (HOME): the top activity pauses and stops. */
    public void background() {
        Entry top = stack.get(stack.size() - 1);
        if (top.resumed) {
            top.controller.pause().stop();
            top.resumed = false;
        }
        settle();
    }

    /** The user comes back to the app from the launcher: the top activity restarts and resumes. */
    public void foreground() {
        Entry top = stack.get(stack.size() - 1);
        if (!top.resumed) {
            top.controller.restart().resume().windowFocusChanged(true);
            top.resumed = true;
        }
        settle();
    }

    /** Sends a broadcast to the app's receivers and lets it settle. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    /** The intent the app last started an activity of the class with, or null. */
    public Intent lastStarted(Class<? extends Activity> cls) {
        return lastStarted.get(cls);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Presses remote keys one by one (DPAD_DOWN, DPAD_CENTER, BACK, MENU, A, 1 …), each followed by a settle. */
    public void press(String... keys) {
        for (String key : keys) {
            int code = KeyEvent.keyCodeFromString(key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown key " + key);
            }
            long t = SystemClock.uptimeMillis();
            dispatch(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
            dispatch(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
            settle(3000);
        }
    }

    /** Presses keys while the calls to paths that start with the prefix are slow: their answers come after the last key. */
    public void pressBeforeAnswers(String pathPrefix, String... keys) {
        server.hold(pathPrefix);
        slowCall = true;
        try {
            press(keys);
        } finally {
            slowCall = false;
            server.release();
        }
        settle();
    }

    /** One key event to the window that gets keys; an arrow key nobody handled moves the focus. */
    private void dispatch(KeyEvent event) {
        View root = topWindow();
        if (root != null && !root.dispatchKeyEvent(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigate(root, event.getKeyCode());
        }
    }

    /** Key events the app injects (Instrumentation.sendKeyDownUpSync from its own thread), for follow() to deliver. */
    private final java.util.concurrent.ConcurrentLinkedQueue<KeyEvent> injected = new java.util.concurrent.ConcurrentLinkedQueue<KeyEvent>();

    /** The input system's part: key events injected through InputManagerGlobal are queued instead of lost. */
    private void catchInjectedKeys() {
        try {
            Object manager = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
            final Object service = ReflectionHelpers.getField(manager, "mIm");
            Class<?> type = Class.forName("android.hardware.input.IInputManager");
            ReflectionHelpers.setField(manager, "mIm", java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new java.lang.reflect.InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                            if (method.getName().startsWith("injectInputEvent") && args[0] instanceof KeyEvent) {
                                injected.add((KeyEvent) args[0]);
                                return true;
                            }
                            try {
                                return method.invoke(service, args);
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    }));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }



    /** What ViewRootImpl does with an arrow key nobody handled: moves the focus. */
    private static void navigate(View root, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        if (focused == null) {
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            try {
                ((ViewGroup) root).offsetDescendantRectToMyCoords(focused, rect);
                ((ViewGroup) root).offsetRectIntoDescendantCoords(next, rect);
            } catch (IllegalArgumentException notDescendant) {
                rect = null;
            }
            if (next.requestFocus(direction, rect)) {
                return;
            }
        }
        root.dispatchUnhandledMove(focused, direction);
    }

    /** The window that gets keys: the last shown dialog or popup still showing, else the current activity. */
    public View topWindow() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null) {
                return d.getWindow().getDecorView();
            }
        }
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView();
    }

    public Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public View focused() {
        View root = topWindow();
        return root == null ? null : root.findFocus();
    }

    public void settle() {
        settle(10000);
    }

    /**
     * Runs the main thread and waits for background work until it is quiet, then moves the clock on to
     * the next delayed task, at most virtualMs in all; follows started and finished activities and
     * services on the way.
     */
    public void settle(long virtualMs) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        long virtualUsed = 0;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            if (!main.isIdle()) {
                main.idle();
                frame();
                busy = true;
            }
            busy |= follow();
            if (!busy && virtualUsed < virtualMs) {
                long frames = scrollFrames(main);
                virtualUsed += frames;
                busy = frames > 0;
            }
            if (busy || (!slowCall && workersBusy())) {
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() - quietSince < QUIET_MS) {
                SystemClock.sleep(0);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            long delay = Math.max(1, next - SystemClock.uptimeMillis());
            if (next > 0 && virtualUsed + delay <= virtualMs) {
                main.idleFor(java.time.Duration.ofMillis(delay));
                frame();
                virtualUsed += delay;
                quietSince = System.currentTimeMillis();
                continue;
            }
            return;
        }
    }

    /** Whether a pool thread (AsyncTask, the request and image workers …) is running a task rather than waiting for one. */
    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // the replacement server's own threads are the far side, not the app's work (a held long poll)
            if (e.getKey() == Thread.currentThread() || e.getKey().getName().startsWith("stub-")) {
                continue;
            }
            boolean pool = false;
            boolean waiting = false;
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals("java.util.concurrent.ThreadPoolExecutor")) {
                    pool |= frame.getMethodName().equals("runWorker");
                    waiting |= frame.getMethodName().equals("getTask");
                }
            }
            if (pool && !waiting) {
                return true;
            }
        }
        return false;
    }

    /** The part of a frame's draw pass that moves scrolling views on (nothing is drawn here). */
    private void frame() {
        View root = topWindow();
        if (root != null) {
            computeScroll(java.util.Collections.singletonList(root));
        }
    }

    /**
     * The display's part in a smooth scroll (a pager turning its page): nothing is drawn here, so while
     * a view's scroller runs, 16 ms frames pass with each view's computeScroll, then one more ends it.
     * Returns the virtual time the frames took.
     */
    private long scrollFrames(ShadowLooper main) {
        List<View> roots = new ArrayList<View>();
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        long used = 0;
        while (used < 1000 && scrolling(roots)) {
            computeScroll(roots);
            main.idleFor(java.time.Duration.ofMillis(16));
            used += 16;
        }
        if (used > 0) {
            computeScroll(roots);
        }
        return used;
    }

    private static final Map<Class<?>, java.lang.reflect.Field> SCROLLER_FIELDS = new java.util.HashMap<Class<?>, java.lang.reflect.Field>();

    private static boolean scrolling(List<View> views) {
        for (View v : views) {
            java.lang.reflect.Field f;
            if (SCROLLER_FIELDS.containsKey(v.getClass())) {
                f = SCROLLER_FIELDS.get(v.getClass());
            } else {
                f = null;
                for (Class<?> c = v.getClass(); c != null && f == null; c = c.getSuperclass()) {
                    try {
                        f = c.getDeclaredField("mScroller");
                        f.setAccessible(true);
                    } catch (NoSuchFieldException none) {
                        f = null;
                    }
                }
                SCROLLER_FIELDS.put(v.getClass(), f);
            }
            Object scroller = null;
            try {
                scroller = f == null ? null : f.get(v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (scroller instanceof android.widget.Scroller && !((android.widget.Scroller) scroller).isFinished()
                    || scroller instanceof android.widget.OverScroller && !((android.widget.OverScroller) scroller).isFinished()) {
                return true;
            }
            if (v instanceof ViewGroup && scrolling(children((ViewGroup) v))) {
                return true;
            }
        }
        return false;
    }

    private static void computeScroll(List<View> views) {
        for (View v : views) {
            v.computeScroll();
            if (v instanceof ViewGroup) {
                computeScroll(children((ViewGroup) v));
            }
        }
    }

    private static List<View> children(ViewGroup g) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < g.getChildCount(); i++) {
            out.add(g.getChildAt(i));
        }
        return out;
    }

    private Object shadowInstrumentation() {
        return Shadow.extract(InstrumentationRegistry.getInstrumentation());
    }

    private boolean follow() {
        boolean did = false;
        Object instrumentation = shadowInstrumentation();
        ShadowActivity.IntentForResult started;
        while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
            ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
            startActivity(started.intent, current(), started.requestCode);
            did = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
                did = true;
            }
        }
        KeyEvent key;
        while ((key = injected.poll()) != null) {
            dispatch(key);
            did = true;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            did = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName cn = serviceComponent(intent);
            ServiceController<? extends Service> c = cn == null ? null : services.remove(cn.getClassName());
            if (c != null) {
                c.destroy();
                did = true;
            }
        }
        for (String name : new ArrayList<String>(services.keySet())) {
            ServiceController<? extends Service> c = services.get(name);
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(name);
                c.destroy();
                did = true;
            }
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            lastToastText = ShadowToast.getTextOfLatestToast();
            log("toast " + lastToastText);
        }
        return did;
    }

    private void startActivity(Intent intent, Activity requester, int requestCode) {
        ActivityInfo info = null;
        ComponentName cn = intent.getComponent();
        try {
            if (cn != null) {
                info = app.getPackageManager().getActivityInfo(cn, 0);
            } else {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                info = ri == null ? null : ri.activityInfo;
            }
        } catch (Exception notDeclared) {
            info = null;
        }
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            log("host: no activity of the app for " + intent);
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.controller.get().getClass() == cls && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            // as Android hands a new intent to the resumed activity on top: paused, the intent, resumed
            top.controller.pause().newIntent(intent).resume();
            return;
        }
        if (top != null && top.resumed) {
            top.controller.pause();
        }
        intent.setComponent(new ComponentName(app, cls));
        lastStarted.put(cls, intent);
        // the first frame comes before any answer from the network, as on a device
        server.hold();
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(cls, intent).setup();
        } finally {
            server.release();
        }
        stack.add(new Entry(controller, intent, requestCode >= 0 ? requester : null, requestCode));
        if (top != null && top.resumed) {
            top.controller.stop();
            top.resumed = false;
        }
        log("start " + cls.getSimpleName() + " " + intent);
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity activity = entry.controller.get();
        boolean wasTop = index == stack.size();
        if (entry.resumed) {
            entry.controller.pause();
        }
        if (entry.requester != null) {
            ShadowActivity shadow = shadowOf(activity);
            ReflectionHelpers.callInstanceMethod(Activity.class, entry.requester, "onActivityResult",
                    ClassParameter.from(int.class, entry.requestCode),
                    ClassParameter.from(int.class, shadow.getResultCode()),
                    ClassParameter.from(Intent.class, shadow.getResultIntent()));
        }
        if (wasTop && !stack.isEmpty()) {
            Entry under = stack.get(stack.size() - 1);
            if (!under.resumed) {
                under.controller.restart().resume().windowFocusChanged(true);
                under.resumed = true;
            }
        }
        if (entry.resumed) {
            entry.controller.stop();
        }
        entry.controller.destroy();
        log("finish " + activity.getClass().getSimpleName());
    }

    private ComponentName serviceComponent(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    private void startService(Intent intent) {
        ComponentName cn = serviceComponent(intent);
        if (cn == null) {
            log("host: no service for " + intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(cn.getClassName());
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(cn.getClassName(), c);
            // what bindService hands on: the running service's own binder
            shadowOf(app).setComponentNameAndServiceForBindService(cn, c.get().onBind(intent));
            log("service " + cn.getShortClassName());
        }
        c.withIntent(intent).startCommand(0, ++serviceStartId);
    }

    private void log(String line) {
        log.append(line).append('\n');
    }

    /** What happened since the last call: activities and services started and finished. */
    public String events() {
        String s = log.toString();
        log.setLength(0);
        return s;
    }

    /** The texts on screen: the current activity's, then each showing dialog's, each visible text view once. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        Activity a = current();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if ((t == null || t.length() == 0) && v instanceof EditText) {
                t = ((EditText) v).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public String describe(View v) {
        if (v == null) {
            return "(none)";
        }
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
            } catch (Exception noName) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getSelectedView() != null) {
            return sb.append(" > ").append(describe(((AdapterView<?>) v).getSelectedView())).toString();
        }
        List<String> t = new ArrayList<String>();
        collect(v, t);
        if (!t.isEmpty()) {
            sb.append(" ").append(t);
        }
        return sb.toString();
    }

    /** The state after a step: the current activity, the dialog on top, the focused view, the texts, the last toast. */
    public CharSequence lastToast() {
        return lastToastText;
    }

    public String screen() {
        Activity a = current();
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        Dialog d = topDialog();
        if (d != null) {
            sb.append("dialog:   ").append(d.getClass().getName()).append('\n');
        }
        sb.append("focused:  ").append(describe(focused())).append('\n');
        sb.append("texts:    ").append(texts()).append('\n');
        if (lastToastText != null) {
            sb.append("toast:    ").append(lastToastText).append('\n');
        }
        return sb.toString();
    }
}
