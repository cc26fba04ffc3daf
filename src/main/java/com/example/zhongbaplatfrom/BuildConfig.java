package com.example.zhongbaplatfrom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
