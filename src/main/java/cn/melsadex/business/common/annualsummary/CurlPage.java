package cn.melsadex.business.common.annualsummary;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of a CurlView: the picture on its front and on its back, and a colour laid over each
 * side (a translucent colour lets the picture show through, as paper does).
 */
public class CurlPage {
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public static final int SIDE_BOTH = 3;

    private Bitmap frontTexture;
    private Bitmap backTexture;
    private int frontColor = Color.TRANSPARENT;
    private int backColor = Color.TRANSPARENT;

    public void setTexture(Bitmap texture, int side) {
        if ((side & SIDE_FRONT) != 0) {
            frontTexture = texture;
        }
        if ((side & SIDE_BACK) != 0) {
            backTexture = texture;
        }
    }

    public void setColor(int color, int side) {
        if ((side & SIDE_FRONT) != 0) {
            frontColor = color;
        }
        if ((side & SIDE_BACK) != 0) {
            backColor = color;
        }
    }

    public Bitmap getTexture(int side) {
        return side == SIDE_BACK ? backTexture : frontTexture;
    }

    public int getColor(int side) {
        return side == SIDE_BACK ? backColor : frontColor;
    }
}
