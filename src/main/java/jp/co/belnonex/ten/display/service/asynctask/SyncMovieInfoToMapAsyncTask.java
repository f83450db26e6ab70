package jp.co.belnonex.ten.display.service.asynctask;

import android.util.Log;

import jp.co.belnonex.ten.common.display.AbstractAsyncTask;
import jp.co.belnonex.ten.common.display.IAsyncTaskCallback;

/**
 * 地図上の動画情報を同期させる非同期処理クラス
 *
 */
public final class SyncMovieInfoToMapAsyncTask extends
		AbstractAsyncTask<SyncMovieInfoToMapAsyncTask.Parameter, SyncMovieInfoToMapAsyncTask.Parameter, Void> {

	/**
	 * 同期用パラメータクラス
	 *
	 */
	public final static class Parameter {
		/** 処理成否 */
		private boolean success = true;

		/**
		 * @return success
		 */
		public boolean isSuccess() {
			return success;
		}

		/**
		 * @param success セットする success
		 */
		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param callback
	 *            コールバック
	 */
	public SyncMovieInfoToMapAsyncTask(IAsyncTaskCallback<Parameter, Parameter, Void> callback) {
		super(callback);
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Parameter... params) {
		// Polls every 500 ms until cancelled. The work runs through onProgressUpdate on this
		// background thread, not on the UI thread.
		while (!this.isCancelled()) {
			try {
				// 500ms待機する
				Thread.sleep(500L);
				// 処理本体をonProgressUpdateに委譲する
				this.onProgressUpdate(params);
				// Only params[0] is checked, so at least one Parameter must be passed. A failure
				// cancels the task without interrupting it and ends the loop.
				if (!params[0].isSuccess()) {
					this.cancel(false);
					break;
				}
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop then re-checks isCancelled.
				Log.w(Thread.currentThread().getName(), e.getMessage());
			}
		}
		return null;
	}

}
