/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps), written
 * from the app's callers.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
