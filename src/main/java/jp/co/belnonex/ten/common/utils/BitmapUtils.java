package jp.co.belnonex.ten.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap関連のユーティリティクラス
 *
 */
public final class BitmapUtils {

	public static final String EXTENSION_MP4 = ".mp4";
	public static final String SUFFIX_THUMB = "_thumb.jpg";
	public static final String SUFFIX_SNAPSHOT = "_snapshot.jpg";
	private static final int THUMB_WIDTH = 288;
	private static final int THUMB_HEIGHT = 162;
	private static final int QTY_JPEG = 33;
	private static final int QTY_JPEG_SNAPSHOT = 75;
	private static final int DEF_FONT_SIZE = 24;

	private BitmapUtils() {
	}

	/**
	 * サムネイル画像を生成します。<br>
	 * 生成に失敗した場合、nullが返却されます。
	 *
	 * @param path 動画ファイルパス
	 * @return サムネイル画像ファイルパス
	 */
	public static final synchronized String createThumbnail(String path) throws IOException {

		String thumbPath = toImagePath(path, SUFFIX_THUMB);

		// Any failure, including a null frame reaching extractThumbnail, is logged and turned into
		// a null return rather than thrown.
		try {
			Bitmap b = getThumbnailBitmap(path);
			return saveBitmapToJpeg(b, thumbPath);
		} catch (Exception e) {
			Log.w(BitmapUtils.class.getSimpleName(),
					"failed to create thumbnail image.", e);
		}
		return null;
	}

	/**
	 * 動画ファイルパスから画像ファイルパスを作成します。<br>
	 * The ".mp4" extension is replaced in any case, so "a.MP4" and "a.Mp4" become "a" + suffix; a
	 * path without it gets the suffix appended, so the image never overwrites the movie itself.
	 *
	 * @param path 動画ファイルパス
	 * @param suffix 画像ファイルの接尾辞
	 * @return 画像ファイルパス
	 */
	public static final String toImagePath(String path, String suffix) {
		return path.replaceFirst("(?i)\\" + EXTENSION_MP4 + "$|$", suffix);
	}

	/**
	 * サムネイル用画像を取得します。
	 *
	 * @param path ファイルパス
	 * @return サムネイル用画像 (288x162)
	 * @throws Exception 画像生成失敗
	 */
	public static final synchronized Bitmap getThumbnailBitmap(String path) throws Exception {
		Bitmap bitmap = getBitmap(path, 0);
		// Scales and center-crops the first frame to 288x162 (16:9); a null bitmap from getBitmap
		// makes this step fail.
		return ThumbnailUtils.extractThumbnail(bitmap, THUMB_WIDTH, THUMB_HEIGHT);
	}

	/**
	 * 動画ファイルから指定時間のfbitmapを返却します。<br>
	 * 失敗した場合、nullが返却されます。
	 *
	 * @param path ファイルパス
	 * @param time ミリ秒から換算された時間(μs)
	 * @return bitmap画像
	 * @throws Exception 画像取得失敗
	 */
	public static final synchronized Bitmap getBitmap(String path, long time) throws Exception {
		// The retriever is released after each call, so no native resources are left behind.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// OPTION_CLOSEST asks for the frame nearest the time, not just a sync frame; time is in
			// microseconds.
			Bitmap bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
			// A second try one microsecond later covers the case where the exact time yields no frame;
			// the result may still be null.
			if (bitmap == null)
				bitmap = retriever.getFrameAtTime(time + 1, MediaMetadataRetriever.OPTION_CLOSEST);
			return bitmap;
		} finally {
			retriever.release();
		}
	}

	/**
	 * Bitmapをjpegファイルに変換します。
	 *
	 * @param bitmap Bitmap画像
	 * @param outPath 出力ファイルパス
	 * @return 出力先ファイルパス
	 * @throws IOException 書き込み失敗
	 */
	public static final synchronized String saveBitmapToJpeg(Bitmap bitmap, String outPath) throws IOException {
		return saveBitmapToJpeg(bitmap, outPath, QTY_JPEG);
	}

	/**
	 * The file is created or truncated even if compress fails, which then throws; the stream is
	 * always closed, but a close error replaces any earlier one.
	 */
	public static final synchronized String saveBitmapToJpeg(Bitmap bitmap, String outPath, int quality) throws IOException {
		File file = new File(outPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
				throw new IOException("failed to compress " + outPath);
		} finally {
			if (out != null)
				out.close();
		}

		return file.getPath();
	}

	/**
	 * スナップショット画像を作成します
	 *
	 * @param path ファイルパス
	 * @param time 経過時間
	 * @param str 画像テキストデータ
	 * @return 作成ファイルパス。失敗時はnull。
	 */
	public static final synchronized String createSnapShotByMovie(String path, long time, String str)
			throws IOException {
		try {
			Bitmap bitmap = getBitmap(path, time);
			drawText2Bitmap(bitmap, str);

			// Output name follows the same extension rule as thumbnails, with the "_snapshot.jpg"
			// suffix and quality 75 instead of 33.
			return saveBitmapToJpeg(bitmap, toImagePath(path, SUFFIX_SNAPSHOT), QTY_JPEG_SNAPSHOT);

		} catch (Exception e) {
			Log.w(BitmapUtils.class.getSimpleName(), e.getMessage());
			return null;
		}
	}

	/**
	 * 画像にテキストを描画します。文字列が長い場合、画像幅に合うようサイズ縮小させます。
	 *
	 * @param bitmap 画像
	 * @param str 表示文字列
	 */
	public static final synchronized void drawText2Bitmap(Bitmap bitmap, String str) {

		if (TextUtils.isEmpty(str)) {
			return;
		}

		int wLimit = bitmap.getWidth();
		int fontSize = DEF_FONT_SIZE;

		// Shrinks the font by one point per pass until the measured width fits; if the text never
		// fits, fontSize drops to zero and below, and the loop can run without end.
		for (;;) {
			// The value is only the starting rect size; getTextBounds overwrites the rect, and
			// nothing after that reads it.
			int width = str.length() * fontSize;

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setAlpha(255);
			paint.setColor(Color.WHITE);
			paint.setTextSize(fontSize);
			Paint.FontMetrics fm = paint.getFontMetrics();
			Rect rect = new Rect(0, 0, width, fontSize);
			paint.getTextBounds(str, 0, str.length(), rect);
			int w = (int) paint.measureText(str);
			int h = (int) (Math.abs(fm.top) + fm.bottom);

			if (w < wLimit) {
				Paint bPaint = new Paint();
				bPaint.setColor(Color.BLACK);
				bPaint.setAlpha(128);
				// A half-transparent black band sits under the text, padded by one fontSize on
				// each side, ending fontSize below the baseline.
				Rect rectW = new Rect(0, bitmap.getHeight() - h * 2, w + fontSize * 2, bitmap.getHeight() - h + fontSize);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawRect(rectW, bPaint);
				// Text is drawn in place onto the bitmap, so it must be mutable or Canvas throws.
				canvas.drawText(str, fontSize, bitmap.getHeight() - h, paint);
				break;
			}
			fontSize--;
		}
	}

	/**
	 * 現在表示しているImageViewに対して、新しいサイズがはみ出さないサイズを再定義する
	 */
	public static Size getResize(Size original, Size reSize) {
		int width, height = 0;
		// Fit by width when the scaled height still fits in reSize, otherwise fit by height,
		// keeping the aspect ratio. Example: 1920x1080 into 640x480 gives 640x360; into 640x300
		// gives 533x300. A zero original size would divide by zero.
		if (reSize.getWidth() != 0
				&& reSize.getHeight() >= original
							.getHeight()
							* ((double) reSize.getWidth() / original
									.getWidth())) {
			width = reSize.getWidth();
			height = (int) (original.getHeight() * ((double) reSize.getWidth() / original
					.getWidth()));
		} else {
			width = (int) (original.getWidth() * ((double) reSize.getHeight() / original
					.getHeight()));
			height = reSize.getHeight();
		}
		return new Size(width, height);
	}
	
	public static class Size {
		
		private int width, height;
		
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		
		public Size(int wd, int hgt) {
			width = wd;
			height = hgt;
		}
	}
}
