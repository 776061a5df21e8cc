package com.brarolio.android.gcm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020094;
    }
    public static final class layout {
        public static final int main=0x7f03002b;
    }
    public static final class string {
        public static final int app_name=0x7f06003b;
    }
}
