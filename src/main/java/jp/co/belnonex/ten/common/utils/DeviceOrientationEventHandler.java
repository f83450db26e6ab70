/*
 * Listens to sensor angle updates and sorts each reading into vertical or horizontal, using the
 * previous result so that the thresholds depend on the current state. After the device has once
 * been seen away from the target orientation and then comes back to it, each matching reading asks
 * the activity to follow the sensor again.
 */
package jp.co.belnonex.ten.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public final class DeviceOrientationEventHandler extends OrientationEventListener {
	public static enum Orientation {
		IGNORE,
		VERTICAL,
		HORIZONTAL;
	}
    
	private static final int DEGREE_180 = 180;
	private static final int DEGREE_90 = 90;
	private static final int THRESHOLD_VALUE_HORIZONTAL = 60;	// 横向きの閾値
	private static final int THRESHOLD_VALUE_VERTICAL = 30;		// 縦向きの閾値
	private final Activity context;
	private final Orientation targetOrientation;
	/**
	 * Starts from the target, with any target but VERTICAL counted as HORIZONTAL, so readings that
	 * match it at first do not trigger a change.
	 */
	private Orientation prevOrientation = Orientation.IGNORE;
	/**
	 * Set once a reading differs from the target, and never cleared.
	 */
	private boolean isChangeEnabled = false;

	public DeviceOrientationEventHandler(Activity context, Orientation orientation) {
		super(context);
		this.context = context;
		this.targetOrientation = orientation;
		this.prevOrientation = targetOrientation == Orientation.VERTICAL ?
				Orientation.VERTICAL : Orientation.HORIZONTAL;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// A device lying flat reports ORIENTATION_UNKNOWN, which tells no orientation, so it is
		// not judged.
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}

		// Shifting by 180 puts the device's 180-degree reading at 0.
		int angle = orientation - DEGREE_180;
		Orientation curOrientation = Orientation.IGNORE;

		int abs = Math.abs(angle);
		if (prevOrientation == Orientation.IGNORE) {
			if (abs < THRESHOLD_VALUE_HORIZONTAL) {
				curOrientation = Orientation.VERTICAL;
			} else {
				curOrientation = Orientation.HORIZONTAL;
			}
		} else {
			if (abs < DEGREE_90) {
				// Within 90 degrees of 180, a VERTICAL previous state stays vertical under 30
				// degrees, while a HORIZONTAL one turns vertical under 60.
				curOrientation = judgeOrientation(prevOrientation, angle);
			} else {
				// Readings 90 or more away from 180 are folded to their distance from 90 degrees
				// off, so orientation 90 gives 0 and orientation 0 gives 90; the judgement is then
				// made with the two orientations' roles swapped.
				angle = angle >= 0 ?
						abs - DEGREE_90 : Math.abs(abs - DEGREE_90);
				curOrientation = invertOrientation(judgeOrientation(
						invertOrientation(prevOrientation), angle));
			}
		}

		if (targetOrientation == curOrientation) {
			// Each later matching reading repeats the request, because the flag stays set.
			if (isChangeEnabled) {
				context.setRequestedOrientation(
				    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else {
			this.isChangeEnabled = true;
		}
		prevOrientation = curOrientation;
	}

	private Orientation invertOrientation(Orientation orientation) {
		switch (orientation) {
		case HORIZONTAL:
			return Orientation.VERTICAL;
		case VERTICAL:
			return Orientation.HORIZONTAL;
		default:
			return Orientation.IGNORE;
		}
	}

	private Orientation judgeOrientation(Orientation targetOrientation, int inputValue) {
		inputValue = Math.abs(inputValue);
		switch (targetOrientation) {
		case HORIZONTAL:
			return inputValue < THRESHOLD_VALUE_HORIZONTAL ?
						Orientation.VERTICAL : Orientation.HORIZONTAL;
		case VERTICAL:
			return inputValue < THRESHOLD_VALUE_VERTICAL ?
					Orientation.VERTICAL : Orientation.HORIZONTAL;
		default:
			return Orientation.IGNORE;
		}
	}
}
