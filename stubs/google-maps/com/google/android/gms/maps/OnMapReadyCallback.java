/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps), written from the
 * app's callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
