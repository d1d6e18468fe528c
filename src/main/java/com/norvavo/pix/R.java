package com.norvavo.pix;

/**
 * 配置相关的资源资源ID类
 */
public final class R {

    /**
     * 字符串资源
     */
    public static final class string {
        /**
         * 应用名.
         */
        public static final int app_name = 2130903040;
    }

    /**
     * mipmap 图标资源
     */
    public static final class mipmap {
        /**
         * 应用的icon
         */
        public static final int ic_launcher = 2130837504;
    }

    /**
     * drawable 资源
     */
    public static final class drawable {
        /**
         * 通知栏图标
         */
        public static final int ic_stat_notify = 2130771968;
        /**
         * 闪屏的背景图
         */
        public static final int sdk_start = 2130771969;
    }
}
