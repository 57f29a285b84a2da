/*
 * Stand-in for the phone: drives the app under Robolectric the way a person would, one command
 * at a time, and prints what the screen shows. It keeps its own stack of activities, starting each
 * intent the app sends, delivering results and honouring CLEAR_TOP/SINGLE_TOP and NEW_TASK with
 * CLEAR_TASK. Commands: show, tap X, type X TEXT, item X N, allow, back, wait, shot FILE.png,
 * push JSON, open ACTIVITY KEY=VALUE..., swipe X X1,Y1 X2,Y2, answer FILE|cancel, sleep MS, put FILE. A popup
 * window the app opens is seen and tapped like a dialog.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.base.activity.login.StartActivity;
import com.js.student.platform.http.HttpManager;
import com.lidroid.xutils.HttpUtils;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
    private Toast lastToast;
    /** The last intent for a result that went to another app (camera, gallery, ...), and its asker. */
    private ShadowActivity.IntentForResult outside;
    private Activity outsideAsker;
    private boolean outsideShown;

    public Device(PrintStream out) {
        this.out = out;
        server = SchoolServer.start();
    }

    /** Writes Url.txt pointing at the stand-in server and opens the launcher activity. */
    public Device launch() throws IOException {
        // the phone's storage card is in (Robolectric starts with it removed)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File urlFile = new File(Environment.getExternalStorageDirectory(), "Url.txt");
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
                item(parts[1], Integer.parseInt(parts[2]));
                break;
            case "allow":
                answerPermissions(true);
                break;
            case "deny":
                answerPermissions(false);
                break;
            case "back":
                back();
                break;
            case "wait":
                waitForRequests();
                break;
            case "sleep":
                // lets the app's timers run (a delayed step after a tap)
                Thread.sleep(Long.parseLong(parts[1]));
                break;
            case "shot":
                shot(parts[1]);
                break;
            case "push":
                push(line.trim().substring(5));
                break;
            case "open":
                open(line.trim().substring(5).trim().split(" +"));
                break;
            case "swipe":
                swipe(parts[1], parts[2].split(" +"));
                break;
            case "answer":
                answer(parts[1]);
                break;
            case "put":
                // a file copied onto the phone's storage from a computer
                File file = new File(parts[1]);
                Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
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
                        return;
                    }
                    destroy(stack.remove(i));
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, requestCode));
        controller.setup();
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
                    }
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null
                    : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == next.intent) {
                // Robolectric lists each started intent twice (for a result and plain): start it once
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            Intent plain = next == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
            if (next != null && next.intent.getComponent() == null) {
                // an intent for another app (the permission dialog, a browser, the camera): nothing here
                // answers it, unless the script does with answer
                outside = next;
                outsideAsker = top();
                outsideShown = false;
                changed = true;
            } else if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
            } else if (plain != null && plain.getComponent() != null) {
                start(plain, -1);
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    // ---- commands -------------------------------------------------------------------------

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root of the popup window shown last, if one is open. */
    private View shownPopup() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) {
                return root;
            }
        }
        return null;
    }

    private View window() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        View popup = shownPopup();
        if (popup != null) {
            return popup;
        }
        return top().getWindow().getDecorView();
    }

    private View find(String name) {
        List<View> matches = new ArrayList<>();
        collect(window(), name, matches);
        if (matches.isEmpty()) {
            throw new IllegalArgumentException("nothing on screen is called " + name);
        }
        return matches.get(0);
    }

    private void collect(View view, String name, List<View> into) {
        if (!view.isShown() || offPage(view)) {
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

    /** A page of a pager other than its current one (pagers keep their neighbours laid out beside it). */
    private static boolean offPage(View view) {
        if (!(view.getParent() instanceof ViewPager)
                || !(view.getLayoutParams() instanceof ViewPager.LayoutParams)) {
            return false;
        }
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) view.getLayoutParams();
        int position = ReflectionHelpers.getField(params, "position");
        return !params.isDecor && position != ((ViewPager) view.getParent()).getCurrentItem();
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
        List<View> matches = new ArrayList<>();
        collect(window(), name, matches);
        View view = matches.isEmpty() ? null : matches.get(0);
        for (View match : matches) {
            if (match.isClickable()) {
                view = match;
                break;
            }
        }
        if (view == null && shownDialog() == null) {
            for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
                if (name.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notification.contentIntent.send();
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
        view.performClick();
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

    private void answerPermissions(boolean allow) {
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
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void back() {
        Dialog dialog = shownDialog();
        View popup = shownPopup();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup != null) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // the key as the phone sends it: down to the activity, up to whatever window has the focus then
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            if (shownDialog() != null) {
                shownDialog().dispatchKeyEvent(up);
            } else if (shownPopup() != null) {
                shownPopup().dispatchKeyEvent(up);
            } else {
                top().dispatchKeyEvent(up);
            }
        }
    }

    /** Idles the main looper until no request is in flight (ten seconds at most). */
    public void waitForRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            okhttp3.OkHttpClient client = HttpManager.getInstance().getClient();
            if ((client == null || client.dispatcher().runningCallsCount() == 0) && HttpUtils.idle()) {
                shadowOf(Looper.getMainLooper()).idle();
                if ((client == null || client.dispatcher().runningCallsCount() == 0) && HttpUtils.idle()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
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
     * Starts an activity of the app from the top one, as another screen of the app would: its simple
     * class name, then extras KEY=VALUE (a String) or KEY=#N (an int).
     */
    private void open(String[] words) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String className = null;
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + words[0])) {
                className = info.name;
            }
        }
        if (className == null) {
            throw new IllegalArgumentException("no activity called " + words[0]);
        }
        Intent intent = new Intent().setClassName(app, className);
        for (int i = 1; i < words.length; i++) {
            String key = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(key.length() + 1);
            if (value.startsWith("#")) {
                intent.putExtra(key, Integer.parseInt(value.substring(1)));
            } else {
                intent.putExtra(key, value);
            }
        }
        top().startActivity(intent);
    }

    /** Drags a finger over view X from X1,Y1 to X2,Y2 (pixels inside the view). */
    private void swipe(String name, String[] points) {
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
     * Answers the last intent the app sent another app for a result, as that app would: the camera
     * saves FILE (a file of this machine) where it was asked to, a picker picks it; cancel backs out.
     */
    private void answer(String file) throws IOException {
        if (outside == null) {
            throw new IllegalStateException("the app asked no other app for anything");
        }
        ShadowActivity.IntentForResult asked = outside;
        outside = null;
        if ("cancel".equals(file)) {
            shadowOf(outsideAsker).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        File picked = new File(file);
        Intent data = new Intent();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            File saved = new File(output.getPath());
            saved.getParentFile().mkdirs();
            Files.copy(picked.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/" + picked.getName());
            copy.getParentFile().mkdirs();
            Files.copy(picked.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            data.setData(Uri.fromFile(copy));
        }
        shadowOf(outsideAsker).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, data);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ---- what the screen shows --------------------------------------------------------------

    public String screen() {
        StringBuilder text = new StringBuilder();
        text.append("screen: ").append(top() == null ? "(none)" : top().getClass().getSimpleName()).append('\n');
        Dialog dialog = shownDialog();
        View popup = shownPopup();
        if (dialog != null) {
            text.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), text);
        } else if (popup != null) {
            text.append("popup:\n");
            describe(popup, text);
        } else if (top() != null) {
            describe(top().getWindow().getDecorView(), text);
        }
        if (outside != null && !outsideShown) {
            Intent asked = outside.intent;
            text.append("asked another app: ").append(asked.getAction())
                    .append(asked.getData() == null ? "" : " " + asked.getData())
                    .append(asked.getType() == null ? "" : " (" + asked.getType() + ")").append('\n');
            outsideShown = true;
        }
        // each toast once, also one with the same text as the last (the same string resource)
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            lastToast = toast;
        }
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            text.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }

    private void describe(View view, StringBuilder text) {
        if (!view.isShown() || offPage(view)) {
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
        if (view instanceof android.webkit.WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
            if (page != null && page.data != null) {
                String body = page.data.replaceAll("(?s)<head>.*</head>|<script.*?</script>", "")
                        .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                if (!body.isEmpty()) {
                    text.append("  web \"").append(body).append("\"\n");
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
