/*
 * Dialog that asks which content type to output, video, photo or map, and which overlays to
 * include (time, speed, acceleration, GPS), then sends the choice to its target fragment.
 * onCreateDialog inflates the layout, keeps the views and sets the initial video-only state. When
 * Next is pressed, onClick packs the mode from the arguments, the checked content type and the
 * switch states into a Dcv009ExtraValue and delivers it through the target fragment's
 * onActivityResult. Choosing a radio enables or disables the overlay switches.
 */
package jp.co.belnonex.ten.display.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;

public final class Dcv009DialogFragment extends DialogFragment implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Dcv009ExtraValue.Mode mode;
    private RadioGroup type = null;
    private Switch swTime = null;
    private Switch swSpeed = null;
    private Switch swAccel = null;
    private Switch swGps = null;
    private TextView lblVideoRmk = null;
    private LinearLayout layoutBase = null;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The mode comes from the arguments and is copied unchanged into the result.
        mode = (Dcv009ExtraValue.Mode) getArguments().get("mode");
        Activity activity = getActivity();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_dcv009, null);

        type = (RadioGroup) view.findViewById(R.id.radio_group_type);
        type.setOnCheckedChangeListener(this);
        swTime = (Switch) view.findViewById(R.id.sw_time);
        swSpeed = (Switch) view.findViewById(R.id.sw_speed);
        swAccel = (Switch) view.findViewById(R.id.sw_accel);
        swGps = (Switch) view.findViewById(R.id.sw_gps);
        lblVideoRmk = (TextView) view.findViewById(R.id.lbl_video_rmk);
        layoutBase = (LinearLayout) view.findViewById(R.id.layout_base);
        // Applies the video state by hand before the dialog is built; the views must already be
        // assigned, because this dereferences them all.
        onCheckedChanged(type, R.id.radio_video);
        AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity);
        builder.setPositiveButton(getText(R.string.str_next), this);
        builder.setNegativeButton(getText(R.string.str_cancel), this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel closes the dialog and sends nothing to the target fragment.
        if (which == Dialog.BUTTON_NEGATIVE) {
            dialog.cancel();
            return;
        }
        // Setting Extra Value
        Dcv009ExtraValue result = new Dcv009ExtraValue();
        result.setMode(mode);

        // Any checked id other than photo or map, including no selection, is reported as video.
        int checkId = type.getCheckedRadioButtonId();
        if (checkId == R.id.radio_photo) {
            result.setContents(Dcv009ExtraValue.ContentType.PHOTO);
        } else if (checkId == R.id.radio_map) {
            result.setContents(Dcv009ExtraValue.ContentType.MAP);
        } else {
            result.setContents(Dcv009ExtraValue.ContentType.VIDEO);
        }
        result.setTime(swTime.isChecked());
        result.setSpeed(swSpeed.isChecked());
        result.setAccel(swAccel.isChecked());
        result.setGps(swGps.isChecked());

        // dismiss
        dialog.dismiss();

        // pass the selection of items to the target fragment
        Intent intent = new Intent();
        intent.putExtra(result.getName(), result);
        // The button code, here always the positive one, is passed as the result code; the extra
        // is stored under the value's own name.
        getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
    }

    @Override
    public void onDestroy() {
        type = null;
        swTime = null;
        swSpeed = null;
        swAccel = null;
        swGps = null;
        lblVideoRmk = null;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Change state in case of selecting Video
        boolean isSelectedPhotoOrMap = checkedId != R.id.radio_video;
        swTime.setEnabled(isSelectedPhotoOrMap);
        swSpeed.setEnabled(isSelectedPhotoOrMap);
        swAccel.setEnabled(isSelectedPhotoOrMap);
        swGps.setEnabled(isSelectedPhotoOrMap);
        lblVideoRmk.setVisibility(isSelectedPhotoOrMap ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps layoutBase's space when video is chosen.
        layoutBase.setVisibility(!isSelectedPhotoOrMap ? View.INVISIBLE : View.VISIBLE);
    }
}
