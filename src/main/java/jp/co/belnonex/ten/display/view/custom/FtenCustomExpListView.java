package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ExpandableListView;

/**
 * ListView Class for library The height is set automatically
 *
 */
public class FtenCustomExpListView extends ExpandableListView {

    /**
     * Constructor
     * @param context   Context
     * @param attrs     AttributeSet
     * @param defStyle  Style
     */
    public FtenCustomExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr Style attribute
     * @param defStyleRes  Style resource
     */
    public FtenCustomExpListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Constructor
     * @param context   Context
     * @param attrs     AttributeSet
     */
    public FtenCustomExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FtenCustomExpListView(Context context) {
        super(context);
    }

    /* ******************************************************************
     * Overridden methods
     * - View
     ****************************************************************** */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large height lets the list measure to its full content height, so
        // every expanded row is laid out. That suits placement inside a scrolling parent. Content
        // taller than 17000px is clipped.
        int expandSpec = MeasureSpec.makeMeasureSpec(17000, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void  onDetachedFromWindow ()  {
        // An IllegalArgumentException thrown during detach is logged and swallowed, so tearing
        // down the view does not crash.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e){
            Log.w(this.getClass().getSimpleName(), e.getMessage());
        }

    }

}
