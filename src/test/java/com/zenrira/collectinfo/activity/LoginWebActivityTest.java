/*
 * Drives LoginWebActivity under Robolectric. The chooser's tiles must start it with the right
 * login URL. Its WebChromeClient must grant geolocation only to the configured server's origin. It
 * must request storage permissions and then location permissions. Its WebViewClient must switch to
 * an error view only on main-frame load errors. Web callbacks are called directly on the clients
 * the shadow web view captured, so no real page loads, and the server address always comes from
 * the collectinfo.server system property.
 */
package com.zenrira.collectinfo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {

    /**
     * Runs once for the whole class, before any test builds an activity.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Runs before every test, so each test starts from the state AppTestSupport.reset leaves.
     */
    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /** Each web tile opens its system's login page on the server set by collectinfo.server. */
    @Test
    public void tilesOpenTheirSystemsLoginPages() {
        Application app = RuntimeEnvironment.getApplication();
        SystemSelectActivity chooser = Robolectric.buildActivity(SystemSelectActivity.class).setup().get();
        String server = "http://" + System.getProperty("collectinfo.server");
        // tiles and urls are parallel arrays: index 0 pairs R.id.rl_231 with the hash-route login
        // page, and index 1 pairs R.id.rl_yt with /app/index.html#/.
        int[] tiles = {R.id.rl_231, R.id.rl_yt};
        String[] urls = {server + "/#/pages/app/login", server + "/app/index.html#/"};
        for (int i = 0; i < tiles.length; i++) {
            chooser.findViewById(tiles[i]).performClick();
            // getNextStartedActivity pops the recorded intent, so each pass of the loop sees only
            // the intent its own tile started.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginWebActivity.class.getName(), next.getComponent().getClassName());
            // The recorded intent is replayed into a fresh LoginWebActivity, so the intent's
            // extras decide which URL the web view loads.
            LoginWebActivity web = Robolectric.buildActivity(LoginWebActivity.class, next).setup().get();
            WebView webView = web.findViewById(R.id.webview);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }

    /** Storage, then location permissions; a denial toasts; the page locates only its own system, not for good. */
    @Test
    public void asksForStorageThenLocation() {
        LoginWebActivity web = open();
        // Slot 0 records the answer for a foreign origin and slot 1 the answer for the server's
        // own origin; a slot stays false if its callback is never invoked.
        boolean[] allowed = new boolean[2];
        WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.webview)).getWebChromeClient();
        // This slot turns true if the foreign origin is either allowed or retained, so it stays
        // false only when both are refused.
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:1/", (origin, allow, retain) -> allowed[0] = allow || retain);
        // This slot is true only when access is allowed without being retained, which is the "not
        // for good" part of the test name.
        chrome.onGeolocationPermissionsShowPrompt("http://" + System.getProperty("collectinfo.server") + "/", (origin, allow, retain) -> allowed[1] = allow && !retain);
        assertArrayEquals(new boolean[]{false, true}, allowed);
        ShadowActivity shadow = shadowOf(web);
        // The storage request is the one made during setup, identified by request code 1.
        ShadowActivity.PermissionsRequest storage = shadow.getLastRequestedPermission();
        assertEquals(1, storage.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, storage.requestedPermissions);
        // Granting in the shadow application keeps later permission checks consistent with the
        // granted result delivered on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage.requestedPermissions);
        web.onRequestPermissionsResult(1, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The location request is expected only after the storage result has arrived, so the
        // latest recorded request now carries code 0.
        ShadowActivity.PermissionsRequest location = shadow.getLastRequestedPermission();
        assertEquals(0, location.requestCode);
        web.onRequestPermissionsResult(0, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // When both location permissions are denied, the R.string.deny_location text is toasted.
        assertEquals(web.getString(R.string.deny_location), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The page's "android" object recolours the status bar; a load error of the page shows the error view
     * (one of a picture does not), a tap reloads.
     */
    @Test
    public void bridgeAndErrorView() {
        LoginWebActivity web = open();
        WebView webView = web.findViewById(R.id.webview);
        View error = web.findViewById(R.id.ll_load_error_container);
        // The activity object itself is registered as the JavaScript interface under the name
        // android.
        assertSame(web, shadowOf(webView).getJavascriptInterface("android"));
        web.onStatusBarColorChanged("#336699", true);
        // The hex string ends up as the window's status bar colour, as Color.parseColor reads it.
        assertEquals(Color.parseColor("#336699"), web.getWindow().getStatusBarColor());

        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A failed sub-resource (not the main frame, null error) followed by a page finish must
        // leave the error view hidden.
        client.onReceivedError(webView, request(url + "logo.png", false), null);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, error.getVisibility());
        // A main-frame connect error makes the next page finish show the error view and hide the
        // web view.
        client.onReceivedError(webView, request(url, true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Loading about:blank first means the next assertion can only pass if the tap itself
        // reloaded the page URL.
        webView.loadUrl("about:blank");
        error.performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A clean finish after the reload restores the normal state: error view gone, web view
        // visible.
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /**
     * Builds a WebResourceRequest as a dynamic proxy. Every method that returns boolean, such as
     * isForMainFrame, answers mainFrame. A method returning Uri answers the parsed url. Every
     * other method returns null.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(LoginWebActivityTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? mainFrame : method.getReturnType() == Uri.class ? Uri.parse(url) : null);
    }

    /**
     * Opens LoginWebActivity with the type extra set to 1, the page that the permission and bridge
     * tests share.
     */
    private static LoginWebActivity open() {
        return Robolectric.buildActivity(LoginWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class).putExtra("type", 1)).setup().get();
    }
}
