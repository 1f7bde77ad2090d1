/*
 * Declares a Service whose onBind returns null, so clients get no binder.
 */
package com.velrinix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
