/*
 * Callback that receives the item of a clicked list cell, typed by the item class.
 */
package com.brinerix.android.adapters;

public interface RVClickListener<T> {
    void onCellClick(T item);
}
