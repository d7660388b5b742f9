/*
 * Shows a QR code whose text is JSON holding the home id, the user token with a "TOKEN" prefix,
 * and device type 3. initData draws it only when AppConfig.authFlag and homeFlag are both 1. The
 * drawing is posted to the image view, so the view's laid-out size becomes the code's size.
 * drawQrCode turns the zxing bit matrix into a black-and-white bitmap, then crops the white border
 * down to a 20-pixel margin.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseFragment;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GrentAuthQRCodeFragment extends AbsBaseFragment {

    @BindView(R.id.img_qr_code)
    ImageView mQrCode;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grent_auth_qr_code;
    }


    private void drawQrCode(int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("homeid", AppConfig.homeId);
            json.put("accesstoken", "TOKEN"+AppConfig.userToken);
            json.put("devicetype", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String qrCodeJSONStr = json.toString();
        // 生成二维码
        try {
            if (TextUtils.isEmpty(qrCodeJSONStr)) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // 文字编码
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrCodeJSONStr,
                    BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            // In a row-major scan, the first dark module found is the top-left corner of the code,
            // so topX and topY measure the white margin on the left and top.
            boolean isFoundBlack = false;
            int topX = 0;
            int topY = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        if (!isFoundBlack) {
                            isFoundBlack = true;
                            topX = x;
                            topY = y;
                        }
                        // Dark modules become opaque black and light ones opaque white, indexed
                        // row by row as setPixels expects with stride width.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Example: a 600x600 view with topX = topY = 60 gives x = y = 40, a 520x520 crop from
            // (40,40), and 20 pixels of margin around a symmetric code. A margin of 20 or less is
            // left uncropped.
            int padding = 20;
            if (topX > padding) {
                int x = topX - padding;
                int y = topY - padding;
                // y is checked separately, because a view taller or shorter than it is wide can
                // give a top margin that differs from the left one.
                if (x >=0 && y >= 0) {
                    bitmap = Bitmap.createBitmap(bitmap, x, y, width - x * 2, height - y * 2);
                }
            }

            mQrCode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (AppConfig.authFlag == 1 && AppConfig.homeFlag == 1) {
            // Posting delays the draw until after layout, when getWidth and getHeight return the
            // real size rather than 0.
            mQrCode.post(new Runnable() {
                @Override
                public void run() {
                    drawQrCode(mQrCode.getWidth(), mQrCode.getHeight());
                }
            });
        }
    }
}
