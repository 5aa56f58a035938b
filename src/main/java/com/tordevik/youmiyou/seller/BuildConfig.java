package com.tordevik.youmiyou.seller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
