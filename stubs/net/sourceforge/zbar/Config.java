// Stand-in for the zbar barcode reader's settings (net.sourceforge.zbar.Config), which no registry
// serves: the names of the settings that the app sets.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
