package cn.melsadex.business.common.annualsummary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A book of pages turned by dragging. The spine is the left edge: a drag to the left lifts the
 * current page's right edge and folds it over along a vertical line that follows the finger,
 * showing the next page below it and the page's back (its picture seen through, under its back
 * colour) on the folded part; a drag to the right brings the previous page back the same way.
 * On release a page that is folded past the middle turns all the way, any other falls back.
 * The pages come from a PageProvider, which fills each page when it is needed.
 */
public class CurlView extends View {
    private static final long TURN_MILLIS = 300;
    private static final int CURL_NONE = 0;
    private static final int CURL_NEXT = 1;
    private static final int CURL_PREVIOUS = 2;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect pageRect = new Rect();
    private final int touchSlop;

    private PageProvider pageProvider;
    private PageChangeListener pageChangeListener;
    private boolean allowLastPageCurl = true;
    private int currentIndex;
    private CurlPage currentPage;

    private int curlState = CURL_NONE;
    /** The page being folded and the page under it while a turn is on. */
    private CurlPage turningPage;
    private CurlPage underPage;
    /** The fold line's x: the view's width while the turning page lies flat, 0 when it is turned. */
    private float foldX;
    private float downX;
    private boolean dragging;
    private ValueAnimator turnAnimator;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageProvider(PageProvider provider) {
        pageProvider = provider;
        setCurrentIndex(currentIndex);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** false: the last page cannot be turned (to the empty back of the book). */
    public void setAllowLastPageCurl(boolean allow) {
        allowLastPageCurl = allow;
    }

    /** Shows the page at index at once, ending any turn; the page is filled anew. */
    public void setCurrentIndex(int index) {
        endTurn();
        int count = pageProvider == null ? 0 : pageProvider.getPageCount();
        currentIndex = Math.max(0, Math.min(index, count - 1));
        currentPage = count == 0 ? null : loadPage(currentIndex, currentIndex);
        invalidate();
    }

    /** A turn running when the screen goes away ends where it was heading. */
    public void onPause() {
        endTurn();
    }

    public void onResume() {
        invalidate();
    }

    private CurlPage loadPage(int frontIndex, int index) {
        if (index < 0 || index >= pageProvider.getPageCount()) {
            return null;
        }
        CurlPage page = new CurlPage();
        pageProvider.updatePage(page, currentIndex, frontIndex, index);
        return page;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageProvider == null || pageProvider.getPageCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endTurn();
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    startTurn(dx < 0);
                }
                if (curlState == CURL_NEXT) {
                    foldX = clamp(getWidth() + dx);
                } else if (curlState == CURL_PREVIOUS) {
                    foldX = clamp(dx);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    finishTurn(event.getX() < downX);
                }
                return true;
            default:
                return true;
        }
    }

    private float clamp(float x) {
        return Math.max(0, Math.min(x, getWidth()));
    }

    private void startTurn(boolean next) {
        int count = pageProvider.getPageCount();
        if (next && (currentIndex < count - 1 || (allowLastPageCurl && currentIndex == count - 1))) {
            curlState = CURL_NEXT;
            turningPage = currentPage;
            underPage = loadPage(currentIndex, currentIndex + 1);
            foldX = getWidth();
            if (pageChangeListener != null) {
                pageChangeListener.onStartCurl(currentIndex, currentIndex + 1);
            }
        } else if (!next && currentIndex > 0) {
            curlState = CURL_PREVIOUS;
            turningPage = loadPage(currentIndex - 1, currentIndex - 1);
            underPage = currentPage;
            foldX = 0;
            if (pageChangeListener != null) {
                pageChangeListener.onStartCurl(currentIndex, currentIndex - 1);
            }
        }
    }

    /**
     * The page change is made (and told) as the finger lifts, before the release is told with the
     * page that the drag started on; the fold then moves on to its end.
     */
    private void finishTurn(boolean turnNext) {
        int position = currentIndex;
        float target;
        if (curlState == CURL_NEXT) {
            boolean turned = foldX < getWidth() / 2f;
            target = turned ? 0 : getWidth();
            if (turned) {
                changePage(currentIndex + 1, underPage);
            }
        } else if (curlState == CURL_PREVIOUS) {
            boolean turned = foldX > getWidth() / 2f;
            target = turned ? getWidth() : 0;
            if (turned) {
                changePage(currentIndex - 1, turningPage);
            }
        } else {
            target = foldX;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onTouchUp(position, turnNext);
        }
        if (curlState == CURL_NONE) {
            return;
        }
        turnAnimator = ValueAnimator.ofFloat(foldX, target);
        turnAnimator.setDuration(TURN_MILLIS);
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                foldX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearTurn();
            }
        });
        turnAnimator.start();
    }

    private void changePage(int index, CurlPage page) {
        currentIndex = index;
        currentPage = page;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentIndex);
        }
    }

    private void endTurn() {
        if (turnAnimator != null) {
            turnAnimator.end();
        }
        clearTurn();
    }

    private void clearTurn() {
        turnAnimator = null;
        curlState = CURL_NONE;
        turningPage = null;
        underPage = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        pageRect.set(0, 0, width, height);
        if (curlState == CURL_NONE) {
            drawSide(canvas, currentPage, CurlPage.SIDE_FRONT);
            return;
        }
        drawSide(canvas, underPage, CurlPage.SIDE_FRONT);
        // The flat part of the turning page: from the spine to the fold.
        canvas.save();
        canvas.clipRect(0, 0, foldX, height);
        drawSide(canvas, turningPage, CurlPage.SIDE_FRONT);
        canvas.restore();
        // The folded part (fold to right edge), turned over about the fold line.
        canvas.save();
        canvas.scale(-1, 1, foldX, 0);
        canvas.clipRect(foldX, 0, width, height);
        drawSide(canvas, turningPage, CurlPage.SIDE_BACK);
        canvas.restore();
    }

    private void drawSide(Canvas canvas, CurlPage page, int side) {
        if (page == null) {
            return;
        }
        Bitmap texture = page.getTexture(side);
        if (texture != null) {
            canvas.drawBitmap(texture, null, pageRect, paint);
        }
        canvas.drawColor(page.getColor(side));
    }

    /** Fills the pages of a CurlView. */
    public interface PageProvider {
        int getPageCount();

        /**
         * Fills page with the picture of the page at currentEndIndex. currentFirstIndex is the page
         * shown when the fill was asked for, currFrontIndex the page on top (the one being turned
         * during a turn).
         */
        void updatePage(CurlPage page, int currentFirstIndex, int currFrontIndex, int currentEndIndex);
    }

    public interface PageChangeListener {
        /** A drag started turning from one page towards another. */
        void onStartCurl(int fromPage, int toPage);

        /** The finger lifted after a drag that started on position; turnNext: the drag went left. */
        void onTouchUp(int position, boolean turnNext);

        /** The page at endIndex is now the current page. */
        void onPageChanged(int endIndex);
    }
}
