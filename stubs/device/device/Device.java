/*
 * Stand-in for the phone: drives the app under Robolectric the way a person would, one command
 * at a time, and prints what the screen shows. It keeps its own stack of activities, starting each
 * intent the app sends, delivering results and honouring CLEAR_TOP/SINGLE_TOP and NEW_TASK with
 * CLEAR_TASK. Commands: show, tap X, type X TEXT, item X N, allow, deny [forever], back, wait,
 * shot FILE.png, push JSON, open X [JSON], pick FILE, network on|off, sleep SECONDS, page X,
 * mic FILE.wav|off, restart, elsewhere ACCOUNT PASSWORD, expire, blank X N TEXT, and the finger gestures
 * swipe X DY, hold X N, drag X N M. X is an id name or a
 * visible text; X#N is the N-th such view (from 0). Popup windows are seen and tapped like dialogs.
 * Its storage is mounted; its microphone gives what it hears (a WAV file, or silence) at the pace a
 * real one does, and its MediaRecorder (PhoneRecorder) writes AAC of a voice or of silence; its media
 * player plays WAV, Ogg, MP4 and raw 16 kHz 16-bit PCM files (the oral-evaluation stand-in's
 * recordings), local or from the stand-in server, for as long as they last, and the screen lists
 * what is playing. A shown SurfaceView gets its surface. A pager moving to a page (a tab tapped) gets there.
 * Its web view (PhoneWebView) loads pages by URL. It has a file viewer, a browser and WeChat, and
 * its network setting routes the app's update address to the stand-in server.
 */
package device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.provider.MediaStore;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.base.BaseApplication;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.login.StartActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.storage.AppPreferences;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.base.utils.AudioPlayer;
import com.js.student.platform.base.utils.PermissionUtils;
import com.js.student.platform.http.HttpManager;
import com.lidroid.xutils.HttpUtils;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import school.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** One activity on the stack, with the request code it was started for (-1 for none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    public final SchoolServer server;
    private final List<Entry> stack = new ArrayList<>();
    private final PrintStream out;
    private int toastsShown;
    /** The last activity that asked another app for a result (a gallery, a camera), and its request code. */
    private Activity askedOutside;
    private int askedOutsideCode;
    private Intent askedOutsideIntent;
    private boolean askedOutsideShown;
    /** What the microphone hears, looped, at heardRate samples a second (none: a quiet room). */
    static volatile short[] heard = new short[0];
    private static volatile int heardRate = 16000;
    /** The media players the app made, to tell what the speaker is playing. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    public Device(PrintStream out) {
        this.out = out;
        server = SchoolServer.start();
        heard = new short[0];
        // Robolectric asks the provider on every read: each recording keeps its own place in what is heard.
        java.util.Map<android.media.AudioRecord, Microphone> microphones = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record,
                r -> new Microphone(r.getSampleRate(), r.getChannelCount())));
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        installApps();
        routeUpdateServer();
    }

    /**
     * The phone's network setting that points the app's update address (ApiUrls.URL_UPDATE_APP, a
     * host of its own) at this machine: requests for that host and port go through the stand-in
     * server, as through a proxy, and never to the host itself.
     */
    private void routeUpdateServer() {
        URI update = URI.create(ApiUrls.URL_UPDATE_APP);
        java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.baseUrl()).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                boolean routed = update.getHost().equals(uri.getHost()) && update.getPort() == uri.getPort();
                return List.of(routed ? proxy : java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, java.net.SocketAddress address, IOException e) {
            }
        });
    }

    /** The package of WeChat, which the phone has; a test may take it away. */
    public static final String WECHAT = "com.tencent.mm";

    /** The other apps the phone has: a file viewer for the files the app opens, a browser, and WeChat. */
    private static void installApps() {
        IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addDataScheme("file");
        files.addDataScheme("content");
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addDataScheme("http");
        browser.addDataScheme("https");
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            for (String type : new String[] {"application/*", "image/*", "audio/*", "video/*", "text/*"}) {
                files.addDataType(type);
            }
            share.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        install(new android.content.ComponentName("phone.files", "phone.files.Viewer"), files);
        install(new android.content.ComponentName("phone.browser", "phone.browser.Browser"), browser);
        install(new android.content.ComponentName(WECHAT, WECHAT + ".ShareUI"), share);
    }

    private static void install(android.content.ComponentName app, IntentFilter filter) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = app.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = app.getPackageName();
        org.robolectric.shadows.ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        manager.installPackage(info);
        manager.addActivityIfNotPresent(app);
        manager.addIntentFilterForActivity(app, filter);
    }

    /**
     * Robolectric keeps the app's static state while its JVM runs; a real start of the app is a new
     * process. This clears the app's static singletons, so the next start begins as a new process would.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(PreferenceConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(PermissionUtils.class, "pendingPermissions", null);
        ReflectionHelpers.setStaticField(BaseApplication.class, "activityStack", null);
        ReflectionHelpers.setStaticField(StudentCacheDb.class, "helper", null);
        ReflectionHelpers.setStaticField(StudentCacheDb.class, "database", null);
        ReflectionHelpers.setStaticField(SessionData.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginActivity.class, "sExitPrompted", false);
        ReflectionHelpers.setStaticField(HomeActivity.class, "exitPressed", false);
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
    }

    /** The app is closed and started again from its icon, as a new process. */
    private void restart() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        newProcess();
        start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class), -1);
    }

    /** Mounts the external storage, readies the media player, writes Url.txt pointing at the stand-in server and opens the launcher activity. */
    public Device launch() throws IOException {
        File urlFile = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Url.txt");
        urlFile.getParentFile().mkdirs();
        Files.writeString(urlFile.toPath(), server.baseUrl());
        start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class), -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs one script line and returns what the screen shows afterwards. */
    public String run(String line) throws Exception {
        String[] parts = line.trim().split(" ", 3);
        switch (parts[0]) {
            case "show":
                break;
            case "tap":
                tap(line.trim().substring(4));
                break;
            case "type":
                type(parts[1], parts.length > 2 ? parts[2] : "");
                break;
            case "item":
                item(parts[1], parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : rowShowing(parts[1], parts[2]));
                break;
            case "allow":
                answerPermissions(true, false);
                break;
            case "deny":
                answerPermissions(false, line.trim().equals("deny forever"));
                break;
            case "back":
                back();
                break;
            case "home":
                home();
                break;
            case "wait":
                waitForRequests();
                // a screen opened by the answers may have sent requests of its own
                settle();
                waitForRequests();
                break;
            case "shot":
                shot(parts[1]);
                break;
            case "push":
                push(line.trim().substring(5));
                break;
            case "network":
                network("on".equals(parts[1]));
                break;
            case "swipe":
                swipe(parts[1], Integer.parseInt(parts[2]));
                break;
            case "hold":
                drag(parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[2]));
                break;
            case "drag":
                String[] rows = parts[2].split(" ");
                drag(parts[1], Integer.parseInt(rows[0]), Integer.parseInt(rows[1]));
                break;
            case "pick":
                pick(line.trim().substring(5));
                break;
            case "stroke":
                stroke(parts[1], parts[2].split(" "));
                break;
            case "sleep":
                sleep(Double.parseDouble(parts[1]));
                break;
            case "page":
                page(parts[1]);
                break;
            case "mic":
                mic(parts[1]);
                break;
            case "open":
                open(parts[1], parts.length > 2 ? parts[2] : "{}");
                break;
            case "elsewhere":
                elsewhere(parts[1], parts[2]);
                break;
            case "restart":
                restart();
                break;
            case "expire":
                server.store.expireSessions();
                break;
            case "blank":
                String[] blank = parts[2].split(" ", 2);
                blank(parts[1], Integer.parseInt(blank[0]), blank.length > 1 ? blank[1] : "");
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        settle();
        return screen();
    }

    /** Runs every command of a script file, printing each and the screen after it. */
    public void runScript(File script) throws Exception {
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            out.println(run(line));
        }
    }

    // ---- the activity stack -------------------------------------------------------------

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == cls) {
                    while (stack.size() - 1 > i) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    Entry existing = stack.get(i);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        existing.controller.newIntent(intent);
                        existing.controller.restart().resume();
                        seen(existing.activity(), true);
                        return;
                    }
                    destroy(stack.remove(i));
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
            seen(top(), false);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, requestCode));
        controller.setup();
        seen(controller.get(), true);
    }

    /** Tells the activity's views whether its window is on screen, as the phone does (a Chronometer ticks only then). */
    private static void seen(Activity activity, boolean shown) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(shown ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void destroy(Entry entry) {
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // already paused or stopped
            try {
                entry.controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
    }

    /** Idles the main looper and follows what the app did: finished activities, new intents. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (top() != null) {
                settlePagers(top().getWindow().getDecorView());
                surfaces(top().getWindow().getDecorView());
            }
            boolean changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
                    stack.remove(i);
                    ShadowActivity shadow = shadowOf(entry.activity());
                    destroy(entry);
                    if (entry.requestCode >= 0 && i > 0 && i - 1 < stack.size()) {
                        shadowOf(stack.get(i - 1).activity()).callOnActivityResult(entry.requestCode,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).controller.restart().resume();
                        seen(top(), true);
                    }
                    changed = true;
                }
            }
            // Robolectric lists every start twice, with and without its request code: both are
            // taken, so no start is seen again in a later round.
            ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.intent.getComponent() == null) {
                // an intent for another app (the permission dialog, a browser, the camera): nothing here answers it but pick
                askedOutside = top();
                askedOutsideCode = next.requestCode;
                askedOutsideIntent = next.intent;
                askedOutsideShown = false;
                changed = true;
            } else if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
            }
            if (!changed) {
                showTopTask();
                return;
            }
        }
        showTopTask();
    }

    /** A pager moving to a page (a tab tapped) gets there, over the frames a phone draws meanwhile. */
    private static void settlePagers(View view) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < 50 && ReflectionHelpers.<Integer>getField(pager, "mScrollState") == ViewPager.SCROLL_STATE_SETTLING; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                pager.computeScroll();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                settlePagers(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The surface callbacks already told, by holder. */
    private final java.util.Map<SurfaceHolder, java.util.Set<SurfaceHolder.Callback>> told = new java.util.WeakHashMap<>();

    /** Each shown SurfaceView's callbacks learn that its surface was made, as the screen makes it (Robolectric's holder never tells them). */
    private void surfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            java.util.Set<SurfaceHolder.Callback> done = told.computeIfAbsent(holder, h -> new java.util.HashSet<>());
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (done.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
                }
            }
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The task list the app can ask for (ActivityManager.getRunningTasks) has the top activity on top. */
    private void showTopTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top() == null ? null : top().getComponentName();
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(top() == null ? new ArrayList<>() : List.of(task));
    }

    // ---- commands -------------------------------------------------------------------------

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !ownerGone(dialog.getContext()) ? dialog : null;
    }

    /** A dialog left showing by an activity that has finished went away with its window. */
    private static boolean ownerGone(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private View window() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            return popup.getContentView().getRootView();
        }
        return top().getWindow().getDecorView();
    }

    private static PopupWindow shownPopup() {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private View find(String name) {
        List<View> matches = matches(name);
        if (matches.isEmpty()) {
            throw new IllegalArgumentException("nothing on screen is called " + name);
        }
        return matches.get(0);
    }

    /** The views called name; name#N is only the N-th of them (from 0), as in the rows of a list. */
    private List<View> matches(String name) {
        List<View> matches = new ArrayList<>();
        int hash = name.lastIndexOf('#');
        if (hash > 0 && name.substring(hash + 1).matches("\\d+")) {
            collect(window(), name.substring(0, hash), matches);
            int n = Integer.parseInt(name.substring(hash + 1));
            return n < matches.size() ? new ArrayList<>(matches.subList(n, n + 1)) : new ArrayList<>();
        }
        collect(window(), name, matches);
        return matches;
    }

    private void collect(View view, String name, List<View> into) {
        if (!view.isShown() || offScreen(view)) {
            return;
        }
        if (name.equals(idName(view)) || (view instanceof TextView && name.equals(String.valueOf(((TextView) view).getText())))) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, into);
            }
        }
    }

    /** A pager's pages beside the one in view are not on screen. */
    private static boolean offScreen(View view) {
        if (!(view.getParent() instanceof ViewPager)) {
            return false;
        }
        ViewPager pager = (ViewPager) view.getParent();
        return view.getRight() <= pager.getScrollX() || view.getLeft() >= pager.getScrollX() + pager.getWidth();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void tap(String name) throws Exception {
        List<View> matches = matches(name);
        View view = matches.isEmpty() ? null : matches.get(0);
        for (View match : matches) {
            if (match.isClickable()) {
                view = match;
                break;
            }
        }
        if (view == null && shownDialog() == null) {
            for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
                Notification notification = shown.getNotification();
                if (name.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notification.contentIntent.send();
                    if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        notificationManager().cancel(shown.getTag(), shown.getId());
                    }
                    return;
                }
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing on screen is called " + name);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A finger on a disabled view does nothing.
        if (view.isEnabled()) {
            view.performClick();
        }
    }

    private void type(String name, String text) {
        View view = find(name);
        if (!(view instanceof EditText)) {
            view = firstEditText(view);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    private static View firstEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void item(String name, int position) {
        View view = find(name);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            throw new IllegalArgumentException(name + " is not a list");
        }
    }

    /** The row of list or grid X that shows TEXT (a card dealt in a random place). */
    private int rowShowing(String name, String text) {
        AdapterView<?> list = (AdapterView<?>) find(name);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<View> shown = new ArrayList<>();
            collect(list.getChildAt(i), text, shown);
            if (!shown.isEmpty()) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new IllegalArgumentException("no row of " + name + " shows " + text);
    }

    // ---- finger gestures: touch events dispatched to the window at screen points --------------

    private long downTime;
    private View touched;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
            touched = window();
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        touched.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Moves the finger from (x, y) by dy in steps of at most 25 pixels. */
    private void move(float x, float y, float dy) {
        int steps = Math.max(1, (int) Math.ceil(Math.abs(dy) / 25));
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y + dy * i / steps);
        }
    }

    /** A finger put on view X near its top (dy > 0) or bottom (dy < 0), moved by dy and lifted. */
    private void swipe(String name, int dy) {
        View view = find(name);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + (dy > 0 ? Math.min(20, view.getHeight() / 2) : view.getHeight() - Math.min(20, view.getHeight() / 2));
        touch(MotionEvent.ACTION_DOWN, x, y);
        move(x, y, dy);
        touch(MotionEvent.ACTION_UP, x, y + dy);
    }

    /** A long press on row `from` of list X, moved onto row `to` and lifted (hold: from == to). */
    private void drag(String name, int from, int to) {
        AbsListView list = (AbsListView) find(name);
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        float dy = target.getTop() + target.getHeight() / 2f - (row.getTop() + row.getHeight() / 2f);
        move(x, y, dy);
        touch(MotionEvent.ACTION_UP, x, y + dy);
    }

    private NetworkInfo connected;

    /** Takes the phone's network away or gives back the one it had. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && manager.getActiveNetworkInfo() != null) {
            connected = manager.getActiveNetworkInfo();
        }
        if (!on || connected != null) {
            shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
        }
    }

    /** As a user tapping allow or deny; a plain denial may be asked again with a reason, one "forever" (don't ask again) not. */
    private void answerPermissions(boolean allow, boolean forever) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("the app asked for no permission");
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        for (String permission : request.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !allow && !forever);
        }
        // the system takes the request as answered before handing the answer back (the activity may ask again)
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void back() {
        Dialog dialog = shownDialog();
        PopupWindow popup = shownPopup();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup != null && popup.isFocusable()) {
            popup.dismiss();
        } else {
            // The key itself, as a phone delivers it: screens that handle it in onKeyDown get it
            // there, the rest reach onBackPressed through Activity.onKeyUp.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // a dialog the key brought up has the focus when the key comes up
            Dialog opened = shownDialog();
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            if (opened != null) {
                opened.dispatchKeyEvent(up);
            } else {
                top().dispatchKeyEvent(up);
            }
        }
    }


    /** The home key: the top screen is paused and stopped; one that finishes then is gone when the app is opened again. */
    private void home() {
        stack.get(stack.size() - 1).controller.pause().stop();
        seen(top(), false);
    }

    /** Idles the main looper until no request or download is in flight (ten seconds at most). */
    public void waitForRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            okhttp3.OkHttpClient client = HttpManager.getInstance().getClient();
            if ((client == null || client.dispatcher().runningCallsCount() == 0) && !HttpUtils.isBusy()) {
                shadowOf(Looper.getMainLooper()).idle();
                if ((client == null || client.dispatcher().runningCallsCount() == 0) && !HttpUtils.isBusy()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    /** Lets the given seconds pass: the clock moves on with real time while the main looper runs. */
    private void sleep(double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
    }

    /** Swipes the pager X on to the next page, as a finger dragging it leftwards (on the last page it springs back). */
    private void page(String name) {
        ViewPager pager = (ViewPager) find(name);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 15f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        pager.endFakeDrag();
        // The page settles over the next frames, each drawn screen moving it on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /** The microphone hears FILE.wav (16- or 8-bit PCM, first channel, looped), or nothing (off). */
    private void mic(String file) throws IOException {
        if (file.equals("off")) {
            heard = new short[0];
            return;
        }
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(file).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int bits = 16;
        for (int p = 12; p + 8 <= wav.limit(); ) {
            String id = new String(wav.array(), p, 4, StandardCharsets.ISO_8859_1);
            int size = wav.getInt(p + 4);
            if (id.equals("fmt ")) {
                channels = wav.getShort(p + 10);
                heardRate = wav.getInt(p + 12);
                bits = wav.getShort(p + 22);
            } else if (id.equals("data")) {
                int frame = channels * bits / 8;
                short[] samples = new short[Math.min(size, wav.limit() - p - 8) / frame];
                for (int i = 0; i < samples.length; i++) {
                    int at = p + 8 + i * frame;
                    samples[i] = bits == 16 ? wav.getShort(at) : (short) (((wav.get(at) & 0xff) - 128) << 8);
                }
                heard = samples;
                return;
            }
            p += 8 + size + (size & 1);
        }
        throw new IllegalArgumentException(file + " is not a PCM WAV file");
    }

    /** The phone's microphone: each read gives the samples it hears (each frame's on every channel), no sooner than a real one would. */
    private class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private final int channels;
        private long start = -1;
        private long given;

        Microphone(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            if (start < 0) {
                start = System.nanoTime();
            }
            short[] sound = heard;
            for (int i = 0; i < size; i++) {
                long frame = (given + i) / channels;
                buffer[offset + i] = sound.length == 0 ? 0 : sound[(int) (frame * heardRate / rate % sound.length)];
            }
            given += size;
            long wait = start + given / channels * 1_000_000_000L / rate - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return size;
        }
    }

    /** How long a file plays, from its bytes wherever it is; none (the player's error) when it cannot be read. */
    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        try {
            byte[] data;
            if (name.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    data = in.readAllBytes();
                }
            } else if (name.startsWith("android.resource://")) {
                int id = Integer.parseInt(name.substring(name.lastIndexOf('/') + 1));
                try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                    data = in.readAllBytes();
                }
            } else {
                data = Files.readAllBytes(new File(name).toPath());
            }
            int millis = playingTime(data);
            return millis <= 0 ? null : new ShadowMediaPlayer.MediaInfo(millis, 0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int playingTime(byte[] data) {
        ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (text.startsWith("RIFF")) {
            int byteRate = 0;
            for (int p = 12; p + 8 <= data.length; ) {
                String id = text.substring(p, p + 4);
                int size = bytes.getInt(p + 4);
                if (id.equals("fmt ")) {
                    byteRate = bytes.getInt(p + 16);
                } else if (id.equals("data") && byteRate > 0) {
                    return (int) (Math.min(size, data.length - p - 8) * 1000L / byteRate);
                }
                p += 8 + size + (size & 1);
            }
            return 0;
        }
        if (text.startsWith("OggS")) {
            int rate = bytes.getInt(text.indexOf("\u0001vorbis") + 12);
            return (int) (bytes.getLong(text.lastIndexOf("OggS") + 6) * 1000 / rate);
        }
        if (text.startsWith("ftyp", 4)) {
            // MP4: the movie header's duration over its time scale
            ByteBuffer box = ByteBuffer.wrap(data);
            int mvhd = text.indexOf("mvhd");
            boolean wide = data[mvhd + 4] == 1;
            long scale = box.getInt(mvhd + (wide ? 24 : 16)) & 0xffffffffL;
            long length = wide ? box.getLong(mvhd + 28) : box.getInt(mvhd + 20) & 0xffffffffL;
            return (int) (length * 1000 / scale);
        }
        // The oral-evaluation stand-in's recordings: raw 16 kHz 16-bit mono PCM.
        return data.length / 32;
    }

    private void shot(String file) throws IOException {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        Class<? extends Service> service = PushAgent.getInstance(app).getPushIntentServiceClass();
        Intent intent = new Intent(app, service).putExtra("body", json);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Answers the last intent the app sent another app for a result, as that app would: the camera
     * saves FILE (a file of this machine) where it was asked to, a picker picks it; cancel backs out.
     */
    private void pick(String file) throws IOException {
        if (askedOutside == null) {
            throw new IllegalStateException("the app asked no other app");
        }
        Activity asker = askedOutside;
        askedOutside = null;
        if ("cancel".equals(file)) {
            shadowOf(asker).callOnActivityResult(askedOutsideCode, Activity.RESULT_CANCELED, null);
            return;
        }
        File picked = new File(file);
        Intent data = new Intent();
        Uri output = askedOutsideIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            File saved = new File(output.getPath());
            saved.getParentFile().mkdirs();
            Files.copy(picked.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.setData(Uri.fromFile(picked));
        }
        shadowOf(asker).callOnActivityResult(askedOutsideCode, Activity.RESULT_OK, data);
    }

    /** Draws a finger over view X from X1,Y1 to X2,Y2 (pixels inside the view). */
    private void stroke(String name, String[] points) {
        View view = find(name);
        String[] from = points[0].split(",");
        String[] to = points[1].split(",");
        float x1 = Float.parseFloat(from[0]);
        float y1 = Float.parseFloat(from[1]);
        float x2 = Float.parseFloat(to[0]);
        float y2 = Float.parseFloat(to[1]);
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10,
                    MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Another app starting this one: X is an activity class name, or an action resolved through
     * the package manager to the activity whose intent filter takes it. JSON holds the extras
     * (numbers as ints); "{server_uuid}" in a value stands for the logged-in child's id, which
     * the parents' app knows.
     */
    private void open(String target, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        if (target.contains(".") && !target.startsWith("android.intent.")) {
            intent.setClassName(app, target);
        } else {
            intent.setAction(target).addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("no activity takes " + target);
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        org.json.JSONObject extras = new org.json.JSONObject(json);
        String childId = PreferenceConfig.getInstance(app).getServerUuid();
        for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else {
                intent.putExtra(key, String.valueOf(value).replace("{server_uuid}", String.valueOf(childId)));
            }
        }
        start(intent, -1);
    }

    /** Another phone logs ACCOUNT in: the login request its app sends, with that phone's own device token. */
    private void elsewhere(String account, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/spr/mob/stu/login/login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "username=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&device_token=another-phone";
        try (OutputStream body = connection.getOutputStream()) {
            body.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            out.println("another phone: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The student fills the N-th blank (input.blank, from 0) of the question page in web view X with TEXT. */
    private void blank(String name, int n, String text) {
        PhoneWebView page = (PhoneWebView) Shadow.extract(webView(find(name)));
        List<String> ids = new ArrayList<>(page.blanks.keySet());
        if (n >= ids.size()) {
            throw new IllegalArgumentException(name + " has no blank " + n);
        }
        page.fill(ids.get(n), text);
    }

    /** The system web view that is X or lies inside it (an X5 view holds one). */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView inside = webView(((ViewGroup) view).getChildAt(i));
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ---- what the screen shows --------------------------------------------------------------

    public String screen() {
        StringBuilder text = new StringBuilder();
        text.append("screen: ").append(top() == null ? "(none)" : top().getClass().getSimpleName()).append('\n');
        Dialog dialog = shownDialog();
        if (dialog != null) {
            text.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), text);
        } else if (top() != null) {
            describe(top().getWindow().getDecorView(), text);
            if (shownPopup() != null) {
                text.append("popup:\n");
                describe(shownPopup().getContentView().getRootView(), text);
            }
        }
        if (askedOutside != null && !askedOutsideShown) {
            android.content.pm.ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(askedOutsideIntent, PackageManager.MATCH_DEFAULT_ONLY);
            text.append("asked another app: ").append(askedOutsideIntent.getAction())
                    .append(askedOutsideIntent.getData() == null ? "" : " " + askedOutsideIntent.getData())
                    .append(askedOutsideIntent.getType() == null ? "" : " (" + askedOutsideIntent.getType() + ")")
                    .append(askedOutsideIntent.getExtras() == null ? "" : extras(askedOutsideIntent.getExtras()))
                    .append(app == null ? "" : " -> " + app.activityInfo.packageName).append('\n');
            askedOutsideShown = true;
        }
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource() != null) {
                text.append("playing: ").append((String) ReflectionHelpers.getField(player.getDataSource(), "dataSource")).append('\n');
            }
        }
        players.removeIf(player -> player.getState() == ShadowMediaPlayer.State.END);
        if (ShadowToast.shownToastCount() > toastsShown) {
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsShown = ShadowToast.shownToastCount();
        }
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            text.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }

    /** The texts an intent carries, by key. */
    private static String extras(android.os.Bundle extras) {
        java.util.Map<String, Object> values = new java.util.TreeMap<>();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof CharSequence) {
                values.put(key, extras.get(key));
            }
        }
        return values.isEmpty() ? "" : " " + values;
    }

    private void describe(View view, StringBuilder text) {
        if (!view.isShown() || offScreen(view)) {
            return;
        }
        String id = idName(view);
        boolean isText = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (id != null || (isText && view.getId() > 0)) {
            text.append("  ").append(id == null ? "-" : id).append(" ").append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                text.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (!view.isEnabled()) {
                text.append(" (disabled)");
            }
            text.append('\n');
        } else if (isText && view.getId() == View.NO_ID) {
            text.append("  - ").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof WebView) {
            PhoneWebView page = (PhoneWebView) Shadow.extract(view);
            if (page.page != null) {
                String body = page.page.replaceAll("(?s)<head>.*</head>|<script.*?</script>|<!--.*?-->", "")
                        .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                if (!body.isEmpty()) {
                    text.append("  web \"").append(body).append("\"\n");
                }
            }
            if (page.lastCall != null) {
                text.append("  web call \"").append(page.lastCall).append("\"\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
