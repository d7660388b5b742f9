package com.melsadex.join.homed.mobile.widget;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the players. dayFormat names the per-day folders of event stills.
 */
public class DateFormats {
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
}
