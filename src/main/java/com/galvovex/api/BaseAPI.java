/*
 * Builds Retrofit 1 RestAdapter instances on top of OkHttp 3 for the app's backend endpoints and
 * for one external map endpoint. Each static factory creates a new OkHttpClient with its own
 * timeouts. When Config.isSafeSSL() is false, the factory rebuilds that client with the class-wide
 * TLS socket factory. It then attaches an interceptor that adds Accept, token and language
 * headers, and an error handler that turns each RetrofitError into a plain Exception with a
 * display message. The static initializer prepares that shared TLS state, so it must succeed
 * before any factory can run. Two factories send their HTTP work through static three-thread
 * pools, and the rest use Retrofit's default executors.
 */
package com.galvovex.api;

import android.content.Context;

import com.jakewharton.retrofit.Ok3Client;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.model.Response.APIBaseResponse;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.android.MainThreadExecutor;

/**
 * All state and methods are static. Each factory call returns a new adapter whose endpoint, client
 * and log level are fixed when it is built; only the token and locale are read again for every
 * request.
 */
public class BaseAPI {

    /**
     * Trust managers from the platform's default TrustManagerFactory, initialised with a null
     * KeyStore so that it uses the system's default trust store. trustAllSslClient hands element 0
     * of this array to OkHttp together with the socket factory below.
     */
    private static final TrustManager[] trustAllCerts;
    /**
     * TLS context initialised once from trustAllCerts with no key managers (the first init
     * argument is null), so connections made through it present no client certificate.
     */
    private static final SSLContext trustAllSslContext;
    /**
     * Socket factory taken from trustAllSslContext after that context has been initialised. Every
     * client rebuilt by trustAllSslClient shares this one instance.
     */
    private static final SSLSocketFactory trustAllSslSocketFactory;

    // HTTP executors shared by every adapter from getMTAPIWithExecutor and getMTAPIWithExecutor2.
    private static final ExecutorService executorHttpPool = Executors.newFixedThreadPool(3);
    /**
     * Second pool, separate from executorHttpPool and used only by getMTAPIWithExecutor2. Its
     * 90-second requests therefore never take threads from the 60-second pool, and the reverse
     * also holds.
     */
    private static final ExecutorService executor2HttpPool = Executors.newFixedThreadPool(3);

    static {
        // Runs once when the class is loaded. A failure here surfaces as
        // ExceptionInInitializerError, and after that every later use of BaseAPI fails with
        // NoClassDefFoundError, so no factory can run without these fields.
        try {
            // getDefaultAlgorithm() names the platform's default trust algorithm, so the managers
            // obtained below are of the kind that HTTPS uses by default.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory fall back to the system default trust
            // store; the cast only selects the init(KeyStore) overload.
            trustManagerFactory.init((KeyStore) null);
            trustAllCerts = trustManagerFactory.getTrustManagers();
            trustAllSslContext = SSLContext.getInstance("TLS");
            // init must run before getSocketFactory below, because an SSLContext that has not been
            // initialised throws IllegalStateException when asked for a factory.
            trustAllSslContext.init(null, trustAllCerts, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Each caught type is a checked failure to create or set up the TLS objects. A static
            // initializer cannot declare checked exceptions, so they are rethrown unchecked.
            throw new RuntimeException(e);
        }
        // Placed after the try so that it runs only once the context is fully initialised; if the
        // try threw, this line is never reached and the final field stays unassigned along with
        // the class.
        trustAllSslSocketFactory = trustAllSslContext.getSocketFactory();
    }

    /**
     * Adapter for Config.getAPIUrl() with 90-second timeouts, the versioned Accept header, the
     * stored token and the language header. Most of the other factories follow the same shape and
     * differ in timeout, endpoint, headers or executors.
     */
    public static RestAdapter getMTAPIWithHeader(final Context ctx) {

        // A new builder on every call, so each adapter gets its own OkHttpClient and its own
        // connection pool; nothing is cached between calls.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read, write and connect limits are set separately. A connect that takes longer than 90
        // seconds, or a read that receives no data for 90 seconds, fails with an IOException that
        // the error handler below reports with the offline message.
        builder.readTimeout(90, TimeUnit.SECONDS);
        builder.writeTimeout(90, TimeUnit.SECONDS);
        builder.connectTimeout(90, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        // When Config.isSafeSSL() returns false, the client is rebuilt with the class-wide socket
        // factory, trust manager and hostname verifier. When it returns true, OkHttp's own
        // defaults stay in place.
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // Ok3Client adapts the OkHttp 3 client to Retrofit 1's Client interface. AndroidLog writes
        // under the Config.APP_NAME tag, at whatever level is applied after build.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Retrofit calls the interceptor for every request made through this
                        // adapter, so the token is read from preferences each time. A token saved
                        // after the adapter was built is still sent.
                        String token = APP.getStringPref(ctx, "token");

                        // Accept always carries the versions=1 parameter here, whether or not a
                        // token exists; getMTAPIV2 sends plain application/json instead.
                        request.addHeader("Accept", "application/json;versions=1");
                        // An empty stored token means no token header is sent at all, rather than
                        // an empty one. Example: token "abc" on an Indonesian device gives Accept,
                        // X-GalvoVex-Token: abc and X-GalvoVex-Lang: id. Token "" on an English
                        // device gives only Accept and X-GalvoVex-Lang: en.
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        // Android's Locale reports Indonesian under the legacy code "in", so that
                        // value is matched here and sent as "id". A device set to any other
                        // language, for example French or Japanese, sends "en".
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    // Retrofit passes every failure of this adapter through here. A synchronous
                    // call throws the returned Throwable, and an asynchronous Callback receives it
                    // as the cause of the RetrofitError it gets. Either way, the text meant for
                    // display is this Exception's message.
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        // NETWORK covers IO failures such as no connection, a refused connection
                        // or a timeout. These get the offline message without the response being
                        // examined.
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            // Any other error that has no response object, such as an UNEXPECTED
                            // error raised inside the request stack, gets the generic fetch-error
                            // message.
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    // HTTP errors, and CONVERSION errors on a response that did
                                    // arrive, come here. The error body is converted to
                                    // APIBaseResponse. Example: a 401 whose body converts to an
                                    // APIBaseResponse with message "Session expired" ends as new
                                    // Exception("Session expired").
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    // If conversion fails, getBodyAs throws; if it returns null,
                                    // this call throws NullPointerException; both are caught
                                    // below. A converted body whose message is null is not caught,
                                    // and that null becomes the exception's message as is.
                                    errorMessage = errorResponse.getMessage();
                                    // Logs the text the server sent, not Retrofit's summary of the
                                    // error.
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    // Logs Retrofit's own description of the error, because the
                                    // body could not be read, then falls back to the generic
                                    // fetch-error text.
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        // Every branch above overwrites the initial empty string, and the handler
                        // always returns a new Exception, never null.
                        return new Exception(errorMessage);
                    }
                })
                .build();

        // The level is applied after build, using the value of Config.isDebuging when this factory
        // runs. Changing that flag later does not affect adapters that already exist.
        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    /**
     * Same headers, error handling and endpoint as getMTAPIWithHeader, but each of the three
     * timeouts is 40 seconds instead of 90.
     */
    public static RestAdapter getMTAPIWithHeaderWithExtraTimeout(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(40, TimeUnit.SECONDS);
        builder.writeTimeout(40, TimeUnit.SECONDS);
        builder.connectTimeout(40, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    /**
     * Identical to getMTAPIWithHeader except that the read, write and connect timeouts are 30
     * seconds each.
     */
    public static RestAdapter getMTAPIForSync(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    /**
     * Same 30-second timeouts and full header set as getMTAPIForSync, but the endpoint is
     * Config.getAPIV8Url(). Its body matches getMTAPIV8 exactly.
     */
    public static RestAdapter getMTAPIForSyncV8(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIV8Url())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    /**
     * Adapter for Config.getMockURL(). It sets no client, so Retrofit picks its own default
     * client, and none of the timeouts or TLS settings used elsewhere in this class apply.
     */
    public static RestAdapter getMTMockWithHeader(final Context ctx) {
        // The log level is fixed to FULL in the builder, not set afterwards from Config.isDebuging
        // as in the other factories, so this adapter logs whatever that flag is set to.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getMockURL())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");
                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();
        return restAdapter;
    }

    /**
     * Main API URL with 60-second timeouts; the headers and error handling match
     * getMTAPIWithHeader.
     */
    public static RestAdapter getMTAPIWithExecutor(final Context ctx) {


        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // All adapters from this method share one fixed pool of three threads for HTTP work, so
        // at most three of their requests run at once. Callbacks are delivered on the Android
        // main thread.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setExecutors(executorHttpPool, new MainThreadExecutor())
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");
                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return restAdapter;
    }

    /**
     * Same as getMTAPIWithExecutor, with its own shared three-thread pool, but with
     * 90-second timeouts.
     */
    public static RestAdapter getMTAPIWithExecutor2(final Context ctx) {


        // Calling this factory many times does not add threads. A fourth request in flight across
        // all its adapters waits in the shared pool's queue until one of the three running
        // requests finishes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(90, TimeUnit.SECONDS);
        builder.writeTimeout(90, TimeUnit.SECONDS);
        builder.connectTimeout(90, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setExecutors(executor2HttpPool, new MainThreadExecutor())
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");
                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return restAdapter;
    }

    /**
     * Main API URL with 30-second timeouts. Its interceptor adds only Accept and the language
     * header, so no token header is ever sent from this adapter.
     */
    public static RestAdapter getMTAPI(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // Same endpoint and timeouts as getMTAPIForSync; only the interceptor differs.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIUrl())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        APP.getStringPref(ctx, "token");
                        request.addHeader("Accept", "application/json;versions=1");
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();
        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return restAdapter;
    }

    /**
     * Uses Config.getMTURL() instead of the API URL and sends only the Accept header, with neither
     * token nor language. The error handling is the same as in the other factories.
     */
    public static RestAdapter getAPIWithoutVersion(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getMTURL())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Accept", "application/json;versions=1");
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();
        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return restAdapter;
    }

    /**
     * Needs no Context, because nothing here reads preferences or resources. With no interceptor
     * and no error handler set, no app headers are sent and failures reach the caller as the raw
     * RetrofitError.
     */
    public static RestAdapter getOpenMapAPI() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // The endpoint is fixed here rather than read from Config. The TLS socket factory chosen
        // above only matters for HTTPS connections, so it does not take part in plain-HTTP
        // requests.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://nominatim.openstreetmap.org")
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .build();
        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return restAdapter;
    }

    // API Version 8
    public static RestAdapter getMTAPIV8(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // The endpoint is the only difference from getMTAPIForSync. Accept still advertises
        // versions=1 for this API.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIV8Url())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    // API Version 9
    public static RestAdapter getMTAPIV9(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // Config.getAPIV9Url() is the only change from getMTAPIV8. The factories share no code, so
        // any change to the header or error rules must be copied into each of them.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIV9Url())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        request.addHeader("Accept", "application/json;versions=1");
                        if (!token.isEmpty()) {
                            request.addHeader("X-GalvoVex-Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }



    // API V2
    public static RestAdapter getMTAPIV2(final Context ctx) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okClient = builder.build();
        if (!Config.isSafeSSL()) {
            okClient = trustAllSslClient(okClient);
        }
        // V2 endpoint with 30-second timeouts. The error handler below is unchanged, so V2 error
        // bodies also go through conversion to APIBaseResponse.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.getAPIV2Url())
                .setClient(new Ok3Client(okClient))
                .setLog(new AndroidLog(Config.APP_NAME))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = APP.getStringPref(ctx, "token");

                        // The V2 API gets a plain Accept header and receives the token under
                        // "Token" instead of "X-GalvoVex-Token". The language header is the same
                        // as elsewhere.
                        request.addHeader("Accept", "application/json");
                        if (!token.isEmpty()) {
                            request.addHeader("Token", token);
                        }
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                            request.addHeader("X-GalvoVex-Lang", "id");
                        } else {
                            request.addHeader("X-GalvoVex-Lang", "en");
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String errorMessage = "";
                        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
                            errorMessage = ctx.getResources().getString(R.string.error_connection_offline);
                        } else {
                            if (retrofitError.getResponse() == null) {
                                errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                            } else {
                                try {
                                    APIBaseResponse errorResponse = (APIBaseResponse) retrofitError.getBodyAs(APIBaseResponse.class);
                                    errorMessage = errorResponse.getMessage();
                                    APP.logError(errorMessage);
                                } catch (Exception e) {
                                    APP.logError(retrofitError.getMessage());
                                    errorMessage = ctx.getResources().getString(R.string.error_fetching_data);
                                }
                            }
                        }
                        return new Exception(errorMessage);
                    }
                })
                .build();

        if (Config.isDebuging) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        } else {
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        return restAdapter;
    }

    /**
     * Returns a new client and leaves the given one as it was, so callers must use the returned
     * instance. newBuilder starts from the given client's settings, so the caller's timeouts carry
     * over, and the copy shares that client's connection pool and dispatcher.
     */
    private static OkHttpClient trustAllSslClient(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        // OkHttp needs the trust manager that matches the socket factory. This cast assumes
        // element 0 of the platform's trust managers is an X509TrustManager and throws
        // ClassCastException if it is not.
        builder.sslSocketFactory(trustAllSslSocketFactory, (X509TrustManager) trustAllCerts[0]);
        // Replaces OkHttp's own hostname verifier with HttpsURLConnection's default verifier at
        // the time this client is built. That process-wide default can be changed through
        // HttpsURLConnection.setDefaultHostnameVerifier.
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return builder.build();
    }

}
