/*
 * The stand-in phone's WebView (see Device; registered in robolectric.properties). Robolectric's keeps
 * only the address it was told to load; this one, told to load a page by URL (http, https or file),
 * reads the page from where it points and then finishes loading it, as a phone's does, so the app's
 * onPageStarted and onPageFinished run. It keeps the page's HTML (or the data it was given) and the
 * last javascript: call the app made into it, for the screen to show.
 * It has no script engine: of a question page's script (assets/js/stuque.js) it does what reaches
 * the app, keeping each blank's text (input.blank) and handing it back through the page's "android"
 * interface when the blank is filled or the app asks for it (completionout), and taking the text
 * the app puts back (assignmentInput).
 */
package device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";
    private static final String TEXT = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern COMPLETION_OUT = Pattern.compile("javascript:completionout\\(" + TEXT + "\\);?");
    private static final Pattern ASSIGNMENT_INPUT = Pattern.compile("javascript:assignmentInput\\(" + TEXT + "," + TEXT + "\\);?");

    @RealObject
    private WebView realView;
    /** The HTML of the page shown, and the last javascript: call made into it. */
    String page;
    String lastCall;
    /** The text in each blank of the page, by the blank's id, in page order. */
    final Map<String, String> blanks = new LinkedHashMap<>();
    private int loads;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            // a call into the page: the page and its address stay
            lastCall = url;
            script(url);
            return;
        }
        super.loadUrl(url, headers);
        show(null);
        int load = ++loads;
        if (!url.matches("(?i)(https?|file):.*")) {
            return;
        }
        try (InputStream in = url.startsWith(ASSETS)
                ? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))
                : new URL(url).openStream()) {
            show(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            show("");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null && load == loads) {
                getWebViewClient().onPageStarted(realView, url, null);
                getWebViewClient().onPageFinished(realView, url);
            }
        });
    }

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        show(data);
        loads++;
    }

    private void show(String html) {
        page = html;
        lastCall = null;
        blanks.clear();
        Matcher inputs = Pattern.compile("<input\\b[^>]*>").matcher(html == null ? "" : html);
        while (inputs.find()) {
            Matcher id = Pattern.compile("\\bid=\"([^\"]*)\"").matcher(inputs.group());
            if (inputs.group().matches("(?s).*\\bclass=\"([^\"]* )?blank[\" ].*") && id.find()) {
                blanks.put(id.group(1), "");
            }
        }
    }

    /** What the page's script does with the app's calls that reach back to the app or change a blank. */
    private void script(String call) {
        Matcher out = COMPLETION_OUT.matcher(call);
        Matcher input = ASSIGNMENT_INPUT.matcher(call);
        if (out.matches()) {
            // the page answers once the call has run, from the bridge's own thread
            String id = unescape(out.group(1));
            new Handler(Looper.getMainLooper()).post(() -> handBack(id));
        } else if (input.matches() && blanks.containsKey(unescape(input.group(1)))) {
            blanks.put(unescape(input.group(1)), unescape(input.group(2)));
        }
    }

    private static String unescape(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    /** Blank id now holds text, as when the student has typed it: the page hands it to the app. */
    void fill(String id, String text) {
        blanks.put(id, text);
        handBack(id);
    }

    /** stuque.js's completionout: the blank's id and text to the app's "android" interface, if the page has that blank. */
    private void handBack(String id) {
        Object bridge = getJavascriptInterface("android");
        if (!blanks.containsKey(id) || bridge == null) {
            return;
        }
        String json;
        try {
            json = new JSONObject().put("ansId", id).put("value", blanks.get(id)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "gestaltOrCompletion",
                ReflectionHelpers.ClassParameter.from(String.class, json), ReflectionHelpers.ClassParameter.from(int.class, 1)));
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
