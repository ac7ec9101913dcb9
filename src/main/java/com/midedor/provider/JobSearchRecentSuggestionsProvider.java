package com.midedor.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent keyword searches for the search box's suggestions.
 */
public class JobSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.midedor.provider.JobSearchRecentSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public JobSearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
