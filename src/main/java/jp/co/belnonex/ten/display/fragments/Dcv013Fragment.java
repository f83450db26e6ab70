/*
 * Shows the license text, read from a raw resource and rendered as HTML, and handles agreement. If
 * the stored setting says it is already accepted (getUndispLicense true), only OK is shown.
 * Otherwise Agree and Cancel are shown. Agree stores acceptance through AppSettingDao and finishes
 * the activity. Cancel or Back opens a confirmation dialog whose OK sets the app state to FINISH
 * and finishes. Scrolling to within 50 px of the end enables Agree.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Globals;

/**
 * ライセンス.<br>
 *
 */
public final class Dcv013Fragment extends AbstractFragment implements View.OnClickListener, DialogInterface.OnClickListener, NestedScrollView.OnScrollChangeListener {

	/**
	 * A tolerance in pixels: the text counts as read once the viewport bottom is within this
	 * distance of the content's end.
	 */
	private static final int SCROLL_BOTTOM_MARGIN = 50;

	private Activity context = null;
	private AppSettingDao dao = null;
	private TextView lblLicense = null;
	private Button btnCancel = null;
	private Button btnAgree = null;
	private Button btnOk = null;
	private AlertDialog.Builder alertDialog = null;
	private NestedScrollView scrollView = null;

	@Override
	protected void initialize() {

		this.context = getActivity();
		this.dao = new AppSettingDao(this.context);
		this.lblLicense = (TextView) getView().findViewById(R.id.lbl_license);
		this.btnCancel = (Button) getView().findViewById(R.id.btn_cancel);
		this.btnAgree = (Button) getView().findViewById(R.id.btn_agree);
		this.btnOk = (Button) getView().findViewById(R.id.btn_ok);

		final BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getResources().openRawResource(R.raw.license)));
		StringBuilder builder = new StringBuilder();
		try {
			// Empty lines are dropped, and each kept line is followed by the system line separator
			// before HTML rendering.
			while (reader.ready()) {
				String line = reader.readLine();
				if (!TextUtils.isEmpty(line)) {
					builder.append(line);
					builder.append(System.getProperty("line.separator"));
				}
			}
		} catch (IOException e) {
			// On a read error the text gathered so far is still displayed.
			Log.wtf(getClass().getSimpleName(), e);
		}

		this.lblLicense.setText(Html.fromHtml(builder.toString()));

		this.btnCancel.setOnClickListener(this);
		this.btnAgree.setOnClickListener(this);
		this.btnOk.setOnClickListener(this);

		this.alertDialog = CommonUtils.buildAlertDialog(this.context);
		this.alertDialog.setMessage(getText(R.string.dcv013_confirm_agree));
		this.alertDialog.setCancelable(false);
		this.alertDialog.setPositiveButton(getText(R.string.str_ok), this);
		this.alertDialog.setNegativeButton(getText(R.string.str_cancel), this);

		this.scrollView = (NestedScrollView) getView().findViewById(R.id.scroll_view);
		this.scrollView.setOnScrollChangeListener(this);

		// A true value means the license was accepted earlier: only OK is shown. A false value
		// shows Agree and Cancel.
		boolean checked = dao.select().getUndispLicense();
		this.btnAgree.setVisibility((checked) ? View.GONE : View.VISIBLE);
		this.btnCancel.setVisibility((checked) ? View.GONE : View.VISIBLE);
		this.btnOk.setVisibility((checked) ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv013;
	}

	@Override
	public boolean onKeyEventBack(final KeyEvent keyEvent) {
		// Reuses the click handler: btnCancel's id matches neither branch, so the confirmation
		// dialog is shown. Returns false.
		onClick(this.btnCancel);
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.context = null;
		this.dao = null;
		this.lblLicense = null;
		this.btnCancel = null;
		this.btnAgree = null;
		this.btnOk = null;
		this.alertDialog = null;
	}

	private void finish() {
		this.context.finish();
	}

	@Override
	public void onClick(final View v) {

		if (v.getId() == R.id.btn_agree) {
			this.dao.updateDispLicense(true);
			finish();
		} else if (v.getId() == R.id.btn_ok) {
			finish();
		} else {
			// Reached for Cancel and for Back; the dialog cannot be dismissed without pressing one
			// of its buttons.
			this.alertDialog.show();
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only the positive button acts; the negative button just closes the dialog and leaves the
		// license screen open.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((Globals) this.context.getApplication()).setStat(Globals.AppStat.FINISH);
			finish();
		}
	}

	@Override
	public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
		// スクロールが最後に達しているかどうかをチェックする。
		// SCROLL_BOTTOM_MARGIN分の余白を持っているので、その範囲まで来ていれば最後とみなす。
		final View child = this.scrollView.getChildAt(0);
		// Example: content 2000 px tall and view 800 px tall gives a threshold of 1950, so Agree
		// is enabled once scrollY reaches 1150.
		if (scrollY + v.getHeight() >= child.getHeight() - SCROLL_BOTTOM_MARGIN) {
			this.btnAgree.setEnabled(true);
		}
	}
}
