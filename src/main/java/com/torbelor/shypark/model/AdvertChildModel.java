/*
 * Read-only pair of an advert's start and end time strings; nothing here parses them.
 */
package com.torbelor.shypark.model;

public class AdvertChildModel {
    /**
     * 开始时间，格式 yyyy-MM-ddTHH:mm:ss
     */
    private String StartTime;

    /**
     * 结束时间，格式 yyyy-MM-ddTHH:mm:ss
     */
    private String EndTime;

    public String getStartTime() {
        return this.StartTime;
    }

    public String getEndTime() {
        return this.EndTime;
    }
}
