/*
 * Static lookup from eight-digit genre code strings to Chinese display names, filled once when the
 * class is loaded. Callers read genreNames.get(code), which gives null for any code not listed.
 * Within a block the codes share a prefix and count up in the last digits.
 */
package cn.melsadex.business.common.annualsummary;

import java.util.HashMap;
import java.util.Map;

public class GenreCodeMap {

    /**
     * Keys are unique but names repeat across blocks, e.g. 喜剧 under 11000012 and 11010002, and
     * 影视原声 under 11030003 and 11031004, so a name alone does not identify its code or block.
     */
    public static Map<String, String> genreNames = new HashMap<String, String>();
    static {
        //电视剧
        genreNames.put("11000001", "言情剧");
        genreNames.put("11000002", "武侠剧");
        genreNames.put("11000003", "偶像剧");
        genreNames.put("11000004", "悬疑剧");
        genreNames.put("11000005", "科幻剧");
        genreNames.put("11000006", "乡村剧");
        genreNames.put("11000007", "神话剧");
        genreNames.put("11000008", "谍战剧");
        genreNames.put("11000009", "家庭剧");
        genreNames.put("11000010", "历史剧");
        genreNames.put("11000011", "古装剧");
        genreNames.put("11000012", "喜剧");
        genreNames.put("11000013", "军旅剧");
        genreNames.put("11000014", "都市剧");
        genreNames.put("11000015", "罪案剧");
        genreNames.put("11000016", "剧情");
        genreNames.put("11000017", "年代剧");
        // The TV, film and variety blocks each close with a code ending in 9999 mapped to 其他.
        genreNames.put("11009999", "其他");

        //电影
        genreNames.put("11010001", "武侠");
        genreNames.put("11010002", "喜剧");
        genreNames.put("11010003", "爱情");
        genreNames.put("11010004", "动作");
        genreNames.put("11010005", "犯罪");
        genreNames.put("11010006", "惊悚");
        genreNames.put("11010007", "悬疑");
        genreNames.put("11010008", "科幻");
        genreNames.put("11010009", "家庭");
        genreNames.put("11010010", "青春励志");
        genreNames.put("11010011", "恐怖");
        genreNames.put("11010012", "战争");
        genreNames.put("11010013", "灾难");
        genreNames.put("11010014", "动画");
        genreNames.put("11010015", "历史");
        genreNames.put("11010016", "伦理");
        genreNames.put("11010017", "魔幻");
        genreNames.put("11019999", "其他");

        //综艺
        genreNames.put("11020001", "访谈");
        genreNames.put("11020002", "选秀");
        genreNames.put("11020003", "盛会");
        genreNames.put("11020004", "真人秀");
        genreNames.put("11020005", "脱口秀");
        genreNames.put("11020006", "美食");
        genreNames.put("11020007", "相亲");
        genreNames.put("11020008", "职场");
        genreNames.put("11020009", "娱乐");
        genreNames.put("11020010", "少儿");
        genreNames.put("11020011", "时尚");
        genreNames.put("11020012", "情感");
        genreNames.put("11020013", "曲艺");
        genreNames.put("11020014", "音乐");
        genreNames.put("11020015", "相声");
        genreNames.put("11020016", "小品");
        genreNames.put("11020017", "二人转");
        genreNames.put("11029999", "其他");

        //音乐
        genreNames.put("11030001", "情歌金曲");
        genreNames.put("11030002", "经典怀旧");
        genreNames.put("11030003", "影视原声");
        genreNames.put("11030004", "宗教");
        genreNames.put("11030005", "儿童歌曲");
        genreNames.put("11030006", "轻音乐");
        genreNames.put("11030007", "舞曲");
        genreNames.put("11030008", "革命军旅");
        genreNames.put("11030009", "节日歌曲");

        //音乐视频
        genreNames.put("11031001", "MV");
        // Music-video codes share the 1103 prefix with the music block and differ in the fifth
        // digit, 1 instead of 0.
        genreNames.put("11031002", "演唱会");
        genreNames.put("11031003", "集锦");
        genreNames.put("11031004", "影视原声");
        genreNames.put("11039999", "其他");

    }
}
