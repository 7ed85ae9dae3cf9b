/*
 * Pairs a Boolean flag with a list of intranet IP entries. The flag is a wrapper, so it reads as
 * null until setDB is called.
 */
package com.h3c.common.bean;

import com.h3c.common.IntranetIP;

import java.util.List;

public class RichConfUserGroup {
    private Boolean isDB;
    private List<IntranetIP> intranetIPList;

    public void setDB(Boolean DB) {
        isDB = DB;
    }

    public void setIntranetIPList(List<IntranetIP> intranetIPList) {
        this.intranetIPList = intranetIPList;
    }

    public Boolean getDB() {
        return isDB;
    }

    public List<IntranetIP> getIntranetIPList() {
        return intranetIPList;
    }
}
