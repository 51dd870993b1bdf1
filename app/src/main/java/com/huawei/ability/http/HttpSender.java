/*
 * Sends HTTP requests and fills an HttpResponse with the status code, flattened headers and body.
 * sendRequest queues the work on a shared two-thread pool and, once sendRequestSync has run, hands
 * the request and response to an IHttpCallback. sendRequestSync can also be called directly on the
 * caller's thread. A request is first checked and given default values; then the connection is
 * configured and opened, a POST body is written, and the reply is read, with gzip bodies unpacked
 * whether or not the server declares them. Failures are not thrown but recorded as codes in
 * httpCode.
 */
package com.huawei.ability.http;

import com.sdk.commplatform.dynamic.android.utils.FileUtils;
import com.sdk.commplatform.dynamic.java.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * http连接工具类
 */
public class HttpSender
{
	private static final int TIME_OUT = 30 * 1000;
	private static final int READ_BUFFER_SIZE = 1024;
	private static final int THREAD_POOL_CORE_SIZE = 2;
	private static final int THREAD_POOL_KEEP_ALIVE_SECONDS = 10;
	private static final String TAG = "HttpSender";
	private static final HttpSender mInstance = new HttpSender();
	/**
	 * Core and maximum size are both two and the queue is unbounded, so at most two requests run
	 * at once and the rest wait in order. The keep-alive applies only to threads above the core
	 * size, of which there are none.
	 */
	private static final ThreadPoolExecutor HTTP_THREAD_POOL = new ThreadPoolExecutor(THREAD_POOL_CORE_SIZE,
		THREAD_POOL_CORE_SIZE, THREAD_POOL_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public interface IHttpCallback
	{
		/**
		 * http请求回调接口，该接口方法为异步调用
		 * @param request
		 * @param response
		 */
		void callback(HttpRequest request, HttpResponse response);

		void onSendHttpData(final byte[] cmd, final byte[] respData);
	}

	/**
	 * The class has no instance fields, so every caller of this instance shares only the static
	 * pool.
	 */
	public static HttpSender getInstance()
	{
		return mInstance;
	}

	/**
	 * 异步发送http请求
	 *
	 * @param httpRequest  http请求对象
	 * @param httpCallback 接收返回的回调接口
	 */
	public void sendRequest(final HttpRequest httpRequest, final IHttpCallback httpCallback)
	{
		HTTP_THREAD_POOL.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.d(TAG, "sendRequest, request: " + httpRequest + "; callback: " + httpCallback);

				// A null request ends the task without any callback, while a null callback still
				// lets the request be sent.
				if (null == httpRequest)
				{
					Logger.w(TAG, "sendRequestAsync, no httpRequest or httpCallback.");
					return;
				}

				HttpResponse httpResponse = new HttpResponse();

				sendRequestSync(httpRequest, httpResponse);

				if (null != httpCallback)
				{
					httpCallback.callback(httpRequest, httpResponse);
					// onSendHttpData always gets null as cmd, plus the response body, which is
					// null when no body was read.
					httpCallback.onSendHttpData(null, httpResponse.httpBody);
				}
			}
		});
	}

	/**
	 * 同步发送http消息
	 *
	 * @param httpRequest  http请求对象
	 * @param httpResponse 用于接收HTTP返回值
	 */
	public void sendRequestSync(final Object httpRequest, final Object httpResponse)
	{
		HttpRequest httpR = (HttpRequest) httpRequest;
		HttpResponse httpP = (HttpResponse) httpResponse;

		Logger.d(TAG, "sendRequest, HttpRequest: " + httpR + "; httpResponse: " + httpP);

		// A null response is replaced by a local object, so the request still runs but the caller
		// holds no object with its result.
		if (null == httpP)
		{
			httpP = new HttpResponse();
		}

		if (checkRequest(httpR))
		{
			HttpURLConnection httpURLConn = null;
			try
			{
				httpURLConn = createHttpConnection(httpR);
				// only a POST writes a body; output on a GET would turn it into a POST
				httpURLConn.setDoOutput("POST".equals(httpR.httpMethod));
				httpURLConn.setDoInput(true);
				httpURLConn.setUseCaches(false);
				// Connecting and each read both wait up to 30 seconds before a timeout exception,
				// which the catch below turns into 1002.
				httpURLConn.setConnectTimeout(TIME_OUT);
				httpURLConn.setReadTimeout(TIME_OUT);

				Logger.d(TAG, "sendRequest, set http head");

				// Caller headers replace the default: when httpHead is given, the application/json
				// Content-Type is not added.
				if (null != httpR.httpHead)
				{
					for (Entry<String, String> eachHead : httpR.httpHead.entrySet())
					{
						Logger.d(TAG, "sendRequest, set http head: <" + eachHead.getKey() + ": " + eachHead.getValue() + ">");
						httpURLConn.setRequestProperty(eachHead.getKey(), eachHead.getValue());
					}
				}
				else
				{
					Logger.d(TAG, "sendRequest, no http head, set default: <Content-Type: application/json>");
					httpURLConn.setRequestProperty("Content-Type", "application/json");
				}

				Logger.d(TAG, "sendRequest, set http method: " + httpR.httpMethod);

				httpURLConn.setRequestMethod(httpR.httpMethod);

				Logger.d(TAG, "sendRequest, start connect: " + httpURLConn.getURL());

				// The body is written after connect and before getResponseCode, because
				// HttpURLConnection accepts no output once the response has been read.
				httpURLConn.connect();

				if ("POST".equals(httpR.httpMethod))
				{
					Logger.d(TAG, "sendRequest, set http body: " + httpR.httpBody);

					writeData(httpR.httpBody, httpURLConn.getOutputStream());
				}

				httpP.httpCode = httpURLConn.getResponseCode();

				Logger.d(TAG, "sendRequest, get http code: " + httpP.httpCode);

				httpP.httpHead = readHttpHead(httpURLConn.getHeaderFields());

				Logger.d(TAG, "sendRequest, read data");

				httpP.httpBody = readData(httpURLConn);

				if (null != httpP.httpBody)
				{
					Logger.d(TAG, "sendRequest, get http body: " + new String(httpP.httpBody, "UTF-8"));
				}
			}
			catch (MalformedURLException e)
			{
				Logger.w(TAG, "sendRequestSync MalformedURLException occurs: " + e.getMessage());

				// Any failure after the request passed checkRequest is recorded as 1002,
				// overwriting a status code already read from the server.
				httpP.httpCode = 1002L;
			}
			catch (IOException e)
			{
				Logger.w(TAG, "sendRequestSync IOException occurs: " + e.getMessage());

				httpP.httpCode = 1002L;
			}
			catch (Exception e)
			{
				Logger.w(TAG, "sendRequestSync Exception occurs: " + e.getMessage());

				httpP.httpCode = 1002L;
			}
			finally
			{
				if (null != httpURLConn)
				{
					// Runs on success and failure alike, after the body has been fully read into
					// memory.
					httpURLConn.disconnect();
				}
			}
		}
		else
		{
			// checkRequest rejected the request, so no connection is made.
			httpP.httpCode = 1001L;
		}
	}

	/**
	 * Returns false only for a null request or URL. It also writes POST into a null httpMethod, so
	 * the caller's request object is changed and later code can rely on a method being set.
	 */
	private boolean checkRequest(HttpRequest httpRequest)
	{
		boolean isOk = false;

		if (httpRequest == null || httpRequest.httpUrl == null)
		{
			return isOk;
		}

		// 参数合法性校验
		isOk = true;

		// 默认值适配
		if (httpRequest.httpMethod == null)
		{
			httpRequest.httpMethod = "POST";
		}

		return isOk;
	}

	/**
	 * Encodes the string with the platform default charset from getBytes(). Failures are only
	 * logged, so sendRequestSync goes on to read the status. Both streams are closed afterwards.
	 */
	private void writeData(String data, OutputStream outputStream)
	{
		BufferedOutputStream bufOutStream = null;

		try
		{
			bufOutStream = new BufferedOutputStream(outputStream);
			bufOutStream.write(data.getBytes());
			bufOutStream.flush();
		}
		catch (IOException e)
		{
			Logger.e(TAG, "writeData exception occurs: " + e.getMessage());
		}
		finally
		{
			FileUtils.closeStream(outputStream);
			FileUtils.closeStream(bufOutStream);
		}
	}

	/**
	 * 创建http连接
	 *
	 * @param httpRequest Http请求结构体
	 * @return 建立好的连接
	 */
	private HttpURLConnection createHttpConnection(HttpRequest httpRequest) throws IOException
	{
		HttpURLConnection httpUrlConnection = null;

		// Checked before the plain http case, since a URL starting with https also starts with
		// http.
		if (httpRequest.httpUrl.startsWith("https"))
		{
			httpUrlConnection = (HttpsURLConnection) new URL(httpRequest.httpUrl).openConnection();
		}
		else if (httpRequest.httpUrl.startsWith("http"))
		{
			httpUrlConnection = (HttpURLConnection) new URL(httpRequest.httpUrl).openConnection();
		}
		else
		{
			httpUrlConnection = (HttpURLConnection) new URL("http://" + httpRequest.httpUrl).openConnection();
		}

		return httpUrlConnection;
	}

	/**
	 * Errors while opening or copying the body are only logged and give null.
	 */
	private byte[] readData(HttpURLConnection httpURLConn)
	{
		byte[] readed = null;
		InputStream inputStream = null;
		InputStream tmpInputStream = null;
		ByteArrayOutputStream arrayOutputStream = null;

		try
		{
			// an error status carries its body on the error stream
			InputStream body = httpURLConn.getResponseCode() >= 400 ? httpURLConn.getErrorStream() : httpURLConn.getInputStream();
			if ("gzip".equals(httpURLConn.getHeaderField("Content-Encoding")))
			{
				// A declared gzip encoding is unpacked directly, without the peek below.
				inputStream = new GZIPInputStream(body);
			}
			else
			{
				tmpInputStream = new BufferedInputStream(body);

				// 有可能以gzip进行压缩但服务器未告知，这里尝试进行解码
				// Two bytes are peeked and then reset, so the body is still read from its start when
				// it carries no Content-Encoding header.
				tmpInputStream.mark(2);

				byte[] header = new byte[2];
				int readLen = tmpInputStream.read(header);
				tmpInputStream.reset();

				// An empty or one-byte body reads fewer than two bytes and is never unzipped.
				if (2 == readLen)
				{
					// 下面读取的两个字节，第一个是低8位，第二个是高8位
					int gzip = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;

					// gzip魔数字节为0x1F 0x8B，按低位在前组合后为0x8B1F
					if (0x8B1F == gzip)
					{
						inputStream = new GZIPInputStream(tmpInputStream);
					}
				}

				// Neither declared nor detected as gzip: the buffered stream, already reset to its
				// start, is read as it is.
				if (null == inputStream)
				{
					inputStream = tmpInputStream;
				}
			}

			arrayOutputStream = new ByteArrayOutputStream();

			// Copies the body in chunks of up to 1024 bytes until end of stream. For example, a
			// 3000-byte body could arrive as 1024, 1024 and 952 bytes before read returns -1.
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			int length = inputStream.read(buffer);

			while (length != -1)
			{
				arrayOutputStream.write(buffer, 0, length);
				length = inputStream.read(buffer);
			}

			readed = arrayOutputStream.toByteArray();
		}
		catch (IOException e)
		{
			Logger.e(TAG, "readData exception occurs: " + e.getMessage());
		}
		finally
		{
			// Runs on every path, so the copy, gzip and buffered streams are closed even when the
			// copy fails.
			FileUtils.closeStream(arrayOutputStream);
			FileUtils.closeStream(inputStream);
			FileUtils.closeStream(tmpInputStream);
		}

		return readed;
	}
	
	/**
	 * Flattens each header's value list by plain concatenation with no separator, e.g. values a
	 * and b become ab. A null value list gives an empty string, and a null map gives null.
	 */
	private HashMap<String, String> readHttpHead(Map<String, List<String>> headMap)
	{
		HashMap<String, String> httpHead = null;
		
		if (headMap != null)
		{
			httpHead = new HashMap<String, String>();

			for (Entry<String, List<String>> eachHead : headMap.entrySet())
			{
				StringBuilder headValue = new StringBuilder();

				if (eachHead.getValue() != null)
				{
					for (String eachS : eachHead.getValue())
					{
						headValue.append(eachS);
					}
				}

				httpHead.put(eachHead.getKey(), headValue.toString());
			}
		}

		return httpHead;
	}

	private void trustAllHosts()
	{
		SSLContext sslContext = null;

		try
		{
			sslContext = createTrustAllSSLContext();

			// 使用信任所有证书
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (KeyManagementException e)
		{
			Logger.e(TAG, "exception occurs: " + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.e(TAG, "exception occurs: " + e.getMessage());
		}
	}

	/**
	 * 创建信任所有证书的SSLContext实例
	 * 
	 * @return 返回信任所有证书的SSLContext对象
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	private SSLContext createTrustAllSSLContext() throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext sslContext = null;

		// 实例化TrustManager
		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager()
		{
			@Override
			public X509Certificate[] getAcceptedIssuers()
			{
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType)
			{
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType)
			{
			}
		} };

		// 使用TLS协议
		sslContext = SSLContext.getInstance("TLS");
		// 初始化sslContext
		sslContext.init(null, trustManagers, new SecureRandom());

		return sslContext;
	}
}
