/*
 * Password change screen with three fields: current password, new password and confirmation. Every
 * text change and every focus change in those fields runs isCheckPassword, which shows or hides
 * the two error labels and enables Done only when all checks pass. Done hides the keyboard and
 * asks for confirmation in a dialog. OK stores the new password in a fresh Dcv007ExtraValue of
 * PASSWORD type as result data and then finishes the activity. The current password is checked
 * against the value read from AppSettingDao.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.display.view.custom.Dcv008ChildExpandableListAdapter;

/***********************************************************************************
 * [ファイル名]		Dcv007Fragment.java
 * [概要]		パスワード設定
 *********************************************************************************/
public final class Dcv007Fragment extends AbstractFragment
	implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	/** パスワードの入力する時の最小文字数 */
	private static final int PASSWORD_INPUT_MIN_LENGTH = 7;

	/** 描写するActivity */
	private AbstractActivity activity = null;

	/** 拡張値 */
	private Dcv007ExtraValue exValue = null;

	/** 現在パスワード入力欄 */
	private EditText edttxtCurrentPass = null;

	/** 新しいパスワード入力欄 */
	private EditText edttxtNewPass = null;

	/** 新しいパスワード確認入力欄 */
	private EditText edttxtConfNewPass = null;

	/** 完了ボタン */
	private Button btnDone = null;

	/** エラー内容表示TextView */
	private TextView txtErrorPwdMisMatch = null;

	/** 新しいパスワード入力エラー表示TextView */
	private TextView txtErrorNewPwdMisMatch = null;

	@Override
	protected void initialize() {
		// The null check makes the view lookup and listener setup run only once, until onDestroy
		// clears activity again.
		if(this.activity == null) {
			this.activity = (AbstractActivity)this.getActivity();

			// 完了ボタン
			this.btnDone = (Button)this.getActivity().findViewById(R.id.dcv007_btn_done);
			// Done keeps its enabled state from the layout until the first text or focus event
			// runs the check.
			this.btnDone.setOnClickListener(this);

			// 現在パスワード
			this.edttxtCurrentPass = (EditText)this.getActivity().findViewById(R.id.edttxt_current_password);
			// 新しいパスワード
			this.edttxtNewPass = (EditText)this.getActivity().findViewById(R.id.edttxt_new_password);

			// 新しいパスワード確認入力欄
			this.edttxtConfNewPass = (EditText)this.getActivity().findViewById(R.id.edttxt_confirm_new_password);

			// エラー表示欄を取得
			this.txtErrorPwdMisMatch = (TextView)this.getActivity().findViewById(
					R.id.txt_current_password_mismatch);

			this.txtErrorNewPwdMisMatch = (TextView)this.getActivity().findViewById(
					R.id.txt_current_new_password_mismatch);

			// エラー表示は初期化時は無効(非表示)
			this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
			this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);

			// Listeners are added only after all fields and labels are found, because each
			// callback reads all of them.
			this.setCallBackHandler();
		}
	}

	/**
	 * コールバックを設定する
	 */
	private void setCallBackHandler() {
		// Callbackを設定
		this.edttxtCurrentPass.setOnFocusChangeListener(this);
		this.edttxtNewPass.setOnFocusChangeListener(this);
		this.edttxtConfNewPass.setOnFocusChangeListener(this);

		this.edttxtCurrentPass.addTextChangedListener(this);
		this.edttxtNewPass.addTextChangedListener(this);
		this.edttxtConfNewPass.addTextChangedListener(this);
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv007;
	}

	@Override
	public void onClick(View v) {

		// ソフトキーボード非表示
		InputMethodManager imManager = (InputMethodManager)this.activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The clicked button's window token is used, so the keyboard is hidden whichever field had
		// focus.
		imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		final AlertDialog.Builder dialog = CommonUtils.buildAlertDialog(this.getActivity());
		dialog.setMessage(R.string.dcv008_msg_confirm_save);
		dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				// パスワードを設定
				Dcv007Fragment.this.setPassword();

				// アクティビティを終了
				Dcv007Fragment.this.activity.finish();
			}
		});

		dialog.setNegativeButton(R.string.str_cancel, null);
		// The dialog can't be dismissed with back or an outside touch; Cancel has no listener, so
		// it only closes the dialog and keeps the input.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * パスワード入力時エラーチェック
	 */
	private final boolean isCheckPassword() {

		// Only a matching current password sets this to true, and each later failing branch sets
		// it back to false.
		boolean isDone = false;

		SpannableStringBuilder ssbCurrentPass = (SpannableStringBuilder)this.edttxtCurrentPass.getText();

		// 既存パスワードの入力チェック
		if(TextUtils.isEmpty(ssbCurrentPass.toString())) {
			// 入力無
			this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
		} else {
			// The stored password is read from the database on every check, which means on every
			// keystroke.
			String password = this.getCurrentSettingPassword();
			if(ssbCurrentPass.toString().equals(password)) {
				// 現在パスワードと設定済みパスワードは同じ
				this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
				isDone = true;
			} else {
				// 現在パスワードが不一致
				this.txtErrorPwdMisMatch.setVisibility(View.VISIBLE);
			}
		}

		// 新しいパスワードと確認用の新しいパスワードが一致しているかどうかを検査
		SpannableStringBuilder ssbNewPass = (SpannableStringBuilder)this.edttxtNewPass.getText();
		SpannableStringBuilder ssbConfNewPass = (SpannableStringBuilder)this.edttxtConfNewPass.getText();

		// New passwords must be longer than PASSWORD_INPUT_MIN_LENGTH, so 7 characters such as
		// abc1234 show the length message while 8 characters such as abcd1234 go on to the match
		// test.
		if(TextUtils.isEmpty(ssbNewPass.toString()) || TextUtils.isEmpty(ssbConfNewPass.toString())) {
			this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
			// 入力無
			isDone = false;
		} else {
			// 新しいパスワードは8文字以上
			if(ssbNewPass.toString().length() <= Dcv007Fragment.PASSWORD_INPUT_MIN_LENGTH) {

				// パスワードの文字数不足
				String strMsg = this.activity.getResources().getString(
						R.string.dcv007_msg_must_input_password_length);
				this.txtErrorNewPwdMisMatch.setText(strMsg);
				this.txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);

				isDone = false;

			} else {
				// The match is tested only after the length passes, so a new password that is both
				// short and mismatched shows only the length message.
				if(ssbNewPass.toString().equals(ssbConfNewPass.toString())) {
					this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
				} else {
					String strMsg = this.activity.getResources().getString(
							R.string.dcv007_msg_unmatch_new_password);
					this.txtErrorNewPwdMisMatch.setText(strMsg);
					this.txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);
					isDone = false;
				}
			}
		}
		// For example, a correct current password with new and confirmation both abcd1234 returns
		// true; leaving the confirmation empty returns false and hides that label.
		return isDone;
	}

	/**
	 * パスワードを設定
	 */
	private void setPassword() {

		// 変更済みパスワード
		SpannableStringBuilder ssbNewPass = (SpannableStringBuilder)this.edttxtNewPass.getText();

		// A new value is built here, not the one passed in, and it carries only the type and the
		// new password.
		this.exValue = new Dcv007ExtraValue();

		// パスワード設定モードに切替
		this.exValue.setType(Dcv008ChildExpandableListAdapter.SettingType.PASSWORD);
		// パスワードを設定
		this.exValue.setPassWord(ssbNewPass.toString());

		// The result is set here, before the dialog's OK handler finishes the activity.
		this.setResultData(this.exValue);
	}

	/**
	 * 現在設定中のパスワードを取得
	 * @return 現在設定中のパスワード
	 */
	private String getCurrentSettingPassword() {
		AppSettingDao appSettingDao = new AppSettingDao(this.activity);
		// The first settings row's password is compared as a plain string in isCheckPassword.
		return appSettingDao.select().getPassword();
	}

	// 処理不要
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Back sets no result data, so leaving this way changes no password.
		return false;
	}

	@Override
	public void onDestroy() {
		this.edttxtCurrentPass = null;
		this.edttxtNewPass = null;
		this.edttxtConfNewPass = null;
		this.btnDone = null;
		this.activity = null;
		this.exValue = null;
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		InputMethodManager imManager = (InputMethodManager)
				this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// フォーカス取得
		if(hasFocus) {
			switch(v.getId()) {
			case R.id.edttxt_current_password:
			case R.id.edttxt_new_password:
			case R.id.edttxt_confirm_new_password:
				// パスワード入力中のみキーボードを起動
				imManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				break;
			}

		// フォーカス喪失
		} else {
			// Any loss of focus closes the keyboard for that view's window.
			imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		// エラー確認
		if(this.isCheckPassword()) {
			this.btnDone.setEnabled(true);
		} else {
			this.btnDone.setEnabled(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for each edit in any of the three fields, because the same watcher is attached to
		// all of them.
		if(this.isCheckPassword()) {
			this.btnDone.setEnabled(true);
		} else {
			this.btnDone.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
