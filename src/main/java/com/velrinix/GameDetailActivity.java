package com.velrinix;

import android.app.Activity;
import com.velrinix.domain.Event;

// SKELETON - replaced by the game detail work
public class GameDetailActivity extends Activity {
	public static Event event;
}
