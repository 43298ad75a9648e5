/*
 * Builds Retrofit clients for the app's REST API and runs calls asynchronously while driving the
 * calling screen's progress dialog and error messages. getClient builds an OkHttp client whose
 * interceptor adds an Accept JSON header and, when UserStorage holds a token, a bearer
 * Authorization header, then wraps that client in Retrofit with a Gson converter. enqueue is the
 * entry point for running a call: it checks connectivity, offers a retry dialog when offline, and
 * otherwise routes the response or failure into a CallbackResponse subclass. ProgressResponseBody
 * and ProgressListener let a response body report bytes read as it is consumed.
 */
package com.brinerix.android.rest;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.dialogs.DialogInternetUtils;
import com.brinerix.android.rest.models.response.AuthResponse;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestFactory {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static RestFactory instance;
    private String AUTHORIZATION = "Authorization";
    private String BEARER = "Bearer ";

    private RestFactory() {
    }

    /**
     * Synchronized so that two threads making the first call at once still share a single
     * instance.
     */
    public static synchronized RestFactory getInstance() {
        if (instance == null)
            instance = new RestFactory();

        return instance;
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, so callers that keep the
     * returned RestClient avoid rebuilding them.
     */
    public RestClient getClient() {
        OkHttpClient client = getOkHttpClientAuthorization();
        Retrofit retrofit = getRetrofit(client);
        return retrofit.create(RestClient.class);
    }

    private OkHttpClient getOkHttpClientAuthorization() {
        OkHttpClient.Builder defaultHttpClient = new OkHttpClient.Builder();
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the logging interceptor in the chain but silent; raising the level here
        // turns on request and response logging.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        defaultHttpClient.addInterceptor(interceptor);
        defaultHttpClient.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                // The token is read on every request, not when the client is built, so a token
                // saved after getClient still applies to later calls; a null or empty token sends
                // no Authorization header.
                if (!TextUtils.isEmpty(UserStorage.getInstance().getToken()))
                    requestBuilder.header(AUTHORIZATION, BEARER + UserStorage.getInstance().getToken());
                // header() replaces any Accept value the call already set instead of adding a
                // second one, and re-applying the original method and body leaves the verb and
                // payload unchanged.
                requestBuilder.header("Accept", "application/json")
                        .method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return defaultHttpClient.build();
    }

    /**
     * Builds a client whose interceptor swaps each response body for a ProgressResponseBody, so
     * the listener hears progress while the body is being read.
     */
    private OkHttpClient getOkHttpClient(final ProgressListener listener) {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                chain.proceed(chain.request());
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return builder.build();
            }
        });
        return client;
    }

    private Retrofit getRetrofit(OkHttpClient client) {
        // Date fields in responses must use this pattern; Gson fails to parse a Date field whose
        // string does not match it.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        return new Retrofit.Builder()
                .baseUrl(NetworkConstants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    private Retrofit getRetrofitTest(OkHttpClient client) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        return new Retrofit.Builder()
                .baseUrl(NetworkConstants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    /**
     * Callers subclass this and implement result; enqueue calls setContext with its own context,
     * which replaces any context given to the constructor. showDialog defaults to true.
     */
    public static abstract class CallbackResponse<T> {
        private boolean showDialog = true;
        private Context context;

        public CallbackResponse() {
        }

        public CallbackResponse(Context context) {
            this.context = context;
        }

        /**
         * Passing false suppresses only the progress dialog; cancelDialog and the failure
         * snackbars still run.
         */
        public CallbackResponse(boolean showDialog) {
            this.showDialog = showDialog;
        }

        public abstract void result(T result);

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * Does nothing unless the context is a BaseActivity, which also covers a null context.
         */
        public void showProgressDialogCallback() {
            if (showDialog && context != null && context instanceof BaseActivity)
                ((BaseActivity) context).showProgressDialog();
        }

        protected void cancelDialog() {
            if (context != null && context instanceof BaseActivity)
                ((BaseActivity) context).cancelProgressDialog();
        }

        /**
         * Reads the string resource before any null check, so this overload needs a non-null
         * context, unlike the one that takes a message.
         */
        void showIfFailure() {
            showIfFailure(context.getString(R.string.request_failure));
        }

        void showIfFailure(String message) {
            if (context != null && context instanceof BaseActivity)
                ((BaseActivity) context).showSnackbar(message);
        }

        /**
         * enqueue calls this hook on an HTTP 401 before it shows the error messages; the default
         * does nothing, and subclasses override it to react.
         */
        protected void unAuthorize() {
        }
    }

    /**
     * Delegates contentType and contentLength to the wrapped body and replaces only source, so
     * bytes are counted as the caller reads them.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is cached so repeated source() calls return the same stream; a
            // second wrapper would start its byte count again at zero and miss bytes the first had
            // already buffered.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this one wrapped stream, accumulated across read calls.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The listener gets the running total, the declared length (-1 when the length
                    // is unknown), and done set to true on the read that returns -1. A 1000-byte
                    // body read as 600 and then 400 bytes reports (600,1000,false),
                    // (1000,1000,false), then (1000,1000,true).
                    if (progressListener != null)
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * ProgressResponseBody only ever calls the three-argument update.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done, String string);

        void update(long bytesRead, long contentLength, boolean done);
    }

    public static <T> void enqueue(final Call<T> call, final CallbackResponse<T> result, final Context context) {
        // The context must be set first so that the dialog and snackbar helpers below act on the
        // calling screen.
        result.setContext(context);
        if (!Utils.isOnline(context)) {
            // When offline, a negative-button click cancels the call and hides the progress
            // dialog, and any other click calls enqueue again. That repeats the connectivity
            // check, so the dialog keeps coming back until the device is online or the user
            // cancels.
            DialogInternetUtils.showOkDialog(context, "", context.getString(R.string.no_interent_connection), false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                        call.cancel();
                        result.cancelDialog();
                    } else {
                        enqueue(call, result, context);
                    }
                }
            });
        } else {
            // The progress dialog is shown before dispatch. The success branch never calls
            // cancelDialog, so hiding the dialog after a successful response is left to result.
            result.showProgressDialogCallback();
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                    if (response.isSuccessful()) {
                        result.result(response.body());
                    } else {
                        // A 422 from a URL containing "oauth/token" goes to result as an
                        // AuthResponse with authException set, not through the error path. The
                        // cast is unchecked, so this path only works for calls whose T accepts an
                        // AuthResponse.
                        if (response.code() == 422 && call.request().url().toString().contains("oauth/token")) {
                            AuthResponse authResponse = new AuthResponse();
                            authResponse.setAuthException(true);
                            result.result((T) authResponse);
                        } else {
                            result.cancelDialog();
                            // A 401 calls unAuthorize and then still falls through to show the
                            // server's messages.
                            if (response.code() == 401)
                                result.unAuthorize();
                            try {
                                // The error body is read as a flat JSON object and each member's
                                // value becomes its own snackbar, so {"email":"taken","name":"too
                                // short"} shows two messages. A null error body, malformed JSON or
                                // a nested object value throws, and the catch then shows the
                                // generic failure message; any messages already shown stay on
                                // screen.
                                JsonObject errorJson = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                                for (Map.Entry<String, JsonElement> entry : errorJson.entrySet()) {
                                    result.showIfFailure(entry.getValue().getAsString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                result.showIfFailure();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    t.printStackTrace();
                    if (result != null) {
                        result.cancelDialog();
                        result.showIfFailure();
                    }
                }
            });
        }
    }
}
