/*
 * Mutable holder for a date and time split into six int fields, passed as start and end bounds to
 * HPSClient's deprecated playbackByTime and randomPlayByAbs. No range checks are made, so a month
 * of 13 or an hour of 25 is stored as given. @Keep exempts the class from code shrinking.
 */
package com.hikvision.hpsclient;

import androidx.annotation.Keep;

@Keep
public class AbsTime {
    public int getYear() {
        return dwYear;
    }

    public void setYear(int dwYear) {
        this.dwYear = dwYear;
    }

    public int getMonth() {
        return dwMonth;
    }

    public void setMonth(int dwMonth) {
        this.dwMonth = dwMonth;
    }

    public int getDay() {
        return dwDay;
    }

    public void setDay(int dwDay) {
        this.dwDay = dwDay;
    }

    public int getHour() {
        return dwHour;
    }

    public void setHour(int dwHour) {
        this.dwHour = dwHour;
    }

    public int getMinute() {
        return dwMinute;
    }

    public void setMinute(int dwMinute) {
        this.dwMinute = dwMinute;
    }

    public int getSecond() {
        return dwSecond;
    }

    public void setSecond(int dwSecond) {
        this.dwSecond = dwSecond;
    }

    @Override
    public String toString() {
        return "AbsTime{" +
                "dwYear=" + dwYear +
                ", dwMonth=" + dwMonth +
                ", dwDay=" + dwDay +
                ", dwHour=" + dwHour +
                ", dwMinute=" + dwMinute +
                ", dwSecond=" + dwSecond +
                '}';
    }

    /**
     * All fields start at zero, so an unset time reads as 0-0-0 0:0:0.
     */
    private int dwYear = 0;
    private int dwMonth = 0;
    private int dwDay = 0;
    private int dwHour = 0;
    private int dwMinute = 0;
    private int dwSecond = 0;
}
