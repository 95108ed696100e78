/*
 * Sends signed GET requests to a Torlenia endpoint over OkHttp and returns each outcome to a
 * Callback2 as a LoadResult. The body is either parsed by Gson into a given class or kept as raw
 * text. Before the first signed request, fetchServerTime makes an unsigned GET to the same URL and
 * stores the local-minus-server clock offset and the X-Client-Ip header in the shared
 * TorleniaSession, and the request then starts over. Each signature is an MD5 over a key hash,
 * partner id, User-Agent, client IP, server-adjusted time and method plus URL. Results arrive on
 * OkHttp's background threads, so the two shared date formats are locked while in use.
 */
package evrorex;

import android.text.TextUtils;
import android.util.Base64;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.drataro.upnpcontroller.manager.torlenia.models.TorleniaDataModel;
import com.drataro.upnpcontroller.manager.torlenia.models.SecretKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.model.Callback2;
import app.model.LoadResult;
import util.log.Logger2;

public class TorleniaClient {
    public final String tag = TorleniaClient.class.getName();
    /**
     * Shared session that supplies the partner id, the user-agent parts and the cached server
     * clock, and that stores the clock once it is fetched.
     */
    public final TorleniaSession session;
    public OkHttpClient httpClient;

    /**
     * Formats the adjusted request time for the signature without a zone, and buildSignature
     * appends " GMT" itself. It is locked on use because SimpleDateFormat is not thread-safe and
     * callbacks run on several threads.
     */
    public final SimpleDateFormat signatureDateFormat;
    /**
     * Parses the server's Date header in fetchServerTime and is also locked while parsing.
     */
    public final SimpleDateFormat headerDateFormat;

    /**
     * Defaults to a 30 second connect and read timeout.
     */
    public TorleniaClient(TorleniaSession session) {
        this(session, 30);
    }

    /**
     * A null timeout leaves OkHttp's own defaults in place. Debug builds also add the Stetho
     * interceptor so that traffic can be inspected.
     */
    public TorleniaClient(TorleniaSession session, Integer timeoutSeconds) {
        if (Logger2.isDebug()) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new StethoInterceptor());
            if (timeoutSeconds != null) {
                builder.connectTimeout(timeoutSeconds,TimeUnit.SECONDS).readTimeout(timeoutSeconds,TimeUnit.SECONDS);
            }
            httpClient = builder.build();
        } else {
            if (timeoutSeconds != null) {
                httpClient = new OkHttpClient.Builder().connectTimeout(timeoutSeconds,TimeUnit.SECONDS).readTimeout(timeoutSeconds,TimeUnit.SECONDS).build();
            } else {
                httpClient = new OkHttpClient.Builder().build();
            }
        }
        this.session = session;
        signatureDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        signatureDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        headerDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        headerDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }


    /**
     * Fetches baseUri with a signed GET and parses a successful body into aClass. A missing clock,
     * a network error or an exception while signing sets error, while a non-2xx response only
     * leaves success false. A null callback is skipped on every path.
     */
    public void getModel(final String baseUri, final Class aClass, Callback2<LoadResult> callback) {
        // With no clock yet, fetch it, store it in the session and re-enter this method, which
        // then finds the clock and goes on. A failed fetch ends with "Server time unavailable"
        // instead of retrying.
        if (session.getServerClock() == null) {
            fetchServerTime(baseUri, (serverClock) -> {
                if (serverClock != null) {
                    session.setServerClock(serverClock);
                    getModel(baseUri, aClass, callback);
                } else if (callback != null) {
                    LoadResult loadResult = new LoadResult();
                    loadResult.error = new IOException("Server time unavailable");
                    callback.onResult(loadResult);
                }
            });
            return;
        }

        Request.Builder builder = new Request.Builder();

        // Default User-Agent used when the session has none, and any suffix is appended after a
        // space. The same string is both sent and signed, so the two must stay identical.
        String userAgent = "Torlenia(hw=123; fw=v1.1; fn=Test Device)";
        if (!TextUtils.isEmpty(session.userAgent)) {
            userAgent = session.userAgent;
        }
        if (!TextUtils.isEmpty(session.userAgentSuffix)) {
            userAgent += " " + session.userAgentSuffix;
        }
        try {
            String partnerId = getPartnerId();
            String serverKey = buildSecretKey();
            ServerClock serverClock = session.getServerClock();
            // The clock offset moves the signed timestamp onto server time, and clientIp is the
            // address the server reported back.
            String signature = buildSignature(serverKey, partnerId, userAgent, serverClock.timeOffset, serverClock.clientIp, baseUri, "GET");
            // The header value is Base64 of "partnerId:signature", for example "p1:" followed by
            // 32 hex characters.
            String authorization = encodeBase64(String.format("%s:%s", partnerId, signature));
            builder.header("Authorization", authorization);
            builder.header("User-Agent", userAgent);
            builder.header("Accept-Language", "en-US");
            builder.url(baseUri.toString());

            Request request = builder.build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        LoadResult loadResult = new LoadResult();
                        loadResult.error = e;
                        callback.onResult(loadResult);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LoadResult loadResult = new LoadResult();
                    loadResult.message = response.message();
                    // attempts holds the HTTP status code here, for example 404.
                    loadResult.attempts = response.code();
                    loadResult.success = response.isSuccessful();

                    // Only successful responses are read, and body() can be null.
                    if (loadResult.success && response.body() != null) {
                        try {
                            String data = response.body().string();
                            Logger2.debug(getTag(TorleniaClient.this), "get(" + baseUri + ") response:" + data);
                            // If Gson fails, success is flipped to false and the exception is kept
                            // as error.
                            loadResult.data = new com.google.gson.Gson().fromJson(data, aClass);
                        } catch (Exception ignored) {
                            Logger2.error(getTag(TorleniaClient.this), ignored.toString());
                            loadResult.success = false;
                            loadResult.error = ignored;
                        }
                    }
                    // Closing the response releases its connection back to OkHttp.
                    response.close();
                    if (callback != null) {
                        callback.onResult(loadResult);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                LoadResult loadResult = new LoadResult();
                loadResult.error = e;
                callback.onResult(loadResult);
            }
        }
    }

    public void getDataModel(final String baseUri, Callback2<LoadResult> callback) {
        getModel(baseUri, TorleniaDataModel.class, callback);
    }


    /**
     * Same clock and signing flow as getModel, but the successful body is stored unparsed as a
     * String in data.
     */
    public void getRawString(final String baseUri, Callback2<LoadResult> callback) {
        if (session.getServerClock() == null) {
            fetchServerTime(baseUri, (serverClock) -> {
                if (serverClock != null) {
                    session.setServerClock(serverClock);
                    getRawString(baseUri, callback);
                } else if (callback != null) {
                    LoadResult loadResult = new LoadResult();
                    loadResult.error = new IOException("Server time unavailable");
                    callback.onResult(loadResult);
                }
            });
            return;
        }

        Request.Builder builder = new Request.Builder();

        String userAgent = "Torlenia(hw=123; fw=v1.1; fn=Test Device)";
        if (!TextUtils.isEmpty(session.userAgent)) {
            userAgent = session.userAgent;
        }
        if (!TextUtils.isEmpty(session.userAgentSuffix)) {
            userAgent += " " + session.userAgentSuffix;
        }
        try {
            String partnerId = getPartnerId();
            String key = buildSecretKey();
            ServerClock clockAdjustment = session.getServerClock();
            String signature = buildSignature(key, partnerId, userAgent, clockAdjustment.timeOffset, clockAdjustment.clientIp, baseUri, "GET");
            String authorization = encodeBase64(String.format("%s:%s", partnerId, signature));
            builder.header("Authorization", authorization);
            builder.header("User-Agent", userAgent);
            builder.header("Accept-Language", "en-US");
            builder.url(baseUri.toString());

            Request request = builder.build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        LoadResult loadResult = new LoadResult();
                        loadResult.error = e;
                        callback.onResult(loadResult);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LoadResult loadResult = new LoadResult();
                    loadResult.message = response.message();
                    loadResult.attempts = response.code();
                    loadResult.success = response.isSuccessful();

                    if (loadResult.success && response.body() != null) {
                        try {
                            String json = response.body().string();
                            Logger2.debug(getTag(TorleniaClient.this), "getAction(" + baseUri + ") response:" + json);
                            loadResult.data = json;
                        } catch (Exception ignored) {
                            Logger2.error(getTag(TorleniaClient.this), ignored.toString());
                        }
                    }
                    response.close();
                    if (callback != null) {
                        callback.onResult(loadResult);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                LoadResult loadResult = new LoadResult();
                loadResult.error = e;
                callback.onResult(loadResult);
            }
        }
    }


    /**
     * Never returns null, so the signature and the Authorization header get an empty id instead of
     * the text "null".
     */
    public String getPartnerId() {
        String partnerId = session.getPartnerId();
        return partnerId == null ? "" : partnerId;
    }


    /**
     * Decodes each of the three Base64 parts from SecretKey, joins them in order and decodes the
     * joined text once more. Because decodeBase64 returns an empty string on failure, a bad part
     * gives a shorter key without raising an error.
     */
    public final String buildSecretKey() {
        SecretKey secretKey = new SecretKey();
        String nativeKeyPart1 = decodeBase64(secretKey.getNativeKey1());
        String nativeKeyPart2 = decodeBase64(secretKey.getNativeKey2());
        String nativeKeyPart3 = decodeBase64(secretKey.getNativeKey3());

        return decodeBase64(nativeKeyPart1 + nativeKeyPart2 + nativeKeyPart3);
    }

    /**
     * Plain unsigned GET whose status code is ignored and whose headers alone are used. It reports
     * a ServerClock only when the Date header parses, and otherwise reports null, including on
     * network failure or an exception. With a null callback no request is sent.
     */
    public final void fetchServerTime(String url, final Callback2<ServerClock> callback) {
        if (callback == null) {
            return; // nothing to do
        }

        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ServerClock serverClock = new ServerClock();
                    serverClock.clientIp = response.header("X-Client-Ip");
                    String date = response.header("Date");
                    if (date != null) {
                        Date serverTime;
                        SimpleDateFormat headerFormat = getHeaderDateFormat(TorleniaClient.this);
                        synchronized (headerFormat) {
                            serverTime = headerFormat.parse(date);
                        }
                        if (serverTime != null) {
                            // local clock minus server clock
                            serverClock.timeOffset = (new Date()).getTime() - serverTime.getTime();
                            callback.onResult(serverClock);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    Logger2.error(getTag(TorleniaClient.this), ex.toString());
                } finally {
                    // The finally block also closes the response on the early return after a
                    // successful parse.
                    response.close();
                }
                callback.onResult(null);
            }
        });
    }


    /**
     * Uses the URL-safe alphabet ('-' and '_' instead of '+' and '/') with no line breaks, and
     * keeps padding. Returns null if encoding throws.
     */
    public final String encodeBase64(String string) {
        try {
            return android.util.Base64.encodeToString(toUtf8Bytes(string), android.util.Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 text. %032x adds back the leading zeros that
     * BigInteger drops, so a digest starting 0x0a still gives 32 characters.
     */
    public final String md5Hex(String data) {
        try {
            byte[] bytes = toUtf8Bytes(data);
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            BigInteger bigInt = new BigInteger(1, digest);
            String hex = String.format("%032x", bigInt);
            return hex;
        } catch (Exception ignored) {
            return null;
        }
    }

    public final String buildSignature(String serverKey, String partnerId, String userAgent, long clockAdjustment, String clientIp, String requestPath, String method) {
        List<String> parts = new ArrayList();

        String dateStr;
        synchronized (signatureDateFormat) {
            // The current time minus the offset approximates the server's clock, at one-second
            // resolution.
            dateStr = signatureDateFormat.format(new Date(new Date().getTime() - clockAdjustment)) + " GMT";
        }
        String hash = md5Hex(String.format("%s;%s", serverKey, partnerId));
        Logger2.debug(tag, "signature time:" + dateStr);
        parts.add(hash);
        parts.add(partnerId);
        parts.add(userAgent);
        parts.add(clientIp);
        parts.add(dateStr);
        parts.add(String.format("%s %s", method, requestPath));
        return md5Hex(TextUtils.join(";", parts));
    }

    /**
     * Decodes with the default flags, and any decode error returns an empty string rather than
     * null.
     */
    public final String decodeBase64(String base64) {
        try {
            return new String(Base64.decode(base64, 0), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns null for null input.
     */
    public final byte[] toUtf8Bytes(String string) {
        try {
            byte[] encodedValue = null;
            if (string != null) {
                encodedValue = string.getBytes(StandardCharsets.UTF_8);
            }
            return encodedValue;
        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * Static accessors that the anonymous OkHttp callbacks use to reach this client's fields.
     */
    public static SimpleDateFormat getHeaderDateFormat(TorleniaClient torleniaClient) {
        return torleniaClient.headerDateFormat;
    }

    public static String getTag(TorleniaClient torleniaClient) {
        return torleniaClient.tag;
    }

}
