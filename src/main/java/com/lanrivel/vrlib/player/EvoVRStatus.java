package com.lanrivel.vrlib.player;

/**
 * [eVo]  EvoVRLibrary 参数
 */

public class EvoVRStatus {

    /** 显示模式 */
    /** 正常模式显示 */
    public final static int EVO_DISPLAY_MODE_NORMAL = 101;
    /** 双屏眼镜模式显示 */
    public final static int EVO_DISPLAY_MODE_GLASS = 102;

    /** 交互方式 */
    /** 陀螺仪转动屏幕 */
    public final static int EVO_INTERACTIVE_MODE_MOTION = 1;
    /** 手动点击或手势滑动 */
    public final static int EVO_INTERACTIVE_MODE_TOUCH = 2;

    /** 投影方式 */
    /* 球形投影 */
    public final static int EVO_PROJECTION_MODE_SPHERE = 201;
    /* 平面全景、立体全景 */
    public final static int EVO_PROJECTION_MODE_PLANE_FULL = 209;
}
