package com.talterel.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 功能：Http请求的执行层。每个请求都以POST方式发送multipart/form-data的请求体，返回响应正文。
 * 设置了Java系统属性 yjs.backend（如 http://127.0.0.1:8089）时，请求地址的协议、主机与端口换成该值，路径不变；
 * 未设置时地址照原样使用。
 */
public class HttpUtils {

	private static final String BACKEND_PROPERTY = "yjs.backend";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 功能：一次请求的地址、地址的MD5和请求体
	 */
	public static class RequestParams {
		private String url;
		private String hashString;
		private HttpEntity entity;

		public RequestParams(String url, String hashString, HttpEntity entity) {
			this.url = url;
			this.hashString = hashString;
			this.entity = entity;
		}

		public String getUrl() {
			return url;
		}

		public String getHashString() {
			return hashString;
		}
	}

	/**
	 * 功能：把参数逐个作为文本字段，把图片（不为空时）作为JPEG文件字段"file"，组成multipart请求体
	 */
	public static HttpEntity createMultipartEntity(Map<String, String> params, Bitmap bitmap) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), text);
			}
		}
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			builder.addBinaryBody("file", out.toByteArray(), ContentType.create("image/jpeg"), "image.jpg");
		}
		return builder.build();
	}

	/**
	 * 功能：执行请求，返回响应正文（UTF-8）；响应码不是200时抛出IOException
	 */
	public static String excuteRequest(RequestParams params) throws Exception {
		String url = backendUrl(params.url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params.entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			params.entity.writeTo(out);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 功能：按yjs.backend替换地址中"://"之后第一个"/"之前的部分（协议、主机、端口）
	 */
	public static String backendUrl(String url) {
		String backend = System.getProperty(BACKEND_PROPERTY);
		int scheme = url.indexOf("://");
		if (backend == null || backend.length() == 0 || scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return backend + (path < 0 ? "/" : url.substring(path));
	}
}
