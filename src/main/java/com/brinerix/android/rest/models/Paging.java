/*
 * Contract for one page of a paginated server result: the page's items plus the current page, last
 * page, per-page size, item range, total, and next and previous page URLs.
 */
package com.brinerix.android.rest.models;

import java.util.ArrayList;

public interface Paging<T> {

    Integer getCurrentPage();

    String getNextPageUrl();

    String getPrevPageUrl();

    Integer getTo();

    Integer getFrom();

    Integer getPerPage();

    ArrayList<T> getData();

    Integer getLastPage();

    Integer getTotal();
}
