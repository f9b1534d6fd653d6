package com.tortatix.easdk_base.common;

/**
 * 用来标记不被proguard混淆的类
 */
public interface Proguard {
}
