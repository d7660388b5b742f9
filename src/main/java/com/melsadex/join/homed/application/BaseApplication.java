package com.melsadex.join.homed.application;

import com.melsadex.join.mobile.application.MobileApplication;

/**
 * The name some callers use for the Application class: all of it is MobileApplication's.
 */
public class BaseApplication extends MobileApplication {
}
