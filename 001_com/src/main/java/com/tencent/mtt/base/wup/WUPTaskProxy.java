package com.tencent.mtt.base.wup;

import android.text.TextUtils;

import com.tencent.common.wup.WUPRequestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends WUP requests (WupSender, WupRequestDispatcher and the other sender names are this class):
 * the encoded packet is POSTed to the set server address (WupServerManager.setServerConfig), else to
 * the request's own URL or WupServerManager.getServerAddress(), the
 * reply is decoded into a WUPResponse and handed to the request's callback, on a background thread.
 * A failed send is retried once on the next server address when the request allows retries.
 */
public class WUPTaskProxy {
	public static final int ERROR_COOLDOWN = -1;
	public static final int ERROR_NO_ADDRESS = -2;
	public static final int ERROR_NETWORK = -3;
	public static final int ERROR_HTTP = -4;
	public static final int ERROR_DECODE = -5;
	static final int TIMEOUT_MS = 20000;

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	/** Queues the request (each request of a MultiWUPRequest); false when there is nothing to send. */
	public static boolean send(final WUPRequestBase request) {
		if (request == null) {
			return false;
		}
		if (request instanceof MultiWUPRequest) {
			boolean any = false;
			for (WUPRequest r : ((MultiWUPRequest) request).getRequests()) {
				any |= send(r);
			}
			return any;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(request);
			}
		});
		return true;
	}

	/** Sends the request on the calling thread and reports the outcome to its callback. */
	static void execute(WUPRequestBase request) {
		if (!WupServerManager.isRequestExpired(request)) {
			request.notifyFail(ERROR_COOLDOWN, "servant cooling down");
			return;
		}
		String address = TextUtils.isEmpty(request.getUrl()) || WupServerManager.hasServerConfig() ? WupServerManager.getServerAddress() : request.getUrl();
		if (TextUtils.isEmpty(address)) {
			request.notifyFail(ERROR_NO_ADDRESS, "no server address");
			return;
		}
		request.setStartTime(System.currentTimeMillis());
		byte[] body = request.encode();
		Exception failure;
		int code;
		try {
			byte[] reply = post(address, body, request);
			WUPResponse response = new WUPResponse();
			try {
				response.decode(reply, request.getEncodeName(), request.getClassNamePrefs());
			} catch (RuntimeException e) {
				request.setEndTime(System.currentTimeMillis());
				request.notifyFail(ERROR_DECODE, "bad reply: " + e);
				return;
			}
			request.setEndTime(System.currentTimeMillis());
			request.notifySuccess(response);
			return;
		} catch (HttpStatusException e) {
			failure = e;
			code = ERROR_HTTP;
		} catch (Exception e) {
			failure = e;
			code = ERROR_NETWORK;
		}
		if (request.isNeedRetry() && TextUtils.isEmpty(request.getUrl())) {
			String next = WupServerManager.getNextServerAddress(address);
			if (!TextUtils.isEmpty(next) && !next.equals(address)) {
				try {
					byte[] reply = post(next, body, request);
					WUPResponse response = new WUPResponse();
					response.decode(reply, request.getEncodeName(), request.getClassNamePrefs());
					request.setEndTime(System.currentTimeMillis());
					request.notifySuccess(response);
					return;
				} catch (Exception e) {
					failure = e;
				}
			}
		}
		request.setEndTime(System.currentTimeMillis());
		request.notifyFail(code, String.valueOf(failure));
	}

	static class HttpStatusException extends Exception {
		HttpStatusException(int status) {
			super("HTTP " + status);
		}
	}

	private static byte[] post(String address, byte[] body, WUPRequestBase request) throws Exception {
		request.setCurrentIP(new URL(address.contains("://") ? address : "http://" + address).getHost());
		byte[] reply = post(address, body);
		request.setFlowInfo(body.length, reply.length, 0, 0);
		return reply;
	}

	/** Posts a WUP body to the address and returns the reply's bytes; a status other than 200 throws. */
	public static byte[] post(String address, byte[] body) throws Exception {
		URL url = new URL(address.contains("://") ? address : "http://" + address);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/multipart-formdata");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
