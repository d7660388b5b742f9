package com.melsadex.join.homed.mobile.dispatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The play rates (bit rates, as the server lists them in rate_list) that the players know, from
 * the lowest to the highest, with the name each one shows. "normal" means no rate was chosen: the
 * server's default applies and no rate parameter is sent.
 */
public class RateHelper {
    public static final String NORMAL = "normal";

    /** Known rate values, lowest first; RATE_NAMES holds the name of each at the same index. */
    public static final List<String> RATE_VALUES = Arrays.asList("1000000", "1500000", "2500000", "4000000", "8000000");
    public static final List<String> RATE_NAMES = Arrays.asList("流畅", "标清", "高清", "超清", "蓝光");

    /** The name a rate shows; "normal" shows 自动 and an unknown rate shows itself. */
    public static String getRateName(String rate) {
        int index = RATE_VALUES.indexOf(rate);
        if (index >= 0) {
            return RATE_NAMES.get(index);
        }
        return rate == null || NORMAL.equals(rate) ? "自动" : rate;
    }

    /**
     * The offered rates that the players know, in the server's order, each once. Null stays null.
     */
    public static List<String> filterRates(List<String> rates) {
        if (rates == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String rate : rates) {
            if (RATE_VALUES.contains(rate) && !result.contains(rate)) {
                result.add(rate);
            }
        }
        return result;
    }

    /** The highest known rate of the list; "normal" when the list holds none. */
    public static String pickDefaultRate(List<String> rates) {
        String best = NORMAL;
        if (rates != null) {
            for (String rate : rates) {
                if (RATE_VALUES.indexOf(rate) > RATE_VALUES.indexOf(best)) {
                    best = rate;
                }
            }
        }
        return best;
    }
}
