/*
 * Keeps one shared Properties loaded from the setting.properties asset and reads typed values from
 * it. initialize must run before any getter; while nothing is loaded, the getters throw
 * NullPointerException.
 */
package jp.co.belnonex.ten.common.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Properties;

/**
 * setting.propertiesからキー値を取得します。
 *
 */
public final class SettingProperties {

	private static final SettingProperties INSTANCE = new SettingProperties();
	public static final String FILE_NAME = "setting.properties";

	private Properties props;


	private SettingProperties() {
	}

	/**
	 * インスタンスを返します。
	 * @return このクラスのインスタンス
	 */
	public static final SettingProperties getInstance() {
		return INSTANCE;
	}

	public final void initialize(AssetManager asset) {

		// Later calls do nothing once props is set, even if the earlier load failed partway.
		if (props != null) {
			return;
		}

		try {
			// If opening fails, props stays null and a later call tries again.
			InputStream in = asset.open(FILE_NAME);
			try {
				props = new Properties();
				props.load(in);
			} finally {
				if (in != null)
					in.close();
			}
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * setting.propertiesからキーバリューを参照します。
	 * @param key キー名
	 * @return キーの値. 存在しない場合はnull
	 */
	public final String getString(String key) {

		return props.getProperty(key);
	}

	/**
	 * setting.propertiesから配列型(CSVを含む) キーバリューを参照します。 <br>
	 * 使用されるデリミタは半角カンマ(,)のみです。
	 * @param key キー名
	 * @return 値の配列. 値が空の場合はnull
	 */
	public final String[] getStringArray(String key) {

		String value = getString(key);
		if (!TextUtils.isEmpty(value)) {
			// Values are not trimmed: "a, b" yields "a" and " b".
			return TextUtils.split(value, ",");
		}
		return null;
	}

	/**
	 * 真偽値を取得します。<br>
	 * boolean型への変換は下記の順に実行されます。
	 *
	 * 1. 見つからない場合、またはnullの場合はfalse
	 * 2. 0
	 * 3. 1
	 * 4. true or falseに変換
	 *
	 * @param key キー名
	 * @return 真偽値
	 */
	public final boolean getBoolean(String key) {

		String value = getString(key);

		if ("0".equals(value)) {
			return false;
		}

		if ("1".equals(value)) {
			return true;
		}

		// Only "true" in any letter case gives true; a missing key or any other text gives false.
		return Boolean.valueOf(value);
	}

	/**
	 * The numeric getters share getDecimal, so a missing key throws and fractions are cut: "1.9"
	 * gives 1.
	 */
	public final short getShort(String key) {
		return getDecimal(key).shortValue();
	}

	public final double getDouble(String key) {
		return getDecimal(key).doubleValue();
	}

	public final long getLong(String key) {
		return getDecimal(key).longValue();
	}

	public final int getInteger(String key) {
		return getDecimal(key).intValue();
	}

	/**
	 * プロパティファイルの内容を型変換します。<br>
	 * 値が存在しない場合はNullPointerExceptionが発生します。
	 * @param key 設定した値
	 * @return 変換された値
	 */
	public final BigDecimal getDecimal(String key) {
		return new BigDecimal(getString(key));
	}

	public final int getHexInteger(String key) {
		// Parsed as a long and then narrowed, so "FFFFFFFF" gives -1; a 0x prefix is not accepted.
		return Long.valueOf(getString(key), 16).intValue();
	}
}
