/*
 * Stateless static helpers for the app's screens. They cover network and carrier-country checks,
 * phone and e-mail validation, dp/px conversion, and bitmap decoding that backs off on memory
 * errors. Other helpers format dates and durations, hash strings to MD5 hex, open MainActivityV2,
 * pick the UI language and show or hide the soft keyboard. Every method works only from its
 * arguments, the default locale and time zone, and platform services, so the methods can be called
 * in any order.
 */
package com.brinerix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.v2.activities.MainActivityV2;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still being set up as online; with
        // no active network the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @NonNull
    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;
        try {
            // The registered mobile network's country as a lower-case two-letter ISO code, hence
            // the upper-casing below.
            countryCode = tm.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode.toUpperCase();
    }

    @NonNull
    public static String getCountryCode(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        // libphonenumber maps the region to its calling code as a number, e.g. "GB" becomes 44 and
        // then the string "44".
        return String.valueOf(phoneNumberUtil.getCountryCodeForRegion(getCountryIso(context)));
    }

    public static boolean validateUsingLibphonenumber(Context context, String countryCode, String phNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        // Every "+" is stripped before parsing, so "+44" and "44" both map to region "GB".
        String countryId = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode.contains("+") ? countryCode.replace("+", "") : countryCode));
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneNumberUtil.parse(phNumber, countryId);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, phoneNumber is still null; this stays false whether or not the
        // validation call throws, so an unparseable number is reported invalid.
        boolean isValid = false;
        try {
            isValid = phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }


    public static void openUrlInCustomTab(Context context, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
    }

    public static Bitmap getSafelyBitmapResource(Resources res, int resImage) {
        int inSampleSize = 1;
        Bitmap bitmap = null;
        int count = 0;

        // Up to ten decode attempts; each OutOfMemoryError doubles inSampleSize, so the tries use
        // 1, 2, 4 … 512, each halving width and height again. If all ten throw, null is returned.
        while (count < 10) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeResource(res, resImage, option);
                // Setting count to 10 ends the loop after the first attempt that does not throw.
                count = 10;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                count++;
                inSampleSize *= 2;
            }
        }
        return bitmap;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / DENSITY_DEFAULT (160) is the scale factor. At 480 dpi, 10 dp gives 30 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 240 dpi the factor is 1.5, so 3 px gives 2 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public final static boolean isValidEmail(CharSequence target) {
        // Patterns.EMAIL_ADDRESS must match the whole text, not just part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches();
    }

    public static String UIFormatStringDate(Date date) {
        // A new formatter on each call means no SimpleDateFormat, which holds mutable state, is
        // shared between threads; the day name follows the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd.MM.yyyy");
        return date != null ? format.format(date) : "";
    }

    public static String UIFormatStringDateHHMM(Date date) {
        // The pattern contains a newline, so the date prints on one line and HH:mm on the next.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy\nHH:mm");
        return date != null ? format.format(date.getTime()) : "";
    }

    public static Date getTimeInCurrentTimeZone(Date date) {
        Date ret = new Date();
        // Adds the zone's raw offset, which leaves daylight saving out; in a UTC+3 zone 10 800 000
        // ms are added. getTimeFromCurrentTimeZone subtracts the same amount and undoes it.
        ret.setTime(date.getTime() + TimeZone.getDefault().getRawOffset());
        return ret;
    }

    public static long getTimeFromCurrentTimeZone(long mills) {
        return mills - TimeZone.getDefault().getRawOffset();
    }

    public static String UIFormatStringDateHHMM(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Formats the instant's hour and minute in the default time zone, so it suits clock times
        // rather than durations.
        return format.format(new Date(date));
    }

    public static String UIFormatStringDateMMSS(long date) {
        // The digit 0 and the colon are copied literally, so only the seconds field varies: in a
        // zone with a whole-minute offset, 45 000 ms prints "0:45" and 75 000 ms prints "0:15".
        SimpleDateFormat format = new SimpleDateFormat("0:ss");
        return format.format(new Date(date));
    }

    public static String getStringFromDateTEST(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static long getTimeFromString(String date) {
        long time = 0;
        try {
            // Parsed in the default time zone; any failure, including a null input, is logged and
            // gives 0.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getYears(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(date);
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0–255, so byte -1 gives "ff" rather
                // than a sign-extended value; one-digit results such as "a" are padded to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    public static String getTime(Double time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else {
            // Seconds become milliseconds, then minutes mod 60, seconds mod 60 and milliseconds
            // mod 1000 are printed, dropping hours: 65.25 s gives 65250 ms and "01:05'250". %02d
            // pads only to two digits, so 5 ms shows as "05".
            long timeLong = (long) (time * 1000);
            timeText = String.format("%02d:%02d'%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeLong) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeLong) % TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMillis(timeLong) % TimeUnit.SECONDS.toMillis(1)
            );
        }
        return timeText;
    }

    public static String getTime(Float time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else {
            // Same conversion and formatting as the Double overload.
            long timeLong = (long) (time * 1000);
            timeText = String.format("%02d:%02d'%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeLong) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeLong) % TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMillis(timeLong) % TimeUnit.SECONDS.toMillis(1)
            );
        }
        return timeText;
    }

    public static String checkAmount(String str, boolean isReal) {
        if (!TextUtils.isEmpty(str) && str.contains(".")) {
            // Real amounts lose trailing zeros and a bare dot: "12.500" becomes "12.5" and "12.00"
            // becomes "12". Otherwise the last dot and everything after it go: "12.75" becomes
            // "12". Strings without a dot come back unchanged.
            return isReal ? str.replaceAll("\\.?0*$", "") : str.replaceAll("\\.[^.]*$", "");
        }
        return str;
    }

    public static String getTimeHHMMSS(Long time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else {
            // Hours are not wrapped at 24, so 90 000 000 ms prints "25:00:00"; getTimeHHMM below
            // would give "25:00".
            timeText = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
        return timeText;
    }

    public static String getTimeHHMM(Long time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else {
            timeText = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1)
            );
        }
        return timeText;
    }

    public static String getTimeHHMMRoomTime(Context context, Long time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else if (TimeUnit.MILLISECONDS.toHours(time) == 0) {
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(time);
            if (mins < 0)
                mins = 0;
            timeText = context.getResources().getQuantityString(R.plurals.N_minutes_remaining, mins, mins);
        } else {
            int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
            timeText = context.getResources().getQuantityString(R.plurals.N_hours_remaining, hours, hours);
        }
        return timeText;
    }

    public static String getTimeHH(Long time) {
        String timeText;
        if (time == null) {
            timeText = "N/A";
        } else {
            // Whole hours only, truncated: 5 400 000 ms (1.5 h) prints "1".
            timeText = String.format("%d",
                    TimeUnit.MILLISECONDS.toHours(time)
            );
        }
        return timeText;
    }

    @NonNull
    public static String getStringFromView(TextView editText) {
        return editText.getText().toString();
    }

    /**
     * The "login" extra is put only when true, while count_of_points is always put, with the
     * public overloads passing -1 when there are no points. The calling activity is finished, so
     * Back does not return to it.
     */
    private static void startMainActivity(Activity activity, boolean login, int points) {
        Intent intent = new Intent(activity, MainActivityV2.class);
        if (login) {
            intent.putExtra("login", login);
        }
        intent.putExtra("count_of_points", points);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startMainActivity(Activity activity) {
        startMainActivity(activity, false, -1);
    }

    public static void startMainActivity(Activity activity, boolean login) {
        startMainActivity(activity, login, -1);
    }

    public static void startMainActivityAfterRegistration(Activity activity, int points) {
        startMainActivity(activity, false, points);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a new unattached View stands in so that there is a view to
            // call getWindowToken on.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Any language other than Russian or English falls back to "en", so the result is always
        // lower-case "ru" or "en".
        language = !language.equalsIgnoreCase("ru") && !language.equalsIgnoreCase("en") ? "en" : language.toLowerCase();
        return language;
    }

    public static void showKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the system to keep the keyboard up until it is closed explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
