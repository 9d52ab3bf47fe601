/*
 * Carries a user-facing error text plus the request tag, so a subscriber can match a failure to
 * its own request.
 */
package com.belmera.afterdrivingdriver.XutilsNetWork.model;

/**
 * 错误信息model
 */
public class ErrorMsg {

    private String ErrorString;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getErrorString() {
        return ErrorString;
    }

    public ErrorMsg(String ErrorString) {
        this.ErrorString = ErrorString;
    }
}
