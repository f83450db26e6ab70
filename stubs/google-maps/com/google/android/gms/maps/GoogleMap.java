/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps, a renderer and a service that
 * no registry here serves), written from the app's callers. It keeps the camera position and the
 * markers, and its view draws each marker's icon where the marker stands relative to the camera
 * target (Web Mercator at the camera's zoom; tilt and bearing are kept, not drawn), with the
 * target's coordinates as text. There are no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/** Size of a snapshot taken before the view is laid out. */
	private static final int SNAPSHOT_WIDTH = 640;
	private static final int SNAPSHOT_HEIGHT = 480;

	private final View view;
	private final ArrayList<MarkerOptions> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

	GoogleMap(Context context) {
		view = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				render(canvas, getWidth(), getHeight());
			}
		};
	}

	View getView() {
		return view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera at once; the duration is not waited for. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		camera = update.position;
		view.invalidate();
		// onFinish runs inside this call and onCancel never does, whereas Google Maps calls
		// onFinish once the animation ends.
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** Adds a copy of the options, so later changes to them do not move this marker. */
	public void addMarker(MarkerOptions options) {
		// Returns nothing here, whereas Google Maps returns the Marker it adds.
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("Position must be specified");
		}
		markers.add(new MarkerOptions().position(options.getPosition()).icon(options.getIcon())
				.anchor(options.getAnchorU(), options.getAnchorV()));
		view.invalidate();
	}

	/** Stand-in only: the markers shown, for the host to read. */
	public List<MarkerOptions> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** Hands a new mutable bitmap of the map to the callback, on the main looper. */
	public void snapshot(final SnapshotReadyCallback callback) {
		int w = view.getWidth() > 0 ? view.getWidth() : SNAPSHOT_WIDTH;
		int h = view.getHeight() > 0 ? view.getHeight() : SNAPSHOT_HEIGHT;
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		render(new Canvas(bitmap), w, h);
		new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
	}

	private void render(Canvas canvas, int width, int height) {
		float density = view.getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(232, 228, 216));
		double worldSize = 256 * density * Math.pow(2, camera.zoom);
		double[] target = project(camera.target);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (MarkerOptions marker : markers) {
			double[] p = project(marker.getPosition());
			float x = (float) (width / 2.0 + (p[0] - target[0]) * worldSize);
			float y = (float) (height / 2.0 + (p[1] - target[1]) * worldSize);
			Drawable icon = marker.getIcon() == null ? null
					: view.getContext().getDrawable(marker.getIcon().getResourceId());
			// A marker without an icon is drawn as a red dot here, where Google Maps draws its
			// default marker.
			if (icon == null) {
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y, 8 * density, paint);
				continue;
			}
			int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
			int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
			int left = Math.round(x - marker.getAnchorU() * iw);
			int top = Math.round(y - marker.getAnchorV() * ih);
			icon.setBounds(left, top, left + iw, top + ih);
			icon.draw(canvas);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * density);
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f", camera.target.latitude, camera.target.longitude),
				8 * density, height - 8 * density, paint);
	}

	/** Web Mercator: x and y in [0, 1] across the world. */
	private static double[] project(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return new double[] { (point.longitude + 180.0) / 360.0,
				0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI) };
	}
}
