/*
 * Getters expose the server's paging fields, hasMore derives the next-page check from them, and
 * transform carries them onto a list of another element type. list starts empty, though setList or
 * transform may set it to null.
 */
package com.galrenex.basic.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged list reply: the items plus the paging fields the server returns.
 */
public class QuecPageResponse<T> {
    private List<T> list = new ArrayList<>();
    private long total;
    private int pageNum;
    private int pages;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public long getTotal() {
        return total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    /**
     * True while the current page is below the page count: pageNum 2 of pages 3 gives true, 3 of 3
     * gives false, and an empty result with pages 0 gives false.
     */
    public boolean hasMore() {
        return pageNum < pages;
    }

    /**
     * A page with the paging fields of page and the given items.
     */
    public static <T> QuecPageResponse<T> transform(QuecPageResponse<?> page, List<T> list) {
        // The new page keeps the given list by reference and copies only the three paging fields,
        // so items can be mapped to another type without losing paging.
        QuecPageResponse<T> response = new QuecPageResponse<>();
        response.list = list;
        response.total = page.total;
        response.pageNum = page.pageNum;
        response.pages = page.pages;
        return response;
    }
}
