/*
 * Pairs the token returned by login with the account it belongs to; both stay null until set and
 * nothing here links their values.
 */
package com.zenrira.collectinfo.model;

/**
 * 登录结果
 */
public class LoginResult extends BaseBean {
    private String token;
    private LoginAccount account;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginAccount getAccount() {
        return account;
    }

    public void setAccount(LoginAccount account) {
        this.account = account;
    }
}
