/*
 * Holds a token string behind a plain getter and setter.
 */
package com.belmera.afterdrivingdriver.XutilsNetWork.model;

/**
 * 网络工具，当前用户，登录验证
 */
public class NetUser {

    private String Token;


    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }
}
