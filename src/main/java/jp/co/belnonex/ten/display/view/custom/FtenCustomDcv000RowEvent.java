/*
 * Builds one list row for a recorded event. The constructor inflates the layout and fills in date,
 * time, type icon and styling from a Dcv000RowData, then asks GetMovieData for the event's
 * thumbnail. The answer comes back through onResult or onError, which store any decoded bitmap in
 * bmpThumb and hand run() to the activity's UI thread. run() then puts the thumbnail, or a bundled
 * placeholder, behind the row. isTrips is fixed at construction and switches every styling choice
 * between the trip-list look and the event-list look.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * DrivingChapter View
 * Event View
 * As a row for evemt. 
 *
 */
public class FtenCustomDcv000RowEvent extends LinearLayout implements GetMovieData.GetMovieDataCallbackHandler, Runnable {

    /** background image view*/
    private ImageView imgBg = null;
    /** icon image view*/
    private ImageView imgIcon = null;
    /** date text view*/
    private TextView txtDate = null;
    /** time text view*/
    private TextView txtTime = null;
    /** Movie Data Obtaining Class*/
    private final GetMovieData function = new GetMovieData();
    /** Thumbnail Bitmap*/
    private Bitmap bmpThumb = null;
    /** flag that in the trip*/
    private final boolean isTrips;

    /* ******************************************************************
     * Initialize processing
     ****************************************************************** */
    /**
     * Constructor
     *
     * @param  context context
     * @param  element Dcv000RowData
     * @param  tripsFlag flag that in the trip (true=Inside Trip,false=outside Trip)
     */
    public FtenCustomDcv000RowEvent(Context context, Dcv000RowData element, boolean tripsFlag) {
        super(context);
        // isTrips must be set before commitView, because commitView reads it for each styling
        // choice.
        isTrips = tripsFlag;

        // Layout Load
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ften_custom_dcv000_row_event, this);

        // instanciation of view
        imgBg = (ImageView) findViewById(R.id.img_bg);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtTime = (TextView) findViewById(R.id.txt_time);

        // View change
        this.commitView(element);

        // bmpThumb is only filled by onResult, so a freshly built row takes the request branch.
        // The picture name in the row's data names the movie to fetch.
        if (this.bmpThumb == null) {
            // Getting Thumbnail
            String movieName = element.getArData().getPictureName();
            requestThumbnailFile(Const.DataType.THUMBNAIL, movieName);

        } else {
            // set Thumbnail
            Resources res = this.getResources();
            Drawable bgimg = new BitmapDrawable(res, this.bmpThumb);
            this.imgIcon.setBackground(bgimg);
        }


    }

    /*
     * View change
     */
    /**
     *  View display contents of data change binding
     *
     * @param element Dcv000RowData
     */
    @SuppressWarnings("deprecation")
    private void commitView(Dcv000RowData element) {

        Resources res = this.getResources();
        // acquisition of date and time
        long detectDate = element.getArData().getDetectDate();

        // set date
        String strDate = "";
        // Trip rows leave the date text empty and hide the comma, so only the time shows. Event
        // rows show the full date.
        if (!isTrips) {
            strDate = CommonUtils.getStringDate(this.getContext(), detectDate);
        } else {
            // hide date and comma
            TextView txtComma = (TextView) findViewById(R.id.txt_camma);
            txtComma.setVisibility(View.INVISIBLE);
        }
        this.txtDate.setText(strDate);

        // Set time
        String format = res.getString(R.string.format_time);
        DateTimeBuilder dtb = DateTimeBuilder.getInstance();
        String strTime = dtb.format(format, detectDate);
        this.txtTime.setText(strTime);

        // event type
        Const.TriggerTypes type = Const.TriggerTypes.search(element.getTriggerType());

        // Function type
        switch (type) {
        // incident
            case DETECT_G:
                // Incident, parked and flagged events each have a trip variant and an event
                // variant of the title icon.
                if (isTrips) {
                    this.imgIcon.setImageResource(R.drawable.trips_title_incident);

                } else {
                    this.imgIcon.setImageResource(R.drawable.event_title_incident);

                }
                break;
            // parked
            case PARKING_REC:
                if (isTrips) {
                    this.imgIcon.setImageResource(R.drawable.trips_title_parked);

                } else {
                    this.imgIcon.setImageResource(R.drawable.event_title_parked);

                }
                break;
            // flagged
            case DETECT_SW:
                if (isTrips) {
                    this.imgIcon.setImageResource(R.drawable.trips_title_flagged);

                } else {
                    this.imgIcon.setImageResource(R.drawable.event_title_flagged);

                }
                break;
            // Other trigger types keep whatever icon the inflated layout supplies.
            default:
                break;
        }

        if (isTrips) {
            this.imgBg.setImageResource(R.drawable.list_bg_eventchapter);

            TextViewCompat.setTextAppearance(this.txtDate, R.style.StyleRowTripsEventDate);
            TextViewCompat.setTextAppearance(this.txtTime, R.style.StyleRowTripsEventTime);


            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_margin);

            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams());
            // setMargins takes pixels, so the 70 dp left and 15 dp top offsets for trip rows go
            // through convDp2Px first.
            layoutParams.setMargins(CommonUtils.convDp2Px(this.getContext(), 70.0F), CommonUtils.convDp2Px(this.getContext(), 15.0F), 0, 0);

        } else {
            // Only event rows get the new-data badge.
            this.setVisibleImgNewData(element.isNewData());
        }
    }
    /**
     * MovieInfoRequest
     * @param datatype Data type
     * @param movieName ShortMovieName
     */
    private void requestThumbnailFile(Const.DataType datatype, String movieName) {
        // The handler is set before getMovie so the callback carrying the outcome reaches this
        // row. The return code is only logged and does not change the flow.
        this.function.setGetMovieDataCallbackHandler(this);
        int ret = this.function.getMovie(datatype, movieName);
        Log.i(this.getClass().getSimpleName(), "GetMovieData#getMovie return code=" + ret);
    }

    /* ******************************************************************
     * Overridden method
     * - GetMovieDataCallbackHandler
     * - Runnable
     ****************************************************************** */
    @Override
    public void onError(ErrorCode errCd, String msg, Throwable cause) {
        // The cast requires this row to be built with an AbstractActivity context. runOnUiThread
        // runs run() at once when already on the UI thread and posts it otherwise. bmpThumb is not
        // set here, so run() shows the placeholder.
        AbstractActivity activity = (AbstractActivity) this.getContext();
        activity.runOnUiThread(this);
    }

    @Override
    public void onResult(MovieInfo movieInfo) {
        // Error handling
        AbstractActivity activity = (AbstractActivity) this.getContext();
        // A missing result or an empty file path falls back to the placeholder without any
        // decoding.
        if (movieInfo == null || TextUtils.isEmpty(movieInfo.getSaveFileFullPath())) {
            activity.runOnUiThread(this);
            return;
        }
        // Each path through onResult hands run() to the UI thread exactly once. If decoding
        // throws, bmpThumb keeps its previous value.
        try {
            // Create Thumbnail
            bmpThumb = BitmapUtils.getThumbnailBitmap(movieInfo.getSaveFileFullPath());
            activity.runOnUiThread(this);
        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), e);
            activity.runOnUiThread(this);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        Resources res = this.getResources();
        BitmapDrawable bgThumb = null;
        // Without a thumbnail, the bundled no_image resource is decoded, and try-with-resources
        // closes the stream.
        if (this.bmpThumb == null) {

            try (InputStream in = res.openRawResource(R.raw.no_image)) {
                bgThumb = new BitmapDrawable(res, in);
            } catch (IOException e) {
                // If the placeholder cannot be read, bgThumb stays null and setBackground clears
                // the background.
                Log.w(this.getClass().getSimpleName(), e);
            }
        } else {
            bgThumb = new BitmapDrawable(res, this.bmpThumb);
        }
        this.imgBg.setBackground(bgThumb);

    }

    /**
     * Update image
     * @param newDataFlg new data
     */
    public void setVisibleImgNewData(boolean newDataFlg) {
        // Trip rows never show the badge, so the call does nothing for them.
        if (!isTrips) {

            ImageView imgNew = (ImageView) findViewById(R.id.img_new_data);
            imgNew.setVisibility(newDataFlg ? View.VISIBLE : View.GONE);
        }
    }
}
