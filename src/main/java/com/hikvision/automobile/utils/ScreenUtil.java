package com.hikvision.automobile.utils;

public class ScreenUtil {
}
