/*
 * A custom view that fills a triangle whose apex sits at the top center of a configured width,
 * with its base along the view's bottom edge. The constructor reads color and sizes from standard
 * Android attributes in the XML, then builds the paint once with a fixed 0.9 opacity. onMeasure
 * uses 10 dp for any dimension that is not exactly specified.
 */
package cn.melsadex.business.common.annualmeeting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class Triangle extends View {
    private Context context;
    private AttributeSet attributeSet;
    private int color = Color.parseColor("#E9E1CC");
    private Paint paint;
    /**
     * readAttributes reads by index into this array: 0 textColor, 1 layout_width, 2 layout_height,
     * 3 layout_marginLeft.
     */
    private static int[] attrs = {android.R.attr.textColor, android.R.attr.layout_width, android.R.attr.layout_height,
            android.R.attr.layout_marginLeft, android.R.attr.alpha};
    /**
     * Field initializers run after the super constructor, so resources are already available. At
     * density 2.0, 25 dp gives 50 px.
     */
    private int width = dpToPx(25);
    private int height = dpToPx(25);
    private int marginLeft = 0;
    /**
     * In initPaint this becomes (int)(0.9 × 255) = 229.
     */
    private float alpha = (float) 0.9;
    public Triangle(Context context) {
        this(context,null);
    }

    public Triangle(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Triangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attributeSet = attrs;
        // Attributes are read before the paint is built so the paint picks up the XML color.
        readAttributes(this.context, this.attributeSet);
        initPaint();
    }
    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Clamping keeps alpha × 255 within the 0–255 range the paint accepts.
        if (alpha > 1) alpha = 1;
        if (alpha < 0) alpha = 0;
        paint.setAlpha((int) (alpha * 255));
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, Triangle.attrs);
        width = ta.getDimensionPixelSize(1, width);
        height = ta.getDimensionPixelSize(2, height);
        color = ta.getColor(0, color);
        marginLeft = ta.getDimensionPixelSize(3, marginLeft);
        ta.recycle();
    }

    /**
     * The cast truncates: 25 dp at density 1.5 is 37.5, which becomes 37 px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        // With width 50 the apex is at x = 25. The base runs from 0 to width at the measured
        // height, so a width larger than the view gets clipped.
        path.moveTo(width/2, 0);
        path.lineTo(0, getHeight());
        path.lineTo(width,getHeight());
        path.close();
        canvas.drawPath(path,paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size chosen by super is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureW,measureH;

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        // Both AT_MOST and UNSPECIFIED count as wrap_content here.
        boolean wrapW = modeW == MeasureSpec.AT_MOST || modeW == MeasureSpec.UNSPECIFIED;

        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        boolean wrapH = modeH == MeasureSpec.AT_MOST || modeH == MeasureSpec.UNSPECIFIED;
        // Both lines print to standard error on every measure pass.
        System.err.println("--------------:"+wrapW+"  "+wrapH);
        System.err.println("--------------:"+MeasureSpec.getSize(widthMeasureSpec)+"  "+MeasureSpec.getSize(heightMeasureSpec));
        // For example, a height given as wrap_content with an exact width yields a 10 dp height,
        // so the base is drawn at y = 10 dp.
        if(wrapW && wrapH) {
            measureW = dpToPx(10);
            measureH = dpToPx(10);
        }
        else if (wrapW && !wrapH){
            measureW = dpToPx(10);
            measureH = MeasureSpec.getSize(heightMeasureSpec);
        }else if (!wrapW && wrapH) {
            measureW = MeasureSpec.getSize(widthMeasureSpec);
            measureH = dpToPx(10);
        }else{
            measureW = MeasureSpec.getSize(widthMeasureSpec);
            measureH = MeasureSpec.getSize(heightMeasureSpec);

        }
        setMeasuredDimension(measureW, measureH);
    }

}
