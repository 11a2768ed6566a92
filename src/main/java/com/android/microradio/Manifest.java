/*
 * Declares one custom permission name as a string constant.
 */
package com.android.microradio;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cn.bushelper.permission.JPUSH_MESSAGE";
    }
}
