/*
 * Holds only string constants and no logic. Each value is the literal text of one event category,
 * so editing a value changes the text recorded from then on, while renaming a constant changes
 * nothing there.
 */
package clashiq.analytics;

/**
 * Event categories sent to analytics.
 */
public class AnalyticsConstants {
    public static final String AUTHORIZATION = "Authorization";
    public static final String AUTHORIZATION_POPUP = "Authorization popup";
    public static final String CLOSE_ROOM_BY_USER = "Close room by user";
    public static final String CLOSE_ROOM_DETAILS = "Close room details";
    /**
     * Flows for the game of the day have their own categories next to the plain ones, as this one
     * pairs with CLOSE_ROOM_DETAILS.
     */
    public static final String CLOSE_ROOM_DETAILS_GAME_OF_DAY = "Close room details game of day";
    public static final String CONFIRM_CODE = "Confirm code";
    public static final String EDIT_PROFILE = "Edit profile";
    public static final String END_ROOM = "End room";
    public static final String LAUNCH_APP = "Launch app";
    /**
     * App sound and game sound are switched off as two separate events.
     */
    public static final String OFF_APP_SOUND = "Off app sound";
    public static final String OFF_GAME_SOUND = "Off game sound";
    public static final String REGISTRATION = "Registration";
    public static final String REGISTRATION_CONTINUE = "Registration continue";
    public static final String REGISTRATION_POPUP = "Registration popup";
    public static final String RESEND_CONFIRM_CODE = "Resend confirm code";
    public static final String ROOM_DETAILS = "Room details";
    public static final String ROOM_DETAILS_GAME_OF_DAY = "Room details game of day";
    /**
     * The three ROOM_OF_DAY constants mirror CLOSE_ROOM_BY_USER, END_ROOM and START_ROOM for the
     * room of the day.
     */
    public static final String ROOM_OF_DAY_CLOSE_ROOM_BY_USER = "Room of day close room by user";
    public static final String ROOM_OF_DAY_END = "Room of day end";
    public static final String ROOM_OF_DAY_START = "Room of day start";
    /**
     * The private and public room lists report their scrolling under separate categories.
     */
    public static final String SCROLL_PRIVATE_ROOMS_LIST = "Scroll private rooms list";
    public static final String SCROLL_PUBLIC_ROOMS_LIST = "Scroll public rooms list";
    public static final String SHOW_PROFILE = "Show profile";
    public static final String START_ROOM = "Start room";
    public static final String STATISTICS_ALL = "Statistics all";
    public static final String STATISTICS_PER_MONTH = "Statistics per month";
}
