/*
 * User profile read from preferences: the constructor calls load, which reads token, gender,
 * nickname, user name and head URL through PrefsHelper. The setters only change these in-memory
 * values.
 */
package com.evredex.swappmarket.model.appinfo;

import android.text.TextUtils;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.yukusoft.assist.proto.msg.client.User;

public class UserInfo {

    String token;
    String userName;
    String nickName;
    String headUrl;
    int gender;
    boolean loggedIn;

    public UserInfo() {
        load();
    }

    public void onLogon(User.LogonRes r) {
    }

    /**
     * An exception during any read prints its stack trace and sets loggedIn to false; fields read
     * before the failure keep their new values.
     */
    public void load() {

        try {
            PrefsHelper settings = new PrefsHelper(SWApplication.getAppContext());
            // get token
            this.token = settings.getString("token");
            this.gender = settings.getInt("gender");
            this.nickName = settings.getString("nickName");
            this.userName = settings.getString("userName");
            this.headUrl = settings.getString("headUrl");

            // Set whenever every read succeeds, even if the token is empty; hasToken is the check
            // for a non-empty token.
            loggedIn = true;

        } catch (Exception e) {
            e.printStackTrace();
            loggedIn = false;
        }

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
