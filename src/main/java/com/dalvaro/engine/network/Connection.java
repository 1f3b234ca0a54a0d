/*
 * Base HTTP client over HttpURLConnection; subclasses supply addDefaultHeader and may override
 * isCloudUrl. Each request goes through getHttpConnection, which builds the URL, sets headers and
 * writes the body for POST and PUT. requestInputStream then turns 4xx statuses and I/O failures
 * into NetworkException. Headers queued with addHeader are cleared after every connection is
 * built, so they apply to one request only. request and its get, put, post and delete wrappers
 * read the body as a string, while requestBinaryAndSave streams it to a file and reports progress.
 */
package com.dalvaro.engine.network;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.dalvaro.engine.R;
import com.dalvaro.engine.dialog.DialogContainer;
import com.dalvaro.engine.util.BuildType;
import com.dalvaro.engine.util.LogLotto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class Connection {

  protected static final String MODE_DELETE = "DELETE";
  protected static final String MODE_PUT = "PUT";
  protected static final String MODE_POST = "POST";
  protected static final String MODE_GET = "GET";

  protected static final int IGNORE_CONTENT_LENGTH = -1;

  /**
   * Connect timeout in milliseconds, passed to setConnectTimeout.
   */
  private final static int TIMEOUT = 10000;
  private final static String TAG = Connection.class.getSimpleName();

  /**
   * Keyed by header name, so adding the same name again replaces the earlier value before it is
   * sent.
   */
  protected final Map<String, Header> headerList = new HashMap<String, Header>();

  protected final Context mContext;

  private LogLotto mLog;

  public Connection(final Context pContext) {
    mContext = pContext;
    mLog = new LogLotto(BuildType.RELEASE);
  }

  /**
   * Queues a header for the next connection only, since getHttpConnection clears the map after
   * each use.
   */
  public void addHeader(String pKey, String pValue) {
    headerList.put(pKey, new BasicHeader(pKey, pValue));
  }

  public void requestBinaryAndSave(final String pUrl,
                                   final Map<String, String> pParams,
                                   final String pPath,
                                   final String pFile,
                                   final DialogContainer pDialogContainer,
                                   IDownloadStatus pListener,
                                   final boolean pDefaultParameters) throws NetworkException {
    try {
      final HttpURLConnection connection = getHttpConnection(pUrl, pParams, MODE_GET, pDefaultParameters);
      // Read before the stream is opened; HttpURLConnection reports -1 when the server sends no
      // length.
      int fileSize = connection.getContentLength();
      Pair<Integer, InputStream> response = requestInputStream(connection, pUrl);

      File file = new File(pPath);
      // Creates any missing parent directories and does nothing when they already exist.
      file.mkdirs();
      File outputFile = new File(file, pFile);
      FileOutputStream fos = new FileOutputStream(outputFile);

      byte[] buffer = new byte[1024];
      int loaded = 0;
      int bytesRead;
      while ((bytesRead = response.second.read(buffer)) != -1) {
        loaded += bytesRead;
        fos.write(buffer, 0, bytesRead);
        // Percent of the content length: 500 of 2000 bytes gives 500 / 20 = 25.
        int percent = Math.round(loaded / ((float) fileSize / 100));

        // When a dialog is given it takes the progress, and the listener gets no PROGRESS calls.
        if (pDialogContainer != null) {
          pDialogContainer.updateContent(percent, 0,
                  mContext.getString(R.string.downloading_file, pFile));
        } else if (pListener != null) {
          pListener.updateProgress(IDownloadStatus.STATUS.PROGRESS, loaded, fileSize, percent);
        }
      }
      fos.close();
      response.second.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_FILE_NOT_FOUND, e.toString(), pUrl);
    } finally {
      // Runs after success or failure, so the listener always ends on IDLE at 100.
      if (pListener != null) {
        pListener.updateProgress(IDownloadStatus.STATUS.IDLE, 0, 0, 100);
      }
    }
  }

  public ConnectionContainer getFileInfo(final String pUrl,
                                         final Map<String, String> pParams,
                                         final boolean pDefaultParameters)
          throws NetworkException {
    final ConnectionContainer container = new ConnectionContainer();
    try {
      HttpURLConnection conn = getHttpConnection(pUrl, pParams, MODE_GET, pDefaultParameters);
      long lastModified = conn.getLastModified();
      // getLastModified returns 0 when the header is missing; the container then keeps a null date
      // and zero bytes.
      if (lastModified != 0) {
        container.setLastModified(new Date(conn.getLastModified()));
        container.setBytes(conn.getContentLength());
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_FILE_NOT_FOUND, e.toString(), pUrl);
    }
    return container;
  }

  private HttpURLConnection getHttpConnection(final String pUrl,
                                              final Map<String, String> pParams,
                                              final String pRequestMethod,
                                              final boolean pDefaultParameters)
          throws NetworkException, IOException {
    try {
      URL url;

      // Only GET puts parameters in the URL; POST and PUT send them as the body below, and DELETE
      // sends neither. pParams must be non-null for GET, POST and PUT.
      if (MODE_GET.equals(pRequestMethod)) {
        String paramsString = convertParams(pParams);
        // Parameters follow a "?", or an "&" when the URL has a query already.
        if (!pParams.isEmpty()) {
          paramsString = (pUrl.contains("?") ? "&" : "?") + paramsString;
        }
        url = new URL(pUrl + paramsString);
      } else {
        url = new URL(pUrl);
      }

      if (url.getProtocol().toLowerCase().contentEquals("https") && (BuildType.RELEASE.contentEquals(BuildType.DEBUG) || BuildType.RELEASE.contentEquals(BuildType.BETA))) {
        mLog.log("ALLOWING ANY SERVER SIGNED CERTIFICATES: " + pUrl);
        try {
          // Install the all-trusting trust manager
          SSLContext sc = SSLContext.getInstance("TLS");
          sc.init(null, new TrustManager[]{new TrustAllX509TrustManager()}, new SecureRandom());
          HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

          //set hostname verifier
          HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
              return true;
            }
          });
        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        } catch (KeyManagementException e) {
          e.printStackTrace();
        }
      } else {
        mLog.log("NOT ALLOWING ANY SERVER SIGNED CERTIFICATES: " + pUrl);
      }

      final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

      if (url.getProtocol().toLowerCase().contentEquals("https") && (BuildType.RELEASE.contentEquals(BuildType.DEBUG) || BuildType.RELEASE.contentEquals(BuildType.BETA))) {
        String userpass = "USERNAME:PASSWORD";
        String basicAuth = "Basic " + new String(new Base64().encode(userpass.getBytes()));
        urlConnection.setRequestProperty("Authorization", basicAuth);
      }

      // Caching is turned off so each call reaches the server, and every request is marked as
      // JSON.
      urlConnection.setUseCaches(false);
      urlConnection.setConnectTimeout(TIMEOUT);
      urlConnection.setRequestProperty("Content-Type", "application/json");

      // Default headers are queued into headerList first, so the loop below sends them along with
      // those added through addHeader.
      if (pDefaultParameters) {
        addDefaultHeader();
      }
      // The base isCloudUrl returns false, so headers are sent unless a subclass marks the URL as
      // cloud.
      if (!isCloudUrl(pUrl)) {
        for (final Header h : headerList.values()) {
          urlConnection.addRequestProperty(h.getName(), h.getValue());
        }
      }
      // Cleared even when nothing was sent, so queued headers never carry over to a later request.
      headerList.clear();

      urlConnection.setRequestMethod(pRequestMethod);
      Log.i(TAG, "<" + pRequestMethod + ">" + url.toString());
      // Writing the body here sends the request; the response is read later by requestInputStream.
      if (MODE_POST.equals(pRequestMethod) || MODE_PUT.equals(pRequestMethod)) {
        urlConnection.setDoOutput(true);
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(pParams));
        writer.flush();
        writer.close();
        os.close();
      }
      return urlConnection;
    } catch (MalformedURLException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_MALFORMED_URL, e.toString(), pUrl);
    }
  }

  /**
   * Joins entries as key=value pairs separated by "&" in map iteration order, writing keys and
   * values as given: {a=1, b=2} gives "a=1&b=2". The trailing "&" left by the loop is cut, and an
   * empty map gives "".
   */
  private String convertParams(final Map<String, String> pParams) {
    final StringBuilder sParams = new StringBuilder();

    for (String key : pParams.keySet()) {
      sParams.append(key);
      sParams.append("=");
      sParams.append(pParams.get(key));
      sParams.append("&");
    }

    String paramsString = sParams.toString();
    if (!TextUtils.isEmpty(paramsString)) {
      if (paramsString.charAt(paramsString.length() - 1) == '&') {
        sParams.deleteCharAt(sParams.length() - 1);
        paramsString = sParams.toString();
      }
    }
    return paramsString;
  }

  protected Pair<Integer, InputStream> requestInputStream(final HttpURLConnection pConnection,
                                                          final String pUrl) throws
          NetworkException {
    try {
      final int responseCode = pConnection.getResponseCode();
      Log.d(TAG, "response: " + responseCode);
      // Statuses 400 to 500 become a NetworkException whose code is the status number and whose
      // message is the error body; any other status returns the content length and the body
      // stream.
      if (responseCode >= 400 && responseCode <= 500) {
        throw new NetworkException(Integer.toString(responseCode),
                inputStream2String(pConnection.getErrorStream()), pUrl);
      }
      return new Pair<Integer, InputStream>(pConnection.getContentLength(),
              pConnection.getInputStream());
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_TIMEOUT, e.toString(), pUrl);
    } catch (ConnectException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_HOST_UNREACHABLE, e.toString(), pUrl);
    } catch (IOException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_FILE_NOT_FOUND, e.toString(), pUrl);
    }
  }

  public Pair<Integer, InputStream> requestInputStream(final String pUrl,
                                                       final Map<String, String> pParams,
                                                       final String pRequestMethod,
                                                       final boolean pDefaultParameters) throws
          NetworkException {
    try {
      final HttpURLConnection connection = getHttpConnection(pUrl, pParams, pRequestMethod, pDefaultParameters);
      return requestInputStream(connection, pUrl);
    } catch (IOException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_FILE_NOT_FOUND, e.toString(), pUrl);
    }
  }

  /**
   * Builds the POST and PUT body from the map's values joined by "&": {a=1, b=2} gives "1&2" in
   * iteration order, and an empty map gives an empty body.
   */
  private String getQuery(Map<String, String> pParams) {
    final StringBuilder result = new StringBuilder();
    boolean first = true;
    for (String key : pParams.keySet()) {
      if (first)
        first = false;
      else
        result.append("&");

      result.append(pParams.get(key));
    }
    return result.toString();
  }

  public String get(final String pUrl,
                    final Map<String, String> pParams,
                    final boolean pDefaultParameters) throws NetworkException {
    return request(pUrl, pParams, MODE_GET, pDefaultParameters);
  }

  public String request(final String pUrl,
                        final Map<String, String> pParams,
                        final String pRequestMode,
                        final boolean pDefaultParameters) throws NetworkException {
    try {
      Pair<Integer, InputStream> response = requestInputStream(pUrl, pParams, pRequestMode, pDefaultParameters);
      // Reading the body can throw IOException, which is mapped to CODE_FILE_NOT_FOUND like the
      // other I/O failures.
      return inputStream2String(response.second);
    } catch (IOException e) {
      e.printStackTrace();
      throw new NetworkException(NetworkException.CODE_FILE_NOT_FOUND, e.toString(), pUrl);
    }
  }

  public String inputStream2String(final InputStream pIn) throws IOException {
    final String response;
    if (pIn == null) {
      response = "";
    } else {
      // The "\\A" delimiter matches only the start of input, so next() returns the whole stream as
      // one UTF-8 string; an empty stream gives "".
      Scanner s = new Scanner(pIn, "UTF-8").useDelimiter("\\A");
      response = s.hasNext() ? s.next() : "";
    }
    return response;
  }

  protected String put(final String pUrl, final Map<String, String> pParams, final boolean pDefaultParameters)
          throws NetworkException {
    return request(pUrl, pParams, MODE_PUT, pDefaultParameters);
  }

  protected String post(final String pUrl, final Map<String, String> pParams, final boolean pDefaultParameters)
          throws NetworkException {
    return request(pUrl, pParams, MODE_POST, pDefaultParameters);
  }

  protected String delete(final String pUrl, final Map<String, String> pParams) throws NetworkException {
    // DELETE always adds the default headers.
    return request(pUrl, pParams, MODE_DELETE, true);
  }

  /**
   * Hook for subclasses: returning true keeps both queued and default headers from being sent for
   * that URL.
   */
  public boolean isCloudUrl(final String pUrl) {
    return false;
  }

  /**
   * Called while building each connection whose pDefaultParameters is true; implementations queue
   * their headers with addHeader.
   */
  public abstract void addDefaultHeader();

  // Trust manager that does not validate certificate chains
  private class TrustAllX509TrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }

}
