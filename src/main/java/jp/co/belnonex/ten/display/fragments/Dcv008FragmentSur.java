/*
 * Shows and edits the parking-surveillance settings in a Dcv008ExtraValueSur, then hands the
 * edited copy back as result data and closes the host activity. initialize reads the extra value,
 * then posts work to the main looper that finds the views, fills them from the bean and only after
 * that registers this fragment as the listener for all of them. Because listeners are attached
 * last, filling the controls fires no callbacks, so no warning dialog appears on open. While
 * editing, listeners keep the value labels and the visibility of dependent rows in step with the
 * controls. The back key calls onClickMenuBack, which turns the control states back into bean
 * fields.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSur;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;

/**
 * One instance is the listener for the park switch, both radio groups, both seek bars and the
 * default-sensitivity label, so each callback tells its sources apart by view id.
 */
public class Dcv008FragmentSur extends AbstractFragment implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /** The activity. */
    private AbstractActivity activity = null;

    /** The main looper handler. */
    private Handler mainHandler = null;

    /**
     * Held only inside dismissMessage, so checking, dismissing and clearing alertDialog happen as
     * one step.
     */
    private final ReentrantLock alertDialogLock = new ReentrantLock();

    /** The alert dialog. */
    private AlertDialog alertDialog = null;

    /**
     * Bean filled from the fragment extra in initialize, read by displayParkingObs and overwritten
     * field by field in onClickMenuBack before being set as result data.
     */
    private Dcv008ExtraValueSur resultDataSur = null;

    /** The LinearLayout general park recording mode. */
    private LinearLayout layoutParkPmRecordingMode = null;

    /** The LinearLayout general park group surveillance. */
    private LinearLayout layoutParkGroupSurveillance = null;

    /** The LinearLayout General park wake-up mode. */
    private LinearLayout layoutParkWakeupMode = null;

    /** The LinearLayout General park remark. */
    private LinearLayout layoutParkRmk = null;

    /** The LinearLayout general park sensitivity. */
    private LinearLayout layoutParkSensitivity = null;

    /** The LinearLayout general park start time. */
    private LinearLayout layoutParkStartTime = null;

    /** The LinearLayout general park sensor sensitivity. */
    private LinearLayout layoutParkSensorSensitivity = null;

    /** The LinearLayout general high low. */
    private LinearLayout layoutHighLow = null;

    /** The RadioButton park start delay 1min. */
    private RadioButton parkStartDelay1min = null;

    /** The RadioButton park start delay 3min. */
    private RadioButton parkStartDelay3min = null;

    /** The TextView park sensor default. */
    private TextView txtParkSensorDefault = null;

    /** The RadioButton park record mode power save. */
    private RadioButton parkPowerSave = null;

    /** The RadioButton park record mode quick. */
    private RadioButton parkQuick = null;

    /** The SeekBar park action timer. */
    private SeekBar parkActionTimer = null;

    /** The SeekBar park sensitivity. */
    private SeekBar parkSensitivity = null;

    /** The TextView park action timer value. */
    private TextView txtParkActionTimer = null;

    /** The TextView Sensitivity value. */
    private TextView txtpsSensitivity = null;

    /** The radio group pm start time. */
    private RadioGroup parkStartDelayGroup = null;

    /** The radio group park mode (record mode). */
    private RadioGroup parkRecordModeGroup = null;

    /** The switch pm1 recording on off. */
    private Switch swParkRecordingOnOff = null;

    /** The Constant PARK_SENSOR_SENSITIVITY_DEFAULT = 30. */
    private static final int PARK_SENSOR_SENSITIVITY_DEFAULT = 30;

    /** The Constant PER_HUNDREDTH = 100. */
    private static final float PER_HUNDREDTH = 100.0f;

    /** The PARK_SURV_MIN_GDETECT_LEVEL = 20. */
    private static final int PARK_SURV_MIN_GDETECT_LEVEL = 20;

    /** The PARK_SURV_MAX_GDETECT_LEVEL = 80. */
    private static final int PARK_SURV_MAX_GDETECT_LEVEL = 80;

    /** The PARK_SURV_MIN_STARTTIME = 30. */
    private static final int PARK_SURV_MIN_STARTTIME = 30;

    /** The PARK_SURV_MAX_STARTTIME = 180. */
    private static final int PARK_SURV_MAX_STARTTIME = 180;

    /**
     * The handler and activity are created only when activity is null, so a repeat call reuses
     * them, but the extra value is read again each time.
     */
    @Override
    protected void initialize() {
        // A null activity also means mainHandler is null, so this branch must run before the post
        // below.
        if (activity == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            activity = (AbstractActivity) getActivity();
        }
        resultDataSur = getExtraValue("EXTRA_VALUE_Dcv008FragmentSur", Dcv008ExtraValueSur.class);
        // Display park surveillance & sensor sensitivity & callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // displayParkingObs must run before setCallbackHandler, because it fills the very
                // fields that setCallbackHandler dereferences.
                displayParkingObs();
                setCallbackHandler();
            }
        });

    }

    @Override
    public int getFragmentId() {
        return R.layout.ften_custom_dcv008_row_child_park;
    }

    /**
     * Leaving with back saves the edited settings through onClickMenuBack and then finishes the
     * activity.
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        onClickMenuBack();
        return false;
    }

    @Override
    public void onDestroy() {
        activity = null;
        // Drops any pending display or quick-mode warning runnable, so none runs after the view
        // fields below are set to null; it must come before mainHandler is cleared.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        resultDataSur = null;
        // parking
        swParkRecordingOnOff = null;
        parkRecordModeGroup = null;
        parkPowerSave = null;
        parkQuick = null;
        parkActionTimer = null;
        parkSensitivity = null;
        txtParkActionTimer = null;
        parkStartDelayGroup = null;
        txtpsSensitivity = null;
        parkStartDelay1min = null;
        parkStartDelay3min = null;
        txtParkSensorDefault = null;
        layoutParkPmRecordingMode = null;
        layoutParkGroupSurveillance = null;
        layoutParkWakeupMode = null;
        layoutParkRmk = null;
        layoutParkSensitivity = null;
        layoutParkStartTime = null;
        layoutParkSensorSensitivity = null;
        layoutHighLow = null;
        // A warning still showing is dismissed, so its window does not outlive the activity.
        dismissMessage();
        alertDialog = null;
        super.onDestroy();
    }

    /*---------------- PARKING OBSERVATION-------------------- */

    /**
     * Displays park surveillance & sensor sensitivity
     */
    private void displayParkingObs() {
        // Views are looked up through the activity, not a fragment root view, so the fragment's
        // layout must already be attached to the activity window when this posted runnable runs.
        swParkRecordingOnOff = (Switch) getActivity().findViewById(R.id.sw_park_recording);
        parkStartDelayGroup = (RadioGroup) getActivity().findViewById(R.id.radio_group_pm_start_time);
        parkStartDelay1min = (RadioButton) getActivity().findViewById(R.id.radio_start_time_1min);
        parkStartDelay3min = (RadioButton) getActivity().findViewById(R.id.radio_start_time_3min);

        parkRecordModeGroup = (RadioGroup) getActivity().findViewById(R.id.radio_group_surveillance);
        parkPowerSave = (RadioButton) getActivity().findViewById(R.id.radio_surveillance_normal);
        parkQuick = (RadioButton) getActivity().findViewById(R.id.radio_surveillance_quick);
        parkActionTimer = (SeekBar) getActivity().findViewById(R.id.seek_wakeup_time);
        parkSensitivity = (SeekBar) getActivity().findViewById(R.id.seek_ps_sensitivity);
        txtParkActionTimer = (TextView) getActivity().findViewById(R.id.lbl_wakeup_time_value);
        txtpsSensitivity = (TextView) getActivity().findViewById(R.id.lbl_ps_sensitivity_value);
        layoutParkPmRecordingMode = (LinearLayout) getActivity().findViewById(R.id.layout_park_pm_recording_mode);
        layoutParkGroupSurveillance = (LinearLayout) getActivity().findViewById(R.id.layout_park_group_surveillance);
        layoutParkWakeupMode = (LinearLayout) getActivity().findViewById(R.id.layout_park_wakeup_mode);
        layoutParkRmk = (LinearLayout) getActivity().findViewById(R.id.layout_park_rmk);
        layoutParkSensitivity = (LinearLayout) getActivity().findViewById(R.id.layout_park_sensitivity);
        layoutParkStartTime = (LinearLayout) getActivity().findViewById(R.id.layout_park_start_time);
        layoutParkSensorSensitivity = (LinearLayout) getActivity().findViewById(R.id.layout_park_sensor_sensitivity);
        layoutHighLow = (LinearLayout) getActivity().findViewById(R.id.layout_high_low);
        txtParkSensorDefault = (TextView) getActivity().findViewById(R.id.text_ps_default);
        // The on/off flag is applied to the switch here, but the section's visibility is set only
        // by the setParkRecordingOnOff call at the end.
        boolean isParkOnOff = resultDataSur.isParkRec();
        swParkRecordingOnOff.setChecked(isParkOnOff);

        // General surveillance
        byte recModeSur = resultDataSur.getRecMode();
        setCheckedParkRecordingMode(recModeSur);
        // Whatever start delay value the bean holds, the matching radio is checked, and any value
        // other than 1 selects 3 minutes.
        byte parkSurvStartTime = resultDataSur.getParkStartTime();
        setCheckedParkSurvStartDelay(parkSurvStartTime);
        // start time
        short surStartTime = resultDataSur.getParkActionTime();
        // An out-of-range stored time falls back to the minimum; for example 200 becomes 30, while
        // 90 is kept.
        if (surStartTime < PARK_SURV_MIN_STARTTIME || surStartTime > PARK_SURV_MAX_STARTTIME) {
            surStartTime = PARK_SURV_MIN_STARTTIME;
        }
        // Seek bar progress is measured from the minimum, so 90 seconds is progress 60 and the
        // fallback 30 is progress 0.
        parkActionTimer.setProgress(surStartTime - PARK_SURV_MIN_STARTTIME);
        dispParkSurveillanceWakeUpTime(surStartTime);
        // High/low status update
        short sensitivityLevelUpdate = resultDataSur.getParkGDetectLevel();
        // Levels outside 20 to 80 fall back to 20 before being turned into seek bar progress.
        if (sensitivityLevelUpdate < PARK_SURV_MIN_GDETECT_LEVEL || sensitivityLevelUpdate > PARK_SURV_MAX_GDETECT_LEVEL) {
            sensitivityLevelUpdate = PARK_SURV_MIN_GDETECT_LEVEL;
        }
        parkSensitivity.setProgress(Dcv008Fragment.getProgress(parkSensitivity, sensitivityLevelUpdate, PARK_SURV_MAX_GDETECT_LEVEL,
                PARK_SURV_MIN_GDETECT_LEVEL));
        // displays parking sensor sensitivity
        displayParkSurveillanceSensitivity(sensitivityLevelUpdate);
        // Must come after setCheckedParkRecordingMode, since it reads parkPowerSave.isChecked() to
        // decide whether the wake-up row is shown.
        setParkRecordingOnOff(isParkOnOff);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean bChecked) {
        // Only the park recording switch is handled; checked changes from any other compound
        // button are ignored.
        int buttonId = checkBox.getId();
        switch (buttonId) {
            case R.id.sw_park_recording:
                setParkRecordingOnOff(bChecked);
                break;
        }
    }

    /**
     * Both radio groups report here, but only the record-mode radio ids match a branch, so
     * start-delay changes fall through with no effect.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Power save hides the wake-up timer and its row; quick shows them and warns the user.
        if (checkedId == R.id.radio_surveillance_normal) {
            parkActionTimer.setVisibility(View.GONE);
            layoutParkWakeupMode.setVisibility(View.GONE);
        } else if (checkedId == R.id.radio_surveillance_quick) {
            parkActionTimer.setVisibility(View.VISIBLE);
            layoutParkWakeupMode.setVisibility(View.VISIBLE);
            // The warning is posted to the main looper rather than shown at once, so it appears
            // after this checked-change callback returns.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    dialogWarnSelectQuickMode();

                }
            });
        }
    }

    /*
     * displays warning dialog for select quick mode option
     */
    private void dialogWarnSelectQuickMode() {
        // Passes no callback, so tapping OK only closes the warning.
        displayMessage(R.string.dcv008_msg_pm_sureillcance_quick, null);
    }

    /**
     * show message dialog
     * 
     * @param mes the message resource id
     * @param callbacks called after OK is tapped, may be null
     */
    private void displayMessage(final int mes, final DRCommunicationErrorHandlerUtils.CallbackHandler callbacks) {
        // Each call builds and shows a new dialog and stores it in alertDialog, replacing any
        // earlier reference.
        final AlertDialog.Builder alertDialogBuilder = CommonUtils.buildAlertDialog(getActivity());
        alertDialogBuilder.setMessage(mes);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissMessage();
                if (callbacks != null) {
                    callbacks.onContinue();
                }
            }
        });
        // Not cancelable, so the dialog is closed only through OK, which runs dismissMessage and
        // then the optional callback.
        alertDialogBuilder.setCancelable(false);
        // show() both creates and displays the dialog, and its return value is the instance that
        // dismissMessage later closes.
        alertDialog = alertDialogBuilder.show();
    }

    /**
     * Dismiss message dialog
     */
    private void dismissMessage() {
        try {
            // A dialog that exists but is no longer showing is left in alertDialog as it is.
            alertDialogLock.lock();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } finally {
            alertDialogLock.unlock();
        }
    }

    /**
     * Stores the settings as result data and finishes the activity.
     */
    public final void onClickMenuBack() {
        // general park surveillance
        resultDataSur.setParkRec(swParkRecordingOnOff.isChecked());
        resultDataSur.setRecMode(getCheckedParkRecordingMode());
        resultDataSur.setParkStartTime(getCheckedParkSurvStartDelay());
        resultDataSur.setNoticeTime(getCheckedParkSurvStartDelay());
        // Turns seek bar progress back into seconds by adding the minimum; progress 60 is saved as
        // 90.
        resultDataSur.setParkActionTime((short) (parkActionTimer.getProgress() + PARK_SURV_MIN_STARTTIME));
        // The level is rebuilt from the sensitivity seek bar with the same bounds, 20 and 80, that
        // were used to set it.
        resultDataSur.setParkGDetectLevel((short) Dcv008Fragment.getValue(parkSensitivity, PARK_SURV_MAX_GDETECT_LEVEL, PARK_SURV_MIN_GDETECT_LEVEL));
        // Setting result data
        setResultData(resultDataSur);
        activity.finish();
    }

    /**
     * Gets the checked value radio group 'pm start time'.
     * 
     * @return the checked parking surveillance start delay
     */
    private byte getCheckedParkSurvStartDelay() {
        // Every state other than the 1-minute radio, including no selection, is saved as the
        // 3-minute delay.
        if (parkStartDelayGroup.getCheckedRadioButtonId() == R.id.radio_start_time_1min) {
            return ParkSurvDelayStart.PARK_SURV_START_DELAY_1MIN;
        }
        return ParkSurvDelayStart.PARK_SURV_START_DELAY_3MIN;
    }

    /**
     * Set callback handlers for checked change, seek bar change and click.
     */
    private void setCallbackHandler() {
        swParkRecordingOnOff.setOnCheckedChangeListener(this);
        parkStartDelayGroup.setOnCheckedChangeListener(this);
        parkActionTimer.setOnSeekBarChangeListener(this);
        parkSensitivity.setOnSeekBarChangeListener(this);
        parkRecordModeGroup.setOnCheckedChangeListener(this);
        txtParkSensorDefault.setOnClickListener(this);

    }

    /**
     * Sets the parking record on / off
     * 
     * @param bOnOff
     */
    private void setParkRecordingOnOff(boolean bOnOff) {
        // Each park control and row follows the switch together, so the whole section appears or
        // disappears as one block.
        parkStartDelayGroup.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        parkPowerSave.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        parkQuick.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        parkSensitivity.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        parkStartDelay3min.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        parkStartDelay1min.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkGroupSurveillance.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkRmk.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkSensitivity.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkStartTime.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkSensorSensitivity.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutParkPmRecordingMode.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        layoutHighLow.setVisibility(bOnOff ? View.VISIBLE : View.GONE);
        // Turning recording on still keeps the wake-up row hidden in power-save mode; turning it
        // off hides that row whatever the mode.
        if (bOnOff) {
            layoutParkWakeupMode.setVisibility(parkPowerSave.isChecked() ? View.GONE : View.VISIBLE);
            parkActionTimer.setVisibility(parkPowerSave.isChecked() ? View.GONE : View.VISIBLE);
        } else {
            layoutParkWakeupMode.setVisibility(View.GONE);
            parkActionTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the checked park record mode (power save/quick).
     */
    private void setCheckedParkRecordingMode(byte recModeSur) {
        // Only the power-save code checks power save; any other byte, for example 0, checks quick.
        switch (recModeSur) {
            case ParkRecordingMode.RECORDINGMODE_POWERSAVE:
                parkPowerSave.setChecked(true);
                break;
            default:
                parkQuick.setChecked(true);
        }
    }

    /**
     * Sets the checked park surveillance start delay.
     */
    private void setCheckedParkSurvStartDelay(byte parkSurvStartTime) {
        // Only 1 checks the 1-minute radio; any other value, for example 0, checks 3 minutes.
        switch (parkSurvStartTime) {
            case ParkSurvDelayStart.PARK_SURV_START_DELAY_1MIN:
                parkStartDelay1min.setChecked(true);
                break;
            default:
                parkStartDelay3min.setChecked(true);
        }
    }

    /**
     * Gets the checked park record mode (power save/quick).
     * 
     * @return the checked park record mode
     */
    private byte getCheckedParkRecordingMode() {
        // Any state other than quick, including no selection, is read back as power save.
        if (parkRecordModeGroup.getCheckedRadioButtonId() == R.id.radio_surveillance_quick) {
            return ParkRecordingMode.RECORDINGMODE_QUICK;
        }
        return ParkRecordingMode.RECORDINGMODE_POWERSAVE;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection, whatever its position, shows the full park section as if recording were
        // switched on.
        setParkRecordingOnOff(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The default-sensitivity label is the only click source this fragment handles.
        switch (id) {
            case R.id.text_ps_default:
                onClickDefaultParkSensor();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int seekBarId = seekBar.getId();
        switch (seekBarId) {
            case R.id.seek_wakeup_time:
                // Adds the minimum back so that the label shows seconds, not raw progress;
                // progress 0 shows 30.
                dispParkSurveillanceWakeUpTime(progress + PARK_SURV_MIN_STARTTIME);
                break;
            case R.id.seek_ps_sensitivity:
                // The level is rebuilt from the seek bar's current state and then shown as a
                // fraction.
                displayParkSurveillanceSensitivity(Dcv008Fragment.getValue(seekBar, PARK_SURV_MAX_GDETECT_LEVEL, PARK_SURV_MIN_GDETECT_LEVEL));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Displays park surveillance wake-up time
     * 
     * @param value
     */
    private void dispParkSurveillanceWakeUpTime(int value) {
        txtParkActionTimer.setText(String.valueOf(value));
    }

    /**
     * To display sensitivity on 'Sensitivity' text view.
     * 
     * @param sensitivity the sensitivity
     */
    private void displayParkSurveillanceSensitivity(int sensitivity) {
        // Float division shows the level as a fraction, for example 30 as 0.3 and 80 as 0.8.
        txtpsSensitivity.setText(String.valueOf(sensitivity / PER_HUNDREDTH));
    }

    /**
     * Callback when user taps on sensor sensitivity default text.
     */
    private void onClickDefaultParkSensor() {
        // Both the seek bar and the label are set to the default level of 30, which shows as 0.3.
        parkSensitivity.setProgress(Dcv008Fragment.getProgress(parkSensitivity, PARK_SENSOR_SENSITIVITY_DEFAULT, PARK_SURV_MAX_GDETECT_LEVEL,
                PARK_SURV_MIN_GDETECT_LEVEL));
        displayParkSurveillanceSensitivity(PARK_SENSOR_SENSITIVITY_DEFAULT);
    }

    /**
     * The Class ParkSurvDelayStart.
     */
    private class ParkSurvDelayStart {

        /** The Constant PARK_SURV_START_DELAY_1MIN = 1. */
        private static final byte PARK_SURV_START_DELAY_1MIN = 1;

        /** The Constant PARK_SURV_START_DELAY_3MIN = 2. */
        private static final byte PARK_SURV_START_DELAY_3MIN = 2;
    }

    /**
     * Byte codes stored in the bean's record-mode field, 1 for power save and 2 for quick.
     */
    private class ParkRecordingMode {
        private static final byte RECORDINGMODE_POWERSAVE = 1;
        private static final byte RECORDINGMODE_QUICK = 2;

    }
}
