/*
 * Turns response bodies from the account, order and OAuth endpoints into bean objects, with one
 * static method per response shape, each returning Object for the caller to cast to the expected
 * bean. Most methods build an org.json JSONObject and map RetCode 0, or a boolean Result, to the
 * bean's result flag. They then copy the message and read payload fields only on success, so a
 * failure body needs just the code and message keys. A missing required key makes org.json throw
 * JSONException, which reaches the caller. The methods share no state and can be called in any
 * order.
 */
package com.zaltaro.http;

import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.AppUserBindInfo;
import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.bean.BaseResp;
import com.zaltaro.bean.BindMsg;
import com.zaltaro.bean.GetOrderResp;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.bean.OrderInfo;
import com.zaltaro.bean.RegOrLoginResp;
import com.zaltaro.bean.SJMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {
	private static final String LOGTAG = "JSONParse";

	/**
	 * 初始化调用
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseInit(String json) throws JSONException {
		// Success means RetCode is exactly 0. Any other code, including positive ones, gives
		// result false and keeps the server's RetMsg as the message.
		AppMessage msg = new AppMessage();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		msg.setResult(r == 0);
		msg.setMsg(jsonobject.getString("RetMsg"));
		return msg;
	}

	/**
	 * 账号登录调用
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseLogin(String json) throws JSONException {
		LoginMsg msg = new LoginMsg();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		msg.setResult(r == 0);
		msg.setMsg(jsonobject.getString("RetMsg"));
		// OpenID, Token and UserType are required only when RetCode is 0, so a failure body
		// holding just RetCode and RetMsg parses without throwing.
		if (r == 0) {
			msg.setUid(jsonobject.getString("OpenID"));
			msg.setAccess_token(jsonobject.getString("Token"));
			msg.setUserType(jsonobject.getString("UserType"));
		}
		return msg;
	}

	/**
	 * 账号注册调用
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseRegister(String json) throws JSONException {
		// Fills the same LoginMsg bean as parseLogin, so a fresh registration can be handled like
		// a login. The difference is that UserType is not taken from the body.
		LoginMsg msg = new LoginMsg();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		msg.setResult(r == 0);
		msg.setMsg(jsonobject.getString("RetMsg"));
		if (r == 0) {
			msg.setUid(jsonobject.getString("OpenID"));
			msg.setAccess_token(jsonobject.getString("Token"));
			msg.setUserType("0");// 注册后UserType=0
		}
		return msg;
	}

	/**
	 * 试玩login 调用
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseTestPlay(String json) throws JSONException {
		AppTestPlay msg = new AppTestPlay();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		msg.setResult(r == 0);
		msg.setMsg(jsonobject.getString("RetMsg"));
		if (r == 0) {
			msg.setOpenId(jsonobject.getString("OpenID"));
			msg.setUserName(jsonobject.getString("UserName"));
			msg.setPassWord(jsonobject.getString("Password"));
			msg.setToken(jsonobject.getString("Token"));
			// Trial accounts get UserType "1", set locally rather than read, in contrast to the
			// "0" set after registration.
			msg.setUserType("1");
		}
		return msg;
	}

	/**
	 * 统一的正常结果调用
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseResult(String json) throws JSONException {
		AppMessage msg = new AppMessage();
		JSONObject jsonobject = new JSONObject(json);
		// This response shape uses a boolean Result and a Msg key instead of RetCode/RetMsg, so a
		// RetCode-style body throws JSONException here.
		boolean r = jsonobject.getBoolean("Result");
		msg.setResult(r);
		msg.setMsg(jsonobject.getString("Msg"));
		return msg;
	}

	/**
	 * 用户绑定手机的反馈信息
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseBindMsg(String json) throws JSONException {

		BindMsg msg = new BindMsg();
		JSONObject jsonobject = new JSONObject(json);
		msg.setRetCode(jsonobject.getInt("RetCode"));
		msg.setMsg(jsonobject.getString("RetMsg"));
		// The flag is derived from the code stored just above, so both always agree. The RetCode
		// is kept for callers that need to tell failure codes apart.
		msg.setResult(msg.getRetCode() == 0);
		return msg;

	}

	/**
	 * 获取支付会话秘钥json解析方法
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseSJMsg(String json) throws JSONException {
		SJMsg msg = new SJMsg();
		// This body is plain text, not JSON: exactly "1" means success, and any other text, even
		// "1" with surrounding spaces, becomes the error message. json must be non-null because
		// equals is called on it, and no JSONException can arise here.
		if (json.equals("1")) {
			msg.setResult(true);
			msg.setMsg("成功");
		} else {
			msg.setResult(false);
			msg.setMsg(json);
		}
		return msg;
	}

	/**
	 * 获取帐号信息
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseUserBindInfo(String json) throws JSONException {
		AppUserBindInfo appUserBindInfo = new AppUserBindInfo();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		appUserBindInfo.setResult(r == 0);
		appUserBindInfo.setMsg(jsonobject.getString("RetMsg"));
		// Tests the flag set from RetCode. The bound-account fields are read only on success, and
		// the real name comes from the Compellation key.
		if (appUserBindInfo.isResult()) {
			appUserBindInfo.setAuthMobileNo(jsonobject
					.getString("AuthMobileNo"));
			appUserBindInfo.setBindQQ(jsonobject.getString("BindQQ"));
			appUserBindInfo.setEMail(jsonobject.getString("EMail"));
			appUserBindInfo.setIDCardNumber(jsonobject
					.getString("IDCardNumber"));
			appUserBindInfo.setName(jsonobject.getString("Compellation"));
		}
		return appUserBindInfo;
	}

	/**
	 * 通用简单返回信息解析
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseSimpleMsg(String json) throws JSONException {
		BaseResp bResp = new BaseResp();
		JSONObject jsonobject = new JSONObject(json);
		// Keeps the raw RetCode as well as the flag, so generic callers can branch on specific
		// failure codes.
		int r = jsonobject.getInt("RetCode");
		bResp.setResult(r == 0);
		bResp.setRetCode(r);
		bResp.setMsg(jsonobject.getString("RetMsg"));
		return bResp;
	}

	/**
	 * 获取订单
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseGetOrder(String json) throws JSONException {
		GetOrderResp appGetOrder = new GetOrderResp();
		JSONObject jsonobject = new JSONObject(json);
		// The order data sits in a nested Data object that is read only when Result is true.
		appGetOrder.setResult(jsonobject.getBoolean("Result"));
		appGetOrder.setMsg(jsonobject.getString("Msg"));
		if (appGetOrder.isResult()) {
			OrderInfo orderInfo = new OrderInfo();
			JSONObject data = jsonobject.getJSONObject("Data");
			orderInfo.setOrderId(data.getString("OrderID"));
			// ConfigID is read as a string and converted with Integer.parseInt, so "3" becomes pay
			// method 3. A non-numeric value throws NumberFormatException, not JSONException. The
			// amount comes from the lower-case amount key.
			orderInfo.setPayMethod(Integer.parseInt(data
					.getString("ConfigID")));
			orderInfo.setAmount(data.getInt("amount"));
			appGetOrder.setOrderInfo(orderInfo);
		}
		return appGetOrder;
	}

	/**
	 * 获取订单（可含UnionTn）
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseGetOrder2(String json) throws JSONException {
		GetOrderResp appGetOrder = new GetOrderResp();
		JSONObject jsonobject = new JSONObject(json);
		appGetOrder.setResult(jsonobject.getBoolean("Result"));
		appGetOrder.setMsg(jsonobject.getString("Msg"));
		if (appGetOrder.isResult()) {
			OrderInfo orderInfo = new OrderInfo();
			JSONObject data = jsonobject.getJSONObject("Data");
			// This variant reads the key OrderId, while parseGetOrder reads OrderID. JSON keys are
			// case-sensitive, so each method fits only its own response. Pay method and amount
			// stay unset here.
			orderInfo.setOrderId(data.getString("OrderId"));
			// UnionTn is optional: has() guards it, so bodies without it still parse and the field
			// is left untouched.
			if (data.has("UnionTn")) {
				orderInfo.setUnionTn(data.getString("UnionTn"));
			}
			appGetOrder.setOrderInfo(orderInfo);
		}
		return appGetOrder;
	}

	/**
	 * 注册或登录(Reg/RegOrLogin)
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */
	public static Object parseRegOrLogin(String json) throws JSONException {
		RegOrLoginResp regOrLogin = new RegOrLoginResp();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		regOrLogin.setMsg(jsonobject.getString("RetMsg"));
		regOrLogin.setResult(r == 0);
		if (r == 0) {
			// OpenID arrives as a number here and is turned into a string, so 10086 becomes
			// "10086". This gives uid the same string form that parseLogin produces.
			regOrLogin.setUid(String.valueOf(jsonobject.getInt("OpenID")));
			regOrLogin.setAccess_token(jsonobject.getString("Token"));
			// The credential keys are lower-camel userName and password, unlike the
			// UserName/Password keys read by parseTestPlay.
			regOrLogin.setUsername(jsonobject.getString("userName"));
			regOrLogin.setPassword(jsonobject.getString("password"));
			regOrLogin.setUserType("0");
		}
		return regOrLogin;
	}

	/**
	 * 获取昵称field=nickname
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */

	public static Object parseGetNicknameMsg(String json) throws JSONException {
		JSONObject jsonobject = new JSONObject(json);
		NicknameMsg msg = new NicknameMsg();
		int r = jsonobject.getInt("RetCode");
		// NicknameMsg takes the message through setRetMsg rather than setMsg. The nickname is read
		// only when RetCode is 0.
		msg.setRetMsg(jsonobject.getString("RetMsg"));
		msg.setResult(r == 0);
		if (r == 0) {
			msg.setNickName(jsonobject.getString("NickName"));
		}

		return msg;
	}

	/**
	 * 修改昵称 field=nickname
	 * 
	 * @param json
	 *            json数据
	 * @return Object 返回实体类
	 * @throws JSONException
	 */

	public static Object parseChangeNickname(String json) throws JSONException {
		// Same RetCode/RetMsg mapping as parseInit, exposed as a separate entry point for the
		// nickname update response.
		AppMessage msg = new AppMessage();
		JSONObject jsonobject = new JSONObject(json);
		int r = jsonobject.getInt("RetCode");
		msg.setResult(r == 0);
		msg.setMsg(jsonobject.getString("RetMsg"));
		return msg;
	}

	/*
	 * 实名认证field = userpositive
	 */
	public static Object parseUserPositive(String json) throws JSONException {
		JSONObject jsonobject = new JSONObject(json);
		// Reuses BindMsg, but only the result, the message and, on success, the userName/password
		// pair are filled here.
		BindMsg msg = new BindMsg();
		int r = jsonobject.getInt("RetCode");
		msg.setMsg(jsonobject.getString("RetMsg"));
		msg.setResult(r == 0);
		if (r == 0) {
			msg.setUserName(jsonobject.getString("userName"));
			msg.setPassword(jsonobject.getString("password"));
		}

		return msg;
	}

	/*
	 * 微信获取token返回值解析
	 */
	public static Object parseWXTokenByCode(String json) throws JSONException {
		JSONObject jsonobject = new JSONObject(json);
		AppWXTokenByCode msg = new AppWXTokenByCode();
		// Failure is detected by the presence of errcode, not by its value, so a success body must
		// not contain that key at all.
		if (jsonobject.has("errcode")) {
			msg.isSuccess = false;
			msg.errcode = jsonobject.getString("errcode");
			msg.errmsg = jsonobject.getString("errmsg");
		} else {
			msg.isSuccess = true;
			msg.access_token = jsonobject.getString("access_token");
			msg.expires_in = jsonobject.getString("expires_in");
			msg.refresh_token = jsonobject.getString("refresh_token");
			msg.openid = jsonobject.getString("openid");
			msg.scope = jsonobject.getString("scope");
			// unionid is optional and is left unset when absent, while the five keys above it are
			// required.
			if (jsonobject.has("unionid")) {
				msg.unionid = jsonobject.getString("unionid");
			}
		}

		return msg;
	}

	/*
	 * 微信获取用户个人信息
	 */

	public static Object parseWXGetUserInfo(String json) throws JSONException {
		JSONObject jsonobject = new JSONObject(json);
		AppWXUserInfo msg = new AppWXUserInfo();
		// The success branch is taken when errcode is absent, and every profile key read inside it
		// is then required.
		if (!jsonobject.has("errcode")) {
			msg.isSuccess = true;
			msg.openid = jsonobject.getString("openid");
			msg.nickname = jsonobject.getString("nickname");
			// sex is read as an int and kept as a string, so 1 becomes "1".
			msg.sex = String.valueOf(jsonobject.getInt("sex"));
			msg.province = jsonobject.getString("province");
			msg.city = jsonobject.getString("city");
			msg.country = jsonobject.getString("country");
			msg.headimgurl = jsonobject.getString("headimgurl");
			JSONArray jsonarray = jsonobject.getJSONArray("privilege");
			// The list is created only on success, so on failure privilege stays as the bean
			// leaves it.
			msg.privilege = new ArrayList<String>();
			int i = 0;
			// Copies each array element with a cast to String. An empty array gives an empty list,
			// and a non-string element would throw ClassCastException rather than JSONException.
			while (jsonarray.length() > i) {
				msg.privilege.add((String) jsonarray.get(i));
				i++;
			}
			if (jsonobject.has("unionid")) {
				msg.unionid = jsonobject.getString("unionid");
			}
		} else {
			msg.isSuccess = false;
			msg.errcode = jsonobject.getString("errcode");
			msg.errmsg = jsonobject.getString("errmsg");

		}

		return msg;
	}

}
