/*
 * Writes each tunnelInfo record as one row of the PostgreSQL table tunnel_info1Hour. open
 * connects, prepares the insert and starts a heartbeat that runs SELECT 1 on the same connection.
 * invoke binds the record's twelve fields and executes, and close stops the heartbeat and releases
 * the statement and connection. invoke depends on the statement that open creates, and the task
 * thread and the heartbeat thread share the connection.
 */
package com.h3c.common.sources;

import com.h3c.itoa.tunnelInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TunnelInfo1HSinkToPG extends RichSinkFunction<tunnelInfo> {

    private static final Logger log = LoggerFactory.getLogger(TunnelInfo1HSinkToPG.class);
    private static final Long serial = 1L;

    private Connection connection;
    private PreparedStatement preparedStatement;
    /**
     * Replaced and closed on every heartbeat run.
     */
    private PreparedStatement preparedStatementHeartbeat;
    private ScheduledExecutorService service;

    /**
     * Kept as fields so they travel with the serialized sink to each parallel instance, which
     * connects in open.
     */
    private String url;
    private String username;
    private String password;

    public TunnelInfo1HSinkToPG(String url, String username, String password){
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        //1.加载JDBC驱动
        String DRIVERNAME = "org.postgresql.Driver";
        // Registers the driver with DriverManager; if the driver class is missing, open fails with
        // ClassNotFoundException.
        Class.forName(DRIVERNAME);

        //2.获取数据库连接
        connection = DriverManager.getConnection(url, username, password);

        // The name is unquoted, so PostgreSQL folds it to tunnel_info1hour, and the placeholder
        // order must match the indices 1 to 12 used in invoke.
        String sql = "insert into public.tunnel_info1Hour(collect_time, asset_id,tunnel_id,mode,src_addr,dst_addr,out_if_index,jitter,delay,loss,connectivity,device_ip) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        preparedStatement = connection.prepareStatement(sql);

        //心跳机制，保持长连接
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    preparedStatementHeartbeat = connection.prepareStatement("SELECT 1");
                    preparedStatementHeartbeat.execute();
                    preparedStatementHeartbeat.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Catching the SQLException keeps the schedule running, since an exception
                    // escaping a fixed-rate task cancels its later runs. The early return also
                    // skips the log, so the log line marks only successful probes.
                    return;
                }
                log.info("心跳机制保持长连接!");
            }
        };

        service = Executors
                .newSingleThreadScheduledExecutor();

        // The first probe runs 5 minutes after open, then every 120 minutes (at 5, 125, 245
        // minutes), and a slow run delays the next one instead of overlapping it.
        service.scheduleAtFixedRate(runnable,5,120, TimeUnit.MINUTES);

        super.open(parameters);
    }

    @Override
    public void invoke(tunnelInfo value) throws Exception {
        try {
            // All twelve parameters are set on every call, so no value carries over on the reused
            // statement.
            long            collect_time        = value.collect_time();
            String          asset_id            = value.asset_id();
            String          tunnel_id           = value.tunnel_id();
            String          mode                = value.mode();
            String          src_addr            = value.src_addr();
            String          dst_addr            = value.dst_addr();
            String          out_if_index        = value.out_if_index();
            long            jitter              = value.jitter();
            long            delay               = value.delay();
            long            loss                = value.loss();
            int             connectivity        = value.connectivity();
            String          ip                  = value.device_ip();

            // collect_time is taken as epoch milliseconds, so 0 becomes 1970-01-01 00:00:00 UTC.
            preparedStatement.setTimestamp(1, new Timestamp(collect_time));
            preparedStatement.setString(2, asset_id);
            preparedStatement.setString(3, tunnel_id);
            preparedStatement.setString(4, mode);
            preparedStatement.setString(5, src_addr);
            preparedStatement.setString(6, dst_addr);
            preparedStatement.setString(7, out_if_index);
            preparedStatement.setLong(8, jitter);
            preparedStatement.setLong(9, delay);
            preparedStatement.setLong(10, loss);
            preparedStatement.setInt(11, connectivity);
            preparedStatement.setString(12, ip);

            // One round trip per record with no batching; a failure is printed and thrown, so the
            // task fails and restarts with a new connection.
            preparedStatement.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void close() throws Exception {
        // The heartbeat stops first, and the statement is closed before the connection it came from.
        if (service != null){
            // Cancels pending heartbeat runs and interrupts one in progress.
            service.shutdownNow();
        }
        if (preparedStatement != null){
            preparedStatement.close();
        }
        if (connection != null){
            connection.close();
        }
        super.close();
    }
}
