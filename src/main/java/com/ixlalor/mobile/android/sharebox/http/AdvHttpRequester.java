/*
 * Builds, configures and checks HTTP calls against the configured REST base URL. The get, post,
 * put and delete helpers prefix the path with the base URL, then configure adds the OAuth token,
 * passphrase, device id, language, user agent and timeouts. The caller then sends the request
 * through check or checkAndRepeat, which accept only 2xx statuses and otherwise throw
 * AdvHttpException. The passphrase, cookie manager and OAuth service are instance state set up by
 * init, which must run before configure, computeHeaders or clear. computeHeaders returns the same
 * values as a plain header map that also carries the stored cookies.
 */
package com.ixlalor.mobile.android.sharebox.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.service.oauth.IOauthService;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdvHttpRequester {

    /**
     * HTTP connection timeout. (5s)
     */
    private static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;

    /**
     * http read timeout
     */
    private static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;

    /**
     * When true, configure uses a 60 s read timeout instead of DEFAULT_HTTP_READ_TIMEOUT.
     */
    private static boolean DEBUG = false;

    private Context mContext;

    // Services
    private final Configuration configuration;
    private final TelephonyManager telephonyManager;
    private final PreferencesService preferencesService;

    private IOauthService oauthService;
    /**
     * Created by init and installed there as the process-wide default CookieHandler; it is null
     * until then, so clear and computeHeaders need init to have run first.
     */
    private CookieManager cookieManager;
    /**
     * Sent as the passphrase header whenever it is non-null; init loads it from the stored crypto
     * key, setPassphrase replaces it and clear resets it to null.
     */
    private String passphrase;

    /**
     * Factory for one request; checkAndRepeat calls build once per attempt, so each call must
     * produce a new request that can be sent again on retry.
     */
    public static interface HttpRequestBuilder {
        abstract HttpRequest build();
    }

    public AdvHttpRequester(Context context, Configuration configuration, PreferencesService preferencesService) {
        this.mContext = context;
        this.configuration = configuration;
        this.preferencesService = preferencesService;
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Joins the device id and the device model with ';', so an id 'abc' on model 'X1' gives
     * 'abc;X1'; the value is also logged at debug level.
     */
    private String buildXDeviceId() {
        String xDeviceId = getDeviceID() + ";" + Build.MODEL;
        ShareBoxLogger.d(this, "xDeviceId: " + xDeviceId);
        return xDeviceId;
    }

    /**
     * Static, so it can be applied to requests built outside this class; a null token or null
     * passphrase leaves that header unset. The token goes to authorization exactly as given, with
     * no scheme prefix added here.
     */
    public static void configureAuth(HttpRequest httpRequest, String accesstoken, String passphrase) {
        if (accesstoken != null) {
            httpRequest.authorization(accesstoken);
        }
        if (passphrase != null) {
            httpRequest.header(HttpHeaderNames.X_PASSPRHASE, passphrase);
        }
    }

    /**
     * The cause is null when the call completed but the status was not 2xx; callers reach the
     * failed request through getHttpRequest.
     */
    private AdvHttpException createHttpException(HttpRequest httpRequest, Exception e) {
        // TODO manage case where there is no opened connection (MalformedURLException edge case)
        return new AdvHttpException(e, httpRequest);
    }

    /**
     * Only GET, PUT and HEAD count as repeatable, so checkAndRepeat never retries POST or DELETE,
     * even on timeout. The method is read from the request's underlying connection.
     */
    private boolean isRepeatableRequest(HttpRequest httpRequest) {
        String method = httpRequest.getConnection().getRequestMethod();
        return HttpRequest.METHOD_GET.equals(method) || HttpRequest.METHOD_PUT.equals(method)
                || HttpRequest.METHOD_HEAD.equals(method);
    }

    /**
     * Build an URL to call by prefixing the given URI with the configured base URL.
     * Sample : with a base URL "https://api.example/restapi/1/",
     * buildCompleteURL("myAlbum") returns "https://api.example/restapi/1/myAlbum"
     *
     *
     * @param URI URL from which we build the full http URL
     * @return URL to call
     * @throws IllegalArgumentException if URI is null
     */
    public String buildCompleteURL(String URI) {
        if (URI == null) {
            throw new IllegalArgumentException("URI is null");
        }
        // Plain concatenation: no '/' is added or removed, so RestURI paths that begin with '/'
        // keep that slash right after the base URL.
        return configuration.baseUrl + URI;
    }

    /**
     * @param httpRequest Check errors and warns all listeners
     */
    public void check(HttpRequest httpRequest) throws AdvHttpException {
        int code = 0;
        boolean isSuccessful = false;
        // debug
        ShareBoxLogger.d(this, "--> " + httpRequest);
        // code() sends the request if needed and blocks until the status arrives, so network
        // failures surface here and are wrapped in AdvHttpException.
        try {
            code = httpRequest.code();
            // Success is exactly 200 to 299: for example 204 passes, while 199 and 302 fail.
            isSuccessful = !(code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE);
        } catch (Exception e) {
            ShareBoxLogger.w(this, "code thrown an exception:" + e.getMessage());
            throw createHttpException(httpRequest, e);
        }
        // debug
        ShareBoxLogger.d(this, "<-- " + httpRequest + " [" + code + "]");
        if (!isSuccessful) {
            // A non-2xx status is thrown with a null cause; the status remains readable from the
            // request.
            throw createHttpException(httpRequest, null);
        }
    }

    /**
     * Check a request, repeating it once on timeout.
     *
     * @param httpRequestBuilder
     */
    public HttpRequest checkAndRepeat(HttpRequestBuilder httpRequestBuilder) throws AdvHttpException {
        // One repeat allows at most two attempts in total.
        return checkAndRepeat(httpRequestBuilder, 1);
    }

    /**
     * Forgets the passphrase and every stored cookie; this needs init to have run, because the
     * cookie manager is created there.
     */
    public void clear() {
        passphrase = null;
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Builds the same headers as configure as a map and adds a Cookie header. The token is fetched
     * with refresh set to false and sent with a 'Bearer ' prefix. This requires init to have run.
     */
    public Map<String, String> computeHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HttpHeaderNames.AUTHORIZATION, "Bearer " + oauthService.refreshTokenSynchronously(mContext, false));
        if (passphrase != null) {
            headers.put(HttpHeaderNames.X_PASSPRHASE, passphrase);
        }
        headers.put(HttpHeaderNames.X_DEVICE_ID, buildXDeviceId());
        headers.put(HttpHeaderNames.HTTP_ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
        headers.put(com.github.kevinsawicki.http.HttpRequest.HEADER_USER_AGENT, configuration.userAgent);
        // Cookies are joined as 'name=value; ' pairs: a=1 and b=2 give 'a=1; b=2; ', trailing
        // separator included. An empty store yields an empty Cookie value.
        final List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        final StringBuilder cookieBuilder = new StringBuilder();
        for (final HttpCookie cookie : cookies) {
            cookieBuilder.append(cookie.getName());
            cookieBuilder.append("=");
            cookieBuilder.append(cookie.getValue());
            cookieBuilder.append("; ");
        }
        headers.put(HttpHeaderNames.COOKIE, cookieBuilder.toString());
        return headers;
    }

    /**
     * Adds the auth, device, language and user-agent headers and the timeouts, then returns the
     * same instance for chaining. refresh is passed to the OAuth service's synchronous token
     * fetch, so this call blocks until a token is returned.
     */
    public HttpRequest configure(HttpRequest httpRequest, boolean refresh) {
        configureAuth(httpRequest, oauthService.refreshTokenSynchronously(mContext, refresh), passphrase);
        httpRequest.header(HttpHeaderNames.X_DEVICE_ID, buildXDeviceId());
        httpRequest.header(HttpHeaderNames.HTTP_ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
        httpRequest.userAgent(configuration.userAgent);
        if (DEBUG) {
            httpRequest.readTimeout(60 * 1000);
        } else {
            httpRequest.readTimeout(DEFAULT_HTTP_READ_TIMEOUT);
        }
        httpRequest.connectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
        return httpRequest;
    }

    /**
     * The four verb helpers differ only in the HttpRequest factory they use. url is a path
     * relative to the base URL, and a null url throws IllegalArgumentException.
     */
    public HttpRequest delete(String url, boolean refresh) {
        return configure(HttpRequest.delete(buildCompleteURL(url)), refresh);
    }

    public HttpRequest get(String url, boolean refresh) {
        return configure(HttpRequest.get(buildCompleteURL(url)), refresh);
    }

    @SuppressLint("MissingPermission")
    public String getDeviceID() {
        // Prefers the telephony device id. If that id is empty, or reading it throws
        // SecurityException, the code falls back to a stored identifier.
        try {
            final String tmDevice = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(tmDevice)) {
                return tmDevice;
            }
        } catch (SecurityException ex) {
            // we don't have the permission to check the device id
            ShareBoxLogger.d(this, "can't get telephonyManager.getDeviceId()");
        }
        // The fallback is the ANDROID_ID setting, read once and saved, so later calls return the
        // saved value without reading the settings again.
        if (TextUtils.isEmpty(preferencesService.getUniqueIdentifier())) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            preferencesService.setUniqueIdentifier(androidId);
        }
        return preferencesService.getUniqueIdentifier();
    }

    /**
     * Must be called before configure, computeHeaders or clear, because they use the OAuth service
     * and cookie manager set here.
     */
    public void init(IOauthService oauthService) {
        this.oauthService = oauthService;
        // cookie
        this.cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        // passphrase
        String passphrase = preferencesService.getCryptoKey();
        if (passphrase != null) {
            setPassphrase(passphrase);
        }
    }

    public HttpRequest post(String url, boolean refresh) {
        return configure(HttpRequest.post(buildCompleteURL(url)), refresh);
    }

    public HttpRequest put(String url, boolean refresh) {
        return configure(HttpRequest.put(buildCompleteURL(url)), refresh);
    }

    /**
     * Set the passphrase into Api.
     *
     * @param passphrase passphrase of the current folder
     */
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * @param httpRequestBuilder
     * @param nbRepeat
     * @return check include nbRepeat if needed.
     */
    public HttpRequest checkAndRepeat(HttpRequestBuilder httpRequestBuilder, int nbRepeat) throws AdvHttpException {
        // A fresh request is built for each attempt, including each recursive retry.
        HttpRequest httpRequest = httpRequestBuilder.build();
        try {
            // check error
            // throw the exception for retry
            int code = 0;
            boolean isSuccessful = false;
            // debug
            ShareBoxLogger.d(this, "--> " + httpRequest);
            try {
                code = httpRequest.code();
                isSuccessful = !(code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE);
            } catch (HttpRequest.HttpRequestException e) {
                // HttpRequestException is rethrown untouched so the outer catch can check its
                // cause for a timeout; other exceptions are wrapped and escape without any retry.
                throw e;
            } catch (Exception e) {
                ShareBoxLogger.w(this, "code thrown an exception:" + e.getMessage());
                throw createHttpException(httpRequest, e);
            }
            // debug
            ShareBoxLogger.d(this, "<-- " + httpRequest + " [" + code + "]");
            if (!isSuccessful) {
                // AdvHttpException is not an HttpRequestException, so a non-2xx status bypasses
                // the outer catch and is never retried.
                throw createHttpException(httpRequest, null);
            }
        } catch (HttpRequest.HttpRequestException e) {
            // no repeat no need to unwrap original exception and mus throw an AdvHttpException
            if (nbRepeat <= 0 || e.getCause() == null || !(e.getCause() instanceof SocketTimeoutException)) {
                // Retries only on a SocketTimeoutException cause while repeats remain. With
                // nbRepeat 1, a timed-out GET is rebuilt and sent again with nbRepeat 0, and a
                // second timeout then ends here.
                throw createHttpException(httpRequest, e);
            }
            // only idempotent http request could be repeated in good conscience
            if (isRepeatableRequest(httpRequest)) {
                // TODO : check if socket exception can be thrown after that the request have been treated
                ShareBoxLogger.w(this, "repeat request " + httpRequest);
                return checkAndRepeat(httpRequestBuilder, nbRepeat - 1);
            }
            throw createHttpException(httpRequest, e);
        }

        // Returned only after a 2xx status, so its response can still be read.
        return httpRequest;
    }
}
