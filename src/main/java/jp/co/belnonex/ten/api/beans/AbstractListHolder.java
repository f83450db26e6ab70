/*
 * The base for result holders passed to callbacks as IResult. sortList sorts a caller's list in
 * place by detection time, earliest first. Collections.sort is stable, so records with equal dates
 * keep their order.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 採取データの空フォルダを抜粋
 */
public abstract class AbstractListHolder<T extends AR> implements IResult {

    private final ARComparator compare = new ARComparator();

    public final void sortList(final List<T> list) {
        Collections.sort(list, compare);
    }

    private final class ARComparator implements Comparator<T> {

        @Override
        public int compare(final T object1, final T object2) {

            // The longs are compared directly rather than subtracted and cast to int. For example,
            // dates 5 and 3 give 1, so 3 sorts first.
            final long date1 = object1.getDetectDate();
            final long date2 = object2.getDetectDate();

            final int result;

            if (date1 < date2) {
                result = -1;
            } else if(date1 == date2) {
                result = 0;
            } else {
                result = 1;
            }

            return result;
        }
    }
}
