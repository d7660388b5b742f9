/*
 * Plain holder pairing a star's display name with its poster URL.
 */
package cn.melsadex.business.common.encyclopedia;

public class StarItem {
    public StarItem(String name, String posterUrl) {
        this.name = name;
        this.posterUrl = posterUrl;
    }

    public String posterUrl;
    public String name;
}
