/*
 * Sends login, third-party login, verification-code, registration and phone-binding requests as
 * JSON POSTs, and turns each reply into a callback. Login, third-party login, registration and
 * phone binding all pass a successful HTTP reply to initUserBean. That method parses the user
 * object, stores it in the static MyApplication.userBean and writes it to a file named "userinfo"
 * before calling onSuccess(null). The two code requests check only the returnCode themselves. Each
 * public method builds its own AsyncHttpClientUtil and accepts a null callback, which every path
 * checks before use.
 */
package com.android.microradio.activity.login.biz;

import android.content.Context;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.UserBean;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.AsyncHttpClientUtil.OnAsyncHttpResponse;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so calls do not share instance state; the only shared state is
 * MyApplication.userBean and the saved "userinfo" file.
 */
public class LoginBiz {

	/**
	 * 登陆
	 * @param username 用户名
	 * @param password 密码
	 * @param response 回调函数
	 */
	public void login(final Context context, final String username, final String password,final OnAsyncHttpResponse response){
		AsyncHttpClientUtil asyncHttpClientUtil=new AsyncHttpClientUtil(context);
		String url="http://203.0.113.10:8821/JSVO/services/user/login";
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", username);
		map.put("password", password);
		asyncHttpClientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String content) {
				// username and password are captured as finals so the bean can keep the password
				// the user typed; the reply is never read for it.
				initUserBean(content, context,username,password,response);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Transport failures pass through unchanged, with the original Throwable and
				// content.
				if(response!=null)
					response.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 第三方登陆
	 * @param context
	 * @param wxUnionId
	 * @param nickname
	 * @param sex
	 * @param portraiturl
	 * @param response
	 */
	public void loginWx(final Context context, String wxUnionId,String nickname,boolean sex,String portraiturl,final OnAsyncHttpResponse response){
		
		AsyncHttpClientUtil asyncHttpClientUtil=new AsyncHttpClientUtil(context);
		String url="http://203.0.113.10:8821/JSVO/services/user/login";
		Map<String, String> map=new HashMap<String, String>();
		map.put("wxUnionId",wxUnionId);
		// city and province come from string resources, so every third-party login sends the same
		// two fixed values.
		map.put("city",context.getString(R.string.nanjing));
		map.put("province",context.getString(R.string.jiangsu));
		map.put("nickname",nickname);
		// A true flag is sent as "0" and false as "1"; for example, sex=true gives "sex":"0".
		map.put("sex",sex?"0":"1");
		map.put("portrait",portraiturl);
		asyncHttpClientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String content) {
				// Passing null for both credentials leaves bean.password null after a third-party
				// login.
				initUserBean(content, context, null, null, response);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(response!=null)
					response.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 通用获取用户信息方法
	 * @param content
	 * @param context
	 * @param username
	 * @param password
	 * @param response
	 */
	private void initUserBean(String content,Context context,String username,String password,OnAsyncHttpResponse response){
		// Only returnCode "0000" with a user value reaches onSuccess. Every other outcome calls
		// onFailure with a null Throwable: rejected content, another returnCode (content then
		// carries the server's description), a missing user value, or JSON that does not parse.
		if(JsonUtils.checkStringIsNull(content)){
			try {
				JSONObject jo=new JSONObject(content);
				String returnCode=JsonUtils.validStringIsNull(jo, "returnCode");
				if("0000".equals(returnCode)){
					// The user value is fetched as a string and parsed again with new JSONObject;
					// a value that does not parse lands in the catch below.
					String user=JsonUtils.validStringIsNull(jo, "user");
					if(JsonUtils.checkStringIsNull(user)){
						JSONObject job=new JSONObject(user);
						UserBean bean=new UserBean();
						// 服务端返回的用户标识字段可能是 id 或 _id
						if(job.has("id")){
							bean.id=JsonUtils.validStringIsNull(job, "id");
						}else if(job.has("_id")){
							// id wins when both keys are present; with neither, bean.id keeps
							// whatever a new UserBean starts with.
							bean.id=JsonUtils.validStringIsNull(job, "_id");
						}
						bean.username=JsonUtils.validStringIsNull(job, "username");
						// The password comes from the argument, not the reply, so it is null after
						// third-party login and phone binding.
						bean.password=password;
						bean.age=JsonUtils.validStringIsNull(job, "age");
						bean.registtime=JsonUtils.validStringIsNull(job, "registtime");
						// sex is read back as an int, while the requests send it as a string.
						bean.sex=JsonUtils.validIntIsNull(job, "sex");
						bean.nickname=JsonUtils.validStringIsNull(job, "nickname");
						// Same fallback order as the id: portraiturl first, then portrait, which
						// is the key loginWx sends.
						if(job.has("portraiturl")){
							bean.portraiturl=JsonUtils.validStringIsNull(job, "portraiturl");
						}else if(job.has("portrait")){
							bean.portraiturl=JsonUtils.validStringIsNull(job, "portrait");
						}
						bean.wxUnionId=JsonUtils.validStringIsNull(job, "wxUnionId");
						bean.mobile=JsonUtils.validStringIsNull(job, "mobile");
						// The global is set before the file write and before onSuccess. onSuccess
						// itself carries null, so callers read the logged-in user from
						// MyApplication.userBean.
						MyApplication.userBean=bean;
						Utils.writeObjectToFile(context, "userinfo", bean);
						if(response!=null)response.onSuccess(null);
					}else{
						if(response!=null)response.onFailure(null, null);
					}
				}else{
					if(response!=null)response.onFailure(null, JsonUtils.validStringIsNull(jo, "description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(response!=null)response.onFailure(null, null);
			}
		}else{
			if(response!=null)response.onFailure(null, null);
		}
	}
	
	/**
	 * 发送验证码
	 * @param context
	 * @param phoneNum
	 * @param response
	 */
	public void sendCode(Context context,String phoneNum,final OnAsyncHttpResponse response){
		AsyncHttpClientUtil asyncHttpClientUtil=new AsyncHttpClientUtil(context);
		String url="http://203.0.113.10:8821/JSVO/services/message/sendcode";
		Map<String, String> map=new HashMap<String, String>();
		map.put("phonenum", phoneNum);
		// tag "0" is the same value checkCode sends with the code.
		map.put("tag", "0");
		asyncHttpClientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String content) {
				if(JsonUtils.checkStringIsNull(content)){
					try {
						JSONObject jo=new JSONObject(content);
						String returnCode=JsonUtils.validStringIsNull(jo, "returnCode");
						if("0000".equals(returnCode)){
							if(response!=null)response.onSuccess(null);
						}else{
							// This onFailure is the anonymous listener's own method, so server
							// errors go through the same null check and forwarding as transport
							// failures.
							onFailure(null, JsonUtils.validStringIsNull(jo, "description"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				}else{
					onFailure(null, null);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				if(response!=null)response.onFailure(error, content);
			}});
		
	}
	
	/**
	 * 校验验证码
	 * @param context
	 * @param phoneNum
	 * @param code
	 * @param response
	 */
	public void checkCode(final Context context,String phoneNum,String code,final OnAsyncHttpResponse response){
		AsyncHttpClientUtil httpClientUtil=new AsyncHttpClientUtil(context);
		Map<String, String> map=new HashMap<String, String>();
		map.put("phonenum", phoneNum);
		map.put("tag", "0");
		map.put("code", code);
		String url="http://203.0.113.10:8821/JSVO/services/message/checkcode";
		httpClientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String content) {
				if(JsonUtils.checkStringIsNull(content)){
					try {
						JSONObject jo=new JSONObject(content);
						String returnCode=JsonUtils.validStringIsNull(jo, "returnCode");
						if("0000".equals(returnCode)){
							if(response!=null)response.onSuccess(null);
						}else{
							// Unlike sendCode, a rejected code reports no description; the content
							// passed on is null.
							onFailure(null, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(null, null);
					}
				}else{
					onFailure(null, null);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(response!=null)response.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 提交注册信息
	 * @param context
	 * @param phoneNum
	 * @param password
	 * @param nickName
	 * @param sex
	 * @param response
	 */
	public void commitRegistInfo(final Context context,final String phoneNum,final String password,String nickName,String sex,final OnAsyncHttpResponse response){
		AsyncHttpClientUtil asyncHttpClientUtil=new AsyncHttpClientUtil(context);
		String url="http://203.0.113.10:8821/JSVO/services/user/regist";
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", phoneNum);
		map.put("password", password);
		map.put("nickname", nickName);
		map.put("sex", sex);
		asyncHttpClientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String content) {
				// Registration success is handled like a login: the reply's user object becomes
				// the global user, and the password is kept from the argument.
				initUserBean(content, context, phoneNum, password, response);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if(response!=null)response.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 绑定手机号
	 * @param context
	 * @param phone
	 * @param response
	 */
	public void bindPhone(final Context context,String phone, final OnAsyncHttpResponse response) {
		AsyncHttpClientUtil clientUtil=new AsyncHttpClientUtil(context);
		String url="http://203.0.113.10:8821/JSVO/services/user/setPhonenum";
		Map<String, String> map=new HashMap<String, String>();
		map.put("mobile", phone);
		// Needs a user already in MyApplication.userBean; if it is null, this line throws before
		// any request is sent.
		map.put("userId", MyApplication.userBean.id);
		clientUtil.postJson(url, map, new OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String content) {
				initUserBean(content, context, null, null, response);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// The Throwable is replaced by null, so callers get only the content.
				if(response!=null)response.onFailure(null, content);
			}
		});
	}
}
