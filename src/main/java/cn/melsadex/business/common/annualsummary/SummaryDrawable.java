package cn.melsadex.business.common.annualsummary;

import javax.microedition.khronos.opengles.GL10;

/**
 * A shape of the annual chart that AnnualChartRenderer draws, in its world coordinates, once per
 * frame.
 */
public interface SummaryDrawable {
    void draw(GL10 gl);
}
