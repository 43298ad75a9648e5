/*
 * Declares the backend calls as a Retrofit service interface. Each method's annotations give the
 * HTTP verb, the relative path from NetworkConstants, and how each argument is encoded: JSON body,
 * multipart part, query or path value. Retrofit generates the implementation, and each returned
 * Call runs one request when executed or enqueued, converting the response body into the declared
 * type. Methods returning ResponseBody hand back the raw body unparsed. The two
 * registrationConfirm overloads differ only by body type, which also selects their path, and
 * getFeed repeats its type[] and currency[] queries once per list element.
 */
package com.brinerix.android.rest;

import com.google.gson.JsonObject;
import com.brinerix.android.rest.models.HistoryItem;
import com.brinerix.android.rest.models.PromoCode;
import com.brinerix.android.rest.models.PromoCodeInvite;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.Stata;
import com.brinerix.android.rest.models.TheoryScore;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.rest.models.Version;
import com.brinerix.android.rest.models.requests.AuthRequest;
import com.brinerix.android.rest.models.requests.CheckPhoneRequest;
import com.brinerix.android.rest.models.requests.CreateRoomRequest;
import com.brinerix.android.rest.models.requests.Language;
import com.brinerix.android.rest.models.requests.NewPwdRequest;
import com.brinerix.android.rest.models.requests.PromoCodeRequest;
import com.brinerix.android.rest.models.requests.PurchaseRequest;
import com.brinerix.android.rest.models.requests.PushNotificationTokenRequest;
import com.brinerix.android.rest.models.requests.RegistrationRequest;
import com.brinerix.android.rest.models.response.AuthResponse;
import com.brinerix.android.rest.models.response.FinishResponse;
import com.brinerix.android.rest.models.response.GameScore;
import com.brinerix.android.rest.models.response.GraphDataResponse;
import com.brinerix.android.rest.models.response.InAppsResponse;
import com.brinerix.android.rest.models.response.JoinResponse;
import com.brinerix.android.rest.models.response.PRChartData;
import com.brinerix.android.rest.models.response.PaginationResponse;
import com.brinerix.android.rest.models.response.PrivateRoomResponse;
import com.brinerix.android.rest.models.response.Rating;
import com.brinerix.android.rest.models.response.RatingDetailsResponse;
import com.brinerix.android.rest.models.response.RoomSearchResponse;
import com.brinerix.android.rest.models.response.RoomsResponse;
import com.brinerix.android.rest.models.response.StaticDataResponse;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.rest.models.response.VerificationResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Основной интерфейс с методами и параметрами для бэкенда
 */
public interface RestClient {

    /**
     * Авторизация
     */
    @POST(NetworkConstants.OAUTH_TOKEN)
    Call<AuthResponse> oauth (
            @Body AuthRequest authRequest
    );

    /**
     * Подтверждение смены пароля
     */
    @POST(NetworkConstants.NEW_PWD)
    Call<ResponseBody> newPwd(
            @Body NewPwdRequest newPwdRequest
    );

    /**
     * Sends the same AuthRequest body type as oauth, but to the logout path, and returns the raw
     * body.
     */
    @POST(NetworkConstants.LOGOUT)
    Call<ResponseBody> logout(
            @Body AuthRequest authRequest
    );

    /**
     * Every map entry becomes a form part named by its key, such as ids[0] as produced by
     * ParseDataUtil.createMapOfObject.
     */
    @Multipart
    @POST(NetworkConstants.USER_INFO)
    Call<UserData> updateUserData(
            @PartMap Map<String, RequestBody> data
    );

    /**
     * The quote inside the part name closes the name early and adds a filename parameter to the
     * Content-Disposition header, so the server receives the avatar as a file part named avatar.
     * The other map entries travel alongside it as in the overload above.
     */
    @Multipart
    @POST(NetworkConstants.USER_INFO)
    Call<UserData> updateUserData(
            @Part("avatar\"; filename=\"avatar\" ") RequestBody file,
            @PartMap Map<String, RequestBody> data
    );

    /**
     * Sends a DELETE with no body.
     */
    @DELETE(NetworkConstants.DELETE_AVATAR)
    Call<ResponseBody> deleteAvatar();

    /**
     * Posts a JSON body to USER_INFO, the same path that updateUserData sends multipart to and
     * that getUserData reads with GET.
     */
    @POST(NetworkConstants.USER_INFO)
    Call<ResponseBody> language(
            @Body Language request
    );

    @GET(NetworkConstants.STATIC_DATA)
    Call<StaticDataResponse> getStaticData();

    /**
     * Подтверждение входа / регистрации
     */
    @POST(NetworkConstants.REGISTRATION_CONFIRM)
    Call<VerificationResponse> registrationConfirm(
            @Body CheckPhoneRequest phoneRequest
    );

    /**
     * Получение данных пользователя
     */
    @GET(NetworkConstants.USER_INFO)
    Call<UserData> getUserData();

    //Rating
    @GET(NetworkConstants.RATING)
    Call<PaginationResponse<Rating>> getRating(
            @Query(NetworkConstants.QUERY) String name,
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * Sends the same request as getRating; only the response type differs, and getRatingTest below
     * returns the body unparsed.
     */
    @GET(NetworkConstants.RATING)
    Call<PRChartData<Rating>> getRatingV2(
            @Query(NetworkConstants.QUERY) String name,
            @Query(NetworkConstants.PAGE) int page
    );
    @GET(NetworkConstants.RATING)
    Call<ResponseBody> getRatingTest(
            @Query(NetworkConstants.QUERY) String name,
            @Query(NetworkConstants.PAGE) int page
    );
    @GET(NetworkConstants.GET_RATING_THEORETICAL)
    Call<RatingDetailsResponse> getTheoreticalRating();

    @GET(NetworkConstants.GRAPH)
    Call<GraphDataResponse> getDataRatingGraph();

    /**
     * Получение действительного списка комнат
     */
    @GET(NetworkConstants.GET_ROOMS)
     Call<RoomsResponse> getRooms(
             @Query(NetworkConstants.CURRENCY) String currency
    );

    /**
     * Получение текущих публичных данных
     */
    @GET(NetworkConstants.GET_ROOMS)
    Call<RoomsResponse> getPublicRooms(
            @Query(NetworkConstants.CURRENCY) String currency
    );

    @POST(NetworkConstants.CREATE_ROOM)
    Call<ResponseBody> createRoom(
            @Body CreateRoomRequest createRoomRequest
    );

    /**
     * The long id replaces {id} in the path; this POST carries no body.
     */
    @POST(NetworkConstants.JOIN_ROOM)
    Call<JoinResponse> joinRoom(
            @Path(NetworkConstants.ID) long id
    );

    /**
     * The JsonObject is written as the request body as it is, for example one built with
     * ParseDataUtil.fromMapToJson, whose values are all strings.
     */
    @POST(NetworkConstants.FINISH_ROOM)
    Call<FinishResponse> finishRoom(
            @Path(NetworkConstants.ID) long id,
            @Body JsonObject jsonObject
    );

    /**
     * The hash travels as a query parameter; a null hash leaves it out.
     */
    @GET(NetworkConstants.SEARCH_HASH)
    Call<RoomSearchResponse> searchRoomByHash(
            @Query(NetworkConstants.HASH) String hash
    );

    /**
     * Retrofit adds a query once per element of an Iterable, so ids holding 3 and 9 send ids[]=3
     * and ids[]=9, and an empty queue sends no ids[] at all. The for-each iteration leaves the
     * queue's elements in place.
     */
    @GET(NetworkConstants.GET_PRIVATE_ROOM)
    Call<PrivateRoomResponse> getPrivateRooms(
            @Query("ids[]") LinkedBlockingQueue<Long> ids,
            @Query(NetworkConstants.CURRENCY) String currency,
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * The body is converted straight into a Double, so the response is a bare number.
     */
    @GET(NetworkConstants.GET_USER_BEST_SCORE_IN_ROOM)
    Call<Double> getUserBestScoreInRoom(
            @Path(NetworkConstants.ID) int id
    );

    @GET(NetworkConstants.GET_ROOM_DETAILS)
    Call<Room> getRoomDetails(
            @Path(NetworkConstants.ID) long id
    );

    /**
     * Sends the same request as getRoomDetails, but the body is returned unparsed.
     */
    @GET(NetworkConstants.GET_ROOM_DETAILS)
    Call<ResponseBody> getRoomDetailsTest(
            @Path(NetworkConstants.ID) long id
    );

    @GET(NetworkConstants.GET_ROOM_SCORE)
    Call<ArrayList<GameScore>>getRoomScore(
            @Path(NetworkConstants.ID) long id
    );

    /**
     * Paged with the same query and page parameters as getRating, but over the user's rooms path.
     */
    @GET(NetworkConstants.GET_ROOMS_HISTORY)
    Call<PaginationResponse<Room>> getRoomsHistory(
            @Query(NetworkConstants.QUERY) String name,
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * The response is a JSON object whose keys map to TheoryScore values, read into a HashMap.
     */
    @GET(NetworkConstants.GET_THEORETICAL_SCORE)
    Call<HashMap<String, TheoryScore>> getTheoreticalScore(
            @Path(NetworkConstants.ID) long id
    );

    /**
     * limit is sent as text; a null limit omits the parameter.
     */
    @GET(NetworkConstants.GET_REAL_SCORE)
    Call<PRChartData<UserResult>> getRoomScoreResult(
            @Path(NetworkConstants.ID) long id,
            @Query(NetworkConstants.LIMIT) String limit
    );

    @GET(NetworkConstants.GET_ROOM_INFO)
    Call<ResponseBody> getRoomInfo(
            @Path(NetworkConstants.ID) long id
    );

    /**
     * Получение списка IAP покупок
     */
    @GET(NetworkConstants.IN_APP)
    Call<InAppsResponse> getInApps();

    /**
     * Uses the same path as getInApps, but POSTs a purchase instead of reading the list.
     */
    @POST(NetworkConstants.IN_APP)
    Call<StatusResponse> buyProduct(
            @Body PurchaseRequest purchaseRequest
    );

    @POST(NetworkConstants.TOKEN_PN_FB)
    Call<ResponseBody> sendPushNotificationToken(
            @Body PushNotificationTokenRequest ptnRequest
    );

    /**
     * Подтверждение телефона
     */
    @POST(NetworkConstants.REGISTRATION)
    Call<StatusResponse> registrationConfirm(
            @Body RegistrationRequest registrationRequest
    );

    /**
     * Получение статистики
     */
    @GET(NetworkConstants.STATA)
    Call<Stata> getStata();

    /**
     * Сброс пароля
     */
    @POST(NetworkConstants.FORGOT_PWD)
    Call<StatusResponse> forgotPwd(
            @Body CheckPhoneRequest checkPhoneRequest
    );

    /**
     * Проверка кода сброса пароля
     */
    @GET(NetworkConstants.FORGOT_PWD_CHECK)
    Call<VerificationResponse> forgotPwdCheck(
            @Query(NetworkConstants.PHONE) String phone,
            @Query(NetworkConstants.CODE) String code
    );

    /**
     * Получение фида
     */
    @GET(NetworkConstants.FEED)
    Call<PaginationResponse<HistoryItem>> getFeed(
            @Query(NetworkConstants.PAGE) int page,
            @Query("type[]") ArrayList<String> promoTypeFilter,
            @Query("currency[]") ArrayList<String> currencyType
    );

    /**
     * Отправка промокода
     */
    @POST(NetworkConstants.PROMO_CODE)
    Call<UserData> sendPromoCode(
            @Body PromoCodeRequest promoCodeRequest
    );

    /**
     * Получение пользователей по промокоду
     */
    @GET(NetworkConstants.USERS_PROMO)
    Call<PaginationResponse<PromoCodeInvite>> getUsersPromo(
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * Получение своих промо кодов
     */
    @GET(NetworkConstants.OWN_PROMO)
    Call<PaginationResponse<PromoCode>> getOwnPromo(
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * Получение всех промо кодов
     */
    @GET(NetworkConstants.ALL_PROMO)
    Call<PaginationResponse<PromoCode>> getAllPromo(
            @Query(NetworkConstants.PAGE) int page
    );

    /**
     * Получение версии
     */
    @GET(NetworkConstants.VERSION)
    Call<Version> getVersion();

    @POST
    Call<ResponseBody> testDL(@Url String url, @Body JSONObject body);

}
