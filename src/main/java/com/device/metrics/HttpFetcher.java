/*
 * Each call builds a fresh DefaultHttpClient with the connect and socket timeouts, the system user
 * agent or a caller's override, and the given headers, then runs one request. getText and fetch
 * turn any exception into "", and downloadFile turns it into false. The request last started is
 * kept in request, so cancel can abort it.
 */
package com.device.metrics;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers: a GET that returns the body, a file download and the POST to the API server.
 * cancel() aborts the request in flight from another thread.
 */
public class HttpFetcher {
	int				socketTimeout	= 30000; // 30 seconds
	int				connectTimeout	= 10000; // 10 seconds

	/**
	 * volatile, so that cancel on another thread sees the request that execute set.
	 */
	volatile HttpRequestBase	request;

	public HttpFetcher(Context context) {
	}

	/**
	 * GET request
	 * 
	 * @param headers headers to send, or null; a "user-agent" entry also replaces the user agent
	 * @return body of the response, or "" on failure
	 */
	public String getText(String url, HashMap<String, String> headers, Context context, AsyncTask task) {
		try {
			// A non-200 answer still returns its body; only an exception gives "".
			return bodyOf(execute(new HttpGet(url), headers));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Saves the body of a GET answered with 200 to destPath.
	 * 
	 * @return true if the file was written
	 */
	public boolean downloadFile(String url, HashMap<String, String> headers, Context context, String destPath) {
		try {
			HttpResponse response = execute(new HttpGet(url), headers);
			HttpEntity entity = response.getEntity();
			// Only status 200 with a body writes the file; any other answer leaves destPath
			// untouched.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return false;
			}
			// FileOutputStream creates or truncates destPath; if writing fails midway, the partial
			// file stays and false is returned.
			OutputStream out = new FileOutputStream(destPath);
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Posts params as a form to url + apiPath.
	 * 
	 * @return body of the response, or "" when no server answers
	 */
	public String fetch(String apiPath, String url, ArrayList params) {
		try {
			HttpPost post = new HttpPost(url + apiPath);
			// The form is URL-encoded as UTF-8; params must hold NameValuePair items.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return bodyOf(execute(post, null));
		} catch (Exception e) {
			return "";
		}
	}

	public void cancel() {
		// Copied to a local, so a concurrent execute replacing the field cannot make the null
		// check and the abort see different requests.
		HttpRequestBase request = this.request;
		if (request != null) {
			request.abort();
		}
	}

	private HttpResponse execute(HttpRequestBase request, HashMap<String, String> headers) throws IOException {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// The system agent is set first; a "user-agent" header below replaces it.
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
		if (headers != null) {
			String specUserAgent = headers.get("user-agent");
			if (specUserAgent != null) {
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, specUserAgent);
			}
			for (HashMap.Entry<String, String> entry : headers.entrySet()) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// Stored before execute blocks, so cancel can abort a request while it is still connecting
		// or reading.
		this.request = request;
		return httpClient.execute(request);
	}

	private static String bodyOf(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// A response with no entity gives ""; UTF-8 is used only when the server declares no
		// charset.
		return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}
}
