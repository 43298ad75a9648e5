package com.brinerix.android.v2.utils.bus;

/**
 * Custom event to notify views that need to observe header fields changes
 */

public class UpdateHeaderEvent {


    public UpdateHeaderEvent() {
    }
}
