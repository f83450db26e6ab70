/*
 * Holds a list of AR records and a result code. The list is null until it is set. The inherited
 * sortList can sort it in place.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * 採取データの空フォルダを抜粋
 */
public final class ArListHolder extends AbstractListHolder<AR>{

    /** 採取情報リスト */
    private List<AR> arList = null;

    /** リザルトコード */
    private int resultCode = 0;

    public List<AR> getArList() {
        return arList;
    }

    public void setArList(final List<AR> arList) {
        this.arList = arList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }
}
