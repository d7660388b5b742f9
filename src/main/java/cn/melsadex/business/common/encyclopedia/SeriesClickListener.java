/*
 * Receives the seriesId of a tapped work row or play button.
 */
package cn.melsadex.business.common.encyclopedia;

public interface SeriesClickListener {
    void onSeriesClick(String seriesId);
}
