/*
 * Robolectric tests of GameActivity as seen from outside: the URL the WebView loads, which views
 * show, which intents start, what reaches the page as javascript: URLs, and what the SDK logs.
 * Each test launches the app through AppDriver.start, then calls the JavaScript bridge or the
 * WebView clients directly. Because SDK callbacks are posted, the main looper is drained before
 * each check. The plugin answers every pay with a failure and logs role and stat calls under the
 * ZenvoNoPaySDK tag, which several tests read back with lastLog.
 */
package com.syvotor.app;

import static com.syvotor.app.AppDriver.GAME_URL;
import static com.syvotor.app.AppDriver.bridge;
import static com.syvotor.app.AppDriver.idle;
import static com.syvotor.app.AppDriver.listener;
import static com.syvotor.app.AppDriver.start;
import static com.syvotor.app.AppDriver.url;
import static com.syvotor.app.AppDriver.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.paysdk.demo.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Returns the newest message logged under the tag, or an empty string when nothing was logged,
     * so assertions compare strings instead of failing on an index.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startLoadsGamePageAndAsksLogin() {
        GameActivity activity = start();
        assertEquals(GAME_URL, url(activity));
        // Expects the activity to append "; zenvono_sdk" to the WebView's user agent.
        assertTrue(web(activity).getSettings().getUserAgentString().endsWith("; zenvono_sdk"));
        // Login has already finished during start, because start drains the looper that carries
        // the posted login callback.
        assertTrue(ZenvoNoSDK.isLogin());
        assertEquals("g1001", ZenvoNoSDK.getAppId());
    }

    @Test
    public void noNetworkWarnsAndItsButtonEndsTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself as offline when it starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog must not end the process on its own; only the negative button does,
        // once the looper is drained.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pageStatesFollowTheWebView() {
        GameActivity activity = start();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View splash = activity.findViewById(R.id.iv_splash);
        View loading = activity.findViewById(R.id.ll_loading);
        View error = activity.findViewById(R.id.rl_error);

        // The client callbacks are fired by hand, because Robolectric's WebView loads nothing and
        // fires none of them itself.
        client.onPageStarted(web, GAME_URL, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar_top)).getProgress());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(web, GAME_URL);
        // Advances the paused main looper by one second, so anything that onPageFinished posted
        // with a delay of up to a second has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // 图片等子资源失败时游戏仍然显示, 主页面失败才显示错误页
        for (boolean mainFrame : new boolean[]{false, true}) {
            client.onPageStarted(web, GAME_URL, null);
            // Builds a WebResourceRequest with a dynamic proxy: isForMainFrame returns this pass's
            // flag, and every other method returns the game Uri.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class},
                    (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse(GAME_URL));
            client.onReceivedError(web, request, new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return WebViewClient.ERROR_HOST_LOOKUP;
                }

                @Override
                public CharSequence getDescription() {
                    return "net::ERR_NAME_NOT_RESOLVED";
                }
            });
            client.onPageFinished(web, GAME_URL);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(mainFrame ? View.VISIBLE : View.GONE, error.getVisibility());
            assertEquals(View.GONE, splash.getVisibility());
        }

        // Counts reloads before the click, so the check holds however many reloads earlier steps
        // caused.
        int reloads = shadowOf(web).getReloadInvocations();
        activity.findViewById(R.id.tv_error).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void webLinksStayAndOtherSchemesOpenOutside() {
        GameActivity activity = start();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An https link is expected to load in the same WebView and to start no activity.
        client.shouldOverrideUrlLoading(web, "https://h5game.portal.example/next");
        assertEquals("https://h5game.portal.example/next", url(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other scheme is expected to start an ACTION_VIEW intent for that URI, and returning
        // true keeps the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), intent.getData());
    }

    @Test
    public void versionedRequestsAreServedFromAssets() throws Exception {
        GameActivity activity = start();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        WebResourceResponse local = client.shouldInterceptRequest(web, "https://cdn.example/game/main.js?v=2#top");
        assertEquals("text/javascript", local.getMimeType());
        try (InputStream in = local.getData()) {
            assertEquals("var gameVersion = 2;\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Serving from assets needs both a versioned URL and a matching asset: other.js with a
        // version and main.js without one both return null, so they go to the network.
        assertNull(client.shouldInterceptRequest(web, "https://cdn.example/game/other.js?v=2"));
        assertNull(client.shouldInterceptRequest(web, "https://cdn.example/game/main.js"));
    }

    @Test
    public void loginReachesThePageWhenItAsksAlsoAfterReload() throws Exception {
        GameActivity activity = start();
        assertEquals(GAME_URL, url(activity));
        // loginNative triggers an SDK login whose posted success callback bridge drains, so the
        // page has been told by the time bridge returns.
        bridge(activity, "loginNative");
        String user = url(activity);
        assertTrue(user, user.startsWith("javascript:onLoginSuccess({"));
        // Offset 26 is the length of "javascript:onLoginSuccess(" (11 + 14 + 1), so the substring
        // is the JSON between the parentheses; for example, javascript:onLoginSuccess({...}) gives
        // {...}.
        assertEquals(ZenvoNoSDK.getOpenId(), new JSONObject(user.substring(26, user.length() - 1)).getString("openId"));

        activity.findViewById(R.id.tv_error).performClick();
        // Loading the game URL again resets the last loaded URL, so the equality below proves that
        // a new onLoginSuccess with the same user arrived, not a leftover.
        web(activity).loadUrl(GAME_URL);
        bridge(activity, "loginNative");
        assertEquals(user, url(activity));

        // QQ and Weibo logins reach the page the same way and keep the account that is already
        // signed in.
        for (String social : new String[]{"qqLogin", "weiboLogin"}) {
            web(activity).loadUrl(GAME_URL);
            bridge(activity, social);
            assertEquals(user, url(activity));
        }

        // 失败或取消都会重新登录
        web(activity).loadUrl(GAME_URL);
        ZenvoNoSDK.Login(activity, 3);
        idle();
        assertEquals(user, url(activity));
        web(activity).loadUrl(GAME_URL);
        // Calls the plugin's listener directly, as the plugin would on a cancel.
        listener().onLoginCancel();
        idle();
        assertEquals(user, url(activity));
    }

    @Test
    public void payBuildsTheOrderAndReportsEachResult() throws Exception {
        GameActivity activity = start();
        // A fee of 12.5 must reach the order as "12.50", and a notify_url holding the text "null"
        // arrives as empty, as the trailing comma with nothing after it in the log shows.
        bridge(activity, "pay", "{\"vorder_id\":\"o-7\",\"fee\":\"12.5\",\"subject\":\"gems\","
                + "\"body\":\"60 gems\",\"notify_url\":\"null\"}");
        assertEquals("javascript:onPayFailure({\"orderId\":\"o-7\",\"amount\":\"12.50\"})", url(activity));
        assertEquals("syvoTorPay:o-7,12.50,", lastLog("ZenvoNoPaySDK"));

        web(activity).loadUrl(GAME_URL);
        // This second pay has no notify_url, and after draining, the WebView URL must still be the
        // game URL, so no pay callback reached the page.
        bridge(activity, "pay", "{\"vorder_id\":\"o-8\",\"fee\":\"3\",\"subject\":\"gems\",\"body\":\"5 gems\"}");
        assertEquals(GAME_URL, url(activity));

        // Listener callbacks called directly need no idle: each is expected to load its
        // javascript: URL at once and to pass the SDK's string through unchanged, so onPayCancel
        // gives empty parentheses.
        listener().onPaySuccess("{\"orderId\":\"o-7\"}");
        assertEquals("javascript:onPaySuccess({\"orderId\":\"o-7\"})", url(activity));
        listener().onPayUnderway("\"o-7\"");
        assertEquals("javascript:onPayUnderway(\"o-7\")", url(activity));
        listener().onPayCancel();
        assertEquals("javascript:onPayCancel()", url(activity));
    }

    @Test
    public void changeUserReloadsLogsOutAndLogsInAgain() throws Exception {
        GameActivity activity = start();
        bridge(activity, "loginNative");
        String oldOpenId = ZenvoNoSDK.getOpenId();
        // Counted before changeUser, so the check expects exactly two more reloads, an onLogout on
        // the page and a signed-out SDK.
        int reloads = shadowOf(web(activity)).getReloadInvocations();

        bridge(activity, "changeUser");
        assertEquals("javascript:onLogout()", url(activity));
        assertEquals(reloads + 2, shadowOf(web(activity)).getReloadInvocations());
        assertFalse(ZenvoNoSDK.isLogin());

        bridge(activity, "loginNative");
        assertTrue(url(activity).startsWith("javascript:onLoginSuccess({"));
        assertTrue(ZenvoNoSDK.isLogin());
        // The fresh login gives a different openId, because signing out cleared the old account.
        assertFalse(oldOpenId.equals(ZenvoNoSDK.getOpenId()));
    }

    @Test
    public void roleDataReachesTheSdk() throws Exception {
        GameActivity activity = start();
        bridge(activity, "setRoleData", "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":5,"
                + "\"zone_id\":\"z1\",\"zone_name\":\"East\"}");
        assertEquals("setRoleData:r1,Ann,5,z1,East", lastLog("ZenvoNoPaySDK"));
        // A role_level that is not a number must drop the whole call, so the last log line is
        // still r1's.
        bridge(activity, "setRoleData", "{\"role_id\":\"r2\",\"role_level\":\"high\"}");
        assertEquals("setRoleData:r1,Ann,5,z1,East", lastLog("ZenvoNoPaySDK"));
        // roleUpgrade takes an int and a String, which bridge passes through unchanged, matched
        // only by argument count.
        bridge(activity, "roleUpgrade", 6, "six");
        assertEquals("roleUpgrade:6,six", lastLog("ZenvoNoPaySDK"));
    }

    @Test
    public void callAppRunsPublicMethodsByName() throws Exception {
        GameActivity activity = start();
        // callApp is expected to find a public method by its name and pass it the string argument;
        // each toast method shows one toast.
        bridge(activity, "callApp", "showToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        bridge(activity, "callApp", "showShortToast", "short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        // An unknown name must be ignored without a toast or an exception, so the count stays at
        // two.
        bridge(activity, "callApp", "noSuchMethod", "x");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backKeyAndQuitEndTheApp() throws Exception {
        GameActivity activity = start();
        activity.onBackPressed();
        idle();
        assertEquals("javascript:onLogout()", url(activity));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Records of killed processes persist in the shadow, so they are cleared before the second
        // launch checks quitApp on its own.
        ShadowProcess.clearKilledProcesses();
        activity = start();
        bridge(activity, "quitApp");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shareAndServiceOpenTheirIntents() throws Exception {
        GameActivity activity = start();
        bridge(activity, "nativeShare", "https://cdn.example/share.png", "https://h5game.portal.example/invite");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text only has to contain the invite link; its other content is not fixed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://h5game.portal.example/invite"));

        bridge(activity, "startService", "https://kf.example/chat");
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals(Uri.parse("https://kf.example/chat"), service.getData());
    }

    @Test
    public void pidQueriesAndNewAppLoadItsPage() throws Exception {
        GameActivity activity = start();
        // initData returns a JSON string holding the current pid and the channel as rid.
        JSONObject init = new JSONObject((String) bridge(activity, "initData"));
        assertEquals("g1001", init.getString("pid"));
        assertEquals("c01", init.getString("rid"));
        assertEquals("g1001", bridge(activity, "getDefPid"));

        // sendPid changes the app id at once, but the page only moves when the plugin calls
        // onNewApp.
        bridge(activity, "sendPid", "g2002");
        assertEquals("g2002", ZenvoNoSDK.getAppId());
        // An onNewApp with the pid and channel the page already shows keeps the current URL; the
        // new pair g3003/c09 loads .../bridge/g3003-c09 and makes g3003 the app id.
        listener().onNewApp("g2002", "c01");
        assertEquals(GAME_URL, url(activity));
        listener().onNewApp("g3003", "c09");
        assertEquals("https://h5game.portal.example/bridge/g3003-c09", url(activity));
        assertEquals("g3003", ZenvoNoSDK.getAppId());
    }

    @Test
    public void tokenIsKeptAcrossRestartsForTheGamePageOnly() throws Exception {
        GameActivity activity = start();
        openPage(activity, GAME_URL);
        // getToken answers an empty string, not null, when nothing is stored.
        assertEquals("", bridge(activity, "getToken", "g1001"));
        bridge(activity, "setToken", "g1001", "tk-42");
        // Finishing and starting again models a restart, so the token must come back from storage
        // rather than from the old activity.
        activity.finish();
        activity = start();
        // A query string on the game URL still counts as the game page.
        openPage(activity, GAME_URL + "?from=restart");
        assertEquals("tk-42", bridge(activity, "getToken", "g1001"));

        // 游戏里点开的其他站点页面既读不到也改不了 token
        openPage(activity, "https://news.example/article");
        // While the current page is on another site, reads must give an empty string and the
        // setToken below must not overwrite the stored token.
        assertEquals("", bridge(activity, "getToken", "g1001"));
        bridge(activity, "setToken", "g1001", "other");
        openPage(activity, GAME_URL);
        assertEquals("tk-42", bridge(activity, "getToken", "g1001"));
    }

    private static void openPage(GameActivity activity, String url) {
        // Fires only onPageStarted; the tests expect the app to track the current page from this
        // callback.
        shadowOf(web(activity)).getWebViewClient().onPageStarted(web(activity), url, null);
    }

    @Test
    public void screenshotIsSavedAsPicture() throws Exception {
        GameActivity activity = start();
        bridge(activity, "getScreenShot");
        File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png"));
        // A positive length shows the bitmap was compressed and written, not just that the file
        // was created.
        assertTrue(pictures[0].length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(pictures[0].getAbsolutePath()));
    }

    @Test
    public void statsReachTheSdk() throws Exception {
        GameActivity activity = start();
        // Both calls pass their JSON string to the SDK unchanged, as the logged text shows.
        bridge(activity, "sendUserInfo", "{\"uid\":\"u1\"}");
        assertEquals("sendUserInfo:{\"uid\":\"u1\"}", lastLog("ZenvoNoPaySDK"));
        bridge(activity, "onPayComplete", "{\"order\":\"o-7\"}");
        assertEquals("onPayComplete:{\"order\":\"o-7\"}", lastLog("ZenvoNoPaySDK"));
    }
}
