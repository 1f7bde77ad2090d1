/*
 * Callback through which a scroll view passes its offset to the rows that should match it.
 */
package com.velrinix.datagrid;

public interface SyncScroll {
	public void syncScrollTo(Object sender, int left, int top);
}
