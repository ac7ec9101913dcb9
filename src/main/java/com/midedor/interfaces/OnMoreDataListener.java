/*
 * Callback for a component that has run out of rows and needs the next page.
 */
package com.midedor.interfaces;

public interface OnMoreDataListener {
	void onRequestNewData();
}
