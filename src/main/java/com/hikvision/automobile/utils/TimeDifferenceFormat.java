/*
 * Turns the time elapsed since a past millisecond timestamp into a localized "time ago" string.
 * The Ago constants form a chain from seconds to years. Each one divides the amount it receives by
 * its divisor, then either formats the quotient with its own string resource or passes it on to
 * the next unit. SECOND overrides this step, so anything under a minute gives a fixed "less than a
 * minute" string.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;

public class TimeDifferenceFormat {
    /**
     * A future beforeTime gives a negative difference, which SECOND reports as less than a minute.
     */
    public static String getTimeDifference(long beforeTime) {
        return Ago.SECOND.getTimeDifference(System.currentTimeMillis() - beforeTime);
    }

    private enum Ago implements Chain {
        SECOND(1000, R.string.time_difference_a_few_seconds_ago) {
            @Override
            public Ago next() {
                return MINUTE;
            }

            @Override
            public String getTimeDifference(long timeDifference) {
                // For example, 125000 ms is 125 s; that is not under 60, so MINUTE receives 125.
                long duration = convert(timeDifference);
                if (duration < 60L) {
                    return MyApplication.getAppContext().getString(R.string.time_difference_less_than_minute);
                } else {
                    Ago aAgo = next();
                    if (aAgo != null) {
                        return aAgo.getTimeDifference(duration);
                    } else {
                        return null;
                    }
                }
            }
        },
        MINUTE(60, R.string.time_difference_a_few_minutes_ago) {
            @Override
            public Ago next() {
                return HOUR;
            }
        },
        HOUR(60, R.string.time_difference_a_few_hours_ago) {
            @Override
            public Ago next() {
                return DAY;
            }
        },
        DAY(24, R.string.time_difference_a_few_days_ago) {
            @Override
            public Ago next() {
                return MONTH;
            }
        },
        MONTH(30, R.string.time_difference_a_few_months_ago) {
            @Override
            public Ago next() {
                return YEAR;
            }
        },
        YEAR(12, R.string.time_difference_a_few_years_ago);

        /**
         * How many of the previous unit make one of this unit; SECOND's 1000 turns milliseconds
         * into seconds. MONTH counts 30 days flat, so 45 days is 1 month.
         */
        protected final int divisor;
        /**
         * String resource id that is formatted with the count.
         */
        protected final int content;

        Ago(int divisor, int content) {
            this.divisor = divisor;
            this.content = content;
        }

        protected final long convert(long duration) {
            // Floor division, e.g. 125 / 60 = 2 minutes.
            return (long) Math.floor((double) duration / divisor);
        }

        protected String getTimeDifference(long timeDifference) {
            long duration = convert(timeDifference);
            final Ago aAgo = next();
            // The count stays at this unit when it is below the next unit's divisor or there is no
            // next unit; 2 minutes is below 60, so MINUTE formats 2. YEAR has no next unit, so its
            // count is never capped.
            if (aAgo == null || duration < aAgo.divisor) {
                final Context context = MyApplication.getAppContext();
                String value = context.getString(content, duration);
                // For a count of 1 the English plural words are made singular; this affects only
                // strings that contain those words.
                if (duration == 1) {
                    value = value
                            .replace("seconds", "second")
                            .replace("minutes", "minute")
                            .replace("hours", "hour")
                            .replace("days", "day")
                            .replace("months", "month")
                            .replace("years", "year");
                }
                return value;
            } else {
                return aAgo.getTimeDifference(duration);
            }
        }

        /**
         * Ends the chain by default; only YEAR does not override it.
         */
        @Override
        public Ago next() {
            return null;
        }
    }

    public interface Chain {
        Chain next();
    }
}
