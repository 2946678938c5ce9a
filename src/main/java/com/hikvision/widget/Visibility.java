package com.hikvision.widget;

/** 更加直观和更有效地指定View的可视方式。 */
public @interface Visibility {
}
