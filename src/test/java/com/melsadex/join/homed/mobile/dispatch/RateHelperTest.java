package com.melsadex.join.homed.mobile.dispatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The players' choice of rate: unknown rates are dropped, and with nothing saved the highest known
 * rate offered plays; with none known, "normal" (the server's default).
 */
public class RateHelperTest {

    @Test
    public void keepsKnownRatesAndPicksTheHighest() {
        assertEquals(Arrays.asList("2500000", "1000000"),
                RateHelper.filterRates(Arrays.asList("2500000", "999", "1000000", "2500000")));
        String rate = RateHelper.pickDefaultRate(Arrays.asList("1500000", "4000000", "2500000"));
        assertEquals("4000000", rate);
        assertEquals("超清", RateHelper.getRateName(rate));
        assertEquals("normal", RateHelper.pickDefaultRate(Collections.<String>emptyList()));
        assertEquals("自动", RateHelper.getRateName("normal"));
    }
}
