/*
 * Mutable carrier that groups several configuration sets under one configKey: a user info map, a
 * topology link map, a bandwidth list, app and user-group settings, an interface map and an asset
 * list. It has no logic. Each getter returns the stored reference as is, and any field not set
 * stays null.
 */
package com.h3c.common.bean;

import com.h3c.common.AssetInfo;
import com.h3c.common.BandWidthSet;
import com.h3c.common.TopoLink;

import java.util.List;
import java.util.Map;

public class BroadcastConfig {
    private String configKey;
    private Map<String, ITOAUserInfo> configMap;
    private Map<String,TopoLink> configTopoLinkMap;
    private List<BandWidthSet> highSpeedConf;
    private RichSecAppConf richSecAppConf;
    private RichConfUserGroup richConfUserGroup;
    private Map<String,Integer> interfaceConf;
    /**
     * Has no access modifier, so code in the same package can read or replace it without the
     * accessors.
     */
    List<AssetInfo> asserInfoList;

    public List<AssetInfo> getAsserInfoList() {
        return asserInfoList;
    }

    public void setAsserInfoList(List<AssetInfo> asserInfoList) {
        this.asserInfoList = asserInfoList;
    }

    public BroadcastConfig() {
    }

    /**
     * Fills only the key and the user map; every other field stays null until its setter runs.
     */
    public  BroadcastConfig(String configKey,Map<String, ITOAUserInfo> configMap) {
        this.configKey = configKey;
        this.configMap = configMap;
    }

    public Map<String, Integer> getInterfaceConf() {
        return interfaceConf;
    }

    public void setInterfaceConf(Map<String, Integer> interfaceConf) {
        this.interfaceConf = interfaceConf;
    }

    public void setRichConfUserGroup(RichConfUserGroup richConfUserGroup) {
        this.richConfUserGroup = richConfUserGroup;
    }

    public RichConfUserGroup getRichConfUserGroup() {
        return richConfUserGroup;
    }

    public void setRichSecAppConf(RichSecAppConf richSecAppConf) {
        this.richSecAppConf = richSecAppConf;
    }

    public RichSecAppConf getRichSecAppConf() {
        return richSecAppConf;
    }

    public String getConfigKey() {
        return configKey;
    }
    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }
    public Map<String, ITOAUserInfo> getConfigMap() {
        return configMap;
    }
    public void setConfigMap(Map<String, ITOAUserInfo> configMap) {
        this.configMap = configMap;
    }

    public void setConfigTopoLinkMap(Map<String, TopoLink> configTopoLinkMap) {
        this.configTopoLinkMap = configTopoLinkMap;
    }

    public Map<String, TopoLink> getConfigTopoLinkMap() {
        return configTopoLinkMap;
    }

    public void setHighSpeedConf(List<BandWidthSet> highSpeedConf) {
        this.highSpeedConf = highSpeedConf;
    }

    public List<BandWidthSet> getHighSpeedConf() {
        return highSpeedConf;
    }
}
