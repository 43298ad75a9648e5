// Stand-in for the sticky-headers library (org.zakariya.stickyheaders): the layout manager of a
// SectioningAdapter's list. A plain vertical LinearLayoutManager; section headers scroll with
// their rows instead of sticking to the top.
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    /**
     * LinearLayoutManager does not use its context, so none is needed.
     */
    public StickyHeaderLayoutManager() {
        super(null);
    }
}
