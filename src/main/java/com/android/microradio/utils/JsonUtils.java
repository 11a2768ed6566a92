/*
 * Reads typed values out of org.json objects and falls back to a default when the object is null,
 * the key is missing or JSON null, or the value fails to convert. The String readers can first
 * undo HTML escaping, and getData combines a blocking NetGet fetch with one of these readers.
 */
package com.android.microradio.utils;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * @param urlStr
	 * @return URL
	 */
	public static String decodeURL(String urlStr) {
		String str = "";
		try {
			// fromHtml runs twice, so doubly escaped text comes out plain, for example &amp;amp;
			// becomes &amp; and then &.
			String temp = Html.fromHtml(urlStr).toString();
			String s = Html.fromHtml(temp).toString();
			String encodeStr = URLEncoder.encode("%");
			// Each % becomes %25, which the decode below turns back into %, so percent escapes
			// survive while + still becomes a space. For example, a+b%20c comes out as a b%20c.
			s = s.replaceAll("%", encodeStr);
			str = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String decode(String urlStr){
		String returnStr = "";
		try {
			returnStr = URLDecoder.decode(urlStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) { // a literal % left by an earlier decoding: kept as it is
			returnStr = urlStr;
		}
		return returnStr;
	}

	/**
	 * Valid that the json string is null or has no value
	 */

	public static String validStringIsNull(JSONObject jsonObject, String key)
			throws JSONException {
		String value = null;
		// isNull is true both for a missing key and for a JSON null value, and either gives null
		// here.
		if (null != jsonObject && !jsonObject.isNull(key)) {
			value = decodeURL(jsonObject.getString(key));
		}
		return value;
	}

	/**
	 * Valid that the json string is null or has no value
	 */
	public static String validStringIsNullWithoutDecode(JSONObject jsonObject,
			String key) throws JSONException {
		String value = null;
		if (null != jsonObject && !jsonObject.isNull(key)) {
			value = jsonObject.getString(key);
		}
		return value;
	}

	public static boolean validBooleanIsNull(JSONObject jsonObject, String key) {
		boolean value = false;
		if (null != jsonObject && !jsonObject.isNull(key)) {
			try {
				// A value that cannot be read as a boolean, such as "abc", throws and is
				// swallowed, leaving false.
				value = jsonObject.getBoolean(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static double validDoubleIsNull(JSONObject jsonObject, String key) {
		double value = 0;
		if (null != jsonObject && !jsonObject.isNull(key)) {

			try {
				value = jsonObject.getDouble(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static int validIntIsNull(JSONObject jsonObject, String key) {
		int value = 0;
		if (null != jsonObject && !jsonObject.isNull(key)) {
			try {
				value = jsonObject.getInt(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static int validIntIsNull(JSONObject jsonObject, String key,
			int nullValue) {
		// nullValue is returned for a missing key, a JSON null, or a value that getInt rejects.
		int value = nullValue;
		if (null != jsonObject && !jsonObject.isNull(key)) {
			try {
				value = jsonObject.getInt(key);
			} catch (JSONException e) {
			}
		}
		return value;
	}

	public static String getData(String url, String key) throws JSONException {
		String data = null;
		// NetGet blocks on the network, so this must run off the main thread. A failed fetch gives
		// null, which checkStringIsNull turns into a null result.
		NetGet netGet = new NetGet(url);
		String result = netGet.doGet();
		if(JsonUtils.checkStringIsNull(result)){
			JSONObject jsonObject = new JSONObject(result);
			data = JsonUtils.validStringIsNull(jsonObject, key);
		}
		
		return data;
	}
	
	public static boolean checkStringIsNull(String content){
		boolean flag=true;
		// Returns true only for usable text. " null " passes because only the empty check trims,
		// while "null" fails.
		if(content==null||"".equals(content.trim())||"null".equals(content))
			flag=false;
		return flag;
	}

}
