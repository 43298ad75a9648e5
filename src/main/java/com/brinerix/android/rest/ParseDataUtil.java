/*
 * Turns a request object into text/plain multipart parts by reflection, and nested maps into a
 * Gson JsonObject. createMapOfObject walks the object's class chain and reads each declared field.
 * It keys every value it keeps by the field's @SerializedName value, so a field without that
 * annotation yields no part. The returned map fits a @PartMap parameter such as
 * RestClient.updateUserData's, while fromMapToJson is separate and recurses over nested maps on
 * its own.
 */
package com.brinerix.android.rest;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Класс содержит в себе необходимые методы для парсинга полей запросов в мапу
 */
public class ParseDataUtil {

    /**
     * Scalars are sent as their String.valueOf text, while a non-empty list is spread into indexed
     * parts: a field annotated ids holding [4, 7] yields ids[0]="4" and ids[1]="7". The texts "-1"
     * (any case), empty and "0.0" count as absent, so an int -1 or a double 0.0 sends nothing,
     * whereas an int 0 sends "0". A null field, or one whose read failed, is absent too.
     */
    public static HashMap<String, RequestBody> createMapOfObject(Object request, Class classOfRequest) {
        HashMap<String, RequestBody> map = new HashMap<>();
        ArrayList<Field> fieldArrayList = new ArrayList<>();

        //Сбор объявленных полей класса и всех его суперклассов (кроме Object)
        while (classOfRequest.getSuperclass() != null) {
            // Subclass fields are collected before superclass ones, and static fields are
            // included; the loop stops on reaching Object, whose superclass is null.
            List<Field> current = Arrays.asList(classOfRequest.getDeclaredFields());
            fieldArrayList.addAll(current);
            classOfRequest = classOfRequest.getSuperclass();
        }

        for (Field field : fieldArrayList) {
            String value = "";
            field.setAccessible(true);
            String name = field.getName();
            Object data = null;
            try {
                data = field.get(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (data != null) {
                    if (data instanceof List) {
                        if (!((List) data).isEmpty()) {
                            // The lookup goes to the declaring class because getDeclaredField only
                            // sees fields declared on that exact class, not inherited ones.
                            name = getClassAnnotationValue(
                                    field.getDeclaringClass(),
                                    SerializedName.class,
                                    name
                            );
                            // Like any other field, a list without a serialized name is not sent
                            if (TextUtils.isEmpty(name)) continue;
                            for (int i = 0; i < ((List) data).size(); i++) {
                                RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(((List) data).get(i)));
                                map.put(name + "[" + i + "]", rb);
                            }
                            continue;
                        }
                    } else {
                        value = String.valueOf(data);
                    }

                    if (value.equalsIgnoreCase("-1") || TextUtils.isEmpty(value) || value.equals("0.0")) {
                        value = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            name = getClassAnnotationValue(
                    field.getDeclaringClass(),
                    SerializedName.class,
                    name
            );

            //Если имя и поле не пустое, то заполняем реквест данными
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                try {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
                    map.put(name, requestBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Если имя в аннотации = latitude или longitude и value пустое, то отправляем пустое значение
            if (!TextUtils.isEmpty(name) && (name.equalsIgnoreCase("latitude") || name.equalsIgnoreCase("longitude")) && TextUtils.isEmpty(value)) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), "");
                map.put(name, requestBody);
            }

            //Если значение "device_token" пустое, заполняем пустыми данными
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("device_token") && TextUtils.isEmpty(value)) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), "");
                map.put(name, requestBody);
            }
        }

        return map;
    }

    private static String getClassAnnotationValue(
            Class classType,
            Class annotationType,
            String attributeName
    ) {
        String value = null;
        SerializedName annotation = null;

        try {
            annotation = (SerializedName) classType.getDeclaredField(attributeName).getAnnotation(annotationType);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (annotation != null) {
            value = annotation.value();
        }
        return value;
    }

    /**
     * Only HashMap values recurse into nested objects; any List becomes an array of its elements'
     * String.valueOf text, and everything else becomes a string property, so numbers, booleans and
     * null arrive as strings. Example: {a=1, b=[2, 3]} adds "a":"1" and "b":["2","3"] to
     * mainJsonObj, replacing members already there under those keys.
     */
    public static void fromMapToJson(HashMap<String, Object> map, JsonObject mainJsonObj) {
        for (Object key : map.keySet()) {
            String keyStr = String.valueOf(key);
            Object objectData = map.get(keyStr);
            if (objectData instanceof HashMap) {
                JsonObject objectJson = new JsonObject();
                fromMapToJson(((HashMap<String, Object>) objectData), objectJson);
                mainJsonObj.add(keyStr, objectJson);
            } else if (objectData instanceof List){
                JsonArray array = new JsonArray();
                for (Object o : ((List) objectData).toArray()) {
                    array.add(String.valueOf(o));
                }
                mainJsonObj.add(keyStr, array);
            } else {
                mainJsonObj.addProperty(keyStr, String.valueOf(objectData));
            }
        }
    }
}
