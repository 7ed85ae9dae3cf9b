/*
 * Pairs a Boolean flag, which is null until setDB is called, with a list of app apply messages.
 * The list is typed as ArrayList, so the setter takes only that concrete type.
 */
package com.h3c.common.bean;

import com.h3c.common.AppApplyMessage;

import java.util.ArrayList;

public class RichSecAppConf {
    private Boolean isDB;
    private ArrayList<AppApplyMessage> appApplyMessageList;

    public Boolean getDB() {
        return isDB;
    }

    public void setDB(Boolean DB) {
        isDB = DB;
    }

    public void setAppApplyMessageList(ArrayList<AppApplyMessage> appApplyMessageList) {
        this.appApplyMessageList = appApplyMessageList;
    }

    public ArrayList<AppApplyMessage> getAppApplyMessageList() {
        return appApplyMessageList;
    }
}
