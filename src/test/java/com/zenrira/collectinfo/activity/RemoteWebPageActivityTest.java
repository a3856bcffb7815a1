/*
 * Exercises RemoteWebPageActivity, which is started with an extra named bundle that holds a url
 * and a formAnswerId. One test walks a rectification page through link routing, geolocation
 * prompts and the android JavaScript bridge: login info, a picture upload through ImagePicker, a
 * preview, and closing the page. The other test passes HTML instead of a URL.
 * HomeNewTabFragmentTest supplies the login and the next-started-intent lookup, and confValue is
 * set by hand before the page opens, as the main tabs would store it.
 */
package com.zenrira.collectinfo.activity;

import static com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest.bundle;
import static com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.AppTestSupport;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.fragment.HomeNewTabFragmentTest;
import com.zenrira.collectinfo.interfaces.OnWebViewInteractListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteWebPageActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void reset() {
        AppTestSupport.reset();
    }

    /**
     * Wraps url and formAnswerId in a Bundle under the extra key bundle; a null formAnswerId is
     * put in as null.
     */
    private static RemoteWebPageActivity open(String url, String formAnswerId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("formAnswerId", formAnswerId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteWebPageActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(RemoteWebPageActivity.class, intent).setup().get();
    }

    /**
     * Writes a five-byte file at path, first creating missing parent folders so the stream can
     * open it.
     */
    private static File picture(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    /**
     * Polls until exactly one toast has been shown, then checks that it carries the upload success
     * text.
     */
    private static void uploaded() {
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1, 5000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A rectification page loads its url, keeps same-page links and opens others anew, hands custom
     * schemes on, answers the JS bridge (login info for the server's own pages only, penalty book upload
     * and preview, back); location goes to the server's own pages only.
     */
    @Test
    public void rectificationPageAnswersItsBridge() throws IOException {
        HomeNewTabFragmentTest.login("qiye");
        String base = "http://" + System.getProperty("collectinfo.server") + "/pages/rectification/notice.html";
        BaseApplication.getSharedPreferencesUtils().set("confValue", base); // as the main tabs store it
        // The form answer id travels twice: in the URL query and as the formAnswerId extra.
        RemoteWebPageActivity page = open(base + "?formAnsId=FA1003", "FA1003");
        WebView webView = page.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(base + "?formAnsId=FA1003", web.getLastLoadedUrl());

        // A link to the same page with one more query parameter is loaded in place, in the same
        // web view.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, base + "?formAnsId=FA1003&isHideBtns=true");
        assertEquals(base + "?formAnsId=FA1003&isHideBtns=true", web.getLastLoadedUrl());
        // A link to another host starts a new RemoteWebPageActivity whose bundle url is that link.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/pages/law/fire-rules.html");
        assertEquals("http://127.0.0.1:1/pages/law/fire-rules.html", bundle(next(RemoteWebPageActivity.class)).getString("url"));
        // An unrecognised scheme is consumed, so the call returns true and nothing is loaded.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "scheme:app/open"));
        // A second page on a foreign host is opened only to check that its bridge hands out an
        // empty string instead of login info.
        OnWebViewInteractListener other = (OnWebViewInteractListener) shadowOf((WebView) open("http://127.0.0.1:1/pages/law/fire-rules.html", null)
                .findViewById(R.id.webview)).getJavascriptInterface("android");
        assertEquals("", other.passInfo2Webview());
        boolean[] allowed = new boolean[2];
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:1/", (origin, allow, retain) -> allowed[0] = allow || retain);
        // The origin is base with its path replaced by /, so it is the configured server's root.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(Uri.parse(base).buildUpon().path("/").build().toString(), (origin, allow, retain) -> allowed[1] = allow && !retain);
        assertArrayEquals(new boolean[]{false, true}, allowed);

        OnWebViewInteractListener bridge = (OnWebViewInteractListener) web.getJavascriptInterface("android");
        // The server's own page receives the user id and the current token joined by #.
        assertEquals("U1001#" + BaseApplication.getSharedPreferencesUtils().get("token"), bridge.passInfo2Webview());

        // The upload action starts ImageGridActivity; its result is then delivered by hand, with
        // one ImageItem pointing at the file written below.
        bridge.onWebviewClicked("notice", "upload");
        Intent pick = next(ImageGridActivity.class);
        ImageItem item = new ImageItem();
        item.path = picture(page.getCacheDir() + "/penalty.jpg").getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(page).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        uploaded();
        // Each round asks for the preview again until its first item has a path, so the test does
        // not depend on when the uploaded picture becomes visible.
        AppTestSupport.idleUntil(() -> {
            bridge.onWebviewClicked("notice", "punishment");
            Intent preview = next(ImagePreviewDelActivity.class);
            ArrayList<?> shown = (ArrayList<?>) preview.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
            return ((ImageItem) shown.get(0)).path != null;
        }, 5000);


        // The isBack action with the value true finishes the activity.
        bridge.onWebviewClicked("isBack", "true");
        assertTrue(page.isFinishing());
    }

    /** Content that is not a url is shown as HTML. */
    @Test
    public void htmlContentIsShown() {
        // A string that is not a URL goes through loadData; only the ending is checked, which
        // leaves room for markup placed before the content.
        RemoteWebPageActivity page = open("<p>冬季防火</p>", null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data.endsWith("<p>冬季防火</p>"));
    }
}
