package jp.co.belnonex.ten.common.display;

import android.os.AsyncTask;

/**
 * 非同期処理共通クラス
* @param <Params> バックグラウンド処理の引数
* @param <Progress> バックグラウンド処理の進捗状態
* @param <Result> バックグラウンド処理の結果
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	/** イベントハンドラ */
	private final IAsyncTaskCallback<Params, Progress, Result> handler;

	/**
	 * コンストラクタ
	 * @param handler イベントハンドラ
	 */
	public AbstractAsyncTask(final IAsyncTaskCallback<Params, Progress, Result> handler) {
		super();
		// The handler is required; every lifecycle callback below calls it without a null check.
		this.handler = handler;
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// ハンドラの非同期処理準備を実行
		this.handler.onPreExecute();
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		// ハンドラの非同期処理キャンセルを実行
		this.handler.onCancelled();

	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// ハンドラの非同期処理完了を実行
		this.handler.onPostExecute(result);

	}

	/*
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected void onProgressUpdate(Progress... params) {
		super.onProgressUpdate(params);

		// ハンドラの非同期処理進捗状態を実行
		this.handler.onProgressUpdate(params);

	}


	/**
	 * @return handler
	 */
	public IAsyncTaskCallback<Params, Progress, Result> getHandler() {
		return this.handler;
	}


}
