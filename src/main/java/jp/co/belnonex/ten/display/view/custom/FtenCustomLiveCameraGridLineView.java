package jp.co.belnonex.ten.display.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a camera framing grid over its own area. The view is split into scale equal columns and
 * rows. A frame is drawn one cell in from each edge, fainter lines mark each inner cell boundary,
 * and two opaque lines cross the whole view at the middle boundary. Scale, stroke width and both
 * colors can be overridden from layout attributes. setVisible turns the drawing on or off without
 * touching the view's own visibility.
 */
public final class FtenCustomLiveCameraGridLineView extends View {
	private int scale = 8;
	private float strokeWidth = 1.25f;
	private int anchorLineColor = Color.YELLOW;
	private int lineColor = Color.WHITE;
	private boolean visible = true;
    
	/**
	 * This constructor skips initialize, so the defaults stay in effect.
	 */
	public FtenCustomLiveCameraGridLineView(Context context) {
		super(context);
	}
	
	public FtenCustomLiveCameraGridLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}
	
	public FtenCustomLiveCameraGridLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	public FtenCustomLiveCameraGridLineView(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(attrs);
	}
	
	/**
	 * 初期化処理
	 * 
	 * @param attrs Attributes
	 */
	private final void initialize(AttributeSet attrs) {
		if(attrs != null) {
			final int count = attrs.getAttributeCount();
			if(count > 0) {
				for(int i = 0; i < count; i++) {
					final String name = attrs.getAttributeName(i);
					// Attributes are matched by name alone, so a matching name from any namespace
					// applies.
					if("scale".equals(name)) {
						this.scale = attrs.getAttributeIntValue(i, this.scale);
					}
					if("strokeWidth".equals(name)) {
						this.strokeWidth = attrs.getAttributeFloatValue(i, this.strokeWidth);
					}
					if("anchorLineColor".equals(name)) {
						this.anchorLineColor = attrs.getAttributeIntValue(i, this.anchorLineColor);
					}
					if("lineColor".equals(name)) {
						this.lineColor = attrs.getAttributeIntValue(i, this.lineColor);
					}
				}
			}
		}
	}

	
	/**
	 * 描画処理
	 */
	@Override
    @SuppressLint("DrawAllocation")
	protected final void onDraw(Canvas canvas) {
		
		if(this.visible) {
			// サイズ情報の取得
			int width = this.getWidth();
			int height = this.getHeight();
			
			// 描画　Paint
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(false);
			paint.setStrokeWidth(this.strokeWidth);
			
			// 交点
			float pointX = 0F;
			float pointY = 0F;
			
			// The division keeps the fraction, so all cells are equal. For example, a width of 100
			// with scale 8 gives 12.5.
			float colWidth = (float) width / this.scale;
			float rowHeight = (float) height / this.scale;
	
			// 線描画
			int anchor = this.scale / 2;
			
			// 描画準備
			paint.setColor(this.lineColor);
			// setAlpha comes after setColor because setColor replaces the alpha. Inner lines are
			// drawn at half opacity; the frame and cross lines are fully opaque.
			paint.setAlpha(0x80);
			for (int i = this.scale - 2; i > 1 ; i--) {
				float x = width - (colWidth * i);
				float y = height - (rowHeight * i);
				
				// 垂直線を描く
				canvas.drawLine(x, rowHeight, x, height - rowHeight, paint);
				// 水平線を描く
				canvas.drawLine(colWidth, y, width - colWidth, y, paint);
				
				// 交点の算出
				if(anchor == i) {
					// anchor is scale / 2, so for scale 8 the line at i = 4 is the center. For a
					// width of 100 that is 100 - 4 × 12.5 = 50.
					pointX = x;
					pointY = y;
				}
			}
			
			// 外枠
			paint.setColor(this.lineColor);
			paint.setAlpha(0xFF);
			canvas.drawRect(colWidth, rowHeight, width - colWidth, height - rowHeight, paint);
			
			// 中心線
			paint.setColor(this.anchorLineColor);
			paint.setAlpha(0xFF);
			// The cross lines run edge to edge, past the frame.
			canvas.drawLine(pointX, 0F, pointX, height, paint);
			canvas.drawLine(0F, pointY, width, pointY, paint);
		}
		
		// View そのものの描画
		super.onDraw(canvas);
	}
	
	/**
	 * Viewの可視化、不可視化を行います
	 * 
	 * @return
	 */
	public boolean isVisible() {
		// Reports the drawing flag only, not the View's own visibility.
		return visible;
	}

	/**
	 * Viewの可視化、不可視化を行います
	 * 
	 * @param visible true=可視化、false=不可化
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		// invalidate makes onDraw run again, so the change shows at once.
		this.invalidate();
	}
}
