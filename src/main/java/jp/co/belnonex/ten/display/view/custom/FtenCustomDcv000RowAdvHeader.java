/*
 * Draws a header row for an entry: date, time, a background, an expand indicator, and an icon
 * whose background shows the entry's thumbnail. The constructor inflates the layout and fills it
 * from the element through commitView. It then either uses a thumbnail passed in or requests one
 * through GetMovieData. The callbacks and setBmpThumb all post this object to the UI thread, where
 * run paints bmpThumb, or the bundled no_image picture, as imgIcon's background. getElement
 * returns the bound element for the AbstractFtenCustomRowHeader contract.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

public class FtenCustomDcv000RowAdvHeader extends AbstractFtenCustomRowHeader implements GetMovieData.GetMovieDataCallbackHandler, Runnable {
	
	private ImageView imgBg = null;
	private ImageView imgIndicator = null;
	private ImageView imgIcon = null;
	private TextView txtDate = null;
	private TextView txtTime = null;

	/** GetMovieData */
    private final GetMovieData function = new GetMovieData();
    
    /** Thumbnail Bitmap */
    private Bitmap bmpThumb = null;
    
    /**
     * Set by commitView and returned by getElement.
     */
    private Dcv000RowData element = null;
    
	/** List or Trips */
	private final boolean isTrips;

	/**
	 * Gets the bmpThumb
	 *
	 * @return the bmpThumb
	 */
	public Bitmap getBmpThumb() {
		return bmpThumb;
	}

	/**
	 * Sets the bmpThumb and update the tumbnail
	 *
	 * @param bmpThumb the bmpThumb to set
	 */
	public void setBmpThumb(Bitmap bmpThumb) {
		// The update is posted to the UI thread, so this may be called from any thread.
		this.bmpThumb = bmpThumb;
		((AbstractActivity)this.getContext()).runOnUiThread(this);
	}
    
    @Override
    public Dcv000RowData getElement() {
    	return this.element;
    }

    public FtenCustomDcv000RowAdvHeader(Context context, Dcv000RowData element, boolean isTrips) {
    	this(context, element, isTrips, null);
    }

    /**
     * Constructor
     * @param context Context
     * @param element A element of the row
     * @param isTrips true for "trip", false for "list"
     * @param bmpThumb Initial thumbnail picture or null
     */
    public FtenCustomDcv000RowAdvHeader(Context context, Dcv000RowData element, boolean isTrips, Bitmap bmpThumb) {
    	
    	// Set fields
    	super(context);
    	this.isTrips = isTrips;
    	// Passing a non-null bitmap skips the fetch in the constructor.
    	this.bmpThumb = bmpThumb;
    	
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		inflater.inflate(R.layout.ften_custom_dcv000_row_adv_header, this);

		this.imgBg = (ImageView)findViewById(R.id.img_bg);
		this.imgIcon = (ImageView)findViewById(R.id.img_icon);
    	this.txtDate = (TextView)findViewById(R.id.txt_date);
    	this.txtTime = (TextView)findViewById(R.id.txt_time);
		this.imgIndicator = (ImageView)findViewById(R.id.img_indicator);

		// Fills the texts and backgrounds first; the thumbnail is handled after that.
		commitView(element);
		if (this.bmpThumb == null) {
	    	requestThumbnailFile(Const.DataType.THUMBNAIL, element.getArData().getPictureName());
		} else {
			this.imgIcon.setBackground(new BitmapDrawable(getResources(), bmpThumb));
		}
	}
    
    private void commitView(Dcv000RowData element) {

    	this.element = element;

    	Resources res = getResources();
    	
		// Date
		long date = element.getArData().getDetectDate();
    	String dateStr;
    	// Trips leave the date empty and make txt_camma INVISIBLE, which keeps the space it takes
    	// in the layout.
    	if(isTrips) {
    		dateStr = "";
    		findViewById(R.id.txt_camma).setVisibility(View.INVISIBLE);
    	} else {
    		dateStr = CommonUtils.getStringDate(getContext(), date);
    	}
		this.txtDate.setText(dateStr);
		
		// Time
		String timeFormat = res.getString(R.string.format_time);
		String timeStr = DateTimeBuilder.getInstance().format(timeFormat, date);
		this.txtTime.setText(timeStr);

		// Auto Rec
		if (element.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()) {
			this.txtDate.setVisibility(View.INVISIBLE);
			this.txtTime.setVisibility(View.INVISIBLE);
			this.imgBg.setVisibility(View.GONE);
    	}
		
		// For trips
		if (isTrips) {
			// Set margin
	        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)findViewById(R.id.layout_margin).getLayoutParams();
	        // Moves the content 70 dp from the left and 15 dp from the top, converted to pixels
	        // for the current screen density.
	        params.setMargins(CommonUtils.convDp2Px(getContext(), 70), CommonUtils.convDp2Px(getContext(), 15), 0, 0);
	        // Replace icon and background picture for trips
			this.imgIcon.setImageResource(R.drawable.trips_title_adventure);
			this.imgBg.setImageResource(R.drawable.list_bg_eventchapter);
		}
    }

	/**
	 * Request a tumbnail file
	 */
	private void requestThumbnailFile(Const.DataType dataType, String fileName) {
		// Unlike the list row, this has no catch block, so an exception from getMovie leaves the
		// constructor.
		this.function.setGetMovieDataCallbackHandler(this);
		int result = this.function.getMovie(dataType, fileName);
		Log.i(this.getClass().getSimpleName(), "GetMovieData#getMovie return code=" + result);
	}

	public void onError(ErrorCode errCode, String detail, Throwable th) {
		((AbstractActivity)this.getContext()).runOnUiThread(this);
	}

	public void onResult(MovieInfo info) {
		
		AbstractActivity activity = (AbstractActivity)this.getContext();
		
		// No saved file, so run shows the no_image picture.
		if (info == null || TextUtils.isEmpty(info.getSaveFileFullPath())) {
			activity.runOnUiThread(this);
			return;
		}

		try {
			this.bmpThumb = BitmapUtils.getThumbnailBitmap(info.getSaveFileFullPath());
			activity.runOnUiThread(this);
			
		} catch (Exception e) {
			// On a decode failure bmpThumb keeps its earlier value, and the view is still
			// refreshed.
			Log.w(this.getClass().getSimpleName(), e);
			activity.runOnUiThread(this);
		}
	}
	
	public void run() {
		
		BitmapDrawable drawable = null;
		if (this.bmpThumb == null) {
			try (InputStream in = getResources().openRawResource(R.raw.no_image)) {
				drawable = new BitmapDrawable(getResources(), in);
			} catch (IOException e) {
				Log.w(this.getClass().getSimpleName(), e);
			}
		} else {
			drawable = new BitmapDrawable(getResources(), this.bmpThumb);
		}
		
		// The thumbnail goes to the background, so any image source set in commitView is drawn
		// over it.
		this.imgIcon.setBackground(drawable);
	}
	
	/**
	 * Replaces the background chosen in commitView, including the trips one, with the opened-top
	 * or closed variant. For auto-rec rows, imgBg stays GONE either way.
	 */
	public final void setVisibilitySplitter(boolean isVisible) {
		if (isVisible) {
			this.imgBg.setImageResource(isTrips ? R.drawable.list_bg_eventchapter_opened_top : R.drawable.list_bg_adventurechapter_opened_top);
		} else {
			this.imgBg.setImageResource(isTrips ? R.drawable.list_bg_eventchapter : R.drawable.list_bg_adventurechapter);
		}
	}
	
	public final void setVisibilityIndicator(boolean isVisible) {
    	// GONE removes the indicator from the layout, not only from view.
    	this.imgIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

}
