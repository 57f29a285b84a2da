/*
 * The stand-in phone's WebView (see Device; registered in robolectric.properties). Robolectric's keeps
 * only the address it was told to load; this one, told to load a page by URL (http, https or file),
 * reads the page from where it points and then finishes loading it, as a phone's does, so the app's
 * onPageStarted and onPageFinished run. It keeps the page's HTML (or the data it was given) and the
 * last javascript: call the app made into it, for the screen to show.
 */
package device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";

    @RealObject
    private WebView realView;
    /** The HTML of the page shown, and the last javascript: call made into it. */
    String page;
    String lastCall;
    private int loads;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            // a call into the page: the page and its address stay
            lastCall = url;
            return;
        }
        super.loadUrl(url, headers);
        page = null;
        lastCall = null;
        int load = ++loads;
        if (!url.matches("(?i)(https?|file):.*")) {
            return;
        }
        try (InputStream in = url.startsWith(ASSETS)
                ? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))
                : new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            page = "";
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
        page = data;
        lastCall = null;
        loads++;
    }
}
