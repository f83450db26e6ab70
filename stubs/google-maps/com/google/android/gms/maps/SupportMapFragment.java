/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps), written from the
 * app's callers: a support Fragment whose view is its GoogleMap's view. getMapAsync hands that
 * GoogleMap to the callback on the main looper once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
	private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		deliverCallbacks();
		return map.getView();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callbacks.add(callback);
		deliverCallbacks();
	}

	@Override
	public void onDestroy() {
		map = null;
		callbacks.clear();
		super.onDestroy();
	}

	private void deliverCallbacks() {
		if (map == null || callbacks.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			while (map != null && !callbacks.isEmpty()) {
				callbacks.remove(0).onMapReady(map);
			}
		});
	}
}
