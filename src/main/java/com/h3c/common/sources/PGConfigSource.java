/*
 * Periodically reads configuration tables from a PostgreSQL database and emits them as
 * BroadcastConfig records from a Flink source. open builds a Hikari connection pool, run loops
 * until cancel clears the running flag, and close shuts the pool. Each loader borrows one pooled
 * connection per query and closes it before returning. The tableType given at construction picks,
 * on every cycle, which loaders run and which config key the emitted record carries; any unmatched
 * value falls back to the user-info table. Query failures are logged inside the loaders rather
 * than thrown, and they turn into empty or partial results, or into a null config that run does
 * not emit.
 */
package com.h3c.common.sources;

import com.h3c.bigdata.itoa.adp.log.LogUtil;
import com.h3c.bigdata.itoa.adp.log.Severity;
import com.h3c.common.AppApplyMessage;
import com.h3c.common.AssetInfo;
import com.h3c.common.BandWidthSet;
import com.h3c.common.Interface;
import com.h3c.common.IntranetIP;
import com.h3c.common.IpRangeExchange;
import com.h3c.common.TopoLink;
import com.h3c.common.bean.BroadcastConfig;
import com.h3c.common.bean.ITOAUserInfo;
import com.h3c.common.bean.RichConfUserGroup;
import com.h3c.common.bean.RichSecAppConf;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.source.RichSourceFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.util.StringUtils;

/**
 * Emits one BroadcastConfig per cycle. The pool is created in open, so run and every loader depend
 * on open having been called first.
 */
public class PGConfigSource extends RichSourceFunction<BroadcastConfig> {
    /**
     * Used by open when no driver class was passed in, or when the one passed in is blank.
     */
    private static final String DEFAULT_DRIVER_CLASS_NAME = "org.postgresql.Driver";
    /**
     * These five values are the tableType strings that run compares against, and each selects one
     * branch. Any other value, including the default empty string, takes the user-info branch.
     */
    private String snmpBroadcast = "snmp";
    private String netStreamBroadcastNdp = "netStream_ndp";
    private String netStreamBroadcastDf = "netStream_df";
    private String snmpBroadcastDf = "snmp_df";
    private String tunnelBroadcast = "tunnel";
    /**
     * Created in open and closed in close. Each loader takes a connection from it and closes that
     * connection in finally, which returns it to the pool.
     */
    private HikariDataSource dataSource = null;
    private String driverClassName;
    private String jdbcUrl;
    private String username;
    private String password;
    /**
     * Volatile so that the false written by cancel on another thread is seen by the run loop. The
     * loop checks it only before starting a cycle, so this flag alone does not cut short a cycle
     * that is already in progress.
     */
    private volatile Boolean isRunning = true;
    /**
     * Pause between cycles in milliseconds: 5*60*1000 = 300000. Constructors that take
     * intervalSecs replace it only when the seconds are positive; for example, 30 gives 30000.
     */
    private long intervalMills = 5*60*1000L; // default interval by 5 minutes
    /**
     * Branch selector, compared with the five names above. Constructors without this argument
     * leave it empty, which selects the user-info table.
     */
    private String tableType = "";
    private String pathOrFileName = "";
    /**
     * When false, the interface, security-app and user-group loaders skip the database, and their
     * getters return empty results. The value is read on every cycle.
     */
    private boolean isRichFromDb = true;
    /**
     * The field is neither volatile nor synchronized, so set it before the source starts running.
     */
    public void setRichFromDb(boolean richFromDb) {
        isRichFromDb = richFromDb;
    }

    /**
     * Leaves driverClassName null, so open falls back to the PostgreSQL driver; the five-minute
     * interval is kept.
     */
    public PGConfigSource(String jdbcUrl, String username, String password) {
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
    }

    public PGConfigSource(String driverClassName, String jdbcUrl, String username, String password) {
        // Delegates for the connection fields and then records the driver. A blank value is still
        // replaced by the default in open.
        this(jdbcUrl, username, password);
        this.driverClassName = driverClassName;
    }

    public PGConfigSource(String driverClassName, String jdbcUrl, String username, String password, int intervalSecs) {
        // Chains through the interval constructor, so a non-positive intervalSecs keeps the
        // default.
        this(jdbcUrl, username, password, intervalSecs);
        this.driverClassName = driverClassName;
    }

    public PGConfigSource(String jdbcUrl, String username, String password, int intervalSecs) {
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
        // Zero or negative seconds keep the 300000 ms default. This avoids a zero pause, or a
        // negative one that Thread.sleep rejects.
        if (intervalSecs > 0) {
            // The 1000L operand makes the product a long, so large second counts do not overflow
            // int arithmetic.
            this.intervalMills = 1000L * intervalSecs;
        }
    }

    /**
     * The only constructor that sets tableType. It takes no driver class, so open uses the default
     * driver.
     */
    public PGConfigSource(String jdbcUrl, String username, String password, int intervalSecs, String tableType, String pathOrFileName) {
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
        if (intervalSecs > 0) {
            this.intervalMills = 1000L * intervalSecs;
        }
        this.tableType = tableType;
        this.pathOrFileName = pathOrFileName;
    }

    @Override
    public void run(SourceFunction.SourceContext<BroadcastConfig> sourceContext) throws Exception {
        // Each pass builds a fresh config, so nothing carries over between cycles. Every branch
        // ends with collect and a sleep, and continue then restarts the loop, so at most one
        // branch runs per cycle.
        while (isRunning) {
            //加载相关的变量
            BroadcastConfig config = new BroadcastConfig();
            // SNMP topology branch. When the topo-link map loads, it replaces the empty config and
            // carries the SNMP-CONFIGKEY key set by its loader. The bandwidth list is then
            // attached to whichever config is in place.
            if (snmpBroadcast.equals(tableType)) {
                if (null != getBroadcastTopoLink()) {
                    config = getBroadcastTopoLink();
                }
                // Returns an empty or partial list rather than null when loading fails, so the
                // setter always receives a list.
                List<BandWidthSet> highSpeedConf = getHighSpeedConf();
                config.setHighSpeedConf(highSpeedConf);
                if (null != config) {
                    sourceContext.collect(config);
                }
                // The sleep runs even after a failed load, so a database outage is retried once
                // per interval rather than in a tight loop.
                Thread.sleep(intervalMills);
                continue;
            }
            // Flow-enrichment branch. Both getters always return an object, possibly empty, so a
            // record is emitted every cycle even when database loading is off or the database is
            // unreachable.
            if (netStreamBroadcastNdp.equals(tableType)) {
                config.setConfigKey("NETSTREAM-CONFIGKEY");
                RichSecAppConf richSecAppConf = getRichSecAppConf();
                RichConfUserGroup richConfUserGroup = getRichConfUserGroup();
                if (null != richSecAppConf) {
                    config.setRichSecAppConf(richSecAppConf);
                }
                if (null != richConfUserGroup) {
                    config.setRichConfUserGroup(richConfUserGroup);
                }
                if (null != config) {
                    sourceContext.collect(config);
                }
                Thread.sleep(intervalMills);
                continue;
            }
            // Interface branch. Attaches the map from asset IP plus flow index to ifIndex. The map
            // is empty when isRichFromDb is false or the query fails.
            if (netStreamBroadcastDf.equals(tableType)) {
                config.setConfigKey("NETSTREAM-CONFIGKEY");
                Map<String, Integer> interfaceConf = getInterfaceConf();
                if (null != interfaceConf) {
                    config.setInterfaceConf(interfaceConf);
                }
                if (null != config) {
                    sourceContext.collect(config);
                }
                Thread.sleep(intervalMills);
                continue;
            }
            // The snmp_df and tunnel branches load the same asset list and differ only in the
            // config key they set.
            if (snmpBroadcastDf.equals(tableType)) {
                config.setConfigKey("SNMP-CONFIGKEY");
                List<AssetInfo> assetInfoList = getAssetInfo();
                if (null != assetInfoList) {
                    config.setAsserInfoList(assetInfoList);
                }
                if (null != config) {
                    sourceContext.collect(config);
                }
                Thread.sleep(intervalMills);
                continue;
            }

            if (tunnelBroadcast.equals(tableType)) {
                config.setConfigKey("TUNNEL-CONFIGKEY");
                List<AssetInfo> assetInfoList = getAssetInfo();
                if (null != assetInfoList) {
                    config.setAsserInfoList(assetInfoList);
                }
                if (null != config) {
                    sourceContext.collect(config);
                }
                Thread.sleep(intervalMills);
                continue;
            }
            // Default branch: the user-info map. Its loader returns null when the query fails;
            // nothing is then emitted that cycle, but the sleep still runs.
            config = getBroadcastConfig();
            if (null != config) {
                sourceContext.collect(config);
            }
            Thread.sleep(intervalMills);
        }
    }
    /**
     * Wraps loadAssetInfo and falls back to an empty list, so callers never receive null.
     */
    private List<AssetInfo> getAssetInfo(){
        List<AssetInfo> result = new ArrayList<>();
        try {
            result = loadAssetInfo();//加载配置信息
        }catch (Exception e){
            LogUtil.diagLog(Severity.ERROR,"[getAssetInfo] 获取广播变量信息AssetInfo出现异常! {}" , ExceptionUtils.getStackTrace(e));
        }
        return result;
    }
    /**
     * Reads every row of the asset table into AssetInfo(id, ip, name), in SELECT column order. A
     * failure partway through is logged, and the rows read so far are returned. The finally block
     * closes the result set, statement and connection in reverse order of opening, and ignores
     * close errors so that one failed close does not skip the others.
     */
    private List<AssetInfo> loadAssetInfo(){
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        List<AssetInfo> result = new ArrayList<AssetInfo>();
        try {
            // Hikari blocks here until a pooled connection is free or its connection timeout
            // passes. A timeout lands in the catch below and yields an empty list.
            conn = dataSource.getConnection();
            // Scroll-sensitive and read-only, but the loop below only moves forward with next.
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("select id, ip, name from asset.exist_asset_info");

            while (rs.next()) {
                AssetInfo assetInfo = new AssetInfo(rs.getString(1), rs.getString(2), rs.getString(3));
                result.add(assetInfo);
            }
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[loadAssetInfo] 加载PG的广播配置失败(AssetInfo)! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }
        LogUtil.diagLog(Severity.INFO, "加载PG的广播配置(AssetInfo)");
        return result;
    }

    /**
     * Uses select *, so the BandWidthSet arguments depend on the table's physical column order:
     * columns 1-5 and 9 are read as strings, and 6-8 as ints. Adding or reordering columns changes
     * what lands in each field. As with the other loaders, a failure returns the rows read so far.
     */
    private List<BandWidthSet> loadHighSpeedConf(){
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<BandWidthSet> result = new ArrayList<BandWidthSet>();
        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("select * from flow_analysis.bandwidth_set");

            while (rs.next()) {
                BandWidthSet bandWidthSet = new BandWidthSet(rs.getString(1), rs.getString(2), rs.getString(3)
                        , rs.getString(4), rs.getString(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getString(9));
                result.add(bandWidthSet);
            }
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[loadHighSpeedConf] 加载PG的广播配置失败(AssetInfo)! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }
        LogUtil.diagLog(Severity.INFO, "加载PG的广播配置(bandwith_set)");
        return result;
    }
    //加载interface配置信息, snmp_ip.if_flow_index -> if_index
    private Map<String, Integer> getInterfaceConf(){
        Map<String, Integer> result = new HashMap<>();
        try{
            if (isRichFromDb) {
                result = loadInterface();
            }
        }catch (Exception e){
            LogUtil.diagLog(Severity.ERROR,"[getInterfaceConf] 获取广播变量信息InterfaceConf出现异常! {}" , ExceptionUtils.getStackTrace(e));
        }
        return result;
    }//getInterfaceConf

    private Map<String,Integer> loadInterface(){
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        Map<String,Integer> result = new HashMap<>();
        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("select snmp_ip, if_index, if_flow_index from stream.interface");

            while (rs.next()) {
                // getInt returns 0 for SQL NULL, so a row with a null index is stored under index
                // 0 rather than failing.
                Interface interfaceInfo = new Interface(rs.getString(1), rs.getInt(2), rs.getInt(3));
                String name = interfaceInfo.getAssetIp()+ "." + interfaceInfo.getIfFlowIndex();
                result.put(name, interfaceInfo.getIfIndex());
            }
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[loadInterface] 加载PG的广播配置失败(interfaceConf)! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }
        LogUtil.diagLog(Severity.INFO, "加载PG的广播配置(interfaceInfo)");
        return result;
    }

    /**
     * Always returns a non-null RichSecAppConf. The list and DB flag are set only when loading is
     * enabled and produced at least one entry; otherwise both are left unset.
     */
    private RichSecAppConf getRichSecAppConf(){
        RichSecAppConf richConfig = new RichSecAppConf();
        if (isRichFromDb) {
            ArrayList<AppApplyMessage> appApplyMessage = loadAppAreaMessage();
            if (null != appApplyMessage && appApplyMessage.size() > 0) {
                richConfig.setAppApplyMessageList(appApplyMessage);
                richConfig.setDB(isRichFromDb);
            }
        }
        return richConfig;

    }
    /**
     * Same pattern as getRichSecAppConf, but for intranet IP ranges. The extra catch means any
     * exception still yields an empty, non-null object.
     */
    private RichConfUserGroup getRichConfUserGroup(){
        RichConfUserGroup richConfUserGroup = new RichConfUserGroup();
        try{
            if (isRichFromDb) {
                List<IntranetIP> intranetIPList = generateForUserGroup();
                if (null != intranetIPList && intranetIPList.size() > 0) {
                    richConfUserGroup.setIntranetIPList(intranetIPList);
                    richConfUserGroup.setDB(isRichFromDb);
                }
            }
        }catch (Exception e){
            LogUtil.diagLog(Severity.ERROR,"[getRichConfUserGroup] 获取广播变量richConfUserGroup异常! {}" , ExceptionUtils.getStackTrace(e));
        }
        return richConfUserGroup;
    }

    /**
     * Loads every intranet IP range into an IntranetIP, in SELECT column order, with ip_start and
     * ip_end read as longs. For rows (100,200) and (100,150), the sort puts the wider 100-200
     * range first in the list. A failure returns the rows read so far.
     */
    private List<IntranetIP> generateForUserGroup(){
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        List<IntranetIP> intranetIPList = new ArrayList<>();
        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("SELECT ID,ip_start,ip_end,province,city,unit,type,name,network_area,is_important,virtual_channel FROM asset.intranet_ip ORDER BY asset.intranet_ip.ip_start ASC, asset.intranet_ip.ip_end DESC");

            int count = 0;
            while (rs.next()){
                // count always equals the list size, so the add below appends and keeps the
                // query's order.
                IntranetIP ipInfo = new IntranetIP(rs.getString(1), rs.getLong(2), rs.getLong(3), rs.getString(4)
                        , rs.getString(5), rs.getString(6), rs.getInt(7), rs.getString(8), rs.getString(9), rs.getInt(10),rs.getString(11));
                //会有相同的开始和结束ip，所以需要按照ip_start和ip_end的先升序再降序，从而在查询的时候，最前面的就是最大的ip范围
                intranetIPList.add(count, ipInfo);
                count++;
            }
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[generateForUserGroup] 加载PG的广播配置失败(richConfUserGroup)! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }
        return intranetIPList;

    }

    /**
     * Package-private. For apps linked to label id '4' or '2', builds one AppApplyMessage per
     * comma-separated entry of ip_port_list. Each message gets its own numeric IP range and port
     * range. A row with three entries therefore yields three messages.
     */
    ArrayList<AppApplyMessage> loadAppAreaMessage() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        ArrayList<AppApplyMessage> extInfos = new ArrayList<AppApplyMessage>();

        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The inner query pairs app ids with labels 4 and 2, then left-joins app details and
            // the category name. An app linked to both labels, or to several categories, appears
            // once per pairing. Every rs.getX call below relies on column positions 1-14 of this
            // SELECT.
            rs = stmt.executeQuery("select * from (select app.app_id, app.app_name, app.short_name, app.ip_port_list, app.protocol, app.province, app.city, app.describ, app.unit, app.url, app.is_important, category.group_name, a.label, app.vpn from (select labelasso.app_id, label.label from public.sec_app_label_asso labelasso, public.sec_app_label label where labelasso.label_id = label.label_id and (labelasso.label_id='4' or labelasso.label_id='2') )a LEFT JOIN public.sec_app app on app.app_id = a.app_id LEFT JOIN public.sec_app_category_asso categoryAsso ON a.app_id = categoryAsso.app_id LEFT JOIN public.sec_app_category category ON categoryasso.group_id = category.group_id) A where A.ip_port_list != null or A.ip_port_list != ''");
            Long ipStart;
            Long ipEnd;
            Long portEnd;
            int count = 0;
            while (rs.next()){
                // This row-level object is used only to read ip_port_list. The per-entry objects
                // built further down are the ones added to the result.
                AppApplyMessage appMessage = new AppApplyMessage(rs.getString(1), rs.getString(2), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
                        rs.getString(8), rs.getString(9), rs.getString(10), rs.getInt(11),
                        rs.getString(12), rs.getString(13),null,0L,0L,0,0L,0L,rs.getString(14));
                if (null != appMessage.getIpPortList()) {
                    appMessage.setDefine(1);
                    String ipPort = appMessage.getIpPortList();
                    // Splitting with limit 0 drops trailing empty strings, so "a,b," yields two
                    // entries.
                    String[] ipPortArray = ipPort.split(",", 0);

                    for(String s : ipPortArray){
                        // An entry that does not parse, such as "ip:" with no port, is logged and skipped;
                        // the other entries and the later rows are still read.
                        try {
                            ipStart = 0L;
                            ipEnd = 0L;
                            Long portStart = 0L;
                            portEnd = 0L;
                            // With a colon, the text before it is the IP spec and the text after
                            // it is the port spec. Anything after a second colon is ignored.
                            if (-1 != s.indexOf(":")){//ip:端口
                                String[] split = s.split(":", 0);
                                String ipPart = split[0];
                                String portPart = split[1];
                                if (ipPart.indexOf("-") != -1) {
                                    ipStart = ip2Long(ipPart.split("-", 0)[0].split("\\."));
                                    ipEnd = ip2Long(ipPart.split("-", 0)[1].split("\\."));
                                }else if (ipPart.indexOf("/") != -1) {
                                    List<Long> convertIp = IpRangeExchange.ipRangeToLong(ipPart);
                                    ipStart = convertIp.get(0);
                                    ipEnd = convertIp.get(1);
                                } else {
                                    ipStart = ip2Long(ipPart.split("\\."));
                                    ipEnd = ip2Long(ipPart.split("\\."));
                                }
                                // Port spec "p1-p2" gives that range, and a single port gives
                                // start = end. For example, "80-90" gives 80..90 and "443" gives
                                // 443..443. A non-numeric port throws NumberFormatException, and
                                // the entry is skipped.
                                if (portPart.indexOf("-") != -1) {
                                    portStart = Long.parseLong(portPart.split("-", 0)[0]);
                                    portEnd = Long.parseLong(portPart.split("-", 0)[1]);
                                } else if (portPart.indexOf("-") == -1) {
                                    portStart = Long.parseLong(portPart);
                                    portEnd = Long.parseLong(portPart);
                                    // A single port of 65536 is widened to 0..65536, the same
                                    // range used for entries with no port.
                                    if(65536L == portStart){
                                        portStart = 0L;
                                        portEnd = 65536L;
                                    }
                                }
                            }else if(-1 == s.indexOf(":")){//只有ip, 端口取全范围
                                portStart = 0L;
                                portEnd = 65536L;
                                if (s.indexOf("-") != -1) {
                                    ipStart = ip2Long(s.split("-", 0)[0].split("\\."));
                                    ipEnd = ip2Long(s.split("-", 0)[1].split("\\."));
                                }else if(s.indexOf("/") != -1){
                                    List<Long> convertIp = IpRangeExchange.ipRangeToLong(s);
                                    ipStart = convertIp.get(0);
                                    ipEnd = convertIp.get(1);
                                }else {
                                    ipStart = ip2Long(s.split("\\."));
                                    ipEnd = ip2Long(s.split("\\."));
                                }
                            }
                            // url and vpn are re-read from the row, and SQL NULL becomes an empty
                            // string for the per-entry object. The other string columns are passed
                            // as read, nulls included.
                            String url = rs.getString(10);
                            String vpn = rs.getString(14);
                            if (null == url) {
                                url = "";
                            }
                            if (null == vpn) {
                                vpn = "";
                            }
                            // The numeric arguments are ipStart, ipEnd, a fixed 1, portStart and
                            // portEnd. The 1 takes the place of the 0 the row-level object got at
                            // that position.
                            AppApplyMessage appMessageRe = new AppApplyMessage(rs.getString(1), rs.getString(2), rs.getString(3),
                                    rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
                                    rs.getString(8), rs.getString(9), url, rs.getInt(11),
                                    rs.getString(12), rs.getString(13),null,ipStart,ipEnd,1,portStart,portEnd,vpn);
                            extInfos.add(count, appMessageRe);
                            count++;
                        } catch (RuntimeException e) {
                            LogUtil.diagLog(Severity.WARN, "[loadAppAreaMessage] ip_port_list entry skipped: {}", s);
                        }
                    }
                }
            }
            // Sorted by AppApplyMessage's own ordering. If reading the rows fails, the catch below
            // is reached first, and the entries added so far are returned unsorted.
            Collections.sort(extInfos);
            LogUtil.diagLog(Severity.INFO,
                    String.format("加载PG的广播配置(richSecAppConf): size:%d",extInfos.size()));
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[loadAppAreaMessage] 加载PG的广播配置失败(richSecAppConf)! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }

        return extInfos;
    }

    /**
     * ip to long
     * @param ipAddress 1.1.1.1 -> [1, 1, 1, 1]
     */
    private Long ip2Long(String[] ipAddress){
        Long result = 0L;
        // A null array, or one without exactly four parts, returns 0 rather than an error, so
        // "10.0.0" becomes 0. A non-numeric part still throws NumberFormatException from
        // parseLong.
        if (null == ipAddress || ipAddress.length != 4) {
            return result;
        }
        for (int i = 0; i < 4; i++) {
            Long ip = Long.parseLong(ipAddress[i]);
            result |= ip << ((3 - i) * 8);
        }
        return result;
    }

    private BroadcastConfig getBroadcastConfig() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        BroadcastConfig config = null;
        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("select src_ip,src_port,user_id,user_name,area_name from itoa_userinfo");

            Map<String, ITOAUserInfo> configMap = new HashMap<String, ITOAUserInfo>();
            ITOAUserInfo userInfo = null;
            while (rs.next()) {
                String srcIp = rs.getString("src_ip");
                // getInt gives 0 for a NULL port, so such a row is keyed as "ip:0".
                int srcPort = rs.getInt("src_port");
                userInfo = new ITOAUserInfo(srcIp,
                        srcPort,
                        rs.getString("user_id"),
                        rs.getString("user_name"),
                        rs.getString("area_name"));
                configMap.put(srcIp.concat(":").concat(String.valueOf(srcPort)), userInfo);
            }
            LogUtil.diagLog(Severity.INFO,
                    String.format("加载PG的广播配置: size:%d", configMap.size()));

            // Created only after every row has been read, so a partial read never produces a
            // config.
            config = new BroadcastConfig("USERINFO-CONFIGKEY", configMap);
        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[getBroadcastConfig] 加载PG的广播配置失败! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }

        return config;
    }
    //加载链路配对信息
    private BroadcastConfig getBroadcastTopoLink() {
        // Maps both ends of each link to the same TopoLink under "assetId_ifIndex". For example, a
        // link from A1 interface 3 to A2 interface 7 is stored as "A1_3" and "A2_7". Links with -1
        // as either interface index are left out entirely. When two links share a key, the later
        // row wins.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        BroadcastConfig config = null;
        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery("select link_id,asset_id1,if_index1,asset_id2,if_index2,asset_name1,asset_name2 from flow_analysis.topo_link");

            Map<String, TopoLink> configTopoLinkMap = new HashMap<>();
            TopoLink topoLink = null;
            while (rs.next()) {
                //资产id1_接口索引1，键值为资产id1, 接口索引
                topoLink = new TopoLink(rs.getString(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getLong(5),rs.getString(6), rs.getString(7));
                if (-1 == topoLink.getIfIndex1() || -1 == topoLink.getIfIndex2()) {

                } else {
                    String key1 = topoLink.getAssetId1() + "_" + topoLink.getIfIndex1();
                    String key2 = topoLink.getAssetId2() + "_" + topoLink.getIfIndex2();
                    configTopoLinkMap.put(key1, topoLink);
                    configTopoLinkMap.put(key2, topoLink);
                }
            }
            LogUtil.diagLog(Severity.INFO,
                    String.format("加载PG的广播配置(topoLink): size:%d", configTopoLinkMap.size()));

            // As in getBroadcastConfig, the config exists only when every row was read; any
            // failure returns null.
            config = new BroadcastConfig();
            config.setConfigKey("SNMP-CONFIGKEY");
            config.setConfigTopoLinkMap(configTopoLinkMap);

        } catch (Exception e) {
            LogUtil.diagLog(Severity.ERROR, "[getBroadcastTopoLink] 加载PG的广播配置失败! {}", ExceptionUtils.getStackTrace(e));
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {
                }
            }
        }
        return config;
    }
    //加载带宽配置信息
    private List<BandWidthSet> getHighSpeedConf() {
        // loadHighSpeedConf already catches its own query errors, so this normally returns that
        // list, empty or partial on failure. The catch here covers anything thrown outside that
        // handling.
        List<BandWidthSet> result = new ArrayList<>();
        try {
            result = loadHighSpeedConf();//加载配置信息
        }catch (Exception e){
            LogUtil.diagLog(Severity.ERROR,"[getHighSpeedConf] 获取广播变量信息AssetInfo出现异常! {}" , ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    @Override
    public void cancel() {
        // Only stops the loop at its next check. The pool is not touched here; close shuts it.
        this.isRunning = false;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        // A null, empty or whitespace-only driver name falls back to the PostgreSQL driver.
        if (StringUtils.isNullOrWhitespaceOnly(driverClassName)) {
            driverClassName = DEFAULT_DRIVER_CLASS_NAME;
        }
        // A pool left from an earlier open is closed first, so reopening does not leave its
        // connections open.
        if (null != dataSource) {
            dataSource.close();
            dataSource = null;
        }

        dataSource = new HikariDataSource();
        dataSource.setDriverClassName(driverClassName);
        dataSource.setJdbcUrl(jdbcUrl);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setPoolName("ITOA-PGConfigSource");
        super.open(parameters);
    }

    @Override
    public void close() throws Exception {
        // Guarded because close can run when open never created the pool.
        if (null != dataSource) {
            dataSource.close();
        }
        super.close();
    }
}
