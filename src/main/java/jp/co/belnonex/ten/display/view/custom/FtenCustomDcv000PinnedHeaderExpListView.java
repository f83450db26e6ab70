/*
 * Draws a floating copy of the expanded group's header over this ExpandableListView while that
 * group's children scroll by, and closes the previously expanded group when another one opens. On
 * each layout and scroll change, configureHeaderView maps the first visible flat position to its
 * group, decides whether the copy should show, rebuilds it when the group changes, and shifts it
 * up as the next group's row arrives. The header view is added to the parent ViewGroup, not to
 * this list, and dispatchDraw paints it over the rows. setAdapter expects a
 * Dcv000ExpandableListAdapter and resets all of this state.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

public class FtenCustomDcv000PinnedHeaderExpListView extends ExpandableListView implements OnGroupExpandListener {

	/**
	 * Size taken from the group row when the header is created, and used as its size when it is
	 * added to the parent.
	 */
	private int headerViewWidth = 0;
	private int headerViewHeight = 0;
	/**
	 * Written by configureHeaderView and read by dispatchDraw to choose between drawing and hiding
	 * the header.
	 */
	private boolean visibleHeaderView = false;
	private AbstractFtenCustomRowHeader headerView = null;
	/**
	 * Group last opened through onGroupExpand; -1 means none, which is also what clearHeaderView
	 * restores.
	 */
	private int currExpGroupPos = -1;
	protected Dcv000ExpandableListAdapter exAdapter;

	public FtenCustomDcv000PinnedHeaderExpListView(Context context) {
        super(context);
    }
    
    public FtenCustomDcv000PinnedHeaderExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FtenCustomDcv000PinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected AbstractFtenCustomRowHeader getHeaderView() {
    	return this.headerView;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws for any other adapter type, and the header logic relies on getGroup
        // returning Dcv000RowData that carries its row view.
        this.exAdapter = (Dcv000ExpandableListAdapter)adapter;
        // Group positions from the previous adapter no longer apply, so the old header and the
        // remembered group are dropped.
        clearHeaderView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);        
		// Only an existing header is moved here; a header is first created from onScrollChanged.
		if (this.headerView != null) {
        	int firstVisPos = getFirstVisiblePosition();        	
        	configureHeaderView(firstVisPos);
		}
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int firstVisPos = getFirstVisiblePosition();
        configureHeaderView(firstVisPos);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.headerView == null) {
        	return;
        }
        // A header with a height of 0 has not been laid out yet, so it is hidden instead of drawn.
        if (visibleHeaderView  == true && this.headerView.getHeight() != 0) {
            drawChild(canvas, this.headerView, getDrawingTime());
        } else {
            this.headerView.setVisibility(View.GONE);
        }
    }
    
    public void onGroupExpand(int pos) { 
    	// Collapsing the previous group keeps a single group open.
    	if (currExpGroupPos != -1 && currExpGroupPos != pos) {
    		this.collapseGroup(currExpGroupPos);
    	}
    	this.currExpGroupPos = pos;
    	// After 400 ms the runnable reads currExpGroupPos again, so it acts on whichever group is
    	// current then and does nothing if clearHeaderView has reset it to -1.
    	postDelayed(new Runnable() { 
    		public void run() { 
    			if (FtenCustomDcv000PinnedHeaderExpListView.this.currExpGroupPos != -1) {
    				long eListPos = FtenCustomDcv000PinnedHeaderExpListView.this.getPackedPositionForGroup(FtenCustomDcv000PinnedHeaderExpListView.this.currExpGroupPos);
    				int pos = FtenCustomDcv000PinnedHeaderExpListView.this.getFlatListPosition(eListPos);
    				// When the group row is already on screen it is scrolled smoothly; otherwise
    				// setSelectedGroup jumps straight to it.
    				boolean vis = FtenCustomDcv000PinnedHeaderExpListView.this.getFirstVisiblePosition() <= pos && FtenCustomDcv000PinnedHeaderExpListView.this.getLastVisiblePosition() >= pos;				
    				if (vis) {
    					FtenCustomDcv000PinnedHeaderExpListView.this.smoothScrollToPosition(FtenCustomDcv000PinnedHeaderExpListView.this.currExpGroupPos);
    				} else {
    					FtenCustomDcv000PinnedHeaderExpListView.this.setSelectedGroup(FtenCustomDcv000PinnedHeaderExpListView.this.currExpGroupPos);
    				}
    			}
    		} 
    	}, 400); 
    }
    
    private void configureHeaderView(final int pos) {

    	// expPos is negative when the flat position belongs to no group.
    	int expPos = getPackedPositionGroup(getExpandableListPosition(pos));

    	this.visibleHeaderView = true;
    	if (expPos < 0) {
    		this.visibleHeaderView = false;
    	} else { 
	    	boolean visibleGroupPos = isGroupExpanded(expPos);        
	        if (!visibleGroupPos) {
	        	this.visibleHeaderView = false;        	
	        } else {
	        	View v = exAdapter.getGroup(expPos).getView();
	        	Rect r = new Rect();
	        	v.getHitRect(r);
	            // A group row with its top at 0 sits flush with the top of the list, so no
	            // floating copy is needed over it.
	            if (r.top == 0) {
	            	this.visibleHeaderView = false;
	            }
	        }    	
        }
        
        if (!this.visibleHeaderView) {
            hideHeaderView();
        	return;
        }
    
        // Create Header
        Dcv000RowData element = exAdapter.getGroup(expPos);
    	// Row data is compared by identity; a different instance means a different group, so the
    	// old header is taken out of the parent and discarded.
    	if (headerView != null && headerView.getElement() != element) {
            hideHeaderView();
            ((ViewGroup)getParent()).removeView(headerView);
    		headerView.removeAllViews();
    		headerView = null;
    	}
        
    	// Get header view
        if (headerView == null) {
        	createHeaderView(expPos);
        }
        
        // Scroll within the group
        int offset = 0;
        // Push-up effect, for example with a header height of 60 and the next group row's top at
        // 40: offset = 40 - 60 = -20, so the header is laid out from -20 to 40 and its bottom
        // meets the next row. When that top is at 60 or lower on screen, the offset stays 0.
        if (exAdapter.getGroupCount() > expPos+1) {
	        int nextGroupPos = expPos+1;
	        long nextExpandablePos = getPackedPositionForGroup(nextGroupPos);
	        int nextExpandableFlatPos = getFlatListPosition(nextExpandablePos);
	        boolean nextGroupVisible = getFirstVisiblePosition() <= nextExpandableFlatPos && getLastVisiblePosition() >= nextExpandableFlatPos;
	        if (nextGroupVisible) {
	            View nextGroupView = exAdapter.getGroup(nextGroupPos).getView();
	            Rect r2 = new Rect();
	            nextGroupView.getHitRect(r2);
	            if (headerView.getHeight() > r2.top) {
	                offset = r2.top - headerView.getHeight();
	            }
	        }
        }
        
        // Show header view
        headerView.setVisibility(View.VISIBLE);
        headerView.layout(0, offset, headerView.getWidth(), offset + headerView.getHeight());    	
    }
	
	/**
	 * Builds the header for the given group, sizes it like the group row, and attaches it to the
	 * parent.
	 */
	private void createHeaderView(final int groupPos) {
    	
    	Dcv000RowData element = exAdapter.getGroup(groupPos);
    	
    	this.headerView = createHeaderView(element);
    	this.headerViewWidth  = element.getView().getWidth();
        this.headerViewHeight = element.getView().getHeight();
        
        ((ViewGroup)getParent()).addView(this.headerView, this.headerViewWidth, this.headerViewHeight);        
        this.headerView.requestLayout();
        
        this.headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// expandGroup returns false when the group is already open, so a tap toggles it.
				// groupPos is captured when the header is created.
				boolean isExpand = FtenCustomDcv000PinnedHeaderExpListView.this.expandGroup(groupPos);
				if (!isExpand) {
					FtenCustomDcv000PinnedHeaderExpListView.this.collapseGroup(groupPos);
		    	}
			}
        });
    }
	
	/**
	 * Subclasses can override this to supply another header type; by default the splitter
	 * background and the indicator are shown.
	 */
	protected AbstractFtenCustomRowHeader createHeaderView(Dcv000RowData element) {
		FtenCustomDcv000RowHeader header = new FtenCustomDcv000RowHeader(getContext(), element);
		header.setVisibilitySplitter(true);
    	header.setVisibilityIndicator(true);
    	return header;
	}
	
	protected void hideHeaderView() {
		if (this.headerView != null) {
			this.headerView.setVisibility(View.GONE);
		}
	}
    
    private void clearHeaderView() {
		this.currExpGroupPos = -1;
    	this.visibleHeaderView = false;
    	if (this.headerView != null) {
        	this.headerView.setVisibility(View.GONE);
        	((ViewGroup)getParent()).removeView(this.headerView);
    		this.headerView.removeAllViews();
    		this.headerView = null;
    	}
    }

}
