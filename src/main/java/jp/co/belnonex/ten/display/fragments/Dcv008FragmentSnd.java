/*
 * Lets the user pick a buzzer volume (off, low or high) for four sounds: notification, system
 * operation, error and surveillance. It returns the choices in a Dcv008ExtraValueSnd bean.
 * initialize reads the bean and posts a task to the main looper. That task looks up each radio
 * group and its buttons, checks the button for each stored level, and then registers listeners.
 * The selection-change handler is empty, so choices are read only on back. onClickMenuBack maps
 * each group's checked button to a level code, writes it into the bean, passes the bean to
 * setResultData and finishes the activity.
 */
package jp.co.belnonex.ten.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSnd;

/**
 * DCV008 Buzzer fragment .<br>
 *
 */
public class Dcv008FragmentSnd extends AbstractFragment implements
        RadioGroup.OnCheckedChangeListener {

    /** volume level values */
    private class VolumeLevel {

        /** sound level off */
        private static final byte SOUNDOFF = 2;

        /** sound level low */
        private static final byte SOUNDLOW = 0;
        
        /** sound level high */
        private static final byte SOUNDHIGH = 1;
    }

    /**
     * The activity and handler are created on the first initialize and released in onDestroy; the
     * bean is shared by the display step and the back step.
     */
    private AbstractActivity activity = null;
    private Handler mainHandler = null;
    private Dcv008ExtraValueSnd resultDataSnd = null;

    /**
     * Each setting has one group and three buttons. The buttons are used only to check a stored
     * level, while reading a level back goes through the group's checked id.
     */
    private RadioGroup soundNotiGroup = null;
    private RadioButton soundNotiOff = null;
    private RadioButton soundNotiLow = null;
    private RadioButton soundNotiHigh = null;

    private RadioGroup soundSystemGroup = null;
    private RadioButton soundSystemOff = null;
    private RadioButton soundSystemLow = null;
    private RadioButton soundSystemHigh = null;

    private RadioGroup soundErrorGroup = null;
    private RadioButton soundErrorOff = null;
    private RadioButton soundErrorLow = null;
    private RadioButton soundErrorHigh = null;

    private RadioGroup soundSurviGroup = null;
    private RadioButton soundSurviOff = null;
    private RadioButton soundSurviLow = null;
    private RadioButton soundSurviHigh = null;

    @Override
    protected void initialize() {
        // The null check stops a repeated initialize from creating a second handler, so every
        // posted task stays removable in onDestroy.
        if (this.activity == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.activity = (AbstractActivity) this.getActivity();
        }

        // The bean fills the groups on open and receives the edited levels on back.
        this.resultDataSnd = this.getExtraValue(
                "EXTRA_VALUE_Dcv008FragmentSnd", Dcv008ExtraValueSnd.class);
        
        // The view lookup is deferred to the main looper, and listeners are registered only after
        // the stored levels have been checked.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Dcv008FragmentSnd.this.displayBuzzerVolume();
                Dcv008FragmentSnd.this.setCallbackHandler();
            }
        });
    }

    @Override
    public void onDestroy() {
        this.activity = null;
        // Queued tasks are removed before the handler is dropped, so a display task that has not
        // yet run is discarded instead of touching views after destroy.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler = null;
        this.resultDataSnd = null;

        this.soundNotiGroup = null;
        this.soundNotiOff = null;
        this.soundNotiLow = null;
        this.soundNotiHigh = null;

        this.soundSystemGroup = null;
        this.soundSystemOff = null;
        this.soundSystemLow = null;
        this.soundSystemHigh = null;

        this.soundErrorGroup = null;
        this.soundErrorOff = null;
        this.soundErrorLow = null;
        this.soundErrorHigh = null;

        this.soundSurviGroup = null;
        this.soundSurviOff = null;
        this.soundSurviLow = null;
        this.soundSurviHigh = null;
        
        super.onDestroy();
    }

    /**
     * set action listener.<br>
     */
    private void setCallbackHandler() {
        // The registered handler, onCheckedChanged, does nothing, so these registrations change no
        // values; levels are collected only in onClickMenuBack.
        this.soundNotiGroup.setOnCheckedChangeListener(this);
        this.soundSystemGroup.setOnCheckedChangeListener(this);
        this.soundErrorGroup.setOnCheckedChangeListener(this);
        this.soundSurviGroup.setOnCheckedChangeListener(this);
    }

    /**
     * display for volume value.<br>
     */
    private void displayBuzzerVolume() {
        // All twelve views come from the activity's view tree by id, and each group's getter later
        // compares checked ids against these same ids.
        this.soundNotiGroup = (RadioGroup) this.getActivity().findViewById(
                R.id.radio_group_sound_notification);
        this.soundNotiOff = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_notification_off);
        this.soundNotiLow = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_notification_low);
        this.soundNotiHigh = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_notification_high);


        this.soundSystemGroup = (RadioGroup) this.getActivity().findViewById(
                R.id.radio_group_sound_system);
        this.soundSystemOff = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_system_off);
        this.soundSystemLow = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_system_low);
        this.soundSystemHigh = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_system_high);


        this.soundErrorGroup = (RadioGroup) this.getActivity().findViewById(
                R.id.radio_group_sound_error);
        this.soundErrorOff = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_error_off);
        this.soundErrorLow = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_error_low);
        this.soundErrorHigh = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_error_high);

        this.soundSurviGroup = (RadioGroup) this.getActivity().findViewById(
                R.id.radio_group_sound_surveillance);
        this.soundSurviOff = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_surveillance_off);
        this.soundSurviLow = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_surveillance_low);
        this.soundSurviHigh = (RadioButton) this.getActivity().findViewById(
                R.id.radio_sound_surveillance_high);

        // The pairing is action with notification, operation with system, error with error, and
        // detectG with surveillance; onClickMenuBack writes the bean back in the same pairing.
        this.setCheckedSoundNotification(this.resultDataSnd.getAction());
        this.setCheckedSoundSystem(this.resultDataSnd.getOperation());
        this.setCheckedSoundError(this.resultDataSnd.getError());
        this.setCheckedSoundSurveillance(this.resultDataSnd.getDetectG());
    }

    /**
     * Set the sound notification volume.<br>
     * @param level
     *            volume level
     */
    private void setCheckedSoundNotification(final byte level) {
        // Code 0 checks Low and code 2 checks Off. Every other code, 1 or an unknown one such as
        // 5, checks High, so an unexpected stored value shows as High.
        switch (level) {
            case VolumeLevel.SOUNDLOW:
                this.soundNotiLow.setChecked(true);
                break;
                
            case VolumeLevel.SOUNDOFF:
                this.soundNotiOff.setChecked(true);
                break;
                
            default:
                 this.soundNotiHigh.setChecked(true);
                break;
        }
    }

    /**
     * Get the set sound notification volume.<br>
     * @return sound notification volume
     */
    private byte getCheckedSoundNotification() {
        byte level;
        
        // getCheckedRadioButtonId returns -1 when nothing is checked; that case and any unmatched
        // id fall through to High, code 1.
        int checkedId = this.soundNotiGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_sound_notification_low) {
            level = VolumeLevel.SOUNDLOW;
            
        } else if (checkedId == R.id.radio_sound_notification_off) {
            level = VolumeLevel.SOUNDOFF;
            
        } else {
            level = VolumeLevel.SOUNDHIGH;
        }
        return level;
    }

    /**
     * Set the system operation volume.<br>
     * @param level
     *            volume level
     */
    private void setCheckedSoundSystem(final byte level) {
        // Uses the same mapping as the notification group: 0 checks Low, 2 checks Off, any other
        // code checks High.
        switch (level) {
        case VolumeLevel.SOUNDLOW:
            this.soundSystemLow.setChecked(true);
            break;
            
        case VolumeLevel.SOUNDOFF:
            this.soundSystemOff.setChecked(true);
            break;
            
        default:
             this.soundSystemHigh.setChecked(true);
            break;
    }
    }

    /**
     * Get the set system operation volume.<br>
     * @return sound sound system volume
     */
    private byte getCheckedSoundSystem() {
        byte level;
        
        // If no button is checked, the id is -1 and the level defaults to High.
        int checkedId = this.soundSystemGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_sound_system_low) {
            level = VolumeLevel.SOUNDLOW;
            
        } else if (checkedId == R.id.radio_sound_system_off) {
            level = VolumeLevel.SOUNDOFF;
            
        } else {
            level = VolumeLevel.SOUNDHIGH;
        }
        return level;
    }

    /**
     * Set the Error notification volume.<br>
     * @param level
     *            volume level
     */
    private void setCheckedSoundError(final byte level) {
        // Uses the same code-to-button mapping as the other groups, applied to the error buttons.
        switch (level) {
        case VolumeLevel.SOUNDLOW:
            this.soundErrorLow.setChecked(true);
            break;
            
        case VolumeLevel.SOUNDOFF:
            this.soundErrorOff.setChecked(true);
            break;
            
        default:
             this.soundErrorHigh.setChecked(true);
            break;
    }
    }

    /**
     * Get the set System error notification volume.<br>
     * @return system error notification
     */
    private byte getCheckedSoundError() {
        byte level;
        
        // Mirrors setCheckedSoundError, but any unmatched id, including -1, reads as High.
        int checkedId = this.soundErrorGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_sound_error_low) {
            level = VolumeLevel.SOUNDLOW;
            
        } else if (checkedId == R.id.radio_sound_error_off) {
            level = VolumeLevel.SOUNDOFF;
            
        } else {
            level = VolumeLevel.SOUNDHIGH;
        }
        return level;
    }
    /**
     * Set the surveillance volume.<br>
     * @param level
     *            volume level
     */
    private void setCheckedSoundSurveillance(final byte level) {
        // Any code other than 0 or 2 checks the surveillance High button.
        switch (level) {
        case VolumeLevel.SOUNDLOW:
            this.soundSurviLow.setChecked(true);
            break;
            
        case VolumeLevel.SOUNDOFF:
            this.soundSurviOff.setChecked(true);
            break;
            
        default:
             this.soundSurviHigh.setChecked(true);
            break;
    }
    }
    /**
     * Get the set surveillance volume.<br>
     * @return surveillance volume
     */
    private byte getCheckedSoundSurveillance() {
        byte level;
        
        // The surveillance level is resolved from the checked id, and an unmatched id gives High.
        int checkedId = this.soundSurviGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_sound_surveillance_low) {
            level = VolumeLevel.SOUNDLOW;
            
        } else if (checkedId == R.id.radio_sound_surveillance_off) {
            level = VolumeLevel.SOUNDOFF;
            
        } else {
            level = VolumeLevel.SOUNDHIGH;
        }
        return level;
    }
    

    @Override
    public int getFragmentId() {
        // This layout must contain every radio id looked up in displayBuzzerVolume.
        return R.layout.ften_custom_dcv008_row_child_buzz;
    }

    @Override
    public boolean onKeyEventBack(final KeyEvent event) {

        // The back key saves the four selections and finishes through the same path as the menu.
        this.onClickMenuBack();

        return false;
    }

    /*
     * (非 Javadoc)
     * Called when a selection has changed.
     * @see android.widget.RadioGroup.OnCheckedChangeListener#
     * onCheckedChanged (android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(final RadioGroup group,
                                 final int checkedId) {
    }

    /**
     * click Back button.<br>
     */
    public final void onClickMenuBack() {
        
        // Each level is read from its group's current checked id at the moment back is pressed, so
        // only the final on-screen choice is stored.
        this.resultDataSnd.setAction(this.getCheckedSoundNotification());
        this.resultDataSnd.setOperation(this.getCheckedSoundSystem());
        this.resultDataSnd.setError(this.getCheckedSoundError());
        this.resultDataSnd.setDetectG(this.getCheckedSoundSurveillance());

        // The bean is passed on before the activity closes, so the caller receives the updated
        // levels.
        this.setResultData(this.resultDataSnd);

        // Finishing relies on activity having been set in initialize.
        this.activity.finish();

        }
    }
