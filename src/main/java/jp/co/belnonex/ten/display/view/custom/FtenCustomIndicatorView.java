package jp.co.belnonex.ten.display.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import jp.co.belnonex.ten.R;

/**
 * Paging Indicator Class drawn by Canvas. extented View.
 *
 */
public final class FtenCustomIndicatorView extends View implements ViewPager.OnPageChangeListener {

    /**
     * Radius
     */
    private static final float RADIUS = 7F;

    /**
     * Inter-axial distance
     */
    private static final float DISTANCE = 30F;

    /**
     * OnPageSelectedListener
     */
    private OnPageSelectedListener onPageSelectedListener = null;
    /** Selected Position*/
    private int mPosition;

    /** Numbers of Pager*/
    private int mNumOfViews;

    /** ViewPager */
    private ViewPager mViewPager;

    /** define color */
    private int drawColor = Color.RED;


    /* ******************************************************************
     * Public initialization method
     ****************************************************************** */
    /**
     * Constructor
     *
     * @param context instance of Context
     * @param attrs instance of AttributeSet
     * @param defStyle instance of StyleID
     */
    public FtenCustomIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context instance of Context
     * @param attrs instance of AttributeSet
     */
    public FtenCustomIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }
    /**
     * Constructor
     *
     * @param context instance of Context
     */
    public FtenCustomIndicatorView(Context context) {
        super(context);

        initialize(context, null);
    }

    /**
     * Constructor
     *
     * @param context instance of Context
     */
    public FtenCustomIndicatorView(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context, attrs);
    }

    /**
     * parts of constructor
     *
     * @param context context
     * @param attrs instance of AttributeSet
     */
    private void initialize(Context context, AttributeSet attrs) {
        try {
            // define color(get from colors.xml)
            this.drawColor = ContextCompat.getColor(getContext(), R.color.indicator_view_draw_color);
        } catch (Exception e) {
            this.drawColor = Color.RED;
        }
    }

    /**
     * set ViewPager's index position
     *
     * @param position Pager's  position
     */
    public void setPosition(int position) {
        // Positions at or beyond the page count are ignored. Negative values are not rejected.
        if (position < this.mNumOfViews) {
            this.mPosition = position;
            if (this.mViewPager != null) {
                // setCurrentItem fires onPageSelected, which calls back into setPosition. The loop
                // ends once the pager reports the page it already shows.
                this.mViewPager.setCurrentItem(this.mPosition);
            }
            this.invalidate();
        }
    }

    /**
     * set ViewPager
     *
     * @param viewpager instance of ViewPager
     */
    public void setViewPager(ViewPager viewpager) {
        this.mViewPager = viewpager;
        // The page count is captured now. If the adapter changes later, the count is refreshed
        // only on onPageSelected.
        updateNumOfViews();
        // This replaces any page change listener already set on the pager.
        this.mViewPager.setOnPageChangeListener(this);
    }

    /* ******************************************************************
     * draw
     ****************************************************************** */
    /**
     * draw process
     *
     * @param canvas Canvas
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set parameter
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(this.drawColor);
        paint.setAntiAlias(true); // anti-aliasing

        for (int pos = 0; pos < mNumOfViews; pos++) {
            // The dots are centred horizontally. For example, with 3 pages and a width of 200, x
            // is 70, 100 and 130.
            float cx = ((getWidth() - ((mNumOfViews - 1) * DISTANCE)) / 2F) + (pos * DISTANCE);
            float cy = getHeight() / 2F;
            // The current page is drawn filled, and the others as outlines.
            if (this.mPosition == pos) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            // draw
            canvas.drawCircle(cx, cy, RADIUS, paint);
        }
    }

    /* ******************************************************************
     * private method
     ****************************************************************** */
    /**
     * update numbers of viewpager
     *
     */
    private void updateNumOfViews() {
        if (this.mViewPager.getAdapter() == null) {
            this.mNumOfViews = 0;
        } else {
            this.mNumOfViews = this.mViewPager.getAdapter().getCount();
        }
    }

    /**
     * setter of  OnPageSelectedListener
     *
     * @param listener OnPageSelectedListener
     */
    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    /* ******************************************************************
     * Overriden method
     * - OnPageChangeListener
     ****************************************************************** */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // NOP
    }

    @Override
    public void onPageSelected(int position) {
        // The count is refreshed before setPosition so that its bounds check sees newly added
        // pages.
        updateNumOfViews();
        this.setPosition(position);
        if (this.onPageSelectedListener != null) {
            this.onPageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // NOP
    }

    /**
     * Select Event Listener
     */
    public interface OnPageSelectedListener {
                /**
         * event when Page selected
         *
         * @param position Selected page location
         */
        void onPageSelected(int position);
    }
}
