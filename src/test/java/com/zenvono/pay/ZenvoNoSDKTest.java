/*
 * Tests ZenvoNoSDK, the static entry the app calls, together with the plugin's ZenvoNoPaySDK
 * behind it. Before each test, resetSdk clears the static instances and debug mode, so the first
 * test can see the SDK before any setUp. Tests then launch the app, call ZenvoNoSDK methods, and
 * check what reaches the page, the toasts or the plugin's log.
 */
package com.zenvono.pay;

import static com.syvotor.app.AppDriver.idle;
import static com.syvotor.app.AppDriver.start;
import static com.syvotor.app.AppDriver.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syvotor.app.AppDriver;
import com.syvotor.app.GameActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZenvoNoSDKTest {

    @Before
    public void freshProcess() throws Exception {
        AppDriver.resetSdk();
    }

    @Test
    public void queriesAnswerNothingBeforeSetUpAndThePluginsValuesAfter() {
        // Before setUp, every query is expected to give an empty string or false, never null or an
        // exception.
        assertEquals("", ZenvoNoSDK.getOpenId());
        assertFalse(ZenvoNoSDK.isLogin());
        assertEquals("", ZenvoNoSDK.getChannelID());
        assertEquals("", ZenvoNoSDK.getAppId());
        assertEquals("", ZenvoNoSDK.getAppName());
        assertEquals("", ZenvoNoSDK.getH5URL("h5.example"));
        assertEquals("", ZenvoNoSDK.getSDKVersion());
        assertEquals("", ZenvoNoSDK.getDefPid());
        assertEquals("", ZenvoNoSDK.getInitData());
        // Debug mode set before setUp must be remembered and handed to the plugin when the app
        // starts, which the next check shows.
        ZenvoNoSDK.setDebugMode(true);
        assertTrue(ZenvoNoSDK.isDebugMode());

        GameActivity activity = start();
        assertTrue(ZenvoNoPaySDK.getInstance().isDebugMode());
        // After setUp, setting debug mode reaches the plugin directly.
        ZenvoNoSDK.setDebugMode(false);
        assertFalse(ZenvoNoPaySDK.getInstance().isDebugMode());
        assertFalse(ZenvoNoSDK.isDebugMode());

        assertTrue(ZenvoNoSDK.isLogin());
        // The plugin logs in with a locally made guest account, so only the guest_ prefix is
        // fixed.
        assertTrue(ZenvoNoSDK.getOpenId().startsWith("guest_"));
        assertEquals("c01", ZenvoNoSDK.getChannelID());
        assertEquals("g1001", ZenvoNoSDK.getDefPid());
        assertEquals("H5 Game", ZenvoNoSDK.getAppName());
        assertEquals("https://h5.example/bridge/g1001-c01", ZenvoNoSDK.getH5URL("h5.example"));
        assertEquals("1.0", ZenvoNoSDK.getSDKVersion());
    }

    @Test
    public void initFailureReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the channel meta-data before launch makes plugin init fail, and the failure
        // must reach the page as a callback JSON that names the missing key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("ZENVONO_CHANNEL_ID");
        String page = url(start());
        assertTrue(page, page.startsWith("javascript:callback({"));
        // Strips "javascript:callback(" and the closing parenthesis, leaving only the JSON
        // argument to parse.
        JSONObject callback = new JSONObject(page.substring("javascript:callback(".length(), page.length() - 1));
        assertEquals("onInitFailure", callback.getString("callback"));
        assertTrue(callback.getString("msg").contains("ZENVONO_CHANNEL_ID"));
    }

    @Test
    public void realNameAndWallowQueriesReachThePage() throws Exception {
        GameActivity activity = start();
        // Both queries answer through posted callbacks, so the looper is drained before the URL is
        // read, and each answer carries the current openId.
        ZenvoNoSDK.realNameRegister(activity);
        idle();
        String page = url(activity);
        assertTrue(page, page.startsWith("javascript:onRealNameRegister({"));
        assertTrue(page.contains(ZenvoNoSDK.getOpenId()));
        ZenvoNoSDK.preventWallowQuery(activity);
        idle();
        page = url(activity);
        assertTrue(page, page.startsWith("javascript:onPreventWallowQuery({"));
        assertTrue(page.contains(ZenvoNoSDK.getOpenId()));
    }

    @Test
    public void screensAndEventsReachThePlugin() {
        GameActivity activity = start();
        ZenvoNoSDK.viewUserInfo(activity);
        // viewUserInfo and openSDKActivity are each expected to show one toast, so the second
        // makes the count two.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(ZenvoNoSDK.getOpenId()));
        ZenvoNoSDK.openSDKActivity(activity, 2);
        assertEquals(2, ShadowToast.shownToastCount());
        ZenvoNoSDK.hideChangeAccount(true);
        ZenvoNoSDK.resetPayStatus(activity);
        ZenvoNoSDK.onEvent(activity, "level_up", Collections.singletonMap("level", "6"));
        // The last three entries under the plugin tag must be these calls in order; the map prints
        // in Map.toString form, {level=6}.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZenvoNoPaySDK");
        assertEquals("hideChangeAccount:true", logs.get(logs.size() - 3).msg);
        assertEquals("resetPayStatus", logs.get(logs.size() - 2).msg);
        assertEquals("onEvent:level_up,{level=6}", logs.get(logs.size() - 1).msg);
    }
}
