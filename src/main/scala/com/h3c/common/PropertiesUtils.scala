/*
 * Holds the property-key names used across the streaming job, a built-in table of default values
 * for many of those keys, and two loaders that turn a UTF-8 properties source into
 * java.util.Properties. loadProperties finds the source on the system classpath, while loadConf
 * opens it as a file-system path. Both wrap any failure in ConfigFileException that names the
 * file, and both close their reader in a finally block. The defaults map is a mutable object-level
 * value, so a change made through it is seen by every later reader of it.
 */
package com.h3c.common

import java.io.{FileInputStream, BufferedReader, InputStreamReader}
import java.util.Properties

import com.h3c.common.exception.ConfigFileException

import scala.collection.mutable

/** 读取流量检测配置内容
  *
  *
  */
object PropertiesUtils {

  /**
   * Each constant is the literal key looked up in a loaded Properties object or in defaultConf, so
   * a config file must use exactly these strings.
   */
  val SPARK_STREAMING_RICH_CONFIG_FILE = "rich.config.file"
  val BOOTSTRAP_SERVERS = "bootstrap.servers"
  val ZOOKEEPER_CONNECT = "zookeeper.connect"
  /**
   * The key text is key.serializer, and the value-side key below is value.serializer, so a file
   * must spell them that way for these settings to be found.
   */
  val KEY_DESERIALIZER = "key.serializer"
  val VALUE_DESERIALIZER = "value.serializer"
  val GROUP_ID = "group.id"
  val AUTO_OFFSET_RESET = "auto.offset.reset"
  val ZOOKEEPER_SESSION_TIMEOUT_MS = "zookeeper.session.timeout.ms"
  val CONSUMER_BACKUPRESURE_ENABLE = "consumer.backpressure.enabled"
  val MATADATA_BROKER_LIST = "metadata.broker.list"
  val RUN_SPARK_ON_LOCAL_MODE = "run.spark.on.local.mode"
  val SPARK_STREAMING_RECEIVER_WRITEHEADlOG_ENABLE = "spark.streaming.receiver.writeAheadLog.enable"
  val DB_URL = "db.url"
  val DB_USER = "db.user"
  val DB_PASSWD = "db.password"

  val DB_URL_NDP = "db.url.ndp"
  val DB_USER_NDP = "db.user.ndp"
  val DB_PASSWD_NDP= "db.password.ndp"

  val WRITE_TO_HDFS_FORMAT = "write.to.hdfs.format"
  val DB_TABLENAME = "db.tableName"
  val HDFS_PARQUET_PATH = "hdfs.parquet.path"
  val SPARK_SHUFFLE_SPILL = "spark.shuffle.spill"
  val SPARK_STORAGE_MEMORYFRACTION = "spark.storage.memoryFraction"
  val DB_RICH_PROTOCOL_ENABLE = "spark.rich.protocol.enable"
  val SPARK_STREAMING_KAFKA_MAXRATEPERPARTITION = "spark.streaming.kafka.maxRatePerPartition"
  val SPARK_STREAMING_SECONDS = "spark.streaming.seconds"
  val USE_DB_RICH_CONFIG = "db.enable"
  val DB_SELECT_INTRANET_IP = "db.sql.select.intranet_ip"
  val DB_SELECT_LIMIT_USER = "db.sql.select.limit.user"
  val DB_SELECT_USER_MANAGER =  "db.sql.select.user.manager"
  /**
   * This key string is the same one that DB_SECAPP_SQL uses, so both names read and write one
   * entry, and the default stored under DB_SECAPP_SQL is also what this name returns.
   */
  val DB_SELECT_APP_MESSAGE = "db.sql.select.sec_app"
  val DB_SELECT_PRE_APP_MESSAGE = "db.sql.select.sec_pre_app"
  val DB_SELECT_IP_USER_MESSAGE = "db.sql.select.ip_user"
  val DB_SELECT_PROTOCOL = "db.sql.select.protocol"
  val SPARK_STREAMING_WINDOW_SECONDS = "spark.streaming.window.seconds"
  val SPARK_STREAMING_WINDOW_SECONDS_THIRD = "spark.streaming.window.seconds.third"
  val SPARK_STREAMING_APP_DETECT_CONFIG_FILE ="app.detect.config.file"
  val KAFKA_TOPICS = "kafka.topics"
  val SAMPLING_RATE  = "spark.sample.num"
  /**
   * These key names are vars, so reassigning one changes which key every later lookup through this
   * object uses.
   */
  var REDIS_IP  = "redis.ip"
  var REDIS_PORT  = "redis.port"
  var REDIS_AUTH = "redis.auth"
  var REDIS_EXPIRE = "redis.expire"
  var SPARK_SQL_PARQUET_COMPRESSION_CODEEC = "spark.sql.parquet.compression.codec"
  var SPARK_RDD_COMPRESS = "spark.rdd.compress"
  val DB_APP_ENABLE = "db.app.enable"

  val EDUCATION_MODE = "education.mode"

  val DB_TOPOLINK_ENABLE = "db.topolink.enable"

  val DB_TOPOLINK_SQL = "db.sql.select.topolink"

  val DB_ASSETINFO_ENABLE = "db.assetinfo.enable"

  val DB_ASSETINFO_SQL = "db.sql.select.assetinfo"

  val DB_INTERFACE_ENABLE= "db.interface.enable"

  val DB_INTERFACE_SQL = "db.sql.select.interface"

  val DB_SECAPP_SQL = "db.sql.select.sec_app"

  /**
   * Defaults are all strings, so readers must parse numeric and boolean entries such as "300" or
   * "true" themselves. Keys such as the Redis ones, the NDP database ones, zookeeper.connect and
   * the third window length have no entry here. Because the map is mutable and shared, an update
   * or put affects all code that reads it afterwards.
   */
  val defaultConf = mutable.ListMap[String, String](
    RUN_SPARK_ON_LOCAL_MODE -> "false",
    SPARK_STREAMING_RECEIVER_WRITEHEADlOG_ENABLE-> "false",
    DB_URL-> "jdbc:postgresql://203.0.113.11:5432/lion?useUnicode=true&amp;characterEncoding=UTF-8&amp;autoReconnect=true",
    DB_USER-> "root",
    DB_PASSWD-> "<db-password>",
    WRITE_TO_HDFS_FORMAT-> "text",
    DB_TABLENAME -> "public.data254temp20180109_parquet",
    HDFS_PARQUET_PATH-> "hdfs://hdfs-node.example:8020/apps/hive/warehouse/parquetdemo",
    SPARK_SHUFFLE_SPILL -> "false",
    SPARK_STORAGE_MEMORYFRACTION -> "0.8",
    MATADATA_BROKER_LIST -> "localhost:6667",
    BOOTSTRAP_SERVERS -> "localhost:6667",
    KAFKA_TOPICS -> "test-topic",
    AUTO_OFFSET_RESET -> "smallest",
    GROUP_ID -> "test-group",
    ZOOKEEPER_SESSION_TIMEOUT_MS -> "30000",
    CONSUMER_BACKUPRESURE_ENABLE -> "true",
    DB_RICH_PROTOCOL_ENABLE -> "false",
    SPARK_STREAMING_KAFKA_MAXRATEPERPARTITION -> "10000",
    SPARK_STREAMING_SECONDS -> "10",
    USE_DB_RICH_CONFIG -> "true",
    DB_SELECT_INTRANET_IP -> "select * from asset.intranet_ip order by asset.intranet_ip.ip_start asc,asset.intranet_ip.ip_end desc",
    DB_SELECT_PROTOCOL -> "select * from asset.protocol order by asset.protocol.port asc, asset.protocol.ip_start asc, asset.protocol.ip_end desc",
    SPARK_STREAMING_WINDOW_SECONDS -> "300",
    SPARK_STREAMING_APP_DETECT_CONFIG_FILE -> "appDect.csv",
    SAMPLING_RATE -> "0",

    DB_TOPOLINK_ENABLE -> "false",
    DB_TOPOLINK_SQL -> "select * from flow_analysis.topo_link",

    DB_ASSETINFO_ENABLE -> "fasle",
    DB_ASSETINFO_SQL -> "select * from asset.exist_asset_info",

    DB_INTERFACE_ENABLE -> "fasle",
    DB_INTERFACE_SQL -> "select * from stream.interface",

    DB_APP_ENABLE -> "true",
    SPARK_SQL_PARQUET_COMPRESSION_CODEEC -> "snappy",
    SPARK_RDD_COMPRESS -> "true",
    EDUCATION_MODE -> "false",
    DB_SECAPP_SQL -> "select app.app_id, app.app_name, app.short_name, app.ip_port_list, app.protocol, app.province, app.city, app.describ, app.unit, app.url, app.is_important, category.group_name, a.label from (select labelasso.app_id, label.label from public.sec_app_label_asso labelasso, public.sec_app_label label where labelasso.label_id = label.label_id and (labelasso.label_id='4' or labelasso.label_id='2') )a LEFT JOIN public.sec_app app on app.app_id = a.app_id LEFT JOIN public.sec_app_category_asso categoryAsso ON a.app_id = categoryAsso.app_id LEFT JOIN public.sec_app_category category ON categoryasso.group_id = category.group_id",
    DB_SELECT_LIMIT_USER -> "select flag, raw_data rawData,ip_start ipStart,ip_end ipEnd from asset.limited_user where asset.limited_user.flag='0'",
    DB_SELECT_USER_MANAGER -> "select ip userIp,longitude,latitude,province,city,unit,operator,type usertype,name,network_area networkArea,raw_data rawData,create_at createAt,is_important isImportant,group_name groupName from asset.user_manager",
    DB_SELECT_PRE_APP_MESSAGE -> "select app.app_id, app.app_name, app.short_name, app.ip_port_list, app.protocol, app.province, app.city, app.describ, app.unit, app.url, app.is_important, category.group_name, a.label from (select labelasso.app_id, label.label from public.sec_app_label_asso labelasso, public.sec_app_label label where labelasso.label_id = label.label_id and labelasso.label_id='4' ) a LEFT JOIN public.sec_app app on app.app_id = a.app_id LEFT JOIN public.sec_app_category_asso categoryAsso ON a.app_id = categoryAsso.app_id LEFT JOIN public.sec_app_category category ON categoryasso.group_id = category.group_id"
  )

  lazy val itoaBaseProp: String = ""

  /**
   * Reads fileName from the system class loader, so it must be a classpath resource name rather
   * than a disk path.
   */
  def loadProperties(fileName: String): Properties = {
    var input: java.io.InputStream = null
    var reader: BufferedReader = null
    val prop = new Properties()
    try {
      // Returns null when the resource is absent. The InputStreamReader on the next line then
      // throws a NullPointerException, which the catch turns into ConfigFileException.
      input = ClassLoader.getSystemClassLoader.getResourceAsStream(fileName)
      reader = new java.io.BufferedReader(new InputStreamReader(input, "UTF-8"))
      // load(Reader) decodes the text as UTF-8 instead of the ISO-8859-1 that load(InputStream)
      // assumes, so non-ASCII values can appear in the file unescaped.
      prop.load(reader)
    } catch {
      case e: Exception =>
        // Any failure, whether a missing resource, an I/O error or a malformed escape, surfaces
        // only as this exception, with the original kept as its cause.
        throw new ConfigFileException(s"The config file :$fileName has error!", e)

    } finally {
      // The reader is still null if setup failed before it was built. Closing it also closes the
      // wrapped stream.
      if (reader != null) {
        reader.close()
      }
    }
    // Reached only when loading succeeded. A file with no entries yields an empty Properties
    // rather than an error.
    prop
  }

  /**
   * Same steps as loadProperties, but fileName is opened directly as a file-system path.
   */
  def loadConf(fileName: String): Properties = {
    var input: java.io.InputStream = null
    var reader: BufferedReader = null
    val prop = new Properties()
    try {
      // A relative name resolves against the process working directory. A missing file throws
      // FileNotFoundException, which is wrapped below.
      input = new FileInputStream(fileName)
      reader = new java.io.BufferedReader(new InputStreamReader(input, "UTF-8"))
      prop.load(reader)
    } catch {
      case e: Exception =>
        throw new ConfigFileException(s"The config file :$fileName has error!", e)
    } finally {
      // Closing the reader releases the FileInputStream beneath it whenever the reader was built.
      if (reader != null) {
        reader.close()
      }
    }
    prop
  }
}
