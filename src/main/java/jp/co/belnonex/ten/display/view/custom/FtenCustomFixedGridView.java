package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid View that does not scroll
 *
 */
public class FtenCustomFixedGridView extends GridView {
    /**
     *
     *  Constructor
     * @param context Context
     */
    public FtenCustomFixedGridView(Context context) {
        super(context);
    }
    /**
     * Constructor
     * @param context   context
     * @param attrs     AttributeSet
     */
    public FtenCustomFixedGridView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }
    /**
     * Constructor
     * @param context    context
     * @param attrs      AttributeSet
     * @param defStyle   style
     */
    public FtenCustomFixedGridView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter adapter = this.getAdapter();
        // Width is column width times item count, so the grid never needs to scroll horizontally.
        // With no adapter, one column's width is used. For example, 5 items at 120px give 600px.
        int itemCount = (adapter != null) ? adapter.getCount() : 1;
        int size = this.getColumnWidth() * itemCount;

        // Height is taken from the spec size, whatever the spec's mode.
        super.setMeasuredDimension(size, MeasureSpec.getSize(heightMeasureSpec));
    }

}
