package com.vallenex.theflist.services.advancedsearch;

import com.vallenex.theflist.services.storage.FCStorageService;

/**
 * The current search criteria, read from storage once and kept until reset().
 */
public class FCAdvancedSearchService {

    private static FCAdvancedSearch search;

    public static FCAdvancedSearch get() {
        if (search == null) search = FCStorageService.get().getAdvancedSearch();
        return search;
    }

    public static void reset() {
        search = null;
    }
}
