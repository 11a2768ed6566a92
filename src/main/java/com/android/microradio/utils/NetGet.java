/*
 * Fetches a url with a blocking Apache HTTP GET and returns the response body decoded as UTF-8.
 * Both doGet and doGetNoPass run the same request and return null on any failure. The status code
 * is not checked, so an error page's body is returned like any other.
 */
package com.android.microradio.utils;

import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class NetGet {

	String url = null;

	public NetGet(String url) {
		this.url = url;
	}

	public String doGet() {
		String resultString = null;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient(
					new BasicHttpParams());
			resultString = getRequest(url, httpclient);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * @return return html string
	 */
	public String doGetNoPass() {
		String resultString = null;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient(
					new BasicHttpParams());
			resultString = getRequest(url, httpclient);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	protected static String retrieveInputStream(HttpEntity httpEntity) {
		// A missing Content-Length comes back as -1, so 10000 chars are used instead. A length of
		// 0 makes the char buffer empty, read returns 0, and the result is "".
		int length = (int) httpEntity.getContentLength();
		if (length < 0) {
			length = 10000;
		}
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), "UTF-8");
			char[] charbuf = new char[length];
			int count;
			while ((count = inputStreamReader
					.read(charbuf, 0, charbuf.length)) > 0) {
				stringBuffer.append(charbuf, 0, count);
			}
		} catch (Exception e) {
			// A read error gives null, as a failed fetch does, and not the partial text.
			e.printStackTrace();
			return null;
		}
		return stringBuffer.toString();
	}

	protected static String getRequest(String url, DefaultHttpClient httpclient)
			throws Exception {
		HttpGet httpGet = new HttpGet(url);
		String result = null;
		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			result = retrieveInputStream(httpResponse.getEntity());
		} catch (Exception e) {
			// Wrapping turns every failure into one checked type, which doGet catches and turns
			// into null.
			throw new Exception(e);
		} finally {
			// Runs whether or not the read succeeded, so the connection is always released.
			httpGet.abort();
		}
		return result;
	}

}
