package com.belmera.afterdrivingdriver.XutilsNetWork.model;

/** The request header model held by NetModel; no code reads a member of it. */
public class Header {
}
