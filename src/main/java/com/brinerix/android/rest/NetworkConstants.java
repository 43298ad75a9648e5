/*
 * Holds the relative endpoint paths and the query and path parameter names that RestClient's
 * Retrofit annotations refer to, plus the API host. The paths and names are compile-time
 * constants, which is what lets them appear inside annotation values. BASE_URL is not a constant:
 * it is read from the api.base_url system property once, when this class is first initialised, so
 * later changes to that property are not seen. The paths have no leading slash, so Retrofit
 * appends them to a base URL that ends in a slash.
 */
package com.brinerix.android.rest;

public class NetworkConstants {

    // The one API host, for RestFactory and the game's join; the system property points it elsewhere.
    public static final String BASE_URL = System.getProperty("api.base_url", "http://demo.quizapp.example/api/v1/");

    //Auth and registration
    public static final String PHONE = "phone";
    /**
     * PHONE and CODE name the two query parameters of forgotPwdCheck, not paths.
     */
    public static final String CODE = "code";
    /**
     * RestClient picks between these two by constant name: the registrationConfirm taking
     * CheckPhoneRequest posts to REGISTRATION_CONFIRM, and the one taking RegistrationRequest
     * posts to REGISTRATION.
     */
    public static final String REGISTRATION_CONFIRM = "users/register";
    public static final String REGISTRATION = "users/confirm-phone";
    public static final String FORGOT_PWD = "users/forget-password";
    public static final String FORGOT_PWD_CHECK = "users/forget-password-check";
    public static final String NEW_PWD = "users/forget-password-confirm";
    public static final String OAUTH_TOKEN = "oauth/token";
    public static final String LOGOUT = "users/logout";
    public static final String USER_INFO = "users/me";
    public static final String VERSION = "version";
    public static final String DELETE_AVATAR = "user/delete-avatar";
    /**
     * Query parameter name for searchRoomByHash rather than a path.
     */
    public static final String HASH = "hash";
    public static final String STATIC_DATA = "static";
    public static final String IN_APP = "in-app";
    public static final String FEED = "feed";
    public static final String TOKEN_PN_FB = "devices";

    public static final String OWN_PROMO = "user/my-promo-codes";
    public static final String ALL_PROMO = "user/my-promo-codes-feed";
    public static final String STATA = "user/iq-statistic";
    public static final String USERS_PROMO = "user/my-promo-code-users";
    public static final String PROMO_CODE = "users/apply-promo-code";

    //Rating
    public static final String RATING = "rating";
    public static final String GRAPH = "rating/graph";
    public static final String GET_RATING_THEORETICAL = "rating/theoretical";
    public static final String QUERY = "query";

    //Pagination
    public static final String PAGE = "page";
    public static final String LIMIT = "limit";

    //Game
    public static final String GET_ROOMS = "rooms";
    public static final String CREATE_ROOM = "users/create-room";
    public static final String JOIN_ROOM = "rooms/{id}/join";
    public static final String FINISH_ROOM = "rooms/{id}/finish";
    public static final String SEARCH_HASH = "rooms/search-hash";
    public static final String GET_PRIVATE_ROOM = "rooms/search-ids";
    public static final String GET_USER_BEST_SCORE_IN_ROOM = "rooms/{id}/your-score";
    public static final String GET_ROOM_DETAILS = "rooms/{id}/details";
    public static final String GET_ROOMS_HISTORY = "user/rooms";
    public static final String GET_ROOM_SCORE = "rooms/{id}/score";
    public static final String GET_THEORETICAL_SCORE = "rooms/{id}/theoretical-score";
    public static final String GET_REAL_SCORE = "rooms/{id}/real-score";
    public static final String GET_ROOM_INFO = "rooms/{id}";


    //Params
    public static final String CURRENCY = "currency";
    public static final String ID = "id";
}
