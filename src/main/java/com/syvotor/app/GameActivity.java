/*
 * Hosts an HTML5 game in a WebView and bridges it to a native SDK for login, payment, role
 * reporting, sharing and account switching. onCreate builds the views, checks connectivity,
 * configures the WebView and its clients, and then initialises the SDK; the init success callback
 * starts SDK login and loads a game URL built from the app and channel ids. SDK results reach the
 * page as "javascript:" URLs, while the page calls native code through the JsInterface object
 * registered under the AN_FAN name. Login delivery is coordinated through delayLoginCallback,
 * webLoginCount and hasReloadGame, so whichever arrives second, the SDK login or the page's
 * loginNative, hands the user data to the page. Page lifecycle callbacks switch the splash,
 * loading and error views through setCondition and record pageUrl, which isGamePage compares with
 * gameUrl before token access.
 */
package com.syvotor.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ACache;
import com.zenvono.paysdk.demo.R;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主页面,网页+原生
 */
public class GameActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "GameActivity";
    /**
     * Used twice: appended to the user agent so the page can detect this shell, and as the
     * JavaScript global name under which JsInterface is exposed.
     */
    private static final String AN_FAN = "zenvono_sdk";
    public static final String PID = "pid";

    WebView mWebView;
    ACache mACache;
    /**
     * Static, so it keeps its value across activity instances in the same process; the first
     * finished page load clears it.
     */
    private static boolean isFirst = true;

    private final String CALLBACK = "callback";
    private final String MSG = "msg";
    private ProgressBar pb;
    private String gameUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods such as
     * getToken read it on the WebView's JavaScript thread.
     */
    private volatile String pageUrl;//当前主页面地址,JS 桥据此判断来源
    private boolean isTest = true;//测试开关
    private boolean isPageError = false;//网页是否加载失败
    /**
     * Set by reloadGameUrl and cleared by the next loginNative, so a reloaded page can take a
     * pending login result instead of starting a new SDK login.
     */
    private boolean hasReloadGame;

    /**
     * Screen states read by setCondition; any other value hides the splash, loading and error
     * views alike.
     */
    public static final int ERROR_CONDITION = 1;
    public static final int LOADING_CONDITION = 2;
    public static final int SUCCEED_CONDITION = 3;
    private RelativeLayout mRlError;
    private TextView mTvError;
    private ImageView iv_splash;

    private GlobalScreenShot mScreenshot;
    private LinearLayout ll_loading;
    /**
     * Pending delivery of the SDK user JSON to the page; the runnable clears this field after it
     * runs, so each login result reaches the page at most once.
     */
    private Runnable delayLoginCallback;
    /**
     * Only ever moves from 0 to 1, on the page's first loginNative call, marking that the page is
     * ready to receive login data.
     */
    private int webLoginCount;
    public static final int CHANGE_USER = 1001;//切换账号
    public static final int DELAYED_TIME = 1000;//延时

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CHANGE_USER:
                    ZenvoNoSDK.changeAccount(GameActivity.this);
                    LogUtil.e(TAG,"切换账号进行重新登录");
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "SourceLockedOrientationActivity"})

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT ends this instance at once, before any
        // views, WebView or SDK are set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
            setContentView(R.layout.activity_game);

            // Order matters: initView must find mWebView before settings and clients are applied,
            // and the clients must be installed before the SDK init callback calls loadUrl so the
            // first page's lifecycle is observed.
            initView();
            initNetWork();
            initWebViewSettings();
            initWebClient();

            ZenvoNoSDK.sdkInit(this, new ZenvoNoSDKListener() {
                @Override
                public void onInitSuccess(String appId, String channelId) {
                    LogUtil.e(TAG, "onInitSuccess" + ",pid" + appId + ",rid:" + channelId);
                    try {
                        // SDK login and the page load run side by side; whichever finishes later
                        // delivers the user data, through onLoginSuccess(String) or
                        // JsInterface.loginNative.
                        ZenvoNoSDK.Login(GameActivity.this);
                        // The last path segment is appId, a hyphen and channelId; for example
                        // appId 12 and channel 3 end the URL with "bridge/12-3".
                        gameUrl = "https://h5game.portal.example/bridge/" + appId + "-" + channelId;
                        LogUtil.e(TAG, "onInitSuccess,gameUrl:" + gameUrl);
                        mWebView.loadUrl(gameUrl);
                        ZenvoNoSDK.sendPid(appId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onInitFailure(String errorMsg) {
                    try {
                        // The page receives callback({"callback":"onInitFailure","msg":...});
                        // getJsCallback leaves out msg when errorMsg is empty.
                        mWebView.loadUrl("javascript:" + CALLBACK + "(" + getJsCallback("onInitFailure", errorMsg) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginSuccess(String openId, String token) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put(CALLBACK, "onLoginSuccess");
                        JSONObject msg = new JSONObject();
                        msg.put("openId", openId);
                        msg.put("token", token);
                        jo.put(MSG, msg.toString());
                        LogUtil.e(TAG, jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginSuccess(final String userJson) {
                    try {
                        LogUtil.e(TAG, "onLoginSuccess:用户数据:" + userJson);
                        // userJson is pasted unquoted into the call, so it has to be a valid
                        // JavaScript expression such as an object literal.
                        delayLoginCallback = new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:onLoginSuccess(" + userJson + ")");
                                delayLoginCallback = null;
                            }
                        };

                        // Example: the page loads first and its loginNative raises webLoginCount
                        // to 1 with nothing pending; when this callback then fires, the data is
                        // sent at once. If the page is not ready or a reload is pending,
                        // loginNative runs the stored runnable later.
                        if (webLoginCount > 0 && !hasReloadGame) {//在页面已经加载时,执行登录回调
                            delayLoginCallback.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginFailure(String errorMsg) {
                    // Retries login straight away, so the login UI comes back until it succeeds;
                    // onLoginCancel routes here as well.
                    ZenvoNoSDK.Login(GameActivity.this);
                }

                @Override
                public void onLoginCancel() {
                    LogUtil.e(TAG, "onLoginCancel");
                    onLoginFailure("取消登录");
                }

                @Override
                public void onChangeUser() {
                    // Runs on the UI thread: tells the page the user logged out, then reloads it,
                    // which sets hasReloadGame so the next loginNative either uses a pending
                    // result or starts a new SDK login.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:onLogout()");
                            reloadGameUrl();
                        }
                    });
                }

                @Override
                public void onLogout() {
                    try {
                        mWebView.loadUrl("javascript:onLogout()");
                        // Finishing and then killing the process ends the app; this is the path
                        // onBackPressed reaches through ZenvoNoSDK.Logout.
                        GameActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreventWallowQuery(String msg) {
                    try {
                        mWebView.loadUrl("javascript:" + "onPreventWallowQuery(" + msg + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRealNameRegister(String msg) {
                    try {
                        mWebView.loadUrl("javascript:" + "onRealNameRegister(" + msg + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPaySuccess(String result) {
                    try {
                        LogUtil.e(TAG, "支付成功回调："
                                + result);
                        // The script is the basePS string resource, then result, then a closing
                        // parenthesis, so the resource must end with an open function call; the
                        // failure and underway callbacks follow the same pattern, while cancel
                        // uses its resource alone.
                        mWebView.loadUrl(getResources().getString(R.string.basePS) + result + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayFailure(String result) {
                    try {
                        LogUtil.e(TAG, "支付成功失败" + result);
                        mWebView.loadUrl(getResources().getString(R.string.basePF) + result + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayCancel() {
                    try {
                        LogUtil.e(TAG, "支付取消");
                        mWebView.loadUrl(getResources().getString(R.string.basePC));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayUnderway(String result) {
                    try {
                        mWebView.loadUrl(getResources().getString(R.string.basePU) + result + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNewApp(String pid, String rid) {
                    LogUtil.e(TAG, "onNewApp" + ",pid：" + pid + ",rid：" + rid);
                    String pidLocal = ZenvoNoSDK.getAppId();
                    // The same pid leaves the current page alone; a different one is reported to
                    // the SDK and its bridge URL, built like gameUrl, is loaded in the same
                    // WebView.
                    if (!pidLocal.equals(pid)) {
                        ZenvoNoSDK.sendPid(pid);
                        String url = "https://h5game.portal.example/bridge/" + pid + "-" + rid;
                        //加载游戏
                        mWebView.loadUrl(url);
                    }
                }
            });
        }
    }

    private void initView() {
        mACache = ACache.get(this);

        mWebView = findViewById(R.id.webview);
        String ua = mWebView.getSettings().getUserAgentString();
        // Keeps the WebView's default agent string and adds "; " plus AN_FAN.
        mWebView.getSettings().setUserAgentString(ua + "; " + AN_FAN);

        iv_splash = findViewById(R.id.iv_splash);

        pb = findViewById(R.id.progressBar_top);
        ll_loading = findViewById(R.id.ll_loading);
        //错误页面
        mRlError = findViewById(R.id.rl_error);
        mTvError = findViewById(R.id.tv_error);
        // Only the error text is clickable; onClick turns a tap into a page reload.
        mTvError.setOnClickListener(this);
    }

    private void initNetWork() {
        // With no connection the only way out is a non-cancelable dialog whose button kills the
        // process.
        if (!isNetworkAvailable(getApplication())) {
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("网络不可连接,请检查网络后重进游戏!")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .setCancelable(false).create();
            alertDialog.show();
        }
    }

    private void initWebClient() {
        // Registered before any page loads; its methods run on the WebView's JavaScript thread,
        // which is why most of them post to handler.
        mWebView.addJavascriptInterface(new JsInterface(), AN_FAN);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "加载的url----》》" + url);
                // http and https URLs load in this same WebView; any other scheme goes to an app
                // through ACTION_VIEW, and if that fails, returning false lets the WebView handle
                // it.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;//已由 loadUrl 加载,不再交给 WebView 重复加载
            }

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits DELAYED_TIME (1000 ms) before hiding the splash, and only if no main-frame
                // error was seen since onPageStarted, so an error view stays up.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isFirst) {
                            isFirst = false;
                        }
                        if (!isPageError) {
                            setCondition(SUCCEED_CONDITION);
                        }
                    }
                }, DELAYED_TIME);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images leave the page state unchanged.
                if (!request.isForMainFrame()) {
                    return;//图片等子资源失败不影响页面
                }
                LogUtil.e(TAG, "页面加载失败");
                // Checked by the delayed onPageFinished runnable so it does not replace the error
                // view with the success state.
                isPageError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCondition(ERROR_CONDITION);
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.e(TAG, "页面加载开始:" + url);
                // Every navigation, redirects included, resets the error flag and records pageUrl
                // for isGamePage.
                setCondition(LOADING_CONDITION);
                pageUrl = url;
                isPageError = false;//还原错误状态
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    String fileName = getFileNameFromUrl(url);
                    String version = Uri.parse(url).getQueryParameter("v");
                    if (!TextUtils.isEmpty(version)) {
                        InputStream localIs = GameActivity.this.getAssets().open("local/" + version + "/" + fileName);
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", localIs);
                    }
                } catch (Exception e) {
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Removes the fragment, then the query, then keeps the text after the last slash;
            // "a/b/c.png?x=1#top" gives "c.png". A trailing slash gives an empty name, a '#' or
            // '?' at index 0 is kept, and null or empty input returns an empty string.
            public String getFileNameFromUrl(String url) {
                String filename = "";
                if (!TextUtils.isEmpty(url)) {
                    int lastSharpIndex = url.lastIndexOf('#');
                    if (lastSharpIndex > 0) {
                        url = url.substring(0, lastSharpIndex);
                    }

                    int lastQuestionIndex = url.lastIndexOf('?');
                    if (lastQuestionIndex > 0) {
                        url = url.substring(0, lastQuestionIndex);
                    }


                /*判断最后一个/不存在时*/
                    int lastSlashIndex = url.lastIndexOf('/');
                    if (lastSlashIndex >= 0) {
                        filename = url.substring(lastSlashIndex + 1);
                    } else {
                        filename = url;
                    }
                }
                return filename;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                LogUtil.e(TAG, "当前加载进度10:" + progress);
                // Progress runs from 0 to 100 and drives the top progress bar.
                pb.setProgress(progress);
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);//JS功能支持
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);

        // Decided once at setup: an offline start reads only from the cache, and regaining the
        // network later does not change this mode.
        if (isNetworkAvailable(this)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);    //根据cache-control决定是否从网络上取数据。
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);   //只从缓存取数据
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 开启https加载http
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Builds {"callback": callback, "msg": msg} as text; the msg key is left out when msg is null
     * or empty.
     */
    private String getJsCallback(String callback, String msg) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(CALLBACK, callback);
        if (!TextUtils.isEmpty(msg)) {
            jo.put(MSG, msg);
        }
        return jo.toString();
    }

    /**
     * True only when a ConnectivityManager exists and its active network reports connected;
     * anything else gives false.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void showShortToast(String toast) {
        Toast.makeText(GameActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String toast) {
        Toast.makeText(GameActivity.this, toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the error text view is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.tv_error: {
                reloadGameUrl();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; it asks the SDK to log out, and the SDK's
        // onLogout callback finishes and kills the process.
        ZenvoNoSDK.Logout(this);
    }

    /**
     * Methods here are called from page JavaScript on a background thread; those that touch views
     * or start SDK screens post to handler, the rest call straight through.
     */
    private class JsInterface {

        @JavascriptInterface
        public void loginNative() {
            LogUtil.e(TAG, "loginNative");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // First call marks the page ready and delivers any login the SDK already
                    // finished. After a reload, a pending result is delivered once; with none
                    // pending, or on later calls, a new SDK login starts. Example: after
                    // changeUser the runnable is usually already consumed and null, so the
                    // reloaded page's call clears hasReloadGame and falls through to Login.
                    if (webLoginCount == 0) {
                        webLoginCount++;
                        if (delayLoginCallback != null) {
                            delayLoginCallback.run();
                        }
                    } else {
                        if (hasReloadGame) {
                            hasReloadGame = false;
                            if (delayLoginCallback != null) {
                                delayLoginCallback.run();
                                return;
                            }
                        }

                        ZenvoNoSDK.Login(GameActivity.this);
                    }
                }
            });
        }


        @JavascriptInterface
        public void pay(String payJson) {
            LogUtil.e(TAG, "支付信息:" + payJson);
            final String orderId;
            final String fee;
            final String subject;
            final String body;
            final String notifyUrl;

            try {
                JSONObject jsonObject = new JSONObject(payJson);
                // getString throws when a key is missing, which skips payment; a notify_url that
                // is JSON null or the text "null" reads as "null" and becomes an empty URL.
                orderId = jsonObject.getString("vorder_id");
                fee = jsonObject.getString("fee");
                subject = jsonObject.getString("subject");
                body = jsonObject.getString("body");
                notifyUrl = jsonObject.getString("notify_url");
                String totalnotifyUrl;
                if (notifyUrl.equals("null")) {
                    totalnotifyUrl = "";
                } else {
                    totalnotifyUrl = notifyUrl;
                }

                LogUtil.e("pay", "orderId:" + orderId + "," +
                        "orderAmount:" + fee + "," +
                        "goodsName:" + subject + "," +
                        "goodsDesc:" + body + "," +
                        "notifyUrl:" + notifyUrl
                );
                final String payNotifyUrl = totalnotifyUrl;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The amount is sent with two decimals: "6" becomes "6.00" and "9.999"
                        // becomes "10.00"; fee has to parse as a double.
                        DecimalFormat df = new DecimalFormat("0.00");
                        double payAmount = Double.parseDouble(fee);
                        OrderInfo info = new OrderInfo(orderId, df.format(payAmount), subject, body);
                        ZenvoNoSDK.pay(GameActivity.this, info, payNotifyUrl);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void changeUser() {//切换账号
            LogUtil.e("login", "changeUser");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Switches the account and reloads the page, so hasReloadGame steers the
                    // reloaded page's loginNative.
                    ZenvoNoSDK.changeAccount(GameActivity.this);
                    reloadGameUrl();
                }
            });
        }

        @JavascriptInterface
        public void setRoleData(String roleJson) {
            LogUtil.e(TAG, "上报角色信息:" + roleJson);
            final String roleId;
            final String roleName;
            final int roleLevel;
            final String zoneId;
            final String zoneName;
            try {
                // role_level has to read as an int; any parse failure is logged and nothing is
                // reported to the SDK.
                JSONObject jsonObject = new JSONObject(roleJson);
                roleId = jsonObject.getString("role_id");
                roleName = jsonObject.getString("role_name");
                roleLevel = jsonObject.getInt("role_level");
                zoneId = jsonObject.getString("zone_id");
                zoneName = jsonObject.getString("zone_name");
                LogUtil.e("setRoleData", "roleId:" + roleId + "," +
                        "roleName:" + roleName + "," +
                        "roleLevel:" + roleLevel + "," +
                        "zoneId:" + zoneId + "," +
                        "zoneName:" + zoneName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZenvoNoSDK.setRoleData(GameActivity.this, roleId, roleName, roleLevel, zoneId, zoneName);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "解析角色数据异常");
            }
        }

        @JavascriptInterface
        public void roleUpgrade(final int newLevel, final String newLevelStr) {
            LogUtil.e("setRoleData", "newLevel:" + newLevel + "," +
                    "newLevelStr:" + newLevelStr);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ZenvoNoSDK.roleUpgrade(GameActivity.this, newLevel, newLevelStr);
                }
            });
        }


        @JavascriptInterface
        public void callApp(final String methodName, final String params) {
            LogUtil.e("callApp", "methodName:" + methodName);
            LogUtil.e("callApp", "params:" + params);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("callApp", "methodName:" + "end");
                    try {
                        // Finds a method by name declared directly on GameActivity that takes one
                        // String, and invokes it only if public; for example callApp("showToast",
                        // "hi") shows a long toast on the UI thread. A missing method throws
                        // NoSuchMethodException, which is caught and printed.
                        Method method = GameActivity.this.getClass().getDeclaredMethod(methodName, String.class);
                        if (method != null && Modifier.isPublic(method.getModifiers())) {
                            method.invoke(GameActivity.this, params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void quitApp() {
            LogUtil.e(TAG, "退出游戏应用");
            // Runs on the bridge thread; finishing and then killing the process ends the app
            // without a logout callback.
            GameActivity.this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @JavascriptInterface
        public void qqLogin() {
            LogUtil.e(TAG, "QQ登录");
            ZenvoNoSDK.Login(GameActivity.this, ZenvoNoSDK.QQ_LOGIN);
        }

        @JavascriptInterface
        public void weiboLogin() {
            LogUtil.e(TAG, "微博登录");
            ZenvoNoSDK.Login(GameActivity.this, ZenvoNoSDK.WEIBO_LOGIN);
        }

        @JavascriptInterface
        public void nativeShare(String imageUrl, String shareUrl) {
            ZenvoNoSDK.share(imageUrl, shareUrl);
        }

        @JavascriptInterface
        public void startService(String serviceUrl) {
            ZenvoNoSDK.startService(serviceUrl);
        }

        @JavascriptInterface
        public String initData() {
            String initData = ZenvoNoSDK.getInitData();
            LogUtil.e(TAG, "initData：" + initData);
            return ZenvoNoSDK.getInitData();
        }

        @JavascriptInterface
        public String getToken(String appId) {
            // Page origins that differ from the game URL get an empty string; tokens are cached in
            // ACache under the appId key, and a missing token also returns an empty string.
            if (!isGamePage()) {
                return "";
            }
            String token = mACache.getAsString(appId);
            LogUtil.e(TAG, "获取token的值:" + (TextUtils.isEmpty(token) ? "空值" : "***"));
            return TextUtils.isEmpty(token) ? "" : token;
        }

        @JavascriptInterface
        public void setToken(String appId, String token) {
            LogUtil.e(TAG, "setToken--appId：" + appId);
            // Writes from pages on other origins are ignored without notice.
            if (isGamePage()) {
                mACache.put(appId, token);
            }
        }

        @JavascriptInterface
        public void sendPid(String pid) {
            LogUtil.e(TAG, "H5传入pid:" + pid);
            ZenvoNoSDK.sendPid(pid);
        }

        @JavascriptInterface
        public String getDefPid() {
            LogUtil.e(TAG, "获取默认游戏pid:" + ZenvoNoSDK.getDefPid());
            return ZenvoNoSDK.getDefPid();
        }

        @JavascriptInterface
        public void getScreenShot() {
            LogUtil.e(TAG, "启动截屏");
            setupScreenCapture();
        }

        @JavascriptInterface
        public void sendUserInfo(String userJson) {//统计用户信息
            LogUtil.e(TAG, "统计用户信息:" + userJson);
            ZenvoNoSDK.sendUserInfo(userJson);
        }

        @JavascriptInterface
        public void onPayComplete(String payJson) {//统计订单信息
            LogUtil.e(TAG, "统计订单信息:" + payJson);
            ZenvoNoSDK.onPayComplete(payJson);
        }
    }

    /** token 只给游戏自己站点的页面读写 */
    private boolean isGamePage() {
        Uri game = Uri.parse(String.valueOf(gameUrl));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        return game.getHost() != null && TextUtils.equals(game.getScheme(), page.getScheme())
                && TextUtils.equals(game.getAuthority(), page.getAuthority());
    }

    private void setupScreenCapture() {
        // A new GlobalScreenShot is made on each request and takes the WebView with an empty
        // completion runnable.
        mScreenshot = new GlobalScreenShot(this);
        mScreenshot.takeScreenshot(mWebView, new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }

    private void setCondition(int code) {
        // LOADING shows splash and loading views, ERROR shows only the error view, and SUCCEED
        // hides all three.
        iv_splash.setVisibility(code == LOADING_CONDITION ? View.VISIBLE : View.GONE);
        ll_loading.setVisibility(code == LOADING_CONDITION ? View.VISIBLE : View.GONE);
        mRlError.setVisibility(code == ERROR_CONDITION ? View.VISIBLE : View.GONE);
    }

    private void reloadGameUrl(){
        // Reloads whatever page is current, which may be a URL loaded by onNewApp rather than
        // gameUrl; both steps run on the UI thread, so the next loginNative sees the flag.
        mWebView.reload();
        hasReloadGame = true;
    }
}
