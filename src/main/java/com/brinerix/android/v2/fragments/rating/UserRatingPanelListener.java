/*
 * Callbacks through which a rating list registers with its host and controls the host's user
 * panel.
 */
package com.brinerix.android.v2.fragments.rating;

public interface UserRatingPanelListener {
  void onUpdateUserRating(boolean isTotal, int position);

  void onChangeVisibleRatingPanel(boolean isTotal, boolean isVisible);

  void shareDataRatingListener(GetUserDataRatingListener listener, boolean isTotal);
}
