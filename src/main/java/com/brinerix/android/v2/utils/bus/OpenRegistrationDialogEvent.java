package com.brinerix.android.v2.utils.bus;

/**
 * Custom event to notify views that need to open registration dialog
 */

public class OpenRegistrationDialogEvent {


    public OpenRegistrationDialogEvent() {
    }
}
