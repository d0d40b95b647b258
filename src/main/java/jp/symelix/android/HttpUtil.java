package jp.symelix.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public final class HttpUtil {
  public static String httpMethodGet = HttpGet.METHOD_NAME;
  public static String httpMethodPost = HttpPost.METHOD_NAME;

  /**
   * 全部読み込む
   * 
   * @param is InputStream
   * @exception IOException
   */
  private static byte[] readAll(InputStream is) throws IOException {
    // Reads the stream to its end. Any failure while reading leaves dataArray null, which becomes
    // a bare IOException, so callers never get a partial array.
    byte[] dataArray = null;

    // Reads in 10 KB chunks (10240 bytes). A read that returns 0 or -1 ends the loop.
    byte[] buf = new byte[1024 * 10];
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      while (true) {
        int len = is.read(buf);
        if (len > 0) {
          baos.write(buf, 0, len);
        } else {
          break;
        }
      }
      dataArray = baos.toByteArray();
    } catch (Exception e) {
    } finally {
      if (baos != null) {
        try {
          baos.close();
        } catch (IOException e) {
        }
      }
    }
    if (dataArray == null) {
      throw new IOException();
    }
    return dataArray;
  }

  /**
   * 指定のURLからHTTPでリソースを取得する
   * 
   * @param url 取得先URL
   * @return byte配列
   */
  public static byte[] fetchBytes(String url) {

    // Returns null instead of throwing when the fetch fails.
    byte[] byteData = null;
    try {
      byteData = getBytes(url);

    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return byteData;
  }

  /**
   * 指定のURLからHTTPでリソースを取得する
   * 
   * @param url 取得先URL
   * @param bs 送信データ
   * @return byte配列
   */
  public static byte[] postBytes(String url, byte[] bs) {
    // Sends bs as the request body and returns the response body, or null on any failure.
    URL postURL;
    HttpURLConnection javaConn = null;
    InputStream is = null;
    OutputStream os = null;
    byte[] byteData = null;
    try {
      postURL = new URL(url);
      javaConn = (HttpURLConnection) postURL.openConnection();
      javaConn.setRequestMethod(httpMethodPost);
      javaConn.setDoInput(true);
      javaConn.setDoOutput(true);

      os = javaConn.getOutputStream();
      os.write(bs);
      os.flush();

      // Sends the request and reads the status before the body is opened. An error status makes
      // getInputStream throw, so null is returned.
      javaConn.getResponseCode();

      is = javaConn.getInputStream();

      byteData = readAll(is);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (javaConn != null) {
        javaConn.disconnect();
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }
    return byteData;
  }

  public static byte[] getBytes(String url) throws IOException {
    byte[] dataArray = null;
    HttpURLConnection javaConn = null;
    InputStream stream = null;
    try {
      final URL u = new URL(url);
      javaConn = (HttpURLConnection) u.openConnection();
      // Ten second read timeout. No connect timeout is set here. IOExceptions reach the caller.
      javaConn.setReadTimeout(10000);
      stream = javaConn.getInputStream();
      dataArray = readAll(stream);
    } catch (IOException e) {
      throw e;
    } finally {
      if (javaConn != null) {
        javaConn.disconnect();
      }
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
    }
    return dataArray;
  }
}
