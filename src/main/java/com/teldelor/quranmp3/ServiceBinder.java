/*
 * Keeps the service so that a client in the same process can call it directly through
 * getService().
 */
package com.teldelor.quranmp3;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; both services run in the app's own process. */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
