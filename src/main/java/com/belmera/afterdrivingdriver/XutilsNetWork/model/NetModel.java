/*
 * Holds one Header value behind a plain getter and setter.
 */
package com.belmera.afterdrivingdriver.XutilsNetWork.model;

/**
 * 头部Header信息model
 */
public class NetModel {


    public Header getHeader() {
        return Header;
    }

    public void setHeader(Header header) {
        Header = header;
    }

    private Header Header;



}
