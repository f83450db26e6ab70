/*
 * Builds the header row of a driving chapter group from a Dcv000RowData. The constructor inflates
 * the layout, looks up its views and binds the data once through commitView, which also keeps the
 * element for getElement. A row whose trigger type is AR_REC gets the chapter look with the time
 * only; other rows show date and time. Callers later show or hide the splitter and indicator
 * images through the two public setters.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

/**
 * DrivingChapter View
 * Header View
 *
 */
public class FtenCustomDcv000RowHeader extends AbstractFtenCustomRowHeader {
    /** Padding Top*/
    private static final int PAD_TOP = 10;
    /** background image view*/
    private ImageView imgBg = null;
    /** splitter image view*/
    private ImageView imgSplitter = null;
    /** indicator image view*/
    private ImageView imgIndicator = null;
    /** time text view*/
    private TextView txtTime = null;
    /** date text view*/
    private TextView txtDate = null;
    /** hold Element */
    private Dcv000RowData element = null;

    /* ******************************************************************
     * Constructor
     ****************************************************************** */
    /**
     * Constructor
     *
     * @param  context context
     * @param  element Element Object
     */
    public FtenCustomDcv000RowHeader(Context context, Dcv000RowData element) {
        super(context);
        // Layout Load
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ften_custom_dcv000_row_header, this);

        // instance of view
        imgBg = (ImageView) findViewById(R.id.img_bg);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtDate = (TextView) findViewById(R.id.txt_date);
        imgSplitter = (ImageView) findViewById(R.id.img_splitter_open);
        imgIndicator = (ImageView) findViewById(R.id.img_indicator);

        // View change
        this.commitView(element);
    }

    /**
     * Returns the element passed to the constructor, which commitView stores. It is null only
     * until commitView runs.
     */
    @Override
    public Dcv000RowData getElement() {
        return this.element;
    }

    /* ******************************************************************
     * View change
     ****************************************************************** */
    /**
     * View display contents of data change binding
     *
     * @param element Dcv000RowData
     */
    private void commitView(Dcv000RowData element) {
        // The element is stored first so getElement reflects this binding.
        this.element = element;

        // acquisition of date and time
        long detectDate = element.getArData().getDetectDate();
        String strDate = "";

        // chapter type Set
        if (element.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()) {
            // AR_REC chapter rows drop the date and its comma, leaving only the time. They also
            // switch to the chapter background, icon and text style.
            this.txtDate.setVisibility(View.GONE);

            findViewById(R.id.txt_comma).setVisibility(View.GONE);

            this.imgBg.setImageResource(R.drawable.list_bg_chapter);

            ImageView imgIcon = (ImageView) findViewById(R.id.img_icon);
            imgIcon.setImageResource(R.drawable.icon_chapter);

            TextViewCompat.setTextAppearance(this.txtTime, R.style.StyleRowAr);

            LinearLayout ll = (LinearLayout) findViewById(R.id.layout_item);
            // PAD_TOP goes to setPadding, which takes pixels, so the 10 is not scaled for screen
            // density. The two spacers are then made visible for the chapter layout.
            ll.setPadding(0, PAD_TOP, 0, 0);

            Space space   = (Space) findViewById(R.id.space);
            space.setVisibility(View.VISIBLE);
            Space space2  = (Space) findViewById(R.id.space2);
            space2.setVisibility(View.VISIBLE);


        } else {
            // Set date
            strDate = CommonUtils.getStringDate(this.getContext(), detectDate);
            this.txtDate.setText(strDate);

        }
        // Unconfirmed Movie color
        boolean isUnread = (element.getMoviePath().size() == 0);
        // A row whose movie path list is empty counts as unconfirmed and gets the color from the
        // unconfirmed_line_bg_color setting. A row with at least one path is white.
        this.setBackgroundColor(isUnread ? SettingProperties.getInstance().getHexInteger("unconfirmed_line_bg_color") : Color.WHITE);
        // Set time
        String format = this.getResources().getString(R.string.format_time);
        DateTimeBuilder dtb = DateTimeBuilder.getInstance();
        // For both row kinds, the time is formatted from the same detectDate, using the
        // format_time string resource.
        String strTime = dtb.format(format, detectDate);
        this.txtTime.setText(strTime);
    }
    /* ******************************************************************
     * method about Splitter View
     ****************************************************************** */
    /**
     * visiblity setting of splitter view
     *
     * @param isVisible true = view display, false = non-display
     */
    public final void setVisibilitySplitter(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden splitter frees its space in the layout.
        this.imgSplitter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    /**
     * visiblity setting of indicator view
     *
     */
    public final void setVisibilityIndicator(boolean isVisible) {
        // The indicator follows the same rule: false removes it from the layout entirely.
        this.imgIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
