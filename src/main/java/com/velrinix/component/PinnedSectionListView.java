package com.velrinix.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list with pinned section headers from the pinned-section-listview library, under the name
 * the layouts and ScheduleAdapter use. Its PinnedSectionListAdapter is inherited.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
