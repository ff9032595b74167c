/*
 * Reads the app and channel ids from manifest meta-data in init, then answers each SDK call
 * locally: listener results are posted through a main-looper Handler, so they arrive only after
 * the calling method has returned. init must run first, since it stores the listener and the
 * Activity that the callbacks, getAppName, shareGame and startService use. A guest id is made once
 * and reused by every later login, keeping its first login type, until changeAccount or
 * syvotorLogout clears it; the role, event and status calls only write a log line.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.SmallLog;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替身(stand-in): 登录支付插件 com.zenvono.sdk.fusion 的 ZenvoNoPaySDK, 没有真实的账号与支付服务。
 * 登录的是本机生成的游客账号, 支付一律回答未支付(onPayFailure); 回调都在主线程。
 */
public class ZenvoNoPaySDK {

    static String TAG = ZenvoNoPaySDK.class.getSimpleName();
    static final String META_APP_ID = "ZENVONO_APP_ID";
    static final String META_CHANNEL_ID = "ZENVONO_CHANNEL_ID";

    private static ZenvoNoPaySDK sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private ZenvoNoSDKListener listener;
    private String mDefPid;
    private String mPid;
    private String mChannelId;
    private String mOpenId;
    private String mToken;
    private int mLoginType;
    private boolean mDebugMode;

    public static synchronized ZenvoNoPaySDK getInstance() {
        if (sInstance == null) {
            sInstance = new ZenvoNoPaySDK();
        }
        return sInstance;
    }

    public void init(Activity activity, ZenvoNoSDKListener sdkListener) {
        mActivity = activity;
        listener = sdkListener;
        Bundle meta = null;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            SmallLog.e(TAG, "init: " + e);
        }
        if (meta == null || !meta.containsKey(META_APP_ID) || !meta.containsKey(META_CHANNEL_ID)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFailure("manifest meta-data " + META_APP_ID + " / " + META_CHANNEL_ID + " missing");
                }
            });
            return;
        }
        mDefPid = String.valueOf(meta.get(META_APP_ID));
        mPid = mDefPid;
        mChannelId = String.valueOf(meta.get(META_CHANNEL_ID));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess(mDefPid, mChannelId);
            }
        });
    }

    public void syvotorLogin(Activity activity) {
        login(0);
    }

    public void syvotorLogin(Activity activity, int loginType) {
        if (loginType != ZenvoNoSDK.QQ_LOGIN && loginType != ZenvoNoSDK.WEIBO_LOGIN) {
            final String error = "unknown login type " + loginType;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFailure(error);
                }
            });
            return;
        }
        login(loginType);
    }

    private void login(int loginType) {
        if (mOpenId == null) {
            mOpenId = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            mToken = UUID.randomUUID().toString();
            mLoginType = loginType;
        }
        final String userJson = json("openId", mOpenId, "token", mToken, "type", mLoginType);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(userJson);
            }
        });
    }

    /** 由键值对拼成 json */
    private static String json(Object... keysAndValues) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                jo.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            SmallLog.e(TAG, "json: " + e);
        }
        return jo.toString();
    }

    private void signOut() {
        mOpenId = null;
        mToken = null;
    }

    public void changeAccount(Activity activity) {
        signOut();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onChangeUser();
            }
        });
    }

    public void syvotorLogout(Activity activity) {
        signOut();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public Boolean isLogin() {
        return mOpenId != null;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void syvoTorPay(Activity activity, OrderInfo orderInfo, String notifyUrl) {
        SmallLog.e(TAG, "syvoTorPay:" + orderInfo.getOrderId() + "," + orderInfo.getAmount() + "," + notifyUrl);
        final String order = json("orderId", orderInfo.getOrderId(), "amount", orderInfo.getAmount());
        // 没有真实的支付服务: 一律未支付
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFailure(order);
            }
        });
    }

    public void realNameRegister(Activity activity) {
        // 游客账号没有实名信息
        final String msg = json("openId", mOpenId, "realName", false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRealNameRegister(msg);
            }
        });
    }

    public void preventWallowQuery(Activity activity) {
        final String msg = json("openId", mOpenId, "adult", false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPreventWallowQuery(msg);
            }
        });
    }

    public void sendPid(String pid) {
        mPid = pid;
    }

    public String getAppId() {
        return mPid;
    }

    public String getDefPid() {
        return mDefPid;
    }

    public String getChannelID() {
        return mChannelId;
    }

    public String getInitData() {
        return json("pid", mPid, "rid", mChannelId);
    }

    public String getAppName() {
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }

    public String getH5URL(String domain) {
        return "https://" + domain + "/bridge/" + mPid + "-" + mChannelId;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public Boolean isDebugMode() {
        return mDebugMode;
    }

    public void shareGame(String url, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        mActivity.startActivity(intent);
    }

    public void startService(String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void syvotorViewUserInfo(Activity activity) {
        Toast.makeText(activity, "账号: " + mOpenId, Toast.LENGTH_SHORT).show();
    }

    public void openSDKActivity(Activity activity, int type) {
        Toast.makeText(activity, "账号: " + mOpenId + " (" + type + ")", Toast.LENGTH_SHORT).show();
    }

    public void setRoleData(Activity activity, String roleId, String roleName, int roleLevel,
                            String serverId, String serverName) {
        SmallLog.e(TAG, "setRoleData:" + roleId + "," + roleName + "," + roleLevel + "," + serverId + "," + serverName);
    }

    public void roleUpgrade(Activity activity, int gradeNum, String gradeName) {
        SmallLog.e(TAG, "roleUpgrade:" + gradeNum + "," + gradeName);
    }

    public void onEvent(Activity activity, String eventName, Map<String, String> parameters) {
        SmallLog.e(TAG, "onEvent:" + eventName + "," + parameters);
    }

    public void sendUserInfo(String userInfo) {
        SmallLog.e(TAG, "sendUserInfo:" + userInfo);
    }

    public void onPayComplete(String result) {
        SmallLog.e(TAG, "onPayComplete:" + result);
    }

    public void hideChangeAccount(boolean hide) {
        SmallLog.e(TAG, "hideChangeAccount:" + hide);
    }

    public void resetPayStatus(Activity activity) {
        SmallLog.e(TAG, "resetPayStatus");
    }
}
