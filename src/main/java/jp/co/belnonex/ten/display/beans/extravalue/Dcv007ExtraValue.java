/*
 * Passes a setting type, a list of group data and a password between screens under the key
 * returned by getName; every field starts null.
 */
package jp.co.belnonex.ten.display.beans.extravalue;

import java.util.List;

import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.display.utils.GroupDatUtils;
import jp.co.belnonex.ten.display.view.custom.Dcv008ChildExpandableListAdapter;

public final class Dcv007ExtraValue implements IExtraValue {

	// データ受け渡し用の名称
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv007Fragment";
	private Dcv008ChildExpandableListAdapter.SettingType type = null;
	private List<GroupDatUtils.GroupDat> groupDat = null;
	private String password = null;

	public Dcv008ChildExpandableListAdapter.SettingType getType() {
		return type;
	}

	public void setType(Dcv008ChildExpandableListAdapter.SettingType type) {
		this.type = type;
	}

	public List<GroupDatUtils.GroupDat> getGroupDat() {
		return groupDat;
	}

	/**
	 * The list reference is stored as given, so later changes to it by the caller show here.
	 */
	public void setGroupDat(final List<GroupDatUtils.GroupDat> groupDat) {
		this.groupDat = groupDat;
	}

	/**
	 * Accessors use the spelling PassWord, which callers must match.
	 */
	public String getPassWord() {
		return password;
	}

	public void setPassWord(String password) {
		this.password = password;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
