/*
 * Fetches URLs over HTTP: download returns a whole response as text, getInputStreamFromUrl hands
 * the raw stream to the caller, and downFile saves a response to external storage through
 * FileUtils. downFile reads the full body into memory before writing it. On every outcome it bumps
 * the static counter updateNum under a lock on the class and returns the new value, so callers
 * sharing the counter can tell how many downloads have finished.
 */
package cn.talletia.topten.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpDownloader {
	private File PATH = Environment.getExternalStorageDirectory();
	private URL url = null;
	/**
	 * Static, so it refers to the connection opened by the most recent downFile call across all
	 * instances and threads.
	 */
	public static HttpURLConnection connection;
	/**
	 * 更新图片数量index
	 */
	public static Integer updateNum = 0;

	/**
	 * 根据URL下载文件，前提是这个文件当中的内容是文本，函数的返回值就是文本当中的内容
	 */
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// readLine drops line breaks, so lines "a" and "b" come back as "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than partial text.
			return null;
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 下载文件并保存到SD卡，无论成功与否都会递增更新数量，返回递增后的updateNum
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;

			int num = 0;
		FileUtils fileUtils = new FileUtils();
		HttpURLConnection conn = null;
		try {
			long startTime = System.currentTimeMillis();
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// Both connecting and reading wait at most sixty seconds before throwing
			// SocketTimeoutException.
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			connection = conn;
			conn.setDoInput(true);
			conn.connect();
			// 创建Inputstream来从响应中获取数据
			inputStream = conn.getInputStream();
			// 返回读取的字节长度
			int length = conn.getContentLength();
			// a reply without a length is read to its end
			if (length == -1) {
				length = Integer.MAX_VALUE;
			}
			// 判断是否已经读取了完指定长度的字节
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] temp = new byte[512];
			int readLen = 0;
			int destPos = 0;
			// Each read asks for at most what is left of the declared length: for a length of 1000
			// it reads 512 and then 488 bytes and stops, while an unknown length reads until the
			// stream ends.
			while (destPos < length
					&& (readLen = inputStream.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
				received.write(temp, 0, readLen);

				destPos += readLen;

			}
			byte[] imgData = received.toByteArray();

			// 把读取的数据存放到字节数据中
			InputStream isP = new ByteArrayInputStream(imgData);
			// 将InputStream写入SD卡
			fileUtils.write2SDFromInput(path, fileName, isP);
			 System.out.println("**********************");
			// The class lock makes the increment and read one step, so two threads finishing
			// together get distinct numbers such as 4 and 5.
			synchronized (HttpDownloader.class) {
				updateNum++;
				num = updateNum;
			}
			 System.out.println("@#########");

			} catch (SocketTimeoutException e) {
				synchronized (HttpDownloader.class) {
					updateNum++;
					num = updateNum;
				}
				conn.disconnect();
				Log.e("topten", "ccccccccccccccssssssssssssssssssssccccccccccccc");
			} catch (Exception e) {
				synchronized (HttpDownloader.class) {
					updateNum++;
					num = updateNum;
				}

			} finally {
				
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		return num;
	}

	/***
	 * 根据URL得到输入流
	 * 
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		// The caller owns the returned stream and must close it, and errors propagate instead of
		// being caught as in download.
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
}
