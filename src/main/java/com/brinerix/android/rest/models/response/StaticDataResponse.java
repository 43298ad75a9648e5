package com.brinerix.android.rest.models.response;

/**
 * Answer of the static-data request. Nothing in the app reads its content, so no field is mapped.
 */
public class StaticDataResponse {
}
