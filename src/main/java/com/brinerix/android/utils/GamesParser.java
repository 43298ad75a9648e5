package com.brinerix.android.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns a room's game conditions into plain Java collections for the game screen and fetches the
 * resources they name first.
 * <p>
 * Each condition becomes one HashMap (JSON objects become HashMaps, arrays ArrayLists, null stays
 * null), so the whole list is Serializable and fits into an Intent extra. Every string value that
 * is an http(s) address is a resource of the game: it is downloaded into the image loader's cache
 * folder (StorageUtils.getCacheDirectory, the folder the game screen gets as its path) under the
 * file name the address ends with, unless it is already there. The listener hears, on the main
 * thread, either onLoadedFinished with the list or onLoadedFailed with the first address that
 * could not be loaded.
 */
public class GamesParser {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static OkHttpClient httpClient;
    private static ResLoading listener;

    public interface ResLoading {
        void onLoadedFinished(ArrayList<HashMap<String, Object>> listOfGames);

        void onLoadedFailed(String url);
    }

    public static void setListener(ResLoading resLoading) {
        listener = resLoading;
    }

    /**
     * Converts the conditions at once (a condition that is not an object throws), then loads the
     * resources in the background and reports to the listener.
     */
    public static void parseJsonToArrayList(JSONArray conditions) throws JSONException {
        final ArrayList<HashMap<String, Object>> listOfGames = new ArrayList<>();
        final Set<String> resources = new LinkedHashSet<>();
        for (int i = 0; i < conditions.length(); i++) {
            listOfGames.add(toMap(conditions.getJSONObject(i), resources));
        }
        final File folder = ImageLoader.getInstance().getDiskCache().getDirectory();

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : resources) {
                    if (!load(url, folder)) {
                        notifyFailed(url);
                        return;
                    }
                }
                notifyFinished(listOfGames);
            }
        });
    }

    private static HashMap<String, Object> toMap(JSONObject object, Set<String> resources) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key), resources));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array, Set<String> resources) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i), resources));
        }
        return list;
    }

    private static Object toValue(Object value, Set<String> resources) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value, resources);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value, resources);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String && isResource((String) value)) {
            resources.add((String) value);
        }
        return value;
    }

    private static boolean isResource(String value) {
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /**
     * Downloads url into folder under its last path segment, through a temporary file so that a
     * broken download never looks like a cached resource.
     */
    private static boolean load(String url, File folder) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return false;
        }
        File file = new File(folder, name);
        if (file.exists()) {
            return true;
        }
        File partial = new File(folder, name + ".part");
        try {
            Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return false;
                }
                folder.mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            return partial.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            partial.delete();
            return false;
        }
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    private static void notifyFinished(final ArrayList<HashMap<String, Object>> listOfGames) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadedFinished(listOfGames);
                }
            }
        });
    }

    private static void notifyFailed(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadedFailed(url);
                }
            }
        });
    }
}
