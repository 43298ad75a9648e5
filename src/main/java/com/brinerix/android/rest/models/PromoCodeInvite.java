package com.brinerix.android.rest.models;

/**
 * One user who joined with the current user's promo code (a row of the paged invite list).
 * Nothing in the app reads its content, so no field is mapped.
 */
public class PromoCodeInvite {
}
