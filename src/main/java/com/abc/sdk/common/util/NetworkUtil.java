/*
 * Reports connectivity from the active NetworkInfo and builds a pooled Apache HttpClient 4.5 on a
 * local socket factory. The connectivity methods read the active network again on each call, so
 * each answer reflects that moment. The same factory class is registered for http and https,
 * differing only in whether the connected socket is wrapped in TLS. The SdkSettings timeout
 * applies to connecting, reading and the pool's socket config.
 */
package com.abc.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.abc.sdk.common.config.SdkSettings;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络状态与 HTTP 客户端。
 */
public class NetworkUtil {

	/**
	 * Null when the service is unavailable or there is no active network; callers treat both as
	 * disconnected.
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 当前是否有可用（已连接）的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前网络是否为 wifi */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前网络的类型名（移动网络为其子类型名，如 LTE），没有连接时为 null */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return null;
		}
		// A mobile network reports its subtype name, such as LTE, when one is present. Otherwise
		// the type name, such as WIFI, is returned.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
			return info.getSubtypeName();
		}
		return info.getTypeName();
	}

	/** 同 getNetworkType；有连接但类型不明时为 "unknown"，没有连接时为 "none" */
	public static String getNetworkTypeName(Context context) {
		String type = getNetworkType(context);
		if (type != null) {
			return type;
		}
		// getNetworkType and isNetworkAvailable test the same condition, so "unknown" appears only
		// when a connected network has no type name or the state changed between the two reads.
		return isNetworkAvailable(context) ? "unknown" : "none";
	}

	/**
	 * Apache HttpClient 4.5，连接与读取超时取 SdkSettings.timeoutSeconds。Android（及 android-all）自带的
	 * 旧版 org.apache.http 类（ConnectTimeoutException、conn.ssl.*）与 4.5 不兼容，所以 4.5 默认的
	 * https 工厂与连接超时的异常包装都用不上：这里的套接字工厂用系统默认的 SSLSocketFactory（校验主机名），
	 * 连接超时报 InterruptedIOException。
	 */
	public static HttpClient createHttpClient(Context context) {
		// Seconds converted to milliseconds; for example, 15 becomes 15000.
		int timeoutMillis = SdkSettings.timeoutSeconds * 1000;
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeoutMillis)
				.setSocketTimeout(timeoutMillis)
				.build();
		// Maps each URI scheme to a factory instance; the tls flag is true only for https.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", new SocketFactory(false))
				.register("https", new SocketFactory(true))
				.build();
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
		// Applies the same read timeout to pooled sockets at the connection level, matching the
		// per-request socket timeout.
		connectionManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(timeoutMillis).build());
		return HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config)
				.build();
	}

	/**
	 * One class serves both schemes; tls decides whether connectSocket adds TLS after the TCP
	 * connect.
	 */
	private static final class SocketFactory implements LayeredConnectionSocketFactory {

		private final boolean tls;

		SocketFactory(boolean tls) {
			this.tls = tls;
		}

		@Override
		public Socket createSocket(HttpContext httpContext) throws IOException {
			// Returns an unconnected socket; the actual connection is made in connectSocket.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext httpContext) throws IOException {
			// Uses the socket the pool passes in when there is one, otherwise makes a new one.
			Socket sock = socket != null ? socket : createSocket(httpContext);
			try {
				if (localAddress != null) {
					// Binds locally only when the pool specifies a local address.
					sock.bind(localAddress);
				}
				sock.connect(remoteAddress, connectTimeout);
				// TLS is layered on the already-connected socket, with the requested host name
				// (not the resolved IP) as the target, so certificate checks use that name.
				return tls ? createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), httpContext) : sock;
			} catch (SocketTimeoutException e) {
				sock.close();
				InterruptedIOException timeout = new InterruptedIOException("Connect to " + host + " timed out");
				timeout.initCause(e);
				throw timeout;
			}
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext httpContext)
				throws IOException {
			// With autoClose true, closing the TLS socket also closes the underlying TCP socket.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// With HTTPS endpoint identification, the handshake fails if the server certificate
			// does not match the target host name.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// The handshake runs here, so certificate or protocol failures surface while
			// connecting rather than on the first write.
			ssl.startHandshake();
			return ssl;
		}
	}
}
