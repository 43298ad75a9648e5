/*
 * Builds a Retrofit client for a single call, POST rooms/{id}/join, decoding the answer into
 * JoinResponse with Gson. An OkHttp interceptor adds the token and a JSON Accept header to each
 * outgoing request. Every getClient call makes a new OkHttpClient and Retrofit instance. isOnline
 * is a separate check of whether a network is connected or connecting.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The game screen's own access to the API: it joins the room once the games are loaded, with the
 * base URL and token the app hands over in the intent.
 */
public class Rest {

    public interface GameClient {
        /**
         * The id argument fills {id}, resolved against the base URL given to getClient:
         * joinRoom(42) posts to rooms/42/join with an empty body.
         */
        @POST("rooms/{id}/join")
        Call<JoinResponse> joinRoom(@Path("id") long id);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // link that is still connecting counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Every request carries "Authorization: Bearer token".
     */
    public static GameClient getClient(String baseUrl, final String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any value of the same name already on the request
                        // instead of adding a second header.
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token)
                                .header("Accept", "application/json")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GameClient.class);
    }
}
