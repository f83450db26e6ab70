/*
 * Holds the result of an event list request: an Event list and a result code. Both are set and
 * read through plain accessors.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * イベントリスト要求結果
 */
public final class EventListHolder extends AbstractListHolder<Event>{

    /** イベントリスト */
    private List<Event> eventList = null;

    /** リザルトコード */
    private int resultCode = 0;

    /**
     * Returns null until setEventList is called. The result code stays 0 until it is set.
     */
    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(final List<Event> eventList) {
        this.eventList = eventList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }
}
