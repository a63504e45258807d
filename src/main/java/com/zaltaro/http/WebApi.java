/*
 * Holds the endpoint tables and the entry points that start asynchronous HTTP requests. Each
 * ACTION_ constant is a position shared by API_URLS for production and API_URLS_TEST for the test
 * server. Both arrays have 27 entries, numbered 0 to 26. Keeping both arrays and the constants in
 * step is what lets one action number mean the same endpoint on either server. The
 * startThreadRequest methods hand the action, a listener and the parameters to HttpApiTask, start
 * it, and return the running task.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class WebApi {
	private static final String LOGTAG = "WebApi";
	public static final String HOST = "https://api.example/"; // 正式环境
	public static final String HOST_TEST = "http://203.0.113.10:8111/";// 测试环境
	/**
	 * API_JAVA adds the v1/ prefix, so entries built from it match ones written as HOST plus a v1/
	 * path. For example, index 0 becomes HOST followed by v1/Config/Init.
	 */
	public static final String API_JAVA = HOST + "v1/";
	public static final String API_JAVA_TEST = HOST_TEST + "v1/";
	/**
	 * SJ_HOST serves indexes 8 and 9 in both arrays, so the test list uses the same host as
	 * production for those two actions.
	 */
	public static final String SJ_HOST = "https://session.example/";
	/**
	 * Same order as API_URLS. Apart from the host, the only path that differs is index 2:
	 * Reg/MobilePhone here versus Reg/MobilePhone2 in production. The two absolute entries at 25
	 * and 26 are identical in both arrays.
	 */
	public static final String[] API_URLS_TEST = new String[] { HOST_TEST
			+ "v1/Config/Init", HOST_TEST + "Reg/SendValidCodeMessage",
			HOST_TEST + "Reg/MobilePhone", HOST_TEST + "Reg/Do",
			HOST_TEST + "Reg/NewTryPlay", HOST_TEST + "Login/Do",
			HOST_TEST + "v1/game/findpassword", HOST_TEST + "User/ToNormal",
			SJ_HOST + "Lk78Api/Open", SJ_HOST + "Lk78Api/Reg",
			HOST_TEST + "User/GetUserBindInfo",
			HOST_TEST + "User/LKAuthenByUpMessage",
			HOST_TEST + "User/UserPositive", HOST_TEST + "User/LKAuthenByCall",
			HOST_TEST + "Email/SendForBindQQ", HOST_TEST + "PhoneMessage/SendForBind",
			HOST_TEST + "PhoneMessage/SendVerifyCode", HOST_TEST + "v1/Single/LeTuAndSiKai",// 调用超级SDK服务器获取orderId
			HOST_TEST + "v1/Pay/WeiXin", // 微信换取订单号
			HOST_TEST + "v1/Pay/AllPayMethods", // 获取支付方式
			HOST_TEST + "Reg/RegOrLogin", // 注册或登录
			HOST_TEST + "Reg/NewSendValidCodeMessage",//新的发送验证码接口
			HOST_TEST + "Reg/GetNickName",// 获取昵称
			HOST_TEST + "User/UpdateNickName",//修改昵称
			HOST_TEST + "User/GameBindMobilePhone", //绑定手机
			"https://api.weixin.qq.com/sns/oauth2/access_token",//微信获取token
			"https://api.weixin.qq.com/sns/userinfo"//微信获取用户信息
	};

	/**
	 * Index 0 and entries 17 to 19 take the v1/ prefix through API_JAVA. The rest are built
	 * directly on HOST or SJ_HOST, or are absolute.
	 */
	public static final String[] API_URLS = new String[] { API_JAVA + "Config/Init",// 0
	        HOST + "Reg/SendValidCodeMessage",
			HOST + "Reg/MobilePhone2", HOST + "Reg/Do",// 3
			HOST + "Reg/NewTryPlay", HOST + "Login/Do",// 5
			HOST + "v1/game/findpassword", HOST + "User/ToNormal", SJ_HOST + "Lk78Api/Open", SJ_HOST + "Lk78Api/Reg",// 8
			HOST + "User/GetUserBindInfo", HOST + "User/LKAuthenByUpMessage", // 10
			HOST + "User/UserPositive", HOST + "User/LKAuthenByCall", HOST + "Email/SendForBindQQ",// 12
			HOST + "PhoneMessage/SendForBind", HOST + "PhoneMessage/SendVerifyCode",// 15
			API_JAVA + "Single/LeTuAndSiKai",// 调用超级SDK服务器获取orderId 17
			API_JAVA + "Pay/WeiXin", // 微信换取订单号 18
			API_JAVA + "Pay/AllPayMethods", // 获取支付方式 19
			HOST + "Reg/RegOrLogin", // 注册或登录 20
			HOST + "Reg/NewSendValidCodeMessage",//新的发送验证码接口
			HOST + "Reg/GetNickName",// 获取昵称
			HOST + "User/UpdateNickName",//修改昵称
			HOST + "User/GameBindMobilePhone", //绑定手机
			"https://api.weixin.qq.com/sns/oauth2/access_token",//微信获取token
			"https://api.weixin.qq.com/sns/userinfo"//微信获取用户信息

	};



	/**
	 * Each constant equals the index of its endpoint in both URL arrays. For example, ACTION_LOGON
	 * 5 is Login/Do, and ACTION_WX_GET_USER_INFO 26 is the last entry.
	 */
	public static final int ACTION_INIT = 0; // 初始化
	public static final int ACTION_GETREGSMSCODE = 1; // 获取注册/绑定手机验证码
	public static final int ACTION_MOBILEREGISTER = 2; // 手机号注册
	public static final int ACTION_REGISTER = 3; // 账号注册
	public static final int ACTION_TESTPLAY = 4; // 试玩
	public static final int ACTION_LOGON = 5; // 帐号登陆
	public static final int ACTION_FINDPWDINFO = 6; // 找回密码输入|校验帐号时调用
	public static final int ACTION_BIND = 7; // 账号绑定手机号
	public static final int ACTION_SJ_OPEN = 8; // 会话秘钥的获取
	public static final int ACTION_SJ_REG = 9; // 帐号注册
	/**
	 * Constants 10 to 16 map to the User, Email and PhoneMessage paths at the same indexes. For
	 * example, 12 is User/UserPositive and 16 is PhoneMessage/SendVerifyCode.
	 */
	public static final int ACTION_GETUSERBINDINFO = 10;
	public static final int ACTION_LKAUTHENBYUPMESSAGE = 11;
	public static final int ACTION_BIND_ACCOUNT = 12;
	public static final int ACTION_LKAUTHENBYCALL = 13;
	public static final int ACTION_SENDFORBINDQQ = 14;
	public static final int ACTION_SENDFORBIND = 15;
	public static final int ACTION_SENDVERIFYCODE = 16;
	public static final int ACTION_GET_ORDERID = 17;
	public static final int ACTION_GET_ORDERID_WECHAT = 18;
	public static final int ACTION_GET_ORDER = 19;//获取订单号
	public static final int ACTION_LOGIN_REGISTER= 20;//注册或登录
	public static final int ACTION_SMSCODE = 21;//新发送验证码
	public static final int ACTION_GET_NICKNAME = 22;//获取昵称
	public static final int ACTION_CHANGENICKNAME = 23;// 修改昵称
	public static final int ACTION_BIND_PHONE = 24;//绑定手机号码
	public static final int ACTION_WX_TOKEN_BY_CODE = 25;//微信获取token
	public static final int ACTION_WX_GET_USER_INFO = 26;//微信获取用户信息
	/**
	 * 以异步任务启用http请求
	 * 
	 * @param action
	 *            http请求路由id
	 * @param listener
	 *            ApiRequestListener
	 * @param params
	 *            请求参数
	 * @param safeKey
	 *            签名key
	 * @return ApiAsyncTask 返回异步任务
	 */
	public static ApiAsyncTask startThreadRequest(int action,
			ApiRequestListener listener, HashMap<String, Object> params,
			String safeKey) {
		// A null params map only logs an error through BuildConfig.Log. The task is still built
		// and started with it.
		if (params == null)
			BuildConfig.Log.e(LOGTAG, "http params could not be null");
		ApiAsyncTask task = new HttpApiTask(action, listener, params,
				safeKey);
		// start() runs before the return, so the caller receives a task whose request is already
		// under way.
		task.start();
		return task;
	}
	
	/**
	 * Variant taking ordered string pairs and/or a string map instead of an object map plus
	 * signing key. It logs only when both are null, so either one alone is accepted.
	 */
	public static ApiAsyncTask startThreadRequest_new(int action,
			ApiRequestListener listener, ArrayList<Pair<String, String>> params,
			HashMap<String, String> paramObject) {
		if (params == null && paramObject == null)
			BuildConfig.Log.e(LOGTAG, "http params could not be null");
		// Uses the HttpApiTask constructor that takes the pair list and the string map. No safeKey
		// is passed on this path.
		ApiAsyncTask task = new HttpApiTask(action, listener, params, paramObject);
		task.start();
		return task;
	}

}
