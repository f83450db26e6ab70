/*
 * Shows a password-entry dialog that cannot be cancelled and hands the typed text back to the
 * fragment that opened it. onCreateDialog inflates the layout, keeps the EditText in a field, and
 * routes the OK and Cancel buttons to this fragment's onClick. It also makes this fragment the
 * field's focus listener, so the soft keyboard follows focus. onClick wraps the text in a
 * Dcv000DialogExtraValue inside an Intent. It then calls the target fragment's onActivityResult
 * with the target request code and the pressed button as the result code. A target fragment must
 * be set before the dialog is shown, because onClick calls getTargetFragment() directly.
 */
package jp.co.belnonex.ten.display.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv000DialogExtraValue;

/**
 * 画面[ID:DCV-000]パスワード入力ダイアログクラスです.
 */
public final class Dcv000DialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
		View.OnFocusChangeListener {
	/** 画面共通リクエストコード */
	public static final short REQUEST_CODE = 2048;
	/** 画面コンポーネント:パスワードテキスト入力コンポーネント */
	private EditText txtPass;

	/* (非 Javadoc)
	 * 
	 * @see android.app.Fragment#onDestroy() */
	@Override
	public void onDestroy() {
		// Clears the reference to the inflated field when the fragment is destroyed; onClick and
		// onFocusChange read this field, so they must not run after this point.
		txtPass = null;
		super.onDestroy();
	}

	/* (非 Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle) */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog ret = null;

		// With cancelling off, neither Back nor a touch outside closes the dialog, so every close
		// goes through one of the two buttons and therefore through onClick.
		this.setCancelable(false);

		final Activity activity = this.getActivity();
		final LayoutInflater infl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is null because the AlertDialog supplies the container through setView, which
		// is why the InflateParams warning is suppressed.
		final View view = infl.inflate(R.layout.fragment_dcv000_dialog, null);

		this.txtPass = (EditText) view.findViewById(R.id.edittxt_dcv000_dialog_password);
		final AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity);
		// Both buttons share this listener; the receiver tells them apart only by the forwarded
		// which value, for example DialogInterface.BUTTON_POSITIVE (-1) for OK and BUTTON_NEGATIVE
		// (-2) for Cancel.
		builder.setPositiveButton(this.getText(R.string.str_ok), this);
		builder.setNegativeButton(this.getText(R.string.str_cancel), this);
		builder.setView(view);
		ret = builder.create();

		this.txtPass.setOnFocusChangeListener(this);

		return ret;
	}

	/* (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int) */
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		final Dcv000DialogExtraValue exVal = new Dcv000DialogExtraValue();

		// Making the field unfocusable drops its focus, which fires onFocusChange(false) and hides
		// the keyboard before the dialog closes.
		this.txtPass.setFocusable(false);

		// The text is read for either button, so Cancel also delivers whatever was typed; the
		// receiver must check the result code before using it.
		exVal.setPassword(this.txtPass.getText().toString());

		dialogInterface.dismiss();
		final Intent intent = new Intent();
		// The extra key comes from the value object's own getName(), so the receiver must read it
		// under that same name.
		intent.putExtra(exVal.getName(), exVal);
		// 呼び出し元親FragmentのonActivityResult()を呼び出します．(親が入れ子になっている場合は隠蔽してください)
		this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, intent);
	}

	/* (非 Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean) */
	@Override
	public void onFocusChange(final View view, final boolean focus) {
		// ソフトキーボードの表示・非表示
		final InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus) {
			// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which is why losing
			// focus hides it in the else branch.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
