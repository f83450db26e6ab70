/*
 * Loads the device's setting file (the SETINF type) through SettingFileRequest and parses it with
 * SetinfDatUtils. The parsed values are kept as a baseline and copied into four editable
 * extra-value beans, which the sub-screens receive and send back. Video quality is edited directly
 * on this screen through a radio group. Speed unit, time zone and the auto time-zone switch come
 * from the local AppSettingDao. On Done, the current values are compared with the baseline; if any
 * differ, after confirmation they are written out as a group file with GroupDatUtils and sent back
 * with sendSettingFile. The editable beans and baseline values stay null until getSettingFile has
 * parsed a response, so the change check and file building depend on that load having finished.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.SettingFileRequest;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.display.activity.Dcv008ActivityAdv;
import jp.co.belnonex.ten.display.activity.Dcv008ActivitySen;
import jp.co.belnonex.ten.display.activity.Dcv008ActivitySnd;
import jp.co.belnonex.ten.display.activity.Dcv008ActivitySur;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueAdv;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSen;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSnd;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSur;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.utils.GroupDatUtils;
import jp.co.belnonex.ten.display.utils.SetinfDatUtils;
import jp.co.belnonex.ten.display.view.custom.Dcv008ChildExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.KeyStringValuePairAdapter;
import jp.co.belnonex.ten.display.view.custom.KeyValuePairAdapter;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueAdvMode;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.display.view.custom.beans.SettingValueVideoQty;

/**
 * Implements three listener interfaces so that buttons, the video radio group and the time-zone
 * switch all report to this fragment; setCallbackHandler registers it with each of them.
 */
public final class Dcv008Fragment extends AbstractFragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Video Quality
     */
    private class QualityLevel {
        /**
         * Byte codes held in the quality field of SettingValueVideoQty: 0 is shown on the high
         * radio, 1 on the standard radio and 2 on the low radio. Both displayVideoQuality and
         * getVideoQuality use this mapping.
         */
        private static final byte HIGHQUALITY = 0;
        private static final byte STANDARDQUALITY = 1;
        private static final byte LONGTIMEQUALITY = 2;
    }

    /**
     * The only file type this fragment asks the device for in requestSettingFile.
     */
    private static final Const.FileType TYPE_SETINF = Const.FileType.SETINF;

    /**
     * Also serves as a first-run flag. initialize does the one-time setup only while this is null,
     * and onDestroy sets it back to null.
     */
    private AbstractActivity activity = null;
    /**
     * Bound to the main looper so that view updates from request callbacks run on the UI thread,
     * whatever thread the callback arrives on. onDestroy clears its pending runnables.
     */
    private Handler mainHandler = null;

    /**
     * Holds the dialog most recently opened by displayMessage, so that dismissMessage can close it
     * from the OK handler.
     */
    private AlertDialog alertDialog = null;

    // Value of FileSETINF
    private SettingValueAdvMode valAdvMode = null;
    /**
     * With valAdvMode above, these hold the values exactly as parsed from the device file.
     * isChangeSettingValue compares against them, and nothing here writes them after
     * getSettingFile.
     */
    private SettingValueBuzzVol valBuzzVol = null;
    private SettingValueParkObs valParkObs = null;
    private SettingValueSensor valSensor = null;
    private SettingValueVideoQty valVideoQty = null;
    /**
     * Guards alertDialog while dismissMessage checks and dismisses it.
     */
    private final ReentrantLock alertDialogLock = new ReentrantLock();

    // ViewMode Type
    private Dcv008ExtraValueAdv extraValueAdv = null;
    /**
     * With extraValueAdv above, these are the working copies that sub-screens edit. getSettingFile
     * fills them from the file, and initialize replaces each one with any non-null result handed
     * back.
     */
    private Dcv008ExtraValueSur extraValueSur = null;
    private Dcv008ExtraValueSnd extraValueSnd = null;
    private Dcv008ExtraValueSen extraValueSen = null;

    // video
    private RadioGroup videoGroup = null;
    /**
     * Looked up in displayVideoQuality; they stay null until the setting file has loaded.
     */
    private RadioButton radioVideoLow = null;
    private RadioButton radioVideoStandard = null;
    private RadioButton radioVideoHigh = null;

    // App Setting
    private Spinner spinAppSpeed = null;
    private Spinner spinAppTimeZone = null;
    private Switch swTimezoneAuto = null;
    /**
     * The label above the time-zone spinner; setTimezoneAutoOnOff hides and shows it together with
     * the spinner.
     */
    private TextView layoutTimezoneLabel = null;

    // Button
    private Button btnDefault = null;
    private Button btnPassword = null;
    /**
     * Stays null until the password screen returns a value. If it is still null,
     * createFileGroupDat falls back to the stored password.
     */
    private String valuePassword = null;
    private Button btnAdventureMode = null;
    private Button btnParkingSurveillance = null;
    private Button btnSensorSensitivity = null;
    private Button btnBuzzerVolume = null;

    /**
     * Runs the view setup and first device request only once, while activity is null; on every
     * call it picks up whatever results the sub-screens have handed back.
     */
    @Override
    protected void initialize() {
        if (activity == null) {
            // Spinner adapters must be attached before displayAppSetting, because selection there
            // walks the adapter items.
            initListViewAppSetting();
            mainHandler = new Handler(Looper.getMainLooper());
            // Assigned before requestSettingFile because its callbacks and error handlers use
            // activity.
            activity = (AbstractActivity) getActivity();

            requestSettingFile();
            valuePassword = null;
        }

        // Each lookup is by a fixed key; a null result leaves the matching field as it was, so an
        // unchanged sub-screen does not wipe the loaded values.
        Dcv008ExtraValueAdv extraValueAdv = getResultData("EXTRA_VALUE_Dcv008FragmentAdv", Dcv008ExtraValueAdv.class);
        Dcv008ExtraValueSur extraValueSur = getResultData("EXTRA_VALUE_Dcv008FragmentSur", Dcv008ExtraValueSur.class);
        Dcv008ExtraValueSnd extraValueSnd = getResultData("EXTRA_VALUE_Dcv008FragmentSnd", Dcv008ExtraValueSnd.class);
        Dcv008ExtraValueSen extraValueSen = getResultData("EXTRA_VALUE_Dcv008Fragment", Dcv008ExtraValueSen.class);
        Dcv007ExtraValue extraValue = getResultData("EXTRA_VALUE_Dcv007Fragment", Dcv007ExtraValue.class);

        if (extraValueAdv != null) {
            this.extraValueAdv = extraValueAdv;
        }

        if (extraValueSur != null) {
            this.extraValueSur = extraValueSur;
        }

        if (extraValueSnd != null) {
            this.extraValueSnd = extraValueSnd;
        }

        if (extraValueSen != null) {
            this.extraValueSen = extraValueSen;
        }

        if (extraValue != null) {
            saveExtraValue(extraValue);

            // A returning password result starts the save at once through settingInfo, without
            // going through the Done confirmation.
            if (extraValue.getType() == Dcv008ChildExpandableListAdapter.SettingType.PASSWORD) {
                settingInfo();
            }
        }

    }

    /**
     * Only the PASSWORD type carries data this fragment keeps; every other type is ignored.
     */
    private void saveExtraValue(Dcv007ExtraValue extraValue) {
        switch (extraValue.getType()) {
            case PASSWORD:
                valuePassword = extraValue.getPassWord();
                break;
            default:
                break;
        }

    }

    /**
     * Writes valuePassword into the local app settings; called only from settingFinish, after the
     * device has accepted the group file.
     */
    private void saveNewPassword() {
        AppSettingDao dao = new AppSettingDao(activity);
        dao.updatePassword(valuePassword);
    }

    /**
     * Fills the time-zone spinner with String-keyed pairs and the speed spinner with Integer-keyed
     * pairs from array resources. setAppSetting and the two selection helpers cast items to these
     * pair shapes.
     */
    private final void initListViewAppSetting() {
        // Init Spinner Time Zone
        List<Pair<String, String>> timezonesList = KeyStringValuePairAdapter.createPairs(
                getResources(), R.array.timezone);
        KeyStringValuePairAdapter timezoneAdapter = new KeyStringValuePairAdapter(
                getContext(), timezonesList);
        Spinner spinTimezone = (Spinner) getActivity().findViewById(R.id.spin_timezone);
        spinTimezone.setAdapter(timezoneAdapter);

        // Init Spinner Speed
        List<Pair<Integer, String>> speedsList = KeyValuePairAdapter.createPairs(getResources(),
                R.array.speed);
        KeyValuePairAdapter speedAdapter = new KeyValuePairAdapter(getContext(), speedsList);
        Spinner spinSpeed = (Spinner) getActivity().findViewById(R.id.spin_speed);
        spinSpeed.setAdapter(speedAdapter);
    }

    /**
     * Shows the wait dialog and sends an asynchronous request. A failed response, an error or a
     * request that could not be issued can each retry through onContinue, which calls this method
     * again from the start.
     */
    private void requestSettingFile() {
        showWaitDialog();

        SettingFileRequest.GetSettingFileRequestCallbackHandler callbackRequest = new SettingFileRequest.GetSettingFileRequestCallbackHandler() {
            @Override
            public void onResult(final SettingFileInfo settingFileInfo) {
                // The wait dialog is closed on every response before the result code is checked,
                // so a retry opens a fresh one.
                dismissWaitDialog();
                if (DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity,
                        (byte) settingFileInfo.getReceiveResult(), null,
                        activity.getString(R.string.dcv008_msg_fail_setting_info),
                        new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                            @Override
                            public void onContinue() {
                                requestSettingFile();
                            }
                        })) {
                    // getSettingFile runs only when the response check returns true.
                    getSettingFile(settingFileInfo);
                }
            }

            @Override
            public void onError(final ErrorCode errorCode, final String errorType,
                    final Throwable t) {
                DRCommunicationErrorHandlerUtils.handlingError(activity, errorCode, errorType, t,
                        new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                            @Override
                            public void onContinue() {
                                requestSettingFile();
                            }
                        });
            }
        };

        SettingFileRequest request = new SettingFileRequest();
        request.setGetSettingFileRequestCallbackHandler(callbackRequest);

        // The returned int only tells whether the request was issued; the data arrives later in
        // onResult or onError.
        int requestResult = request.getSettingFile(TYPE_SETINF);
        if (!DRCommunicationErrorHandlerUtils.checkRequestResultCode(
                activity,
                requestResult,
                null,
                activity.getString(R.string.dcv008_msg_fail_setting_info),
                new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                    @Override
                    public void onContinue() {
                        requestSettingFile();
                    }
                })) {
            // When the request could not be issued no callback will come, so the wait dialog is
            // closed here instead.
            dismissWaitDialog();
        }
    }

    /**
     * Parses the received file. On success it fills the baseline and the editable beans, then
     * posts the view update. A null parse result posts a failure message instead, and an exception
     * is only logged, which leaves the views unfilled.
     */
    private void getSettingFile(final SettingFileInfo settingFileInfo) {
        final SetinfDatUtils.SetinfDat setinfDat = SetinfDatUtils.load(settingFileInfo);
        if (setinfDat != null) {
            try {
                valAdvMode = setinfDat.createSettingValueAdvMode();
                valBuzzVol = setinfDat.createSettingValueBuzzVol();
                valParkObs = setinfDat.createSettingValueParkObs();
                valSensor = setinfDat.createSettingValueSensor();
                valVideoQty = setinfDat.createSettingValueVideoQty();

                // New beans replace any earlier ones, so a reload discards results that came back
                // from the sub-screens before it.
                extraValueAdv = new Dcv008ExtraValueAdv();
                extraValueSur = new Dcv008ExtraValueSur();
                extraValueSnd = new Dcv008ExtraValueSnd();
                extraValueSen = new Dcv008ExtraValueSen();

                extraValueAdv.setSwAdvMode(valAdvMode.isSwAdvMode());
                extraValueAdv.setRecordingFileCount(valAdvMode.getRecordingFileCount());

                extraValueSur.setParkRec(valParkObs.isParkRec());
                extraValueSur.setRecMode(valParkObs.getRecMode());
                extraValueSur.setParkStartTime(valParkObs.getParkStartTime());
                extraValueSur.setNoticeTime(valParkObs.getNoticeTime());
                extraValueSur.setParkActionTime(valParkObs.getParkActionTime());
                extraValueSur.setParkGDetectLevel(valParkObs.getParkGDetectLevel());

                // Quality is copied into extraValueAdv as well, and onCheckedChanged keeps that
                // copy in step with the radio group.
                extraValueAdv.setQuality(valVideoQty.getQuality());

                extraValueSnd.setAction(valBuzzVol.getAction());
                extraValueSnd.setOperation(valBuzzVol.getOperation());
                extraValueSnd.setError(valBuzzVol.getError());
                extraValueSnd.setDetectG(valBuzzVol.getDetectG());

                extraValueSen.setMaster(valSensor.getMaster());
                extraValueSen.setHorizontalAxis(valSensor.getHorizontalAxis());
                extraValueSen.setDirection(valSensor.getDirection());

                // Display runs before setCallbackHandler so that the setChecked calls used to show
                // the initial values do not reach this fragment's listeners.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayVideoQuality(valVideoQty);
                        displayAppSetting();
                        setCallbackHandler();
                    }
                });
            } catch (Exception e) {
                Log.w(this.getClass().getSimpleName(), e.getMessage());
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayMessage(R.string.dcv008_msg_fail_setting_info, null);
                }
            });
        }
    }

    /**
     * Finds the app-setting and button views, then shows the stored app settings. The buttons
     * found here are given listeners only afterwards, in setCallbackHandler.
     */
    private void displayAppSetting() {
        spinAppTimeZone = (Spinner) getActivity().findViewById(R.id.spin_timezone);
        spinAppSpeed = (Spinner) getActivity().findViewById(R.id.spin_speed);
        swTimezoneAuto = (Switch) getActivity().findViewById(R.id.sw_set_automatically);
        layoutTimezoneLabel = (TextView) getActivity().findViewById(R.id.layout_set_time_zone);

        // Setting view.
        btnDefault = (Button) getActivity().findViewById(R.id.btn_default);
        btnPassword = (Button) getActivity().findViewById(R.id.btn_password);
        btnAdventureMode = (Button) getActivity().findViewById(R.id.btn_adventure);
        btnParkingSurveillance = (Button) getActivity().findViewById(R.id.btn_parking);

        btnBuzzerVolume = (Button) getActivity().findViewById(R.id.btn_sounds);
        btnSensorSensitivity = (Button) getActivity().findViewById(R.id.btn_sensitivity);

        // App Setting value
        AppSettingDao appDao = new AppSettingDao(getActivity());
        AppSettingEntity entity = appDao.select();

        // Set Speed unit
        setSelectedItemSpinner(spinAppSpeed, entity.getSpeedUnit());
        // Set Time zone in Spinner.
        if (!entity.getTimezoneAuto()) { // If Time zone == auto -> select nothing in spinner
            setSelectedItemSpinnerString(spinAppTimeZone, entity.getTimezone());
        }

        // Sets visibility directly, because the switch listener is not attached yet and setChecked
        // below will not call it.
        setTimezoneAutoOnOff(entity.getTimezoneAuto());
        // Set check button (Time Zone)
        swTimezoneAuto.setChecked(entity.getTimezoneAuto());
    }

    /**
     * Selects the radio button for the loaded code. Any unknown code shows standard: a code of 5
     * checks standard, getVideoQuality then reads 1, and isChangeSettingValue sees 1 != 5 as a
     * change.
     */
    private void displayVideoQuality(SettingValueVideoQty valVideoQty) {
        videoGroup = (RadioGroup) getActivity().findViewById(R.id.radio_group_video_type);
        radioVideoLow = (RadioButton) getActivity().findViewById(R.id.radio_video_low);
        radioVideoStandard = (RadioButton) getActivity().findViewById(R.id.radio_video_standard);
        radioVideoHigh = (RadioButton) getActivity().findViewById(R.id.radio_video_high);

        // Video Quality
        switch (valVideoQty.getQuality()) {
            case QualityLevel.HIGHQUALITY:
                radioVideoHigh.setChecked(true);
                break;
            case QualityLevel.STANDARDQUALITY:
                radioVideoStandard.setChecked(true);
                break;
            case QualityLevel.LONGTIMEQUALITY:
                radioVideoLow.setChecked(true);
                break;
            default:
                radioVideoStandard.setChecked(true);
                break;
        }
    }

    /**
     * Must run after displayAppSetting and displayVideoQuality, which assign every view used here;
     * before that these fields are null.
     */
    private void setCallbackHandler() {
        btnDefault.setOnClickListener(this);
        btnPassword.setOnClickListener(this);
        btnAdventureMode.setOnClickListener(this);
        btnParkingSurveillance.setOnClickListener(this);
        btnSensorSensitivity.setOnClickListener(this);
        btnBuzzerVolume.setOnClickListener(this);

        videoGroup.setOnCheckedChangeListener(this);

        swTimezoneAuto.setOnCheckedChangeListener(this);
    }

    /**
     * Linear scan for the first Integer key equal to value. The Integer unboxes, so the compare is
     * numeric. For example, with keys 0 and 1 and a value of 1, item 1 is selected; with no match,
     * nothing changes.
     */
    private final void setSelectedItemSpinner(final Spinner spinner, final int value) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            Pair<Integer, String> pair = (Pair<Integer, String>) spinner.getItemAtPosition(i);
            if (pair.first == value) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same scan for String keys using equals; a null value matches nothing, so the selection is
     * left unchanged.
     */
    private final void setSelectedItemSpinnerString(final Spinner spinner, final String value) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            Pair<String, String> pair = (Pair<String, String>) spinner.getItemAtPosition(i);
            if (pair.first.equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public int getFragmentId() {
        // Also passed to moveActivity as the last argument when opening the sub-screens.
        return R.layout.fragment_dcv008;
    }

    @Override
    public void onDestroy() {
        activity = null;
        // Drops runnables not yet run, such as a pending display, so they cannot touch views after
        // destroy.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;

        alertDialog = null;
        // Value of FileSETINF
        valAdvMode = null;
        valBuzzVol = null;
        valParkObs = null;
        valSensor = null;
        valVideoQty = null;

        // ViewMode Type
        extraValueAdv = null;
        extraValueSur = null;
        extraValueSnd = null;
        extraValueSen = null;

        // video
        videoGroup = null;
        radioVideoLow = null;
        radioVideoStandard = null;
        radioVideoHigh = null;

        // App Setting
        spinAppSpeed = null;
        spinAppTimeZone = null;
        swTimezoneAuto = null;
        // Button
        btnDefault = null;
        btnPassword = null;
        valuePassword = null;
        btnAdventureMode = null;
        btnParkingSurveillance = null;
        btnSensorSensitivity = null;
        btnBuzzerVolume = null;
        // layout
        layoutTimezoneLabel = null;
        // super.onDestroy is called last, after this fragment's own references are cleared.
        super.onDestroy();
    }

    /**
     * Called from outside when Done is pressed. Local app settings are saved whether or not
     * anything changed; only device-side values decide between the confirm dialog and the plain
     * success message.
     */
    public final void onClickMenuDone() {
        // アダプタ設定変更後ないの値
        boolean isChanged = isChangeSettingValue();
        setAppSetting();
        if (isChanged == true) {
            // 値が変更された
            AlertDialog.Builder builder = CommonUtils.buildAlertDialog(getActivity());
            builder.setMessage(R.string.dcv008_msg_confirm_save);
            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settingInfo();
                }
            });
            builder.setNegativeButton(R.string.str_cancel, null);
            builder.setCancelable(false);
            builder.show();
        } else {
            // 値が同じ場合
            displayMessage(R.string.dcv008_msg_save_success, new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                @Override
                public void onContinue() {
                    ((Globals) activity.getApplication()).setStat(Globals.AppStat.RESTART_SIMPLE);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Shows the save dialog and then starts the send. The dialog is closed in
     * sendRequestGroupDat's callbacks, or in createFileGroupDat if the request cannot be issued.
     */
    private void settingInfo() {
        showSaveDialog();
        setAppSetting();
        createFileGroupDat();
    }

    /**
     * Rebuilds every device-side value from the current beans and radio group and compares it
     * field by field with the baseline, returning true at the first difference. For example,
     * loaded quality 0 (high) with the low radio now checked gives 2 != 0, which is true. Both the
     * baseline and the beans must already be loaded.
     */
    private boolean isChangeSettingValue() {
        // Value前－後
        SettingValueVideoQty valVideoQtyAfter = createSettingValueVideoQty();
        SettingValueBuzzVol valBuzzVolAfter = createSettingValueBuzzVol();
        SettingValueSensor valSensorAfter = createSettingValueSensor();
        SettingValueParkObs valParkObsAfter = createSettingValueParkObs();
        SettingValueAdvMode valAdvModeAfter = createSettingValueAdvMode();

        // input value after setting
        // video
        if (valVideoQtyAfter.getQuality() != valVideoQty.getQuality()) {
            return true;
        }
        // buzzer
        if (valBuzzVolAfter.getAction() != valBuzzVol.getAction()
                || valBuzzVolAfter.getDetectG() != valBuzzVol.getDetectG()
                || valBuzzVolAfter.getError() != valBuzzVol.getError()
                || valBuzzVolAfter.getOperation() != valBuzzVol.getOperation()) {
            return true;
        }
        // sensor
        if (valSensorAfter.getDirection() != valSensor.getDirection()
                || valSensorAfter.getHorizontalAxis() != valSensor.getHorizontalAxis()
                || valSensorAfter.getMaster() != valSensor.getMaster()) {
            return true;
        }
        // park obs
        if (valParkObsAfter.isParkRec() != valParkObs.isParkRec()) {
            return true;
        } else if (valParkObsAfter.getNoticeTime() != valParkObs.getNoticeTime()) {
            return true;
        } else if (valParkObsAfter.getParkActionTime() != valParkObs.getParkActionTime()) {
            return true;
        } else if (valParkObsAfter.getParkGDetectLevel() != valParkObs.getParkGDetectLevel()) {
            return true;
        } else if (valParkObsAfter.getParkStartTime() != valParkObs.getParkStartTime()) {
            return true;
        } else if (valParkObsAfter.getRecMode() != valParkObs.getRecMode()) {
            return true;
        }
        // adv
        if (valAdvModeAfter.getRecordingFileCount() != valAdvMode.getRecordingFileCount()) {
            return true;
        } else if (valAdvModeAfter.isSwAdvMode() != valAdvMode.isSwAdvMode()) {
            return true;
        }
        return false;
    }

    // Create fileGroupDat
    private void createFileGroupDat() {
        SettingValueVideoQty valVideoQty = createSettingValueVideoQty();
        SettingValueBuzzVol valBuzzVol = createSettingValueBuzzVol();
        SettingValueSensor valSensor = createSettingValueSensor();
        SettingValueParkObs valParkObs = createSettingValueParkObs();
        SettingValueAdvMode valAdvMode = createSettingValueAdvMode();

        if (valuePassword == null) {
            // With no new password from the password screen, the stored one is sent, so the device
            // always gets a password entry.
            valuePassword = getCurrentSettingPassword();
        }

        // Output GroupDat.
        List<GroupDatUtils.GroupDat> list = new ArrayList<GroupDatUtils.GroupDat>();

        GroupDatUtils.addList(list);
        GroupDatUtils.addList(list, valVideoQty);
        GroupDatUtils.addList(list, valBuzzVol);
        GroupDatUtils.addList(list, valSensor);
        GroupDatUtils.addList(list, valParkObs);
        GroupDatUtils.addList(list, valAdvMode);
        GroupDatUtils.addList(list, valuePassword);

        // Written under the activity's app root path; the returned path is what gets sent and
        // reused for retries.
        String filePath = GroupDatUtils.outputGroupDat(list,
                ((AbstractActivity) getActivity()).getAppRootPath());

        int requestResult = sendRequestGroupDat(filePath);
        if (!DRCommunicationErrorHandlerUtils.checkRequestResultCode(
                activity,
                requestResult,
                null,
                activity.getString(R.string.dcv008_msg_fail_send_groupdat),
                new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                    @Override
                    public void onContinue() {
                        createFileGroupDat();
                    }
                })) {
            // The request was not issued, so no callback will close the save dialog.
            dismissSaveDialog();
        }
    }

    /**
     * Saves the selected spinner keys and the switch state into the local app settings. The casts
     * depend on the Integer and String pair shapes set up in initListViewAppSetting.
     */
    private void setAppSetting() {
        AppSettingDao dao = new AppSettingDao(getActivity());
        // Set App Speed
        dao.updateSpeedUnit((Integer) ((Pair<?, ?>) spinAppSpeed.getSelectedItem()).first);
        // Set App Time zone
        dao.updateTimezone((String) ((Pair<?, ?>) spinAppTimeZone.getSelectedItem()).first);
        // Set App Check on timezone
        dao.updateTimezoneAuto(swTimezoneAuto.isChecked());
    }

    /**
     * Sends the file at filePath and returns the immediate issue result. Response or error retries
     * resend the same path without rebuilding it. On success the user confirms a message and
     * settingFinish runs.
     */
    private int sendRequestGroupDat(final String filePath) {
        SettingFileRequest.SendSettingFileRequestCallbackHandler callbackRequest = new SettingFileRequest.SendSettingFileRequestCallbackHandler() {
            @Override
            public void onResult(final ResultInt result) {
                // Closed before the check, so that a retry or the success message is not shown
                // behind it.
                dismissSaveDialog();
                // 結果のコードが正常の場合
                if (DRCommunicationErrorHandlerUtils.checkResponseResultCode(
                        activity,
                        result.byteValue(),
                        null,
                        activity.getString(R.string.dcv008_msg_fail_send_groupdat),
                        false,
                        new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                            @Override
                            public void onContinue() {
                                sendRequestGroupDat(filePath);
                            }
                        })) {
                    // Posted to the main handler because it builds a dialog, which has to happen
                    // on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            displayMessage(R.string.dcv008_msg_save_success,
                                    new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                                        @Override
                                        public void onContinue() {
                                            settingFinish();
                                        }
                                    });
                        }
                    });
                }
            }

            @Override
            public void onError(final ErrorCode errorCode, final String errorType,
                    final Throwable t) {
                dismissSaveDialog();
                DRCommunicationErrorHandlerUtils.handlingError(activity, errorCode, errorType, t,
                        new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                            @Override
                            public void onContinue() {
                                sendRequestGroupDat(filePath);
                            }
                        });
            }
        };

        SettingFileRequest request = new SettingFileRequest();
        request.setSendSettingFileRequestCallbackHandler(callbackRequest);

        return request.sendSettingFile(filePath);
    }

    /**
     * When auto is on, both the time-zone label and the spinner are hidden; when it is off, both
     * are shown.
     */
    private void setTimezoneAutoOnOff(boolean isTimezoneAuto) {
        layoutTimezoneLabel.setVisibility(isTimezoneAuto ? View.GONE : View.VISIBLE);
        spinAppTimeZone.setVisibility(isTimezoneAuto ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it; the callback runs after the dismissal.
     */
    private void displayMessage(int stringId, final DRCommunicationErrorHandlerUtils.CallbackHandler callbacks) {
        AlertDialog.Builder builder = CommonUtils.buildAlertDialog(getActivity());
        builder.setMessage(stringId);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissMessage();
                if (callbacks != null) {
                    callbacks.onContinue();
                }
            }
        });
        builder.setCancelable(false);
        // Kept in a field so that dismissMessage can close it.
        alertDialog = builder.show();
    }

    /**
     * Holds the lock across the null and isShowing check and the dismiss, so that check and
     * dismiss run as one step.
     */
    private void dismissMessage() {
        try {
            alertDialogLock.lock();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                // Cleared so that a second call finds nothing to dismiss.
                alertDialog = null;
            }
        } finally {
            alertDialogLock.unlock();
        }
    }

    /**
     * The local password is stored only here, once the device has acknowledged the send, then the
     * app is flagged for restart and the activity closed.
     */
    private void settingFinish() {
        saveNewPassword();
        ((Globals) activity.getApplication()).setStat(Globals.AppStat.RESTART);
        activity.finish();
    }

    /**
     * The create methods copy the working beans as they are at the time of the call, so each call
     * reflects the latest sub-screen results.
     */
    private SettingValueAdvMode createSettingValueAdvMode() {
        SettingValueAdvMode valAdvMode = new SettingValueAdvMode();
        valAdvMode.setSwAdvMode(extraValueAdv.isSwAdvMode());
        valAdvMode.setRecordingFileCount(extraValueAdv.getRecordingFileCount());
        return valAdvMode;
    }

    private SettingValueParkObs createSettingValueParkObs() {
        SettingValueParkObs valParkObs = new SettingValueParkObs();
        valParkObs.setParkRec(extraValueSur.isParkRec());
        valParkObs.setRecMode(extraValueSur.getRecMode());
        valParkObs.setParkStartTime(extraValueSur.getParkStartTime());
        valParkObs.setNoticeTime(extraValueSur.getNoticeTime());
        valParkObs.setParkGDetectLevel(extraValueSur.getParkGDetectLevel());
        valParkObs.setParkActionTime(extraValueSur.getParkActionTime());
        return valParkObs;
    }

    /**
     * Quality is read from the radio group itself, not from the copy kept in extraValueAdv.
     */
    private SettingValueVideoQty createSettingValueVideoQty() {
        SettingValueVideoQty valVideoQty = new SettingValueVideoQty();
        valVideoQty.setQuality(getVideoQuality());
        return valVideoQty;
    }

    private SettingValueBuzzVol createSettingValueBuzzVol() {
        SettingValueBuzzVol valBuzzVol = new SettingValueBuzzVol();
        valBuzzVol.setAction(extraValueSnd.getAction());
        valBuzzVol.setOperation(extraValueSnd.getOperation());
        valBuzzVol.setError(extraValueSnd.getError());
        valBuzzVol.setDetectG(extraValueSnd.getDetectG());
        return valBuzzVol;
    }

    private SettingValueSensor createSettingValueSensor() {
        SettingValueSensor valSensor = new SettingValueSensor();
        valSensor.setMaster(extraValueSen.getMaster());
        valSensor.setHorizontalAxis(extraValueSen.getHorizontalAxis());
        valSensor.setDirection(extraValueSen.getDirection());
        return valSensor;
    }

    /**
     * @return get video quality
     */
    private byte getVideoQuality() {
        // With nothing checked, the id is -1 and the method falls through to standard.
        int id = videoGroup.getCheckedRadioButtonId();
        byte quality = 0;
        if (id == R.id.radio_video_high) {
            quality = QualityLevel.HIGHQUALITY;
        } else if (id == R.id.radio_video_low) {
            quality = QualityLevel.LONGTIMEQUALITY;
        } else {
            quality = QualityLevel.STANDARDQUALITY;
        }
        return quality;
    }

    /**
     * After confirmation, loads the bundled default file from assets, converts it to group
     * entries, adds the stored password, and sends the result. Local app settings are reset only
     * when the request was issued. An IOException from reading the asset is logged.
     */
    private void onClickReset() {
        AlertDialog.Builder builder = CommonUtils.buildAlertDialog(getActivity());
        builder.setMessage(R.string.dcv008_msg_confirm_return_default);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    showSaveDialog();

                    InputStream inputStream = activity.getResources().getAssets()
                            .open("default/SETINF.DAT");

                    SetinfDatUtils.SetinfDat setInfDat = SetinfDatUtils.load(inputStream);

                    List<GroupDatUtils.GroupDat> groupDatList = GroupDatUtils.convert(setInfDat);
                    // The current stored password is appended, so a reset does not change the
                    // password sent to the device.
                    GroupDatUtils.addList(groupDatList, getCurrentSettingPassword());
                    String path = GroupDatUtils.outputGroupDat(groupDatList,
                            activity.getAppRootPath());

                    int requestResult = sendRequestGroupDat(path);
                    if (!DRCommunicationErrorHandlerUtils
                            .checkRequestResultCode(activity, requestResult, null, activity
                                    .getString(R.string.dcv008_msg_fail_send_groupdat),
                                    new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                                        @Override
                                        public void onContinue() {
                                            // A retry calls this same handler again, so the asset
                                            // is re-read and the file written anew.
                                            onClick(dialog, which);
                                        }
                                    })) {
                        dismissSaveDialog();
                    } else {
                        // App Setting value
                        AppSettingDao appDao = new AppSettingDao(getActivity());
                        // Defaults come from SettingProperties by key, and auto time zone is
                        // turned off.
                        appDao.updateSpeedUnit(SettingProperties.getInstance().getInteger(
                                "default_speed_unit"));
                        appDao.updateTimezone(SettingProperties.getInstance().getString(
                                "default_timezone"));
                        appDao.updateTimezoneAuto(false);
                    }
                } catch (IOException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                }
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads the password currently stored in the local app settings.
     */
    private String getCurrentSettingPassword() {
        AppSettingDao dao = new AppSettingDao(activity);
        AppSettingEntity entity = dao.select();
        return entity.getPassword();
    }

    private void onClickPassWord() {
        // Opens the password screen with no extra value; its result is read in initialize under
        // the Dcv007 key.
        activity.moveActivity(Dcv007Activity.class, null, getFragmentId());
    }

    private void onClickAdv() {
        // The working bean is handed to the sub-screen; initialize reads any result back under the
        // matching key.
        activity.moveActivity(Dcv008ActivityAdv.class, extraValueAdv, getFragmentId());
    }

    private void onClickSur() {
        activity.moveActivity(Dcv008ActivitySur.class, extraValueSur, getFragmentId());
    }

    private void onClickSen() {
        activity.moveActivity(Dcv008ActivitySen.class, extraValueSen, getFragmentId());
    }

    private void onClickSnd() {
        activity.moveActivity(Dcv008ActivitySnd.class, extraValueSnd, getFragmentId());
    }

    /**
     * Dispatches on the view id. Ids of views not registered in setCallbackHandler fall to the
     * default case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Scroll View
            case R.id.btn_default:
                this.onClickReset();
                break;
            case R.id.btn_password:
                this.onClickPassWord();
                break;
            case R.id.btn_adventure:
                this.onClickAdv();
                break;
            case R.id.btn_parking:
                this.onClickSur();
                break;
            case R.id.btn_sensitivity:
                this.onClickSen();
                break;
            case R.id.btn_sounds:
                this.onClickSnd();
                break;
            // Others
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any of the three radio ids copies the current quality code into extraValueAdv, so the
        // adventure screen gets it when it opens.
        switch (checkedId) {
            case R.id.radio_video_low:
            case R.id.radio_video_high:
            case R.id.radio_video_standard:
                extraValueAdv.setQuality(getVideoQuality());
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto time-zone switch is registered here, and it toggles the time-zone label
        // and spinner.
        switch (buttonView.getId()) {
            case R.id.sw_set_automatically:
                setTimezoneAutoOnOff(isChecked);
                break;

            default:
                break;
        }
    }

    /**
     * Maps progress linearly onto minValue..maxValue and truncates toward zero. For example,
     * progress 25 of max 100 with a range of 0 to 200 gives 200 * 0.25 + 0, which is 50.
     */
    public static int getValue(final SeekBar seekBar, final int minValue, final int maxValue) {
        return (int) ((maxValue - minValue)
                * ((double) seekBar.getProgress() / seekBar.getMax()) + minValue);
    }

    /**
     * The inverse of getValue, clamped to 0..getMax(). For example, a value of 50 in 0 to 200 with
     * max 100 gives 25, while 250 gives 125, which is clamped to 100. The division is done in
     * float because value is a float.
     */
    public static int getProgress(final SeekBar seekBar, final float value, final int minValue,
            final int maxValue) {
        int seekPosition = (int) (seekBar.getMax()
                * ((value - minValue) / (maxValue - minValue)));
        return Math.min(Math.max(seekPosition, 0), seekBar.getMax());
    }

    /**
     * Returns false for every back key event; this fragment does nothing else with the event here.
     */
    @Override
    public boolean onKeyEventBack(final KeyEvent keyEvent) {
        return false;
    }

}
