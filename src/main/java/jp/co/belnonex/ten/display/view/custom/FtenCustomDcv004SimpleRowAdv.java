package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * FtenCustomDcv000RowAdv
 * Advertisement area in the lower part of screen
 *
 */
public final class FtenCustomDcv004SimpleRowAdv extends FtenCustomDcv000RowAdv {


    /**
     * Constructor
     *
     * @param context context
     * @param element Dcv000RowData
     * @param position Position
     */

    public FtenCustomDcv004SimpleRowAdv(Context context, Dcv000RowData element,
            Position position, int eventCount) {
        // Fixes the parent's final flag to false for this simple row. initialize and commitView
        // below are the overrides the parent calls.
        super(context, element, position, eventCount, false);
    }

    /* ******************************************************************
     * Overridden methods
     * - FtenCustomDcv000RowAdv
     ****************************************************************** */
    /**
     * Initialization
     * Setting View
     * @param context Context
     * @param element Dcv000RowData
     * @param position Position
     */
    @Override
    protected void initialize(Context context, Dcv000RowData element,
            Position position, int eventCount) {
        // updata type
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The shared dcv000 advertisement layout is reused, and only the thumbnail and time views
        // are bound.
        inflater.inflate(R.layout.ften_custom_dcv000_row_adv, this);

        // setting view
        this.setImgThumb((ImageView) this.findViewById(R.id.img_thumb));
        this.setTxtTime((TextView) this.findViewById(R.id.txt_time));
    }

    /**
     *  View display contents of data change binding
     * @param element Dcv000RowData
     * @param position Position
     */
    @Override
    protected void commitView(Dcv000RowData element, Position position, int eventCount) {
        // base setting
        super.commitDefaultView(element, position, eventCount);
    }

}
