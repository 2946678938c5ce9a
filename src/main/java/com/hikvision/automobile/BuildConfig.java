package com.hikvision.automobile;

public final class BuildConfig {
}
