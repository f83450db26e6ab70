/*
 * Builds one list row. When the element has children, the row hosts a nested ExpandableListView
 * holding one header group built from the element, expanded at once. Otherwise the row shows a
 * time label, a thumbnail and a background chosen by the row's place in its group. The thumbnail
 * is fetched through GetMovieData; its callbacks decode the saved file into bmpThumb and post this
 * object as a Runnable to the UI thread, where run sets either that bitmap or the bundled no_image
 * picture. isTrips switches the drawables and hides the new-data icon.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

public class FtenCustomDcv000RowAdv extends LinearLayout implements GetMovieData.GetMovieDataCallbackHandler, Runnable {

	/** GetMovieData */
    private final GetMovieData function = new GetMovieData();

    /** Thumbnail Bitmap */
    private Bitmap bmpThumb = null;

    /** Create position */
    public enum Position { TOP, MID, BOTTOM };

	private ImageView imgThumb = null;
	private TextView txtTime = null;
	private ExpandableListView elvLayer = null;

	/** List or Trips */
	private final boolean isTrips;

    /**
     * isTrips must be set before initialize runs, because initialize calls setVisibleImgNewData,
     * which reads it. initialize finds the views that commitView then fills.
     */
    public FtenCustomDcv000RowAdv(Context context, Dcv000RowData element, Position position, int eventCount, boolean isTrips) {
		super(context);
		this.isTrips = isTrips;
		function.setGetMovieDataCallbackHandler(this);
        initialize(context, element, position, eventCount);
        commitView(element, position, eventCount);
        // Only a row without children shows its own thumbnail, so only such a row starts a fetch.
        if (!element.isExistChild()) {
	        if (this.bmpThumb == null) {
	        	requestThumbnailFile(Const.DataType.THUMBNAIL, element.getArData().getPictureName());
	        } else {
	        	this.imgThumb.setImageBitmap(this.bmpThumb);
	        }
        }
    }
	
    protected void initialize(Context context, Dcv000RowData element, Position position, int eventCount) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		inflater.inflate(R.layout.ften_custom_dcv000_row_adv, this);
		this.imgThumb = (ImageView)findViewById(R.id.img_thumb);
		this.txtTime= (TextView)findViewById(R.id.txt_time);
		this.elvLayer = (ExpandableListView)findViewById(R.id.elv_layer);
		// imgNewData's visibility follows the element's new-data flag, except for trips, which
		// have no such icon.
		setVisibleImgNewData(element.isNewData());
    }
    
    protected void commitView(Dcv000RowData element, Position position, int eventCount) {
		
    	if (element.isExistChild()) {

	    	// Copies the element into a row marked as a header with event type AVD, so the nested
	    	// adapter shows it as the single group, with the element's children under it.
	    	Dcv000RowData headerRow = new Dcv000RowData();
	    	headerRow.setEventType(Const.EventType.AVD);
	    	headerRow.setElements(element.getElements());
	    	headerRow.setArData(element.getArData());
	    	headerRow.setHeader(true);
		    	
	    	// The context must be an AbstractActivity whose fragment is a Dcv000Fragment; that
	    	// fragment also receives child clicks.
	    	Dcv000Fragment fragment = (Dcv000Fragment)((AbstractActivity)getContext()).getFragment();
	    	Dcv000ExpandableListAdapter exAdapter = new Dcv000ExpandableListAdapter(fragment, Arrays.asList(headerRow));
	    	
	    	this.elvLayer.setVisibility(View.VISIBLE);
	    	this.elvLayer.setScrollingCacheEnabled(false);
			this.elvLayer.setOnChildClickListener(fragment);
	    	this.elvLayer.setAdapter(exAdapter);
	    	CommonUtils.setIndicatorBoundsRight(getContext(), this.elvLayer, 50.0f, 30.0f);
	    	// Group 0 is the only group, and it is opened at once so the children are visible
	    	// without a tap.
	    	this.elvLayer.expandGroup(0);
	    	
    	} else {
    		commitDefaultView(element, position, eventCount);
    	}
    	
    }
    
    protected final void commitDefaultView(Dcv000RowData element, Position position, int eventCount) {
		
		long date = element.getArData().getDetectDate();
		this.imgThumb.setVisibility(View.VISIBLE);
    	this.txtTime.setVisibility(View.VISIBLE);

		String timeStr = DateTimeBuilder.getInstance().format(getResources().getString(R.string.format_time), date);
		this.txtTime.setText(timeStr);

    	ImageView imgLayout = (ImageView)findViewById(R.id.layout_base);
		// If TOP is also the only event (eventCount 1), it takes the bottom background that closes
		// the group. With three events, TOP and MID take the mid background and BOTTOM takes the
		// bottom one.
		switch(position) {
		case TOP:
			if (eventCount == 1) {
				imgLayout.setImageResource(this.isTrips ? R.drawable.list_bg_eventchapter_opened_bottom : R.drawable.list_bg_adventurechapter_opened_bottom);
			} else {
				imgLayout.setImageResource(this.isTrips ? R.drawable.list_bg_eventchapter_opened_mid : R.drawable.list_bg_adventurechapter_opened_mid);
			}
			break;
		case MID:
			imgLayout.setImageResource(this.isTrips ? R.drawable.list_bg_eventchapter_opened_mid : R.drawable.list_bg_adventurechapter_opened_mid);
			break;
		case BOTTOM:
			imgLayout.setImageResource(this.isTrips ? R.drawable.list_bg_eventchapter_opened_bottom : R.drawable.list_bg_adventurechapter_opened_bottom);
			break;
		}

    }
    
	private void requestThumbnailFile(Const.DataType dataType, String fileName) {
		try {
			this.function.setGetMovieDataCallbackHandler(this);
			// The return code is only logged; the outcome arrives later through onResult or
			// onError.
			int result = this.function.getMovie(dataType, fileName);
			Log.i(this.getClass().getSimpleName(), "GetMovieData#getMovie return code=" + result);
		} catch (Exception e) {
			// If the request throws, run is called directly; with bmpThumb still null, it shows
			// the no_image picture.
			run();
		}
	}

	/**
	 * On error, run is posted to the UI thread and shows whatever bmpThumb holds, otherwise the
	 * no_image picture.
	 */
	public void onError(ErrorCode errCode, String detail, Throwable th) {
		((AbstractActivity)this.getContext()).runOnUiThread(this);
	}

	public void onResult(MovieInfo info) {
		
		AbstractActivity activity = (AbstractActivity)this.getContext();

		// No file was saved, so the no_image picture is shown.
		if (info == null || TextUtils.isEmpty(info.getSaveFileFullPath())) {
			activity.runOnUiThread(this);
			return;
		}
		
		try {
			// Decoding runs on the thread that delivers the callback; only the view update is
			// posted to the UI thread.
			this.bmpThumb = BitmapUtils.getThumbnailBitmap(info.getSaveFileFullPath());
			activity.runOnUiThread(this);
			
		} catch (Exception e) {
			Log.w(this.getClass().getSimpleName(), e);
			activity.runOnUiThread(this);
		}
	}
	
	/**
	 * Touches imgThumb, so it must run on the UI thread; the callbacks post it there.
	 */
	public void run() {
		
		BitmapDrawable drawable = null;
		if (this.bmpThumb == null) {
			try (InputStream in = getResources().openRawResource(R.raw.no_image)) {
				drawable = new BitmapDrawable(getResources(), in);
			} catch (IOException e) {
				// If the raw resource cannot be read, drawable stays null and the image is
				// cleared.
				Log.w(this.getClass().getSimpleName(), e);
			}
		} else {
			drawable = new BitmapDrawable(getResources(), this.bmpThumb);
		}
		
		this.imgThumb.setImageDrawable(drawable);
		
	}

	/**
	 * Gets the imgThumb
	 *
	 * @return the imgThumb
	 */
	public ImageView getImgThumb() {
		return imgThumb;
	}

	/**
	 * Sets the imgThumb
	 *
	 * @param imgThumb the imgThumb to set
	 */
	public void setImgThumb(ImageView imgThumb) {
		this.imgThumb = imgThumb;
	}

	/**
	 * Gets the txtTime
	 *
	 * @return the txtTime
	 */
	public TextView getTxtTime() {
		return txtTime;
	}

	/**
	 * Sets the txtTime
	 *
	 * @param txtTime the txtTime to set
	 */
	public void setTxtTime(TextView txtTime) {
		this.txtTime = txtTime;
	}

	/**
	 * Gets the elvLayer
	 *
	 * @return the elvLayer
	 */
	public ExpandableListView getElvLayer() {
		return elvLayer;
	}

	/**
	 * Sets the elvLayer
	 *
	 * @param elvLayer the elvLayer to set
	 */
	public void setElvLayer(ExpandableListView elvLayer) {
		this.elvLayer = elvLayer;
	}

	/**
	 * Sets the visibility of "imgNewData"
	 * @param visible true for "VISIBLE", false for "GONE"
	 */
	public void setVisibleImgNewData(boolean visible) {
		// Trips does not have new_data icon
		if (this.isTrips) {return;}
		final int visibility = visible ? View.VISIBLE : View.GONE;
		final ImageView imgNewData = (ImageView)findViewById(R.id.img_new_data);
		imgNewData.setVisibility(visibility);
	}
}
