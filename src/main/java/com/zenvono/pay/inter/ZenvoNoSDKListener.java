/*
 * Callback interface passed to sdkInit and handed on to the proxy's init call. Its methods cover
 * the results of initialisation, payment, login, account switching, logout, app updates, real-name
 * registration and anti-addiction queries.
 */
package com.zenvono.pay.inter;

/**
 * Title: ZenvoNoSDKListener
 * Description: 初始化结果回调接口
 */
public interface ZenvoNoSDKListener {
	void onInitSuccess(String appid, String channelId);
	void onInitFailure(String error);
	void onPaySuccess(String oid);
	void onPayUnderway(String oid);
	void onPayFailure(String error);
	void onPayCancel();
	void onLoginSuccess(String openId, String data);
    void onLoginSuccess(String openId);
	void onLoginCancel();
	void onLoginFailure(String error);
	void onNewApp(String appVersion, String updateUrl);//游戏有新ua版本
	void onRealNameRegister(String error);//登录账号没实名注册，请传空,成功为200
	void onPreventWallowQuery(String error);//防沉迷查询错误信息
	void onChangeUser();//切换账号回调
	void onLogout();
}
