/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps), written from the
 * app's callers: a marker's position, icon and anchor (default: bottom centre). The stand-in
 * draws no tilt or bearing, so flat markers look like the others.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/**
	 * The flag is dropped here, whereas Google Maps keeps it.
	 */
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}
}
