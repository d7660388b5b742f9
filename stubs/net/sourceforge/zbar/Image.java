// Stand-in for the zbar reader's image (net.sourceforge.zbar.Image), which no registry serves: a
// camera frame whose first width x height bytes are its luminance ("Y800" greyscale, which is also
// the start of an NV21 preview frame), and the part of it to scan.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    /** As in zbar, a crop reaching past the frame is cut at its edges. */
    public void setCrop(int x, int y, int cropWidth, int cropHeight) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        this.cropWidth = Math.max(0, Math.min(cropWidth, width - cropX));
        this.cropHeight = Math.max(0, Math.min(cropHeight, height - cropY));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
