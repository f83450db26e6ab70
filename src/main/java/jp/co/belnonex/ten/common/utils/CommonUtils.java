/*
 * Groups static helpers for the app's screens and raw data: a drawer-menu adapter whose five
 * entries line up with the MENU_ constants that execSelectMenu uses to pick the next activity,
 * big-endian byte packing and BCD coding, conversion of raw integers into degrees and G values,
 * and Android chores such as media scanning, global font replacement, relative date labels, list
 * indicator placement and cache deletion. The menu entry points are static methods that forward to
 * the single shared INSTANCE. setDefaultFont reads its font names from SettingProperties, so that
 * must be initialized first.
 */
package jp.co.belnonex.ten.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.display.activity.Dcv011Activity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.display.view.custom.DrawerMenuAdapter;
import jp.co.belnonex.ten.display.view.custom.DrawerMenuView;

/**
 * 汎用ユーティリティクラス
 *
 */
public class CommonUtils {

	/**
	 * Byte widths of a short and an int, used to size buffers and to pad short input in
	 * bytes2Integer.
	 */
	protected static final short CAPACITY_SHORT = 2;

	protected static final int CAPACITY_INT = 4;

	/**
	 * Arc-seconds in one degree; convArcSec2Degree divides by it.
	 */
	protected static final BigDecimal SEC_OF_ARC = new BigDecimal(3600);

	/**
	 * degree値動作閾値<br>
	 * (2の23乗) = 8388608
	 */
	protected static final int DEGREE_THRESHOLD_VALUE = 8388608;

	/**
	 * Decimal places kept in converted degrees; extra digits are cut, not rounded.
	 */
	protected static final int DEGREE_SCALE = 6;

	protected static final int G_VALUE_SCALE = 3;

	/**
	 * Raw units per 1 G: getSensorGValue divides by this, so 8000 gives 1.0 and 4000 gives 0.5.
	 */
	protected static final BigDecimal G_VALUE_MUL = new BigDecimal(8000);

	/**
	 * Drawer positions; each must equal the index at which createDrawerListAdapterImpl adds the
	 * matching entry, or a tap opens a different screen.
	 */
	protected static final int MENU_ALL_VIDEOS = 0;
	protected static final int MENU_LIVE_VIEW = MENU_ALL_VIDEOS + 1;
	protected static final int MENU_SETTINGS = MENU_LIVE_VIEW + 1;
	protected static final int MENU_INSTRUCTIONS = MENU_SETTINGS + 1;
	protected static final int MENU_LICENSE_AGREE = MENU_INSTRUCTIONS + 1;

	/**
	 * Shared instance behind the static createDrawerListAdapter and execSelectMenu.
	 */
	private static final CommonUtils INSTANCE = new CommonUtils();

	protected CommonUtils() {
	}

	/**
	 * 共通のドロワーメニュー用アダプタを作成します。
	 *
	 * @param activity アクティビィティ
	 * @return ドロワーメニュー用アダプタ
	 */
	public ListAdapter createDrawerListAdapterImpl(final Activity activity) {

		// The order of the adds fixes the positions: all videos 0, live view 1, settings 2,
		// instructions 3, license 4.
		List<DrawerMenuView> views = new ArrayList<DrawerMenuView>();
		views.add(createDrawerMenuViewImpl(activity, R.drawable.icon_browse_videos,
				R.string.action_all_videos));
		views.add(createDrawerMenuViewImpl(activity, R.drawable.icon_live_videos,
				R.string.action_live_view));
		views.add(createDrawerMenuViewImpl(activity, R.drawable.icon_settings,
				R.string.action_settings));
		views.add(createDrawerMenuViewImpl(activity, R.drawable.icon_instructions,
				R.string.action_instructions));
		views.add(createDrawerMenuViewImpl(activity, R.drawable.icon_license_agreement,
				R.string.title_activity_dcv013));

		return new DrawerMenuAdapter(views);
	}

	protected DrawerMenuView createDrawerMenuViewImpl(Activity context, int imgId, int textId) {

		DrawerMenuView view = new DrawerMenuView(context);
		// -1 leaves the entry without an icon, and only the title is set.
		if (imgId != -1) {
			view.setImageResource(imgId);
		}
		view.setTitleText(textId);
		return view;
	}

	/**
	 * 指定されたメニュー押下時の動作を行います。
	 *
	 * @param activity アクティビティ
	 * @param position 位置
	 * @param isFinish 遷移後に現在の画面を終了するか
	 */
	protected <T extends AbstractActivity> void execSelectMenuImpl(
			T activity, int position, boolean isFinish) {

		// Stays null when the tapped entry is the current screen or an unknown position, and then
		// nothing is started or finished.
		Class<? extends AbstractActivity> cls = null;

		// 現在の機能と異なる場合のみ処理を実行する。
		switch (position) {
		// Unlike the other entries, all videos has no current-screen check, so it starts
		// Dcv000Activity even from Dcv000Activity itself.
		case MENU_ALL_VIDEOS:
			cls = Dcv000Activity.class;
			break;
		case MENU_LIVE_VIEW:
			if (!(activity instanceof Dcv011Activity)) {
				cls = Dcv011Activity.class;
			}
			break;
		case MENU_SETTINGS:
			if (!(activity instanceof Dcv008Activity)) {
				cls = Dcv008Activity.class;
			}
			break;
		case MENU_INSTRUCTIONS:
			if (!(activity instanceof Dcv012Activity)) {
				cls = Dcv012Activity.class;
				// Instructions and license screens are opened on top, so the current screen is
				// kept whatever isFinish the caller passed.
				isFinish = false;
			}
			break;
		case MENU_LICENSE_AGREE:
			if (!(activity instanceof Dcv013Activity)) {
				cls = Dcv013Activity.class;
				isFinish = false;
			}
			break;
		default:
			// An unmapped position only logs, using the tag of the activity's fragment.
			Log.w(activity.getFragment().getTag(), "not implemented.");
			break;
		}

		if (cls != null) {
			activity.moveActivity(cls);
			if (isFinish) {
				activity.finish();
			}
		}
	}

	public static final ListAdapter createDrawerListAdapter(Activity activity) {
		return INSTANCE.createDrawerListAdapterImpl(activity);
	}

	public static final <T extends AbstractActivity> void execSelectMenu(T activity, int position, boolean isFinish) {
		INSTANCE.execSelectMenuImpl(activity, position, isFinish);
	}

	/**
	 * Wraps the context in Const.THEME_DIALOG so dialogs from this builder take that theme.
	 */
	public final static AlertDialog.Builder buildAlertDialog(Context context) {
		return new AlertDialog.Builder(new ContextThemeWrapper
				(context, Const.THEME_DIALOG));
	}



	/**
	 * 指定個数を、4バイトの構成に変換します。<br>
	 * サブクラスで定義の変更を加える場合、リトルエンディアン式バイトオーダーにしてください。
	 *
	 * @param num 変換整数
	 * @return byte値
	 */
	public final static byte[] num2bytes(int num) {

		// ByteBuffer writes big-endian by default, so 1 becomes {0, 0, 0, 1}; array() returns the
		// whole backing array, so flip does not change the result.
		ByteBuffer bb = ByteBuffer.allocate(CAPACITY_INT);
		bb.putInt(num);
		bb.flip();
		return bb.array();
	}

	/**
	 * 指定個数を、2バイトの構成に変換します。<br>
	 * サブクラスで定義の変更を加える場合、リトルエンディアン式バイトオーダーにしてください。
	 *
	 * @param num 変換整数
	 * @return byte値
	 */
	public final static byte[] num2bytes(short num) {

		// Two bytes, high byte first: 0x0102 becomes {0x01, 0x02}.
		ByteBuffer bb = ByteBuffer.allocate(CAPACITY_SHORT);
		bb.putShort(num);
		bb.flip();
		return bb.array();
	}

	/**
	 * Long値をバイト配列に変換します。
	 *
	 * @param num long型数値
	 * @return byte値
	 */
	public final static byte[] num2bytes(long num) {
		// Long.SIZE / Byte.SIZE is 8 bytes, written high byte first.
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.putLong(num);
		buffer.flip();
		return buffer.array();
	}

	/**
	 * バイト配列から、整数値に変換します。
	 * 桁数を調整します。
	 * バイナリ配列が4byteより長い場合は0とします。
	 *
	 * @param src バイナリ配列
	 * @return 整数値
	 */
	public static int bytes2Integer(byte[] src) {

		// Input shorter than four bytes is padded with leading zeros, so {0x01, 0x02} reads as
		// 0x00000102 = 258; an empty array gives 0, and more than four bytes gives 0.
		int diff = CAPACITY_INT - src.length;
		if (diff < 0) {
			return 0;
		}
		ByteBuffer buffer = ByteBuffer.allocate(CAPACITY_INT);
		for (int loop = 0; loop < diff; loop++) {
			buffer.put((byte) 0x00);
		}
		buffer.put(src);
		buffer.flip();
		return buffer.getInt();
	}

	/**
	 * degree値をdouble値に変換します。
	 *
	 * @param degree byte配列値
	 * @return double値
	 */
	public static double convArcSec2Degree(byte[] degree) {

		// Values from 2^23 up are read as having a sign bit set, which is removed here and applied
		// after scaling; for example 36000 gives 1.0 and 8388608 + 36000 gives -1.0.
		int value = bytes2Integer(degree);

		boolean isMinus = false;
		if (DEGREE_THRESHOLD_VALUE <= value) {
			value -= DEGREE_THRESHOLD_VALUE;
			isMinus = true;
		}

		BigDecimal bd = new BigDecimal(value);
		// Multiplying by 10, dividing by 3600 and moving the point two places divides by 36000;
		// the division truncates at six decimals first, so 1 gives 0.002777, then 0.00002777, and
		// the final setScale leaves 0.000027.
		BigDecimal result = bd.setScale(DEGREE_SCALE).multiply(BigDecimal.TEN).divide(SEC_OF_ARC,
				RoundingMode.DOWN).movePointLeft(2);

		if (isMinus) {
			result = result.negate();
		}
		return result.setScale(DEGREE_SCALE, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * 加速度値を実際の値に変換します。
	 *
	 * @param value 加速度値
	 * @return 加速度値(G値)
	 */
	public static final double getSensorGValue(int value) {

		// Truncates toward zero at three decimals: 12345 gives 1.543 and -12345 gives -1.543.
		return value == 0 ? 0 : new BigDecimal(value)
				.divide(G_VALUE_MUL, G_VALUE_SCALE, RoundingMode.DOWN).doubleValue();
	}

	/**
	 * 横Gと前後Gの合成値を算出します。<br>
	 * 小数点第三位まで計算されます。
	 *
	 * @param xGValue 横G
	 * @param yGValue 前後G
	 * @return 合成値
	 */
	public static final BigDecimal calcVectorMotion(double xGValue, double yGValue) {

		// new BigDecimal(double) keeps the exact binary value; the sum of squares goes back to
		// double for Math.sqrt, so 3.0 and 4.0 give 5.000, and the result is cut, not rounded, to
		// three decimals.
		BigDecimal xG = new BigDecimal(xGValue).abs();
		BigDecimal yG = new BigDecimal(yGValue).abs();

		double c = Math.sqrt(xG.pow(2).add(yG.pow(2)).doubleValue());

		return new BigDecimal(c).setScale(G_VALUE_SCALE, RoundingMode.DOWN);
	}

	/**
	 * byte配列の排他的論理和変換をします。
	 *
	 * @param src byte配列
	 * @return byte値
	 */
	public static final byte calcXorBytes(byte[] src) {
		// Folds every byte with XOR, starting at index 0 with value 0: {0x01, 0x03} gives 0x02.
		return calcXorBytes(src, 0, (byte) 0);
	}

	private static final byte calcXorBytes(byte[] src, int index, byte ret) {

		// A loop, not one call level per byte, so a long array cannot overflow the stack; an empty
		// array gives 0.
		for (; index < src.length; index++)
			ret ^= src[index];
		return ret;
	}

	/**
	 * 2桁のBCD表現の数値に変換します。
	 *
	 * @param num 変換整数
	 * @return byte値
	 */
	public final static byte[] num2bytesBCD(short num) {

		// Splits the number into hundreds and the rest, each coded as one BCD byte: 1234 gives 12
		// and 34, stored as {0x12, 0x34}; this holds for 0 to 9999.
		ByteBuffer buf = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
		double a = num / Math.pow(10, 2);
		double b = num % Math.pow(10, 2);
		buf.put(0, num2Bcd((byte) a));
		buf.put(1, num2Bcd((byte) b));

		buf.flip();

		return buf.array();
	}

	/**
	 * 整数BCD型変換
	 * @param src bcd型変換したい整数値
	 * @return bcd値
	 */
	public static byte num2Bcd(byte src) {
		// Tens go in the high nibble and units in the low nibble: 47 becomes 0x47.
		int high = (src / 10) << 4;
		int low = (src % 10);
		return (byte)(high + low);
	}

	/**
	 * shortを構成する8bit毎の値をBCD表現として変換し、その値による整数を返します。
	 * 
	 * @param num 変換する
	 * @return BCD表現の整数
	 */
	public static short short2BCD(short num) {
		// Inverse of num2bytesBCD: the short is split high byte first and each byte is read as two
		// BCD digits, so 0x1234 gives 12 * 100 + 34 = 1234.
		byte[] bytes = num2bytes(num);

		int upper = bcd2Num(bytes[0]) * 100;
		int lower = bcd2Num((byte)(bytes[1] & 0x000000FF));
		return (short)(upper + lower);
	}

	/**
	 * Bcd値(2桁)を数値変換します。
	 * @param bcd bcd2桁値
	 * @return 整数
	 */
	public static byte bcd2Num(byte bcd) {
		// Masking after the shift drops the sign extension of negative bytes, so 0x99 still gives
		// 99.
		int high = ((bcd >> 4) & 0x0F) * 10;
		int low = ((bcd) & 0x0F);
		return (byte)(high + low);
	}

	/*****************************************************************
	 * prefix rule
	 * scan ⇒ ファイルを読み込んでsystem上の共有領域に登録すること
	 * set ⇒ 設定値(preferenceなど)を変更すること
	 *****************************************************************/

	/**
	 * ScanMediaFileを実行します。<br>
	 * videoの登録はこのメソッドにより
	 *
	 * @param context コンテキスト
	 * @param listener 完了時リスナ(nullの場合はスルー)
	 * @param path ファイルパス
	 */
	public static final void scanMediaFile(Context context,
			MediaScannerConnection.OnScanCompletedListener listener, String... path) {
		// Passes null MIME types; the listener may be null.
		MediaScannerConnection.scanFile(context, path, null, listener);
	}

	/**
	 * 使用する基本フォントを変更します。
	 *
	 * @param activity フォントを変更したい親画面
	 */
	public final static void setDefaultFont(final Activity activity) {

		try {
			// Both names come from setting.properties and are looked up under the assets font/
			// folder; if SettingProperties was not initialized, getString throws and the catch
			// below logs it.
			String defaultFont = SettingProperties.getInstance().getString("font.default");
			String fixed = SettingProperties.getInstance().getString("font.monospace");

			Typeface dTf = Typeface.createFromAsset(activity.getAssets(),
					"font/" + defaultFont);
			Typeface mTf = Typeface.createFromAsset(activity.getAssets(),
					"font/" + fixed);

			// Overwrites the static Typeface fields for the whole process, so every later use of
			// these typefaces gets the custom fonts; a failure partway leaves the earlier
			// replacements in place.
			replaceFont("DEFAULT", dTf);
			replaceFont("SERIF", dTf);
			replaceFont("SANS_SERIF", dTf);
			replaceFont("MONOSPACE", mTf);
		} catch (Exception e) {
			Log.wtf(CommonUtils.class.getSimpleName(), "failed to load custom font."
					, e);
		}
	}

	private static final void replaceFont(String type, Typeface typeface) throws Exception {

		Field field =
				Typeface.class.getDeclaredField(type);

		// Needed so the reflective set can write the field.
		field.setAccessible(true);
		field.set(null, typeface);
	}

	/**
	 * 文字列で日付を出力します。
	 * 今日 → 「今日」、昨日 → 「昨日」、その他の場合は日付を出力します。
	 * 文字列リソースの書式(format_date)を使用します。
	 *
	 * @param context コンテキスト
	 * @param date 日付値（経過時間）
	 * @return 文字列日付
	 */
	public final static String getStringDate(Context context, long date) {

		Resources res = context.getResources();
		// The current time comes from DateTimeBuilder, which also judges today and yesterday, so
		// all three use one clock.
		long now = DateTimeBuilder.getInstance().now().getTime();
		String ret = null;

		// Today is checked before yesterday; any other date is formatted with the format_date
		// resource.
		if (DateTimeBuilder.getInstance().isToday(now, date)) {
			ret = res.getString(R.string.str_today);
		} else if (DateTimeBuilder.getInstance().isYesterday(now, date)) {
			ret = res.getString(R.string.str_yesterday);
		} else {
			ret = DateTimeBuilder.getInstance()
					.format(res.getString(R.string.format_date), date);
		}
		return ret;
	}

	/**
	 * Android 4.2以前と4.3以後のWidgetの違いを検品し、機能を動的に切り替えます。
	 *
	 * @param context コンテキスト
	 * @param listView Expandableリスト
	 * @param startDp 基本位置(dp)
	 * @param endDp 基本位置(dp)
	 */
	@SuppressLint("NewApi")
	public final static void setIndicatorBoundsRight(Context context, ExpandableListView listView,
			float startDp, float endDp) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
	    // Both bounds count from the right edge: a 1080 px wide screen at density 3 with startDp
	    // 40 gives 1080 - 120 = 960.
	    int startPx = screenWidth - convDp2Px(context, startDp);
	    int endPx = screenWidth - convDp2Px(context, endDp);

	    // Android4.2以前は相対指定(setIndicatorBoundsRelative)が使えないため、絶対指定で設定する。
	    // API 18 is Android 4.3, the first level with setIndicatorBoundsRelative.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	listView.setIndicatorBounds(startPx, endPx);
	    } else {
	    	listView.setIndicatorBoundsRelative(startPx, endPx);
	    }
	}

	public static int convDp2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 11 dp at density
		// 1.5 is 16.5, which becomes 17.
		return (int)(dp * density + 0.5f);
	}

	public static boolean removeCacheFile(AbstractActivity activity, String fileName) {
		try {
			// The name is resolved under the app root path; false means the file was absent or
			// could not be deleted, or an exception was thrown.
			File cache = new File(activity.getAppRootPath(), fileName);
			return cache.delete();
		} catch (Exception e) {
			return false;
		}
	}
}
