/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps), written from the
 * app's callers: a marker image, here a drawable resource of the app.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Stand-in only: the drawable resource that the map view draws. */
	public int getResourceId() {
		return resourceId;
	}
}
