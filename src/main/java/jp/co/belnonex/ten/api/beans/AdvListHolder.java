/*
 * Holds the result of an adventure list request: an Adventure list and a result code. Both are
 * plain fields with setters and getters and no checks.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * アドベンチャーリスト要求結果
 */
public final class AdvListHolder extends AbstractListHolder<Adventure>{

    /** アドベンチャーリスト */
    private List<Adventure> adventureList = null;

    /** リザルトコード */
    private int resultCode = 0;

    /**
     * Returns null until setAdventureList is called. The result code reads 0 until it is set.
     */
    public List<Adventure> getAdventureList() {
        return adventureList;
    }

    public void setAdventureList(final List<Adventure> adventureList) {
        this.adventureList = adventureList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }
}
