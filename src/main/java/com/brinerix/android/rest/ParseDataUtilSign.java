/*
 * Builds an MD5 signature string from a request object's field values. createSignData collects
 * every declared field up the class chain and sorts them with ALPHABETICAL_ORDER. It then reverses
 * that order, concatenates the text of each field holding a number, string or boolean, and passes
 * the result to md5.
 */
package com.brinerix.android.rest;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Класс содержит в себе методы для построения MD5-подписи из полей запроса
 */
public class ParseDataUtilSign {

    /**
     * Compares annotation values case-insensitively, so Amount and amount tie and the
     * case-sensitive Java field name decides.
     */
    private static Comparator<Field> ALPHABETICAL_ORDER = new Comparator<Field>() {
        @Override
        public int compare(Field field, Field field2) {

            int res = String.CASE_INSENSITIVE_ORDER.compare(getClassAnnotationValue(field), getClassAnnotationValue(field2));

            if (res == 0) {
                res = field.getName().compareTo(field2.getName());
            }
            return res;
        }
    };

    /**
     * Example: fields annotated a = 5 and b = "x" sort as a, b, are reversed to b, a, and give
     * md5("x5"). Fields of other types, or holding null, add nothing but still take a place in the
     * order.
     */
    public static String createSignData(Object request, Class classOfRequest) {
        HashMap<String, RequestBody> map = new HashMap<>();
        ArrayList<Field> fieldArrayList = new ArrayList<>();

        //Сбор объявленных полей класса и всех его суперклассов (кроме Object)
        while (classOfRequest.getSuperclass() != null) {
            List<Field> current = Arrays.asList(classOfRequest.getDeclaredFields());
            fieldArrayList.addAll(current);
            classOfRequest = classOfRequest.getSuperclass();
        }

        Collections.sort(fieldArrayList, ALPHABETICAL_ORDER);
        // Reversing the ascending sort gives descending order, tie-breaks included; the signature
        // depends on this exact order, so changing the sort or the reverse changes the hashes.
        Collections.reverse(fieldArrayList);

        StringBuilder builder = new StringBuilder();

        for (Field field : fieldArrayList) {
            field.setAccessible(true);
            Object data = null;
            try {
                data = field.get(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (data != null) {
                    // Values are appended with no separator; chars, lists and nested objects are
                    // skipped because they are none of these three types.
                    if (data instanceof Number || data instanceof String || data instanceof Boolean) {
                        builder.append(String.valueOf(data));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return md5(builder.toString());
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

    private static String getClassAnnotationValue(Field field, Class annotationType) {
        String value = null;
        SerializedName annotation = null;

        try {
            annotation = (SerializedName) field.getDeclaringClass().getDeclaredField(field.getName()).getAnnotation(annotationType);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (annotation != null) {
            value = annotation.value();
        }
        return value;
    }
    private static String getClassAnnotationValue(Field field) {
        return getClassAnnotationValue(field, SerializedName.class);
    }

    /**
     * Hashes the bytes of s in the platform default charset and returns the 16-byte digest as 32
     * lowercase hex characters. It returns an empty string only if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            java.security.MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuilder hexString = new StringBuilder();
            for (final byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, printed ff, and the
                // loop below pads one-digit values, so 0x0a prints 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
