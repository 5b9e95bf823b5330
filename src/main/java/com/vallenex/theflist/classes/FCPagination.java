package com.vallenex.theflist.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out a list in pages: each next() returns the following pageSize items, starting at the
 * first one, and an empty list once all were given.
 */
public class FCPagination {

    private List<Object> items;
    private int pageSize;
    private int position = 0;

    public FCPagination(List<Object> items, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
    }

    public List<Object> next() {
        int end = Math.min(position + pageSize, items.size());
        List<Object> page = new ArrayList<>(items.subList(position, end));
        position = end;
        return page;
    }
}
