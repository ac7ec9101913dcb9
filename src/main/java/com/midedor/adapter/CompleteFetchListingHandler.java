/*
 * Callback telling a caller that a listing fetch ended, and whether items exist.
 */
package com.midedor.adapter;

public interface CompleteFetchListingHandler {
	void completeFetchListing(Boolean hasItems);
}
