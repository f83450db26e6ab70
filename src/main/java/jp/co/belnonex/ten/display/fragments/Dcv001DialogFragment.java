/*
 * Shows a confirmation dialog that cannot be cancelled, with a title and message taken from
 * resources. It reports the pressed button to the target fragment's onActivityResult, with the
 * target request code and a null data Intent. One shared instance is built when the class loads
 * and handed out by getInstance(), so every caller works on the same fragment object and its
 * target settings.
 */
package jp.co.belnonex.ten.display.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;

/**
 * 画面[ID:DCV-001]確認ダイアログクラスです.
 */
public final class Dcv001DialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	/** 画面共通リクエストコード */
	public static final short REQUEST_CODE = 3855;
	/** このクラスのインスタンス */
	private static final Dcv001DialogFragment INSTANCE;
	static {
		// The instance is built eagerly in the static initializer, so getInstance() never returns
		// null.
		INSTANCE = new Dcv001DialogFragment();
	}

	/**
	 * このクラスのインスタンス取得
	 * 
	 * @return インスタンス
	 */
	public static final Dcv001DialogFragment getInstance() {
		return INSTANCE;
	}

	/* (非 Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle) */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// The dialog cannot be closed by Back or an outside touch, so the target always receives a
		// result through onClick.
		this.setCancelable(false);

		final Activity activity = this.getActivity();

		final AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity);
		// タイトル
		builder.setTitle(R.string.dcv001_rmk_001);
		// メッセージ
		builder.setMessage(R.string.dcv001_rmk_002);
		// Both buttons call onClick, which passes the which value (BUTTON_POSITIVE -1 or
		// BUTTON_NEGATIVE -2) on as the result code.
		builder.setPositiveButton(this.getText(R.string.str_ok), this);
		builder.setNegativeButton(this.getText(R.string.str_cancel), this);

		return builder.create();
	}

	/* (非 Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int) */
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		// 呼び出し元親FragmentのonActivityResult()を呼び出します．(親が入れ子になっている場合は隠蔽してください)
		this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, null);
		dialogInterface.dismiss();
	}
}
