/*
 * Callback that receives the Date of a tapped calendar day.
 */
package com.hikvision.automobile.customview.Calendar;

import java.util.Date;

/**
 * Description：日历item点击监听器
 */
public interface OnCalendarItemClickListener {

    void onClick(Date date);
}
