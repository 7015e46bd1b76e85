/*
 * Tests the activity that hosts a web page, opened as the class inspection page. The tests cover
 * the cache mode, which depends on whether the released version matches the one recorded at the
 * last finished load. They also cover the two JavaScript bridges, android_native and android_pay,
 * the file chooser and the back key. open() starts a fresh activity each time it is called, and
 * webView() waits until that activity has loaded a URL. Robolectric never calls page callbacks on
 * its own, so the tests call onPageFinished and onShowFileChooser themselves.
 */
package com.evtator.smartcampus.webViewWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.smartcampus.sportsSetting.HideShowEvent;
import com.evtator.smartcampus.deviceRepair.DeviceRepairRecordMp3Dialog;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.stub.SchoolServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonWebViewActivityTest.ShadowLoadedWebView.class)
public class CommonWebViewActivityTest {
    /** A page that has loaded in full (Robolectric's web view reports no progress). */
    @Implements(WebView.class)
    public static class ShadowLoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * The URL is compared with the loaded URL and used to derive the cookie host, so the intent
     * and the assertions must share this one string.
     */
    private String page;

    @Before
    public void makePage() {
        // made after the server rule has pointed the app at the stand-in
        page = SmartCampusUrlUtils.getInspectorLessonH5Url("13800000000", "pw", 3, "1", "t", 1);
    }

    /** Opens the class inspection page the way the inspector's lesson list does. */
    private ActivityController<CommonWebViewActivity> open() {
        // Every call builds and sets up a separate activity. This lets one test open the page
        // several times and compare the settings of each instance.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", page);
        intent.putExtra("CommonWebViewActivity.UseCache", true);
        intent.putExtra("CommonWebViewActivity.TYPE", "tourclass");
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
    }

    private static WebView webView(ActivityController<CommonWebViewActivity> controller) {
        WebView webView = controller.get().findViewById(R.id.webView);
        // The load can happen after setup returns, for example once the version reply has arrived,
        // so this idles until loadUrl has been seen.
        SchoolServer.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    @Test
    public void thePageComesFromTheCacheOnlyWhileItsReleaseIsTheOneLoadedBefore() {
        // The released version is 2 for the first two opens.
        server.put("/inspector/lesson/version.json", "{\"Release_Version\":{\"Last_Version\":\"2\"}}");
        WebView first = webView(open());
        assertEquals(page, shadowOf(first).getLastLoadedUrl());
        // On the first open no version has been recorded yet, so the page is fetched without the
        // cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, first.getSettings().getCacheMode());
        // Finishing the page records version 2 as the one loaded.
        shadowOf(first).getWebViewClient().onPageFinished(first, page);

        // The released version still equals the recorded 2, so the second instance may use the
        // cache.
        assertEquals(WebSettings.LOAD_DEFAULT, webView(open()).getSettings().getCacheMode());

        server.put("/inspector/lesson/version.json", "{\"Release_Version\":{\"Last_Version\":\"3\"}}");
        // Release 3 no longer matches the recorded 2, so the cache is bypassed again.
        assertEquals(WebSettings.LOAD_NO_CACHE, webView(open()).getSettings().getCacheMode());
    }

    public static class TabBar {
        /**
         * Stays null until an event arrives. Unboxing null in assertTrue would throw, so a missing
         * event fails the test.
         */
        Boolean hidden;

        @Subscribe
        public void onEvent(HideShowEvent event) {
            hidden = event.isHideTabbar();
        }
    }

    @Test
    public void thePageHidesTheTabBarOpensTheRecorderAndRenewsTheSessionCookie() {
        WebView webView = webView(open());
        // The page's native bridge is found under the JavaScript name the activity registered.
        JsToAndroid bridge = (JsToAndroid) shadowOf(webView).getJavascriptInterface("android_native");
        TabBar tabBar = new TabBar();
        EventBus.getDefault().register(tabBar);
        bridge.callback("hideTabbar", "");
        // The bridge's work runs on the main looper, so the event is only delivered after idling.
        ShadowLooper.idleMainLooper();
        assertTrue(tabBar.hidden);
        bridge.callback("showTabbar", "");
        ShadowLooper.idleMainLooper();
        assertFalse(tabBar.hidden);
        // The default EventBus is shared across tests, so the subscriber is removed here.
        EventBus.getDefault().unregister(tabBar);

        bridge.callback("startRecord", "");
        // The recorder dialog appears after a short delay, so 100 ms of looper time is run first.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceRepairRecordMp3Dialog);

        // The cookie renewal logs in again with these saved credentials.
        InfoReleaseApplication.saveUserInfo(RuntimeEnvironment.getApplication(), "13800000000", "pw");
        // The login reply carries a Set-Cookie header with the new session id.
        server.put("/authen.htm", 200, "{\"code\":0}", "JSESSIONID=s2; Path=/");
        bridge.callback("resetCookie", "");
        server.await("/authen.htm");
        SchoolServer.idleUntil(() -> "JSESSIONID=s2".equals(HttpClientDownloader.getInstance().getCookie()));
        // Copying the session into the web view's CookieManager follows later on the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String host = page.replace("https://", "");
        assertEquals("JSESSIONID=s2", CookieManager.getInstance().getCookie(host.substring(0, host.indexOf('/'))));
    }

    @Test
    public void aPaymentThePageAsksForEndsInItsResultPage() {
        WebView webView = webView(open());
        JsToAndroid pay = (JsToAndroid) shadowOf(webView).getJavascriptInterface("android_pay");
        // The first payment kind cannot be started here, so the page's request ends in an alert
        // with the message shown.
        pay.callback("payFunction", "requestWeixinPay", "{\"prepayId\":\"p1\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("未安装微信或微信版本过低!"));

        pay.callback("payFunction", "requestAliPay", "{\"orderInfo\":\"o1\"}");
        // The second payment kind fails in this environment, and the page is told through
        // gotoPayFail().
        SchoolServer.idleUntil(() -> "javascript:gotoPayFail()".equals(shadowOf(webView).getLastEvaluatedJavascript()));

        // A finish broadcast with errcode 0 makes the activity call the page's success function.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("pay_by_wx_finished_action").putExtra("errcode_int_extra", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:gotoPaySuccess()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void picturesPickedForThePageGoToItAndBackGoesThroughItsPagesFirst() {
        ActivityController<CommonWebViewActivity> controller = open();
        WebView webView = webView(controller);
        // A one-slot array lets the lambda store the picked Uris, since a captured local must stay
        // effectively final.
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        ShadowActivity activity = shadowOf(controller.get());
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(PictureAddActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is started for a result with fileType 18.
        assertEquals(18, picker.getIntExtra("fileType", 0));
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_data", paths));
        // The picked paths reach the page as file Uris in the same order, so index 1 is b.jpg.
        assertEquals(Uri.fromFile(new File("/sdcard/b.jpg")), chosen[0][1]);

        shadowOf(webView).pushEntryToHistory(page);
        shadowOf(webView).pushEntryToHistory(page + "#detail");
        // With two history entries, the first back press goes back in the page's history instead
        // of closing the activity.
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
        // The page history was not actually moved back, so this press is expected to finish the
        // activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
