package jp.co.belnonex.ten.display.view.custom.beans;

import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueAdv;

/**
 * 設定ファイルの設定値(VideoQty)です。画面間で渡す値と同じ項目を持ちます。
 */
public final class SettingValueVideoQty extends Dcv008ExtraValueAdv {
}
