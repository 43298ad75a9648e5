/*
 * Lets the host read a rating list's user place, top-rows status and user total.
 */
package com.brinerix.android.v2.fragments.rating;

interface GetUserDataRatingListener {
  int getPosition();
  boolean isUserInTopRatings();

  int getTotalUsers();
}
