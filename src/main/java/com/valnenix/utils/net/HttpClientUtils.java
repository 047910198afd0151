/*
 * Sends GET and POST requests over HttpURLConnection and parses the UTF-8 body of a 200 reply into
 * a JSONObject. Both paths open connections through open, which sets the timeouts, and read
 * replies through read, which rejects other statuses. POST scans its parameters first and switches
 * the whole body to multipart if any one is a file. IO failures become NetConnectionException with
 * the URL as message; GET wraps JSON errors too, while POST throws them unchanged.
 */
package com.valnenix.utils.net;

import com.valnenix.exception.NetConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求，返回服务器的 JSON 对象
 */
public class HttpClientUtils {

	private static final String BOUNDARY = "----WuliuFormBoundary";

	/**
	 * POST 表单；有文件参数时按 multipart 上传
	 */
	public static JSONObject requestByPost(String url, List<NameValuePairEx> params)
			throws NetConnectionException, JSONException {
		boolean multipart = false;
		for (NameValuePairEx pair : params) {
			if (pair.getType() == NameValuePairEx.TYPE_FILE) {
				multipart = true;
			}
		}
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			DataOutputStream out;
			if (multipart) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				out = new DataOutputStream(conn.getOutputStream());
				// Each part opens with a boundary line. A file part sends the whole file, read
				// into memory, and a text part sends its value as UTF-8; CRLF ends every part.
				for (NameValuePairEx pair : params) {
					out.writeBytes("--" + BOUNDARY + "\r\n");
					if (pair.getType() == NameValuePairEx.TYPE_FILE) {
						File file = new File(pair.getValue());
						out.writeBytes("Content-Disposition: form-data; name=\"" + pair.getName()
								+ "\"; filename=\"" + file.getName() + "\"\r\n"
								+ "Content-Type: application/octet-stream\r\n\r\n");
						out.write(readAll(new FileInputStream(file)));
					} else {
						out.writeBytes("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n");
						out.write(pair.getValue().getBytes("UTF-8"));
					}
					out.writeBytes("\r\n");
				}
				// The boundary followed by two dashes marks the end of the multipart body.
				out.writeBytes("--" + BOUNDARY + "--\r\n");
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				out = new DataOutputStream(conn.getOutputStream());
				// Example: name a with value x y becomes a=x+y, and pairs are joined by &.
				out.write(encode(params).getBytes("UTF-8"));
			}
			out.close();
			return new JSONObject(read(conn));
		} catch (IOException e) {
			throw new NetConnectionException(url, e);
		}
	}

	/**
	 * GET，参数放在地址后
	 */
	public static JSONObject requestByGet(String url, List<NameValuePairEx> params)
			throws NetConnectionException {
		try {
			String query = encode(params);
			// An empty parameter list adds no question mark.
			HttpURLConnection conn = open(query.length() == 0 ? url : url + "?" + query);
			return new JSONObject(read(conn));
		} catch (IOException e) {
			throw new NetConnectionException(url, e);
		} catch (JSONException e) {
			throw new NetConnectionException(url, e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts surface as IOException: 10 s to connect and 30 s for each blocking read.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		return conn;
	}

	private static String encode(List<NameValuePairEx> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePairEx pair : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Any other status, even another 2xx, becomes an IOException that the callers wrap.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads 4 KB blocks until end of stream and closes the stream itself, so callers hand it
		// over unclosed.
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
