/*
 * Lets the user edit three sensor settings (master sensitivity, horizontal-axis level and
 * direction) on seek bars, and returns the edited values when leaving. initialize reads the
 * Dcv008ExtraValueSen bean and posts a task to the main looper. That task finds the views, loads
 * the bean's values onto the bars, and only then attaches the listeners. As a bar moves,
 * onProgressChanged updates its label. Back, by key or menu, goes through onClickMenuBack, which
 * converts the bar positions back into the bean's encoding, hands the bean to setResultData and
 * finishes the activity.
 */
package jp.co.belnonex.ten.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSen;

public class Dcv008FragmentSen extends AbstractFragment implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    
    /**
     * Master sensitivity is kept in 30..70 and shown divided by PER_HUNDREDTH, so 50 reads as 0.5.
     * A stored value outside the range falls back to DEFAULT_SENSORMASTER.
     */
    private static final int MIN_SENSORMASTER = 30;
    private static final int MAX_SENSORMASTER = 70;
    private static final int DEFAULT_SENSORMASTER = 50;
    /**
     * The horizontal-axis level 1..5 maps to seek progress 0..4 and is stored multiplied by
     * PER_TENTH, so level 3 is stored as 30.
     */
    private static final int MIN_SENSOR_HORIZONTAL_AXIS = 1;
    private static final int MAX_SENSOR_HORIZONTAL_AXIS = 5;
    /**
     * SENSOR_MINUS encodes negative directions: a stored value above 100 means minus its
     * remainder, so 115 stands for -15.
     */
    private static final int SENSOR_MINUS = 100;
    private static final float PER_TENTH = 10.0f;
    /**
     * Direction is shown in -45..45, and its bar holds it shifted by CENTRE_OFFSET_ANGLE_MAX, so
     * progress runs 0..90 with 45 at the centre.
     */
    private static final int CENTRE_OFFSET_ANGLE_MIN = -45;
    private static final int CENTRE_OFFSET_ANGLE_MAX = 45;
    private static final float PER_HUNDREDTH = 100.0f;
    private static final int MAX_DIRECTION_VALUE = 45;
    private static final int SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT = 1;
    private static final int DEFAULT_DIRECTION_VALUE = 0;

    /**
     * The view fields stay null until the posted display task runs; onClickMenuBack and onClick
     * depend on it having run.
     */
    private AbstractActivity activity = null;
    private Handler mainHandler = null;
    private Dcv008ExtraValueSen resultDataSen = null;
    private SeekBar seekSensorMaster = null;
    private SeekBar seekSensorHorizontalAxis = null;
    private SeekBar seekSensorDirection = null;
    private TextView textSensorSensDefault = null;
    
    @Override
    protected void initialize() {
        // The null check stops a repeated initialize from creating a second handler, so tasks
        // posted earlier stay removable in onDestroy.
        if (this.activity == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.activity = (AbstractActivity) this.getActivity();
        }

        // The same bean is read here to fill the bars and written back in onClickMenuBack.
        this.resultDataSen = this.getExtraValue("EXTRA_VALUE_Dcv008Fragment", Dcv008ExtraValueSen.class);

        // Posting defers the view lookup to the main looper. Listeners attach after the bars are
        // set, so the initial setProgress calls do not reach onProgressChanged.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Dcv008FragmentSen.this.displaySensorSensitivity();
                Dcv008FragmentSen.this.setCallbackHandler();
            }
        });
    }

    /**
     * set action listener.<br>
     */
    private void setCallbackHandler() {
        this.seekSensorMaster.setOnSeekBarChangeListener(this);
        this.seekSensorHorizontalAxis.setOnSeekBarChangeListener(this);
        this.seekSensorDirection.setOnSeekBarChangeListener(this);
        this.textSensorSensDefault.setOnClickListener(this);
    }
    
    /**
     * display for Device parameter.<br>
     */
    private void displaySensorSensitivity() {

        this.seekSensorMaster = (SeekBar) this.getActivity().findViewById(R.id.seek_master);
        this.seekSensorHorizontalAxis = (SeekBar) this.getActivity().findViewById(
                R.id.seek_horizontal_axis);
        this.seekSensorDirection = (SeekBar) this.getActivity().findViewById(R.id.seek_direction);
        this.textSensorSensDefault = (TextView) this.getActivity().findViewById(R.id.text_ss_default);
        short master = this.resultDataSen.getMaster();
        // Clamps an out-of-range stored master, for example 20 or 90, to 50 before positioning the
        // bar.
        if ((master < MIN_SENSORMASTER) || (master > MAX_SENSORMASTER)) {
            master = DEFAULT_SENSORMASTER;
        }
        this.seekSensorMaster.setProgress(Dcv008Fragment.getProgress(this.seekSensorMaster, master,
                MAX_SENSORMASTER, MIN_SENSORMASTER));
        this.displaySeekMasterValue(master);

        // A stored 30 gives level 3, and integer truncation makes 35 level 3 as well. Anything
        // under 10 or over 59 falls outside 1..5 and becomes level 1.
        int horizontalAxis = (int) (this.resultDataSen.getHorizontalAxis() / PER_TENTH);
        if ((horizontalAxis < MIN_SENSOR_HORIZONTAL_AXIS)
                || (horizontalAxis > MAX_SENSOR_HORIZONTAL_AXIS)) {
            horizontalAxis = SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT;
        }
        // Progress is zero-based, so level 3 sits at progress 2.
        this.seekSensorHorizontalAxis.setProgress(horizontalAxis - SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT);
        this.displaySeekLRValue(horizontalAxis);

        // The stored value is decoded to the shown angle, for example 115 becomes -15, which sits
        // at progress 30. The label removes the offset again and shows -15.
        short dispDirection = this.getDispDirection(this.resultDataSen.getDirection());
        this.seekSensorDirection.setProgress(dispDirection + CENTRE_OFFSET_ANGLE_MAX);
        this.displaySeekDirection(dispDirection + CENTRE_OFFSET_ANGLE_MAX);
    }

    /*
     * (マスター感度に対し、感度値表示をする) (non-Javadoc)
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
     * int, boolean)
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Each bar converts differently: master reads its value back through
        // Dcv008Fragment.getValue, the horizontal bar adds 1 to its zero-based progress, and
        // direction passes raw progress because displaySeekDirection removes the offset itself.
        int viewId = seekBar.getId();

        if (viewId == R.id.seek_master) {
            this.displaySeekMasterValue(Dcv008Fragment.getValue(this.seekSensorMaster,
                    MAX_SENSORMASTER, MIN_SENSORMASTER));

        } else if (viewId == R.id.seek_horizontal_axis) {
            this.displaySeekLRValue(progress + SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT);

        } else if (viewId == R.id.seek_direction) {
            this.displaySeekDirection(progress);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.
     * SeekBar)
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.
     * SeekBar)
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public int getFragmentId() {
        return R.layout.ften_custom_dcv008_row_child_sensor;
    }

    @Override
    public boolean onKeyEventBack(final KeyEvent event) {

        // The back key commits the current bar values and finishes through the same path as the
        // menu.
        this.onClickMenuBack();

        return false;
    }

    @Override
    public void onDestroy() {
        
        this.activity = null;
        // Pending posted tasks are removed before the handler is dropped, so a display task still
        // queued is discarded instead of running after destroy.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler = null;
        this.resultDataSen = null;
        this.seekSensorMaster = null;
        this.seekSensorHorizontalAxis = null;
        this.seekSensorDirection = null;
        this.textSensorSensDefault = null;
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Only the default label is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.text_ss_default) {
            this.onClickDefaultSensorSensitivity();
        }
    }

    /**
     * On click menu default.<br>
     */
    private void onClickDefaultSensorSensitivity() {
        // Resets all three bars to their defaults: master 50 (shown as 0.5), level 1 at progress
        // 0, and direction 0 at progress 45. The listeners are attached by now, so each
        // setProgress that changes a bar also passes through onProgressChanged.
        this.seekSensorMaster.setProgress(Dcv008Fragment.getProgress(this.seekSensorMaster,
                DEFAULT_SENSORMASTER, MAX_SENSORMASTER, MIN_SENSORMASTER));
        this.displaySeekMasterValue(DEFAULT_SENSORMASTER);

        // Default level 1 minus one gives progress 0.
        this.seekSensorHorizontalAxis.setProgress(SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT -1);
        this.displaySeekLRValue(SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT);

        this.seekSensorDirection.setProgress(CENTRE_OFFSET_ANGLE_MAX);
        this.displaySeekDirection(CENTRE_OFFSET_ANGLE_MAX);
    }

    /**
     * seek bar for direction value.<br>
     * @param progress
     *            direction value
     */
    private void displaySeekDirection(final int progress) {
        ((TextView) this.getActivity().findViewById(R.id.lbl_direction_value)).setText(String
                .valueOf(progress - CENTRE_OFFSET_ANGLE_MAX));
    }

    /**
     * seek bar for master value.<br>
     * @param master
     *            master value
     */
    private void displaySeekMasterValue(final int master) {
        ((TextView) this.getActivity().findViewById(R.id.lbl_master_value)).setText(String
                .valueOf(master / PER_HUNDREDTH));
    }

    /**
     * seek bar for left-right value.<br>
     * @param value
     *            left-right value
     */
    private void displaySeekLRValue(final int value) {
        ((TextView) this.getActivity().findViewById(R.id.lbl_LR_value)).setText(String.valueOf(value));
    }

    /**
     * get direction for D/S.<br>
     * @param direction
     *            direction for D/S
     * @return direction for D/S
     */
    private short getDispDirection(final short direction) {
        short dispDirection = direction;
        // Values above 100 are encoded negatives: 115 % 100 = 15, so the result is 0 - 15 = -15.
        // Exactly 100 is not decoded and is later reset to 0.
        if (direction > SENSOR_MINUS) {
            dispDirection = (short) (DEFAULT_DIRECTION_VALUE - (direction % SENSOR_MINUS));
        }
        // Anything outside -45..45, such as a raw -50 or 60, is shown as the centre 0.
        if ((dispDirection < -MAX_DIRECTION_VALUE) || (dispDirection > MAX_DIRECTION_VALUE)) {
            dispDirection = DEFAULT_DIRECTION_VALUE;
        }
        return dispDirection;
    }

    /**
     * Get the direction for correction.<br>
     * @param direction
     *            Direction for D/S
     * @return Direction
     */
    private short getCorrectDirection(final short direction) {
        short correctDirection = direction;
        // Reverses getDispDirection: -15 becomes -(-15) + 100 = 115, while zero and positive
        // values pass unchanged. Progress 0..90 only yields -45..45, so the stored result falls in
        // 0..45 or 101..145.
        if (correctDirection < 0) {
            correctDirection = (short) (-(correctDirection % SENSOR_MINUS) + SENSOR_MINUS);
        }
        return correctDirection;
    }
    
    /**
     *click Back button.<br>
     */
    public final void onClickMenuBack() {
        // Values are taken from the bars rather than from the bean, so whatever is on screen is
        // what gets saved.
        short value = (short) Dcv008Fragment.getValue(this.seekSensorMaster, MAX_SENSORMASTER, MIN_SENSORMASTER);
        this.resultDataSen.setMaster(value);
        // Progress 2 becomes level 3, which is stored as 30.
        value = (short) ((this.seekSensorHorizontalAxis.getProgress() + SENSOR_SENSITIVITY_RIGHT_LEFT_DEFAULT)
                * PER_TENTH);
        this.resultDataSen.setHorizontalAxis(value);
        // Progress 30 becomes -15, which getCorrectDirection then encodes as 115.
        value = (short) (this.seekSensorDirection.getProgress() - CENTRE_OFFSET_ANGLE_MAX);

        this.resultDataSen.setDirection(this.getCorrectDirection(value));

        // The result is handed over before finish closes the hosting activity.
        this.setResultData(this.resultDataSen);
        this.activity.finish();
        
    }
}
