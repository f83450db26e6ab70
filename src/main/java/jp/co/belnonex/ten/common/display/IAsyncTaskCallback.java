package jp.co.belnonex.ten.common.display;

/**
 * 非同期処理のコールバック
 */
public interface IAsyncTaskCallback<Params, Progress, Result>{

	/**
	 * 非同期処理が実行される直前の処理<br>
	 * UIスレッドで実行される
	 */
	public void onPreExecute();

	/**
	 * 非同期処理の実行中に、メインスレッドで進捗状況を表示するための処理
	 * @param values 非同期処理の進捗状況を表す値
	 */
	public void onProgressUpdate(Progress... values);

	/**
	 * 非同期処理が完了しUIスレッドに処理が戻った時の処理
	 * @param paramResult 非同期処理で処理したデータ
	 */
	public void onPostExecute(Result paramResult);

	/**
	 * キャンセル時にUIスレッド上で実行される処理
	 */
	public void onCancelled();

}
