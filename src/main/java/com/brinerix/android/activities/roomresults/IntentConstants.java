/*
 * String keys and action names shared across the app. Some name fields read from the data of
 * incoming push messages. Others name broadcast actions, notification click actions or intent
 * extras that the messaging service sets or compares against.
 */
package com.brinerix.android.activities.roomresults;

public class IntentConstants {

    public static final String USER_DATA_UPDATE = "user_data_update";
    public static final String ROTD = "rotd";
    public static final String OPEN_PROFILE = "OPEN_PROFILE";
    public static final String UPDATE = "update";
    public static final String LOGIN = "login";
    public static final String INVITE_CODE = "com.clashiq.android.invite_code";
    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String ROOM = "room";
    public static final String ROOM_ID = "room_id";
    public static final String ROOM_CLOSED_ACTION = "com.clashiq.android.roomclosed";
    public static final String ROOM_OF_DAY_CLOSED_ACTION = "com.clashiq.android.game_of_day_roomclosed";
    public static final String ROOM_INDEX = "rooms-index";
    public static final String ROOM_INDEX_UPDATE = "update.room_index";
    /**
     * Compared case-insensitively with the value under the ROTD data key.
     */
    public static final String TRUE = "true";
    public static final String DESCRIPTION = "description";
    /**
     * Compared case-insensitively with the DESCRIPTION data value; a match makes the messaging
     * service broadcast USER_DATA_UPDATE instead of posting a notification.
     */
    public static final String KEY_ADS_PUSH = "appodeal.reward.video.view";

    public static final String MONTHLY_REVENUE = "com.clashiq.monthly_revenue";
    public static final String INCOME_TRANSFER = "com.clashiq.income_transfer";
    public static final String PROMO_LINE = "promo_line";
}
