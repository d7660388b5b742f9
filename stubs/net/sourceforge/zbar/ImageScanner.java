// Stand-in for the zbar reader (net.sourceforge.zbar.ImageScanner), which no registry serves. It
// hands the decoding on to zxing: the cropped luminance of the image goes to a MultiFormatReader,
// and a barcode found becomes a Symbol of zbar's type number. zxing picks its own scan lines, so
// the densities set here change nothing.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final List<Symbol> results = new ArrayList<>();

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns how many symbols were found in the image: 0 or 1. */
    public int scanImage(Image image) {
        results.clear();
        if (image.cropWidth == 0 || image.cropHeight == 0) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
        } catch (ReaderException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }

    private static int typeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return Symbol.QRCODE;
            case CODE_128: return Symbol.CODE128;
            case CODE_93: return Symbol.CODE93;
            case CODE_39: return Symbol.CODE39;
            case CODABAR: return Symbol.CODABAR;
            case EAN_13: return Symbol.EAN13;
            case EAN_8: return Symbol.EAN8;
            case UPC_A: return Symbol.UPCA;
            case UPC_E: return Symbol.UPCE;
            case ITF: return Symbol.I25;
            case PDF_417: return Symbol.PDF417;
            case RSS_14: return Symbol.DATABAR;
            default: return Symbol.NONE;
        }
    }
}
