/*
 * Holds one grid column's sportsbook, width and whether it is shown.
 */
package com.velrinix.datagrid;

import com.velrinix.domain.Sportsbook;

public class Column {
	public boolean visibleEnabled = true;
	public Sportsbook sportsbook;
	public int width;
}
