package com.duanqu.qupaicustomui.utils;

/**
 * 趣拍相关常量
 */
public class Constant {
    /**
     * 认证成功后得到的accessToken
     */
    public static String accessToken;

    /**
     * 水印图片的路径
     */
    public static final String WATER_MARK_PATH = "assets://qupai/watermark.png";
}
