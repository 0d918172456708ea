/*
 * Talks to the config server and the sharing server over HttpURLConnection. Each public call runs
 * as a request in mRequests and reports to its notify interface. fetchConfig serves both
 * getSNConnectInfo and getSNConfig. share calls post, which reads the server base and token from
 * PreferencesStorage and stores the token the server returns. Every failure ends as an
 * SNResultCode inside an SNResponse rather than an exception, and the latest response is kept in
 * mLastResponse.
 */
package com.draratro.seconddisplay.common.social;

import android.content.Context;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNResponse.SNResultCode;
import com.draratro.seconddisplay.common.unr.PreferencesStorage;
import com.draratro.seconddisplay.common.unr.RequestThreads;
import com.draratro.seconddisplay.common.unr.RequestThreads.RequestWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * Client of the social-network config server, which supplies the sharing services and the PIM page,
 * and of the sharing server (the config's server base) that posts a text to a service.
 * Wire format: GET <config address>/config answers JSON {"result", "config": {"pimUrl",
 * "pimVersion", "expires", "serverBase"}, "services": [{"id", "name", "maxLength"}]}; POST
 * <serverBase>/share/<service id> with the form fields token, time (Unix seconds) and text answers
 * JSON {"result", "token"}. A certificate that is not trusted gives SSLError, a server that can't
 * be reached NetworkError.
 */
public class SNClient {

    /**
     * Receives the result of getSNConnectInfo.
     */
    public interface GetSNConnectInfoNotify {
        void onGetSNConnectInfoNotify(SNConnectInfo connectInfo);

        void onCancelNotify();
    }

    /**
     * Receives the result of getSNConfig.
     */
    public interface GetSNConfigNotify {
        void onGetSNConfigNotify(SNConfig snConfig);

        void onCancelNotify();
    }

    /**
     * Receives the result of share.
     */
    public interface ShareNotify {
        void onShareNotify(SNResponse response);

        void onCancelNotify();
    }

    private static final String LOG_TAG = SNClient.class.getSimpleName();
    /** The social config server's base URL, a system property with this default. */
    public static final String SOCIAL_ADDRESS_PROPERTY = "seconddisplay.social";
    private static final String DEFAULT_SOCIAL_ADDRESS = "https://social.draratro.com";
    private static final int HTTP_TIMEOUT_MILLIS = 5000;

    private final PreferencesStorage mPreferencesStorage;
    private final RequestThreads mRequests = new RequestThreads();
    /**
     * Written on request threads and read from the caller's thread; it holds the response of
     * whichever config or share request finished last.
     */
    private volatile SNResponse mLastResponse;

    public SNClient(Context context) {
        mPreferencesStorage = new PreferencesStorage(context);
    }

    /**
     * Requests the config and the list of sharing services; returns the request id for cancelThread.
     * The connect info always holds the request's response; the config and list only on success.
     */
    public int getSNConnectInfo(final GetSNConnectInfoNotify notify) {
        return mRequests.startRequest("sn-connect-info", new RequestWork() {
            public Runnable run(int requestId) {
                final SNConnectInfo info = fetchConfig();
                return new Runnable() {
                    public void run() {
                        notify.onGetSNConnectInfoNotify(info);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Requests the config only; returns the request id for cancelThread. The config is null on
     * failure, and getLastResponse tells why.
     */
    public int getSNConfig(final GetSNConfigNotify notify) {
        return mRequests.startRequest("sn-config", new RequestWork() {
            public Runnable run(int requestId) {
                final SNConnectInfo info = fetchConfig();
                return new Runnable() {
                    public void run() {
                        notify.onGetSNConfigNotify(info.getSNConfig());
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Posts the text to the service through the sharing server of the stored config, with the
     * phone's token and clock; a new token from the server is kept, an expired one dropped.
     */
    public int share(final SNItem item, final String text, final ShareNotify notify) {
        return mRequests.startRequest("sn-share", new RequestWork() {
            public Runnable run(int requestId) {
                final SNResponse response = post(item, text);
                mLastResponse = response;
                return new Runnable() {
                    public void run() {
                        notify.onShareNotify(response);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Cancels the request while it is in flight: its caller gets onCancelNotify on the UI thread
     * and no result. An id that has ended is ignored.
     */
    public void cancelThread(int threadId) {
        mRequests.cancelThread(threadId);
    }

    public SNResponse getLastResponse() {
        return mLastResponse;
    }

    /**
     * Returns the query string appended after "?" to the PIM URL.
     */
    public String getQueryString(String pimVersion) {
        // For example, version "1.2" with the locale en_US gives version=1.2&locale=en_US; both
        // values are form-encoded.
        return "version=" + encode(pimVersion) + "&locale="
                + encode(Locale.getDefault().toString());
    }

    /** The sharing services of the stored config. */
    public ArrayList<SNItem> getEnableSocialServiceList() {
        // A new list on each call, so callers can change it without touching the stored items.
        return new ArrayList<SNItem>(mPreferencesStorage.getSNItems());
    }

    private SNConnectInfo fetchConfig() {
        SNConnectInfo info = new SNConnectInfo();
        SNResultCode code;
        try {
            JSONObject json = request(new URL(System.getProperty(SOCIAL_ADDRESS_PROPERTY,
                    DEFAULT_SOCIAL_ADDRESS) + "/config"), null);
            // The result field must match an SNResultCode name exactly; anything else gives Error.
            code = resultCode(json);
            if (code == SNResultCode.SUCCESS) {
                info.setSNConfig(new SNConfig(json.getJSONObject("config")));
                List<SNItem> items = new ArrayList<SNItem>();
                JSONArray services = json.getJSONArray("services");
                for (int i = 0; i < services.length(); i++) {
                    items.add(SNItem.fromJson(services.getJSONObject(i)));
                }
                info.setSNList(items);
            }
        } catch (IOException e) {
            // Network failures end here, including a malformed address in the property, since
            // MalformedURLException is an IOException; toResultCode maps them.
            code = toResultCode(e);
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks the config or services fields on success,
            // gives Error.
            DevLog.w(LOG_TAG, "config: " + e);
            code = SNResultCode.Error;
        }
        DevLog.d(LOG_TAG, "config: " + code);
        SNResponse response = new SNResponse(code);
        info.setConfigResponse(response);
        // Stored for getSNConfig callers, who receive only the config and read the reason from
        // getLastResponse.
        mLastResponse = response;
        return info;
    }

    private SNResponse post(SNItem item, String text) {
        String serverBase = mPreferencesStorage.getSssApiUrl();
        // Without a stored server base, nothing is sent and the share fails with Error.
        if (serverBase == null || serverBase.length() == 0) {
            return new SNResponse(SNResultCode.Error);
        }
        String token = mPreferencesStorage.getToken();
        // A missing token is sent as an empty value. time is in whole Unix seconds, so 1999 ms
        // after the epoch gives 1.
        String form = "token=" + encode(token == null ? "" : token) + "&time="
                + System.currentTimeMillis() / 1000 + "&text=" + encode(text);
        SNResultCode code;
        try {
            JSONObject json = request(new URL(serverBase + "/share/" + encode(item.getId())),
                    form);
            code = resultCode(json);
            // Only a successful answer can replace the token. TokenExpired drops it, so the next
            // share is sent without a token.
            if (code == SNResultCode.SUCCESS && json.has("token")) {
                mPreferencesStorage.setToken(json.getString("token"));
            } else if (code == SNResultCode.TokenExpired) {
                mPreferencesStorage.clearToken();
            }
        } catch (IOException e) {
            code = toResultCode(e);
        } catch (JSONException e) {
            code = SNResultCode.Error;
        }
        DevLog.d(LOG_TAG, "share to " + item.getId() + ": " + code);
        return new SNResponse(code);
    }

    /** GET, or POST of a form when form isn't null; the answer's JSON, or an IOException. */
    private static JSONObject request(URL url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
            if (form != null) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // Streamed, so that a post that fails is not sent again.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            // A non-200 status becomes an Error result instead of an exception, so it never turns
            // into NetworkError.
            if (status != HttpURLConnection.HTTP_OK) {
                return new JSONObject().put("result", SNResultCode.Error.name());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // buffered before it is decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static SNResultCode resultCode(JSONObject json) {
        try {
            // optString gives an empty string when result is missing, which valueOf rejects, so
            // that case also ends as Error.
            return SNResultCode.valueOf(json.optString("result"));
        } catch (IllegalArgumentException e) {
            return SNResultCode.Error;
        }
    }

    private static SNResultCode toResultCode(IOException e) {
        DevLog.w(LOG_TAG, "request failed: " + e);
        // SSLException and SocketTimeoutException are separate IOException subclasses; anything
        // else, such as an unknown host, falls through to NetworkError.
        if (e instanceof SSLException) {
            return SNResultCode.SSLError;
        }
        if (e instanceof SocketTimeoutException) {
            return SNResultCode.SocetTimeoutError;
        }
        return SNResultCode.NetworkError;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this line is not reached.
            throw new IllegalStateException(e);
        }
    }
}
