package com.brinerix.android.fcm;

import android.content.Context;

import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.PushNotificationTokenRequest;
import com.brinerix.android.utils.UserStorage;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers this device's push token with the server.
 */
public class ClashIQFirebaseInstanceIdService {

    /**
     * Posts the device id and the token to "devices", in the background. The answer is not used.
     */
    public static void setTokenToServer(String token, Context context) {
        PushNotificationTokenRequest request = new PushNotificationTokenRequest(UserStorage.getUUID(context), token);
        request.sign();
        RestFactory.getInstance().getClient().sendPushNotificationToken(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
