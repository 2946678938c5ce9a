/*
 * A single calendar record identified by its date, with an ordering that puts later dates first.
 */
package com.hikvision.automobile.customview.Calendar;

import java.util.Date;

/**
 * Description：日历model
 */
public class MNCalendarRecordModel implements Comparable<MNCalendarRecordModel>{
    private Date mRecordDate;

    public Date getRecordDate() {
        return mRecordDate;
    }

    public void setRecordDate(Date recordDate) {
        mRecordDate = recordDate;
    }

    /**
     * The comparison is reversed, so sorting with it puts the newest record first. Both dates must
     * be non-null.
     */
    @Override
    public int compareTo(MNCalendarRecordModel other) {
        if(this.getRecordDate().getTime() < other.getRecordDate().getTime()){
            return 1;
        }else if(this.getRecordDate().getTime() > other.getRecordDate().getTime()){
            return -1;
        }else{
            return 0;
        }
    }
}
