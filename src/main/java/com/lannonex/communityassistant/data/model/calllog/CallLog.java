/*
 * Mutable holder for one call entry: the number plus start, duration and end values, each with a
 * getter and setter.
 */
package com.lannonex.communityassistant.data.model.calllog;

public class CallLog {
    private String number;
    private long dateStart;
    private long duration;
    private long dateEnd;

    /**
     * Stores all four values as passed, with no null check on number and no check that dateEnd
     * equals dateStart plus duration, so callers must keep them consistent.
     */
    public CallLog(String number, long dateStart, long duration, long dateEnd) {
        this.number = number;
        this.dateStart = dateStart;
        this.duration = duration;
        this.dateEnd = dateEnd;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }
}
