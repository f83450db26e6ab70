/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps), written from the app's
 * callers: a camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
