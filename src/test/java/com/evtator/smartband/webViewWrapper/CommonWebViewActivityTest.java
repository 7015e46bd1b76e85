/*
 * Checks that the web page is fetched fresh until it has finished loading under the release
 * version read from version.json, and may come from the cache only while that version stays the
 * same. Each open starts CommonWebViewActivity with the extras the band's main screen puts and
 * waits for the page load. The SchoolServer rule serves the version file, which is changed between
 * opens to move the release from 1.2 to 1.3.
 */
package com.evtator.smartband.webViewWrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtator.smartband.R;
import com.evtator.stub.SchoolServer;
import com.evtator.utils.BaiscUrlUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void pageMayComeFromTheCacheOnlyWhileItsReleaseIsTheOneLoadedBefore() {
        server.put("/smartbracelet/version.json", "{\"Release_Version\":{\"Last_Version\":\"1.2\"}}");
        WebView first = open();
        // No page has finished loading under any release yet, so the first open bypasses the
        // cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, first.getSettings().getCacheMode());
        // Robolectric's WebView loads nothing, so page completion is reported by hand, and this
        // records 1.2 as the loaded release.
        shadowOf(first).getWebViewClient().onPageFinished(first, shadowOf(first).getLastLoadedUrl());

        assertEquals(WebSettings.LOAD_DEFAULT, open().getSettings().getCacheMode());

        server.put("/smartbracelet/version.json", "{\"Release_Version\":{\"Last_Version\":\"1.3\"}}");
        // A new release on the server makes the cache unusable again.
        assertEquals(WebSettings.LOAD_NO_CACHE, open().getSettings().getCacheMode());
    }

    /** Opens the heart-rate page the way the band's main screen does. */
    private WebView open() {
        String base = "https://" + BaiscUrlUtils.server_address + "/smartbracelet/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", base + "heart?n=a&p=b&bindId=c&theme=d");
        intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
        intent.putExtra("CommonWebViewActivity.UseCache", true);
        intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", base + "version.json");
        intent.putExtra("CommonWebViewActivity.DARK_THEME", true);
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        final WebView webView = (WebView) activity.findViewById(R.id.band_web_view);
        // The page is not loaded yet when setup returns, so the looper is idled until a URL has
        // been loaded.
        SchoolServer.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(base + "heart?n=a&p=b&bindId=c&theme=d", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }
}
