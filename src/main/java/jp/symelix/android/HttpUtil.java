/*
 * Blocking HTTP helpers built on HttpURLConnection: getBytes and fetchBytes request a URL and
 * return the whole body, and postBytes writes a byte body and returns the reply. All three gather
 * the response through readAll, which returns one array or raises IOException. getBytes passes
 * errors up, while fetchBytes and postBytes print them and return null, so their callers must
 * check for null.
 */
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
  /**
   * Method names come from the Apache HttpClient request classes; postBytes sets the POST one on
   * its connection.
   */
  public static String httpMethodGet = HttpGet.METHOD_NAME;
  public static String httpMethodPost = HttpPost.METHOD_NAME;

  /**
   * 全部読み込む
   * 
   * @param is InputStream
   * @exception IOException
   */
  private static byte[] readAll(InputStream is) throws IOException {
    byte[] dataArray = null;

    // Reads 10 KB at a time; a read returning -1 at end of stream, or 0, ends the loop.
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
    // Any exception inside the loop is swallowed above and leaves dataArray null, so it surfaces
    // here as a bare IOException.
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
   * @param body 送信データ
   * @return byte配列
   */
  public static byte[] postBytes(String url, byte[] body) {
    // Sends body as the request body and returns the response body, or null on any failure.
    URL postURL;
    HttpURLConnection conn = null;
    InputStream is = null;
    OutputStream os = null;
    byte[] byteData = null;
    try {
      postURL = new URL(url);
      conn = (HttpURLConnection) postURL.openConnection();
      conn.setRequestMethod(httpMethodPost);
      conn.setDoInput(true);
      conn.setDoOutput(true);

      os = conn.getOutputStream();
      os.write(body);
      os.flush();

      // Asking for the status code makes the connection send the written body and read the
      // response headers. The body stream is opened only after that, and getInputStream throws on
      // error statuses, which the catch turns into a null result.
      conn.getResponseCode();

      is = conn.getInputStream();

      byteData = readAll(is);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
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
    HttpURLConnection conn = null;
    InputStream stream = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      // Only a 10-second read timeout is set; the connect phase keeps the platform default.
      conn.setReadTimeout(10000);
      stream = conn.getInputStream();
      dataArray = readAll(stream);
    } catch (IOException e) {
      // Rethrown unchanged so that callers such as fetchBytes decide how to report it; the finally
      // block still disconnects and closes.
      throw e;
    } finally {
      if (conn != null) {
        conn.disconnect();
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
