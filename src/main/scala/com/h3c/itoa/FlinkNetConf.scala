/*
 * Runs a Flink streaming job that reads device records as JSON text from Kafka, keeps those
 * carrying collectTimestamp, data, assetId and type, and routes them by type into a tunnel
 * pipeline and six table pipelines (route, ARP, MAC, VSI, L2VPN local MAC, LLDP). Tunnel state and
 * tunnelQuality records are grouped per asset in 60-second processing-time windows. They are
 * merged so a tunnel without its own quality can take it from the tunnel in the opposite
 * direction, cut to the last record per second, asset and tunnel, and given a device IP from a
 * broadcast configuration stream. The enriched tunnelInfo records go to three database sinks (raw,
 * 10-minute maxima, 1-hour maxima) and to the Kafka topic tunnel_data_info_5m_7d. The table
 * pipelines flatten each message into one pipe-delimited line per entry and write them to their
 * configured Kafka topics. run builds the whole graph and submits it with env.execute.
 */
package com.h3c.itoa

import java.io.{File, FileNotFoundException}
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util
import java.util.Properties

import com.alibaba.fastjson.{JSONArray, JSONObject, JSON}
import com.h3c.AppCommon
import com.h3c.common.bean.BroadcastConfig
import com.h3c.common.{FormatNullString, IPUtil, IpTunnelIdTimestampExtractor, PropertiesUtils}
import com.h3c.common.kafka.KafkaProducerSchema
import com.h3c.operator.L2vpnMacFlatMapFunction
import org.apache.flink.api.common.functions.{CoGroupFunction, FlatMapFunction, ReduceFunction}
import org.apache.flink.api.common.restartstrategy.RestartStrategies
import org.apache.flink.api.common.serialization._
import org.apache.flink.api.common.state.MapStateDescriptor
import org.apache.flink.api.common.typeinfo.{BasicTypeInfo, TypeInformation}
import org.apache.flink.api.java.typeutils.TypeExtractor
import org.apache.flink.api.java.utils.ParameterTool
import org.apache.flink.streaming.api.TimeCharacteristic
import org.apache.flink.streaming.api.functions.co.BroadcastProcessFunction
import org.apache.flink.streaming.api.scala._
import org.apache.flink.streaming.api.scala.function.ProcessWindowFunction
import org.apache.flink.streaming.api.windowing.assigners.TumblingProcessingTimeWindows
import org.apache.flink.streaming.api.windowing.time.Time
import org.apache.flink.streaming.api.windowing.windows.TimeWindow
import org.apache.flink.streaming.connectors.kafka.{FlinkKafkaConsumer010, FlinkKafkaProducer010}
import org.apache.flink.util.Collector

import com.h3c.common.sources.{PGConfigSource, TunnelInfo10SinkToPG, TunnelInfo1HSinkToPG, TunnelInfoSinkToPG}
import org.apache.flink.api.common.typeinfo.TypeHint

import scala.collection.JavaConversions._
import scala.collection.mutable

/**
 * Job driver with a private constructor, so instances are created only by the companion's main; it
 * overrides AppCommon's dealWithArgs to turn arguments into configuration entries, and run wires
 * sources, transformations and sinks.
 */
class FlinkNetConf private(appName: String) extends AppCommon {
  /**
   * Accepts exactly one argument, the path of a properties file; any other argument count, or a
   * null map, leaves conf untouched without an error. A path that does not exist throws
   * FileNotFoundException. Every property is copied as a string pair, so a key already present in
   * conf is overwritten by the file's value.
   */
  override def dealWithArgs(args: Array[String], conf: mutable.Map[String, String]): Unit = {
    if (args != null && args.length == 1 && conf != null) {
      val configFile = new File(args(0))
      if (!configFile.exists()) {
        throw new FileNotFoundException
      } else {
        val prop = PropertiesUtils.loadConf(configFile.getAbsolutePath)

        val keys = prop.keySet().iterator()
        while (keys.hasNext) {
          val key = keys.next()
          conf(key.toString) = prop.getProperty(key.toString)
        }
      }
    }
  }

  /**
   * Turns null into an empty string and anything else into its toString, so the joined route, ARP
   * and MAC lines hold empty fields instead of the text "null"; for example null2Empty(null) gives
   * "" and null2Empty(42) gives "42".
   */
  def null2Empty(param: AnyRef) = {
    if (param == null) "" else param.toString
  }

  /**
   * Only declares the dataflow; nothing runs until env.execute at the end, so every stream and
   * sink must be set up above that call. Keys read here include Parallelism, netconf.topics,
   * group.id, bootstrap.servers, db.url/db.user/db.password, their .ndp variants and the
   * kafka.topic.* names.
   */
  def run(args: Array[String]): Unit = {
    //获取配置参数
    val itoaBaseConf = loadConf(args)
    // Ends the JVM with status 1 when the loaded configuration equals None, before any Flink
    // environment is created.
    if (itoaBaseConf == None) {
      logError(() => "config file error! please check again!")
      sys.exit(1)
    }

    // The same entries wrapped in ParameterTool; registered below as global job parameters, they
    // are also visible to operators at runtime.
    val params = ParameterTool.fromMap(itoaBaseConf)

    //   获取运行环境
    val env = StreamExecutionEnvironment.getExecutionEnvironment
    // Checkpoints every 3600000 ms, i.e. once an hour, so a restore from the last checkpoint can
    // reprocess up to an hour of Kafka input.
    env.enableCheckpointing(3600000)
    //设置流的时间为服务器系统时间
    env.setStreamTimeCharacteristic(TimeCharacteristic.ProcessingTime)
    // Parallelism has no default: if the key is absent, get returns null and toInt throws, so the
    // job fails before any operator is built.
    env.setParallelism(params.get("Parallelism").toInt)
    val executionConfig = env.getConfig
    executionConfig.disableSysoutLogging
    executionConfig.setGlobalJobParameters(params)
    // A failing job is restarted at most 5 times, 10000 ms apart; exceptions thrown out of the
    // tunnel coGroup functions below count toward this limit.
    executionConfig.setRestartStrategy(RestartStrategies.fixedDelayRestart(5, 10000))

    val group_id_key = "group.id"
    val bootstrap_servers_key = "bootstrap.servers"
    // Comma-separated topic names, e.g. "a,b" becomes List("a", "b"); entries are not trimmed, so
    // a space after a comma becomes part of the next topic name.
    val topicList = params.get("netconf.topics").split(",").toList

    // The only broadcast-state key that processElement reads, whereas processBroadcastElement
    // stores each config under its own getConfigKey.
    val tunnelConfigKey = "TUNNEL-CONFIGKEY"
    // Shared by the broadcast stream and the BroadcastProcessFunction; both sides must use this
    // same descriptor so that put and get reach the same broadcast state.
    val configStateDescriptor =
      new MapStateDescriptor(
        "configNetStreamBroadcastState",
        BasicTypeInfo.STRING_TYPE_INFO,
        TypeInformation.of(new TypeHint[BroadcastConfig]() {}))
    // Source of BroadcastConfig records, whose asset list supplies the host IP that each tunnel
    // record is given further down.
    val tunnelConfigSource = new PGConfigSource(itoaBaseConf("db.url"), itoaBaseConf("db.user"), itoaBaseConf("db.password"), 60, "tunnel", "")
    tunnelConfigSource.setRichFromDb(true)
    // Broadcasting sends every config record to all parallel instances of the enrichment operator,
    // so any instance can resolve any asset.
    val configTunnelStream = env
      .addSource(tunnelConfigSource)(TypeExtractor.createTypeInfo(classOf[BroadcastConfig]))
      .broadcast(configStateDescriptor)

    val kafkaConsumerProps = new Properties()
    kafkaConsumerProps.setProperty(group_id_key, params.get(group_id_key))
    kafkaConsumerProps.setProperty(bootstrap_servers_key, params.get(bootstrap_servers_key))
    // Reads each Kafka message as a string; setStartFromLatest skips messages already in the
    // topics when the job starts without state, while a restore from a checkpoint resumes from the
    // checkpointed offsets instead.
    val kafkaConsumer = new FlinkKafkaConsumer010[String](topicList, new SimpleStringSchema, kafkaConsumerProps).setStartFromLatest()

    val kafkaProducerPro = new Properties()
    // Producer settings for the tunnel_data_info_5m_7d topic only; getRequired throws if
    // bootstrap.servers is absent.
    kafkaProducerPro.setProperty("bootstrap.servers", params.getRequired("bootstrap.servers"))

    //路由数据处理
    val kafkaDataStream = env.addSource(kafkaConsumer)
      .map(t => {
        try {
          JSON.parseObject(t)
        }
        catch {
          // A message that is not valid JSON is logged and replaced by the parse result of empty
          // text rather than failing the job; the filter below discards it if that result is null.
          case ex: Exception =>
            logError(() => "NetConf协议数据转json格式错误！\n" + ex)
            JSON.parseObject("")
        }
      })

    // Every later branch reads type, data, assetId and collectTimestamp without checking them
    // again, so this filter is what keeps null records and records missing any of the four fields
    // out of all pipelines.
    val routerDataStream = kafkaDataStream.filter(t => {
      if (t != null ) {
        val collectTimestamp = t.getString("collectTimestamp")
        val data = t.getJSONObject("data")
        val assetId = t.getString("assetId")
        val tpe = t.getString("type")
        if (collectTimestamp == null || data == null || assetId ==null || tpe == null) {
          false
        }else{
          true
        }
      } else {
        false
      }
    })

    //tunnel
    val tunnelStateDataStream = routerDataStream.filter(_.getString("type").equals("tunnel"))
    // Both this quality stream and the state stream feed the two coGroups below; each record
    // reaches both coGroups, and their conditions on which sides are non-empty do not overlap, so
    // a window's state records go to only one of them.
    val tunnelQualityDataStream = routerDataStream.filter(_.getString("type").equals("tunnelQuality"))
    // Groups state and quality records by assetId per 60-second processing-time window and emits
    // one list per group, which the trailing flatMap splits back into single records. Each record
    // is the 11-tuple (time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter,
    // delay, loss, connectivity).
    val tunnelStateOnlyStream = tunnelStateDataStream.coGroup(tunnelQualityDataStream)
      .where(_.getString("assetId"))
      .equalTo(_.getString("assetId"))
      .window(TumblingProcessingTimeWindows.of(Time.seconds(60)))
      .apply(new CoGroupFunction[JSONObject, JSONObject, util.ArrayList[(
        Long, String, String, String, String, String, String, Long, Long, Long, Int)]
      ] {

        override def coGroup(tunnelMessages: java.lang.Iterable[JSONObject], qualityMessages: java.lang.Iterable[JSONObject],
                             collector: Collector[util.ArrayList[(Long, String, String, String, String, String, String, Long, Long, Long, Int)]]): Unit = {
          // This side handles only windows in which an asset sent tunnel state but no
          // tunnelQuality, so jitter, delay and loss stay -1. The case with both is handled by
          // tunnelWithQualityStream. The two are later joined so these tunnels can borrow quality
          // from the reverse direction.
          if (tunnelMessages.size > 0 && qualityMessages.size == 0) {
            val tunnelIt = tunnelMessages.iterator
            val list = new util.ArrayList[(Long, String, String, String, String, String, String, Long, Long, Long, Int)]()
            while (tunnelIt.hasNext) {
              var time: Long = 0
              var tunnel_id: String = null
              var asset_id: String = null
              var mode: String = null
              var jitter: Long = -1
              var delay: Long = -1
              var loss: Long = -1
              val tunnel = tunnelIt.next()
              // collectTimestamp is read as a string and parsed with toLong; a non-numeric value
              // throws NumberFormatException, which is not caught here and fails the task.
              val collectTimestamp = tunnel.getString("collectTimestamp")
              val assetId = tunnel.getString("assetId")
              val data = tunnel.getJSONObject("data")
              // A message without Tunnels, or whose Tunnel is neither an object nor an array, adds
              // no records.
              if (data.containsKey("Tunnels")) {
                val Tunnels = data.getJSONObject("Tunnels")
                //Tunnel可能为单个对象或数组
                if (Tunnels.get("Tunnel").isInstanceOf[JSONObject]) {
                  var src_addr: String = null
                  var dst_addr: String = null
                  var src_if_index: String = null
                  var out_if_index: String = null
                  // connectivity stays -1 when the Connectivity field is absent, just as the
                  // quality fields stay -1.
                  var connectivity: Int = -1
                  // A single Tunnel object yields one tuple; the array branch below yields one
                  // tuple per entry, all sharing the message's time and asset_id.
                  val Tunnel = Tunnels.getJSONObject("Tunnel")
                  time = collectTimestamp.toLong
                  asset_id = assetId
                  tunnel_id = Tunnel.getString("ID")
                  mode = Tunnel.getString("Mode")
                  if (Tunnel.containsKey("OutIfIndex")) {
                    out_if_index = Tunnel.getString("OutIfIndex")
                  }
                  if (Tunnel.containsKey("Connectivity")) {
                    connectivity = Tunnel.getInteger("Connectivity")
                  }
                  // Source and destination addresses come only from IPv4Addr; when it is absent
                  // both stay null, and the direction key built later from them becomes
                  // "nullnull".
                  val ipv4 = Tunnel.getJSONObject("IPv4Addr")
                  if (ipv4 != null) {
                    if (ipv4.containsKey("SrcAddr")) {
                      src_addr = ipv4.getString("SrcAddr")
                    }
                    if (ipv4.containsKey("SrcIfIndex")) {
                      src_if_index = ipv4.getString("SrcIfIndex")
                    }
                    if (ipv4.containsKey("DstAddr")) {
                      dst_addr = ipv4.getString("DstAddr")
                    }
                  }
                  list.add((time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity))
                } else if (Tunnels.get("Tunnel").isInstanceOf[JSONArray]) {
                  val Tunnel = Tunnels.getJSONArray("Tunnel")
                  for (i <- 0 until Tunnel.size()) {
                    var src_addr: String = null
                    var dst_addr: String = null
                    var src_if_index: String = null
                    var out_if_index: String = null
                    var connectivity: Int = -1
                    val entry = Tunnel.getJSONObject(i)
                    time = collectTimestamp.toLong
                    asset_id = assetId
                    tunnel_id = entry.getString("ID")
                    mode = entry.getString("Mode")
                    if (entry.containsKey("OutIfIndex")) {
                      out_if_index = entry.getString("OutIfIndex")
                    }
                    if (entry.containsKey("Connectivity")) {
                      connectivity = entry.getInteger("Connectivity")
                    }
                    val ipv4 = entry.getJSONObject("IPv4Addr")
                    if (ipv4 != null) {
                      if (ipv4.containsKey("SrcAddr")) {
                        src_addr = ipv4.getString("SrcAddr")
                      }
                      if (ipv4.containsKey("SrcIfIndex")) {
                        src_if_index = ipv4.getString("SrcIfIndex")
                      }
                      if (ipv4.containsKey("DstAddr")) {
                        dst_addr = ipv4.getString("DstAddr")
                      }
                    }
                    list.add((time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity))
                  }
                }
              }
            }
            // The list is collected even when it is empty, for example when no message had
            // Tunnels; the flatMap then emits nothing for it.
            collector.collect(list)
          }
        }
      }).flatMap(list => {
      // Unpacks each per-window list into single tuples so that downstream operators see one
      // tunnel per record.
      for (i <- 0 until list.size()) yield {
        list.get(i)
      }
    })

    // Same keying and 60-second windows as tunnelStateOnlyStream, but this side fills jitter,
    // delay and loss from RirTunnelQuality, matched by tunnel number.
    val tunnelWithQualityStream = tunnelStateDataStream.coGroup(tunnelQualityDataStream)
      .where(_.getString("assetId"))
      .equalTo(_.getString("assetId"))
      .window(TumblingProcessingTimeWindows.of(Time.seconds(60)))
      .apply(new CoGroupFunction[JSONObject, JSONObject, util.ArrayList[(
        Long, String, String, String, String, String, String, Long, Long, Long, Int)]
      ] {

        override def coGroup(tunnelMessages: java.lang.Iterable[JSONObject], qualityMessages: java.lang.Iterable[JSONObject],
                             collector: Collector[util.ArrayList[(Long, String, String, String, String, String, String, Long, Long, Long, Int)]]): Unit = {
          // Emits only when the asset sent both tunnel state and tunnelQuality in the same
          // 60-second window. State records with no quality are left to tunnelStateOnlyStream.
          if (tunnelMessages.size > 0 && qualityMessages.size > 0) {
            val tunnelIt = tunnelMessages.iterator
            val qualityIt = qualityMessages.iterator
            val list = new util.ArrayList[(Long, String, String, String, String, String, String, Long, Long, Long, Int)]()
            // Declared outside the loop so that the last quality message stays in use after the
            // quality iterator is exhausted.
            var tunnelQ: JSONObject = null
            while (tunnelIt.hasNext) {
              var time: Long = 0
              var tunnel_id: String = null
              var asset_id: String = null
              var mode: String = null
              val tunnel = tunnelIt.next()
              // Quality records are consumed in step with state records, so the i-th tunnel
              // message is paired with the i-th quality message of the same asset and window. Once
              // they run out, the remaining tunnel messages keep the last quality message.
              if (qualityIt.hasNext) tunnelQ = qualityIt.next()
              val collectTimestamp = tunnel.getString("collectTimestamp")
              val data = tunnel.getJSONObject("data")
              // tunnelQ is non-null here: this branch requires at least one quality message, and
              // the first pass through the loop always takes one.
              val qualityData = tunnelQ.getJSONObject("data")
              val assetId = tunnel.getString("assetId")
              // routerDataStream has already dropped records without data, so these checks do not
              // fire for its records; any exception thrown in this function is not caught and
              // fails the task.
              if (data == null) {
                throw new Exception("TUNNEL缺少关键字段data")
              }
              if (qualityData == null) {
                throw new Exception("RIR缺少关键字段data")
              }
              // Only messages that have both Tunnels and RirTunnelQuality produce records. Three
              // shape combinations follow: object/object, array/array and array/object; a single
              // Tunnel object paired with an array of quality entries matches none of them and
              // adds nothing.
              if (data.containsKey("Tunnels") && qualityData.containsKey("RirTunnelQuality")) {
                val Tunnels = data.getJSONObject("Tunnels")
                val rirQuality = qualityData.getJSONObject("RirTunnelQuality")
                //Tunnel可能为单个对象或数组
                if (Tunnels.get("Tunnel").isInstanceOf[JSONObject] && rirQuality.get("Tunnel").isInstanceOf[JSONObject]) {
                  val Tunnel = Tunnels.getJSONObject("Tunnel")
                  val rirTunnel = rirQuality.getJSONObject("Tunnel")
                  if (Tunnel == null) {
                    throw new Exception("Tunnels中缺少关键字段Tunnel")
                  }
                  // For a JSONObject, size() counts its keys, so this rejects an empty object {}.
                  if (0 == Tunnel.size()) {
                    throw new Exception("Tunnels中Tunnel长度为零")
                  }
                  if (rirTunnel == null) {
                    throw new Exception("RirTunnelQuality中缺少关键字段Tunnel")
                  }
                  if (0 == rirTunnel.size()) {
                    throw new Exception("RirTunnelQuality中关键字段Tunnel为空")
                  }
                  // Maps TunnelNo to its Jitter, Delay and Loss; in this branch it holds at most
                  // one entry, because RirTunnelQuality has a single Tunnel object.
                  val rirQualityMap = mutable.HashMap[String, mutable.HashMap[String, Long]]()
                  val qualityMap = mutable.HashMap[String, Long]()
                  val tunnelNo = rirTunnel.getString("TunnelNo")
                  val prioProbeInfos = rirTunnel.getJSONObject("PrioProbeInfos")

                  if (prioProbeInfos != null) {
                    // PrioProbeInfo may be an array or a single object, and for an array only the
                    // first element's values are used. Values are read as strings and parsed with
                    // toLong, so a missing or non-numeric value throws and fails the task.
                    if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONArray]) {
                      val prioProbeInfo = prioProbeInfos.getJSONArray("PrioProbeInfo")
                      if (prioProbeInfo.size() > 0) {
                        val quality = prioProbeInfo.getJSONObject(0)
                        qualityMap.put("Jitter", quality.getString("Jitter").toLong)
                        qualityMap.put("Delay", quality.getString("Delay").toLong)
                        qualityMap.put("Loss", quality.getString("Loss").toLong)
                        rirQualityMap.put(tunnelNo, qualityMap)
                      }
                    } else if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONObject]) {
                      val prioProbeInfo = prioProbeInfos.getJSONObject("PrioProbeInfo")
                      qualityMap.put("Jitter", prioProbeInfo.getString("Jitter").toLong)
                      qualityMap.put("Delay", prioProbeInfo.getString("Delay").toLong)
                      qualityMap.put("Loss", prioProbeInfo.getString("Loss").toLong)
                      rirQualityMap.put(tunnelNo, qualityMap)
                    }
                  }

                  time = collectTimestamp.toLong
                  asset_id = assetId
                  var jitter: Long = -1
                  var delay: Long = -1
                  var loss: Long = -1
                  var src_addr: String = null
                  var dst_addr: String = null
                  var src_if_index: String = null
                  var out_if_index: String = null
                  var connectivity: Int = -1
                  tunnel_id = Tunnel.getString("ID")
                  mode = Tunnel.getString("Mode")
                  if (Tunnel.containsKey("OutIfIndex")) {
                    out_if_index = Tunnel.getString("OutIfIndex")
                  }
                  if (Tunnel.containsKey("Connectivity")) {
                    connectivity = Tunnel.getInteger("Connectivity")
                  }
                  val ipv4 = Tunnel.getJSONObject("IPv4Addr")
                  if (ipv4 != null) {
                    if (ipv4.containsKey("SrcAddr")) {
                      src_addr = ipv4.getString("SrcAddr")
                    }
                    if (ipv4.containsKey("SrcIfIndex")) {
                      src_if_index = ipv4.getString("SrcIfIndex")
                    }
                    if (ipv4.containsKey("DstAddr")) {
                      dst_addr = ipv4.getString("DstAddr")
                    }
                  }
                  //根据ID号去拿质量值
                  if (rirQualityMap.contains(tunnel_id)) {
                    // Example: with TunnelNo "5" mapped to Jitter 2, Delay 10, Loss 0, a tunnel
                    // whose ID is "5" gets jitter 2, delay 10, loss 0, while a tunnel with ID "6"
                    // keeps -1 for all three.
                    jitter = rirQualityMap(tunnel_id)("Jitter")
                    delay = rirQualityMap(tunnel_id)("Delay")
                    loss = rirQualityMap(tunnel_id)("Loss")
                  }
                  list.add((time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity))

                } else if (Tunnels.get("Tunnel").isInstanceOf[JSONArray] && rirQuality.get("Tunnel").isInstanceOf[JSONArray]) {
                  val Tunnel = Tunnels.getJSONArray("Tunnel")
                  val rirTunnel = rirQuality.getJSONArray("Tunnel")
                  if (Tunnel == null) {
                    throw new Exception("Tunnels中缺少关键字段Tunnel")
                  }
                  if (0 == Tunnel.size()) {
                    throw new Exception("Tunnels中Tunnel长度为零")
                  }
                  if (rirTunnel == null) {
                    throw new Exception("RirTunnelQuality中缺少关键字段Tunnel")
                  }
                  if (0 == rirTunnel.size()) {
                    throw new Exception("RirTunnelQuality中关键字段Tunnel为空")
                  }
                  // In the array/array case every quality entry is indexed first, so each state
                  // entry finds its own quality whatever its position in either array; a repeated
                  // TunnelNo keeps the later entry's values.
                  val rirQualityMap = mutable.HashMap[String, mutable.HashMap[String, Long]]()
                  for (i <- 0 until rirTunnel.size()) {
                    val entry = rirTunnel.getJSONObject(i)
                    val tunnelNo = entry.getString("TunnelNo")
                    val prioProbeInfos = entry.getJSONObject("PrioProbeInfos")
                    // A new map per entry is needed: one map shared across entries would leave
                    // every TunnelNo pointing at the same, last-written values.
                    val qualityMap = mutable.HashMap[String, Long]()
                    if (prioProbeInfos != null) {
                      if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONArray]) {
                        val prioProbeInfo = prioProbeInfos.getJSONArray("PrioProbeInfo")
                        if (prioProbeInfo.size() > 0) {
                          val quality = prioProbeInfo.getJSONObject(0)
                          qualityMap.put("Jitter", quality.getString("Jitter").toLong)
                          qualityMap.put("Delay", quality.getString("Delay").toLong)
                          qualityMap.put("Loss", quality.getString("Loss").toLong)
                          rirQualityMap.put(tunnelNo, qualityMap)
                        }
                      } else if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONObject]) {
                        val prioProbeInfo = prioProbeInfos.getJSONObject("PrioProbeInfo")
                        qualityMap.put("Jitter", prioProbeInfo.getString("Jitter").toLong)
                        qualityMap.put("Delay", prioProbeInfo.getString("Delay").toLong)
                        qualityMap.put("Loss", prioProbeInfo.getString("Loss").toLong)
                        rirQualityMap.put(tunnelNo, qualityMap)
                      }
                    }

                  }
                  // Quality values are reset to -1 for each state entry, so a tunnel with no
                  // matching TunnelNo does not take over the previous entry's values.
                  for (i <- 0 until Tunnel.size()) {
                    var jitter: Long = -1
                    var delay: Long = -1
                    var loss: Long = -1
                    val entry = Tunnel.getJSONObject(i)
                    var src_addr: String = null
                    var dst_addr: String = null
                    var src_if_index: String = null
                    var out_if_index: String = null
                    var connectivity: Int = -1
                    time = collectTimestamp.toLong
                    asset_id = assetId
                    tunnel_id = entry.getString("ID")
                    mode = entry.getString("Mode")
                    if (entry.containsKey("OutIfIndex")) {
                      out_if_index = entry.getString("OutIfIndex")
                    }
                    if (entry.containsKey("Connectivity")) {
                      connectivity = entry.getInteger("Connectivity")
                    }
                    val ipv4 = entry.getJSONObject("IPv4Addr")
                    if (ipv4 != null) {
                      if (ipv4.containsKey("SrcAddr")) {
                        src_addr = ipv4.getString("SrcAddr")
                      }
                      if (ipv4.containsKey("SrcIfIndex")) {
                        src_if_index = ipv4.getString("SrcIfIndex")
                      }
                      if (ipv4.containsKey("DstAddr")) {
                        dst_addr = ipv4.getString("DstAddr")
                      }
                    }
                    //根据ID号去拿质量值
                    if (rirQualityMap.contains(tunnel_id)) {
                      jitter = rirQualityMap(tunnel_id)("Jitter")
                      delay = rirQualityMap(tunnel_id)("Delay")
                      loss = rirQualityMap(tunnel_id)("Loss")
                    }
                    list.add((time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity))
                  }
                } else if (Tunnels.get("Tunnel").isInstanceOf[JSONArray] && rirQuality.get("Tunnel").isInstanceOf[JSONObject]) {
                  // Array of tunnel states against one quality object: only the entry whose ID
                  // equals that object's TunnelNo receives quality values, and all others keep -1.
                  val Tunnel = Tunnels.getJSONArray("Tunnel")
                  val rirTunnel = rirQuality.getJSONObject("Tunnel")
                  if (Tunnel == null) {
                    throw new Exception("Tunnels中缺少关键字段Tunnel")
                  }
                  if (0 == Tunnel.size()) {
                    throw new Exception("Tunnels中Tunnel长度为零")
                  }
                  if (rirTunnel == null) {
                    throw new Exception("RirTunnelQuality中缺少关键字段Tunnel")
                  }
                  if (0 == rirTunnel.size()) {
                    throw new Exception("RirTunnelQuality中关键字段Tunnel为空")
                  }
                  val rirQualityMap = mutable.HashMap[String, mutable.HashMap[String, Long]]()
                  val qualityMap = mutable.HashMap[String, Long]()
                  val tunnelNo = rirTunnel.getString("TunnelNo")
                  val prioProbeInfos = rirTunnel.getJSONObject("PrioProbeInfos")

                  if (prioProbeInfos != null) {
                    if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONArray]) {
                      val prioProbeInfo = prioProbeInfos.getJSONArray("PrioProbeInfo")
                      if (prioProbeInfo.size() > 0) {
                        val quality = prioProbeInfo.getJSONObject(0)
                        qualityMap.put("Jitter", quality.getString("Jitter").toLong)
                        qualityMap.put("Delay", quality.getString("Delay").toLong)
                        qualityMap.put("Loss", quality.getString("Loss").toLong)
                        rirQualityMap.put(tunnelNo, qualityMap)
                      }
                    } else if (prioProbeInfos.get("PrioProbeInfo").isInstanceOf[JSONObject]) {
                      val prioProbeInfo = prioProbeInfos.getJSONObject("PrioProbeInfo")
                      qualityMap.put("Jitter", prioProbeInfo.getString("Jitter").toLong)
                      qualityMap.put("Delay", prioProbeInfo.getString("Delay").toLong)
                      qualityMap.put("Loss", prioProbeInfo.getString("Loss").toLong)
                      rirQualityMap.put(tunnelNo, qualityMap)
                    }
                  }

                  for (i <- 0 until Tunnel.size()) {
                    var jitter: Long = -1
                    var delay: Long = -1
                    var loss: Long = -1
                    val entry = Tunnel.getJSONObject(i)
                    var src_addr: String = null
                    var dst_addr: String = null
                    var src_if_index: String = null
                    var out_if_index: String = null
                    var connectivity: Int = -1
                    time = collectTimestamp.toLong
                    asset_id = assetId
                    tunnel_id = entry.getString("ID")
                    mode = entry.getString("Mode")
                    if (entry.containsKey("OutIfIndex")) {
                      out_if_index = entry.getString("OutIfIndex")
                    }
                    if (entry.containsKey("Connectivity")) {
                      connectivity = entry.getInteger("Connectivity")
                    }
                    val ipv4 = entry.getJSONObject("IPv4Addr")
                    if (ipv4 != null) {
                      if (ipv4.containsKey("SrcAddr")) {
                        src_addr = ipv4.getString("SrcAddr")
                      }
                      if (ipv4.containsKey("SrcIfIndex")) {
                        src_if_index = ipv4.getString("SrcIfIndex")
                      }
                      if (ipv4.containsKey("DstAddr")) {
                        dst_addr = ipv4.getString("DstAddr")
                      }
                    }
                    //根据ID号去拿质量值
                    if (rirQualityMap.contains(tunnel_id)) {
                      jitter = rirQualityMap(tunnel_id)("Jitter")
                      delay = rirQualityMap(tunnel_id)("Delay")
                      loss = rirQualityMap(tunnel_id)("Loss")
                    }
                    list.add((time, asset_id, tunnel_id, mode, src_addr, dst_addr, out_if_index, jitter, delay, loss, connectivity))
                  }
                }
              }
            }
            // As on the state-only side, the list is collected even when no branch added a record.
            collector.collect(list)
          }
        }
      }).flatMap(list => {
      for (i <- 0 until list.size()) yield {
        list.get(i)
      }
    })
    // Pairs tunnels by direction: the state-only side is keyed on src_addr + dst_addr and the
    // with-quality side on dst_addr + src_addr, so a tunnel from A to B without quality meets the
    // reverse tunnel from B to A that has it. Example: src "A", dst "B" gives "AB" on the left,
    // and the reverse tunnel with src "B", dst "A" gives "A" + "B" = "AB" on the right.
    val tunnelResultStream = tunnelStateOnlyStream.coGroup(tunnelWithQualityStream)
      .where(t => t._5 + t._6)
      .equalTo(t => t._6 + t._5)
      .window(TumblingProcessingTimeWindows.of(Time.seconds(60)))
      .apply(new CoGroupFunction[
        (Long, String, String, String, String, String, String, Long, Long, Long, Int),
        (Long, String, String, String, String, String, String, Long, Long, Long, Int),
        (Long, String, String, String, String, String, String, Long, Long, Long, Int)] {
        override def coGroup(stateOnly: java.lang.Iterable[(Long, String, String, String, String, String, String, Long, Long, Long, Int)],
                             withQuality: java.lang.Iterable[(Long, String, String, String, String, String, String, Long, Long, Long, Int)],
                             collector: Collector[(Long, String, String, String, String, String, String, Long, Long, Long, Int)]): Unit = {
          // Every with-quality record passes through unchanged, whether or not a state-only tunnel
          // shares its key.
          val withQualityIt = withQuality.iterator()
          val stateOnlyIt = stateOnly.iterator()
          while (withQualityIt.hasNext) {
            collector.collect(withQualityIt.next())
          }
          // When the reverse direction has quality, each state-only tunnel keeps its own fields _1
          // to _7 and _11 but takes jitter, delay and loss (_8 to _10) from the first with-quality
          // record of the group, since a new iterator is opened for each tunnel. With no reverse
          // match, the tunnel is emitted unchanged with -1 values.
          if (withQuality.size > 0) {
            while (stateOnlyIt.hasNext) {
              val qualityIt = withQuality.iterator()
              val quality = qualityIt.next()
              val tunnel = stateOnlyIt.next()
              collector.collect((tunnel._1, tunnel._2, tunnel._3, tunnel._4, tunnel._5, tunnel._6, tunnel._7, quality._8, quality._9, quality._10, tunnel._11))
            }
          } else {
            while (stateOnlyIt.hasNext) {
              collector.collect(stateOnlyIt.next())
            }
          }
        }
      })

    //tunnel指标1分钟窗口内取最后一条数据
    val tunnelLastStream = tunnelResultStream
      .keyBy(t => {
        // Key is the first 10 characters of the millisecond timestamp, i.e. whole seconds for a
        // 13-digit value, followed by asset_id and tunnel_id; e.g. time 1234567890123, asset "a"
        // and tunnel "1" give "1234567890a1". A timestamp with fewer than 10 digits makes
        // substring throw.
        t._1.toString.substring(0, 10) + t._2 + t._3
      })
      .timeWindow(Time.seconds(60))
      .reduce(new ReduceFunction[(Long, String, String, String, String, String, String, Long, Long, Long, Int)] {
        // Returning the second argument keeps the later record of each pair, so every key's
        // 60-second window emits only its last-arriving record.
        override def reduce(t: (Long, String, String, String, String, String, String, Long, Long, Long, Int),
                            t1: (Long, String, String, String, String, String, String, Long, Long, Long, Int)): (Long, String, String, String, String, String, String, Long, Long, Long, Int) = {
          t1
        }
      })

    // Adds the device IP of each tunnel's asset from the broadcast configuration; tunnels whose
    // asset is not listed there are not emitted.
    val tunnelAndIpStream = tunnelLastStream.connect(configTunnelStream)
      .process(new BroadcastProcessFunction[
        (Long, String, String, String, String, String, String, Long, Long, Long, Int),
        BroadcastConfig,
        tunnelInfo] {

        override def processElement(value: (Long, String, String, String, String, String, String, Long, Long, Long, Int),
                                    readOnlyContext: BroadcastProcessFunction[
                                      (Long, String, String, String, String, String, String, Long, Long, Long, Int),
                                      BroadcastConfig,
                                      tunnelInfo]#ReadOnlyContext,
                                    collector: Collector[tunnelInfo]): Unit = {
          // Requires that a config under tunnelConfigKey has already arrived on the broadcast
          // side; until then get returns null and the following getAsserInfoList call throws.
          val tunnelsConfig = readOnlyContext.getBroadcastState(configStateDescriptor)
            .get(tunnelConfigKey)
          var assetConf = tunnelsConfig.getAsserInfoList()
          var ip = ""
          // Scans the whole asset list; if several entries share the asset id, the host IP of the
          // last one wins.
          for(i <- 0 until assetConf.size()){
            if(value._2.equals(assetConf(i).getAssetId)){
              ip = assetConf(i).getHostIp
            }
          }
          // An empty ip means no asset matched, so the record is dropped rather than sent with a
          // blank device_ip.
          if(ip != ""){
            val out = tunnelInfo(
              value._1,
              value._2,
              value._3,
              value._4,
              value._5,
              value._6,
              value._7,
              value._8,
              value._9,
              value._10,
              value._11,
              ip);
            collector.collect(out)
          }
        }

        // Stores each broadcast config under its own key, replacing an earlier config with the
        // same key; every parallel instance receives the same broadcast records, so their states
        // stay alike.
        override def processBroadcastElement(configValue: BroadcastConfig,
                                             context: BroadcastProcessFunction[
                                               (Long, String, String, String, String, String, String, Long, Long, Long, Int),
                                               BroadcastConfig,
                                               tunnelInfo]#Context,
                                             collector: Collector[tunnelInfo]
                                            ): Unit = {
          val configKey = configValue.getConfigKey()
          val state = context.getBroadcastState(configStateDescriptor)
          state.put(configKey, configValue)
        }
      })

    // Per-minute tunnel records go to the sink configured by db.url.ndp, db.user.ndp and
    // db.password.ndp, the same settings the 10-minute and 1-hour sinks use.
    tunnelAndIpStream.addSink(new TunnelInfoSinkToPG(params.get("db.url.ndp"), params.get("db.user.ndp"), params.get("db.password.ndp"))).name("TUNNEL2PG")

    // Builds one pipe-delimited line per record: collect_time as yyyy-MM-dd HH:mm:ss.SSS,
    // tunnel_id, mode, out_if_index, dst_addr, src_addr, asset_id, delay, loss, an empty field,
    // -1, another empty field, jitter, connectivity, device_ip and the literal rir, so loss and
    // jitter appear as "loss||-1||jitter". A new SimpleDateFormat is made per record, so no
    // formatter is shared between calls.
    tunnelAndIpStream.map(value =>
      FormatNullString.formatNullString((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(value.collect_time) + "|" +
        value.tunnel_id + "|" + value.mode + "|" + value.out_if_index + "|" + value.dst_addr + "|" + value.src_addr + "|" + value.asset_id + "|" + value.delay + "|" +
        value.loss + "|" + "|-1|" + "|" + value.jitter + "|" + value.connectivity + "|" + value.device_ip + "|rir", "|")
    ).addSink(new FlinkKafkaProducer010[String]("tunnel_data_info_5m_7d", new SimpleStringSchema(), kafkaProducerPro))

    // Ten-minute rollup per tunnel_id, device_ip, src_addr and dst_addr; since the environment's
    // time characteristic is processing time, timeWindow creates tumbling processing-time windows
    // here.
    tunnelAndIpStream.assignTimestampsAndWatermarks(new IpTunnelIdTimestampExtractor(2000))
      .keyBy(t => (t.tunnel_id + t.device_ip + t.src_addr + t.dst_addr))
      .timeWindow(Time.minutes(10))
      .process(new ProcessWindowFunction[tunnelInfo, tunnelInfo, String, TimeWindow] {

        // Keeps the last record's identity fields and replaces delay, jitter and loss with their
        // window maxima. Each maximum starts at -1, so a window whose values are all -1 still
        // reports -1; for example delays 10, -1 and 25 give 25.
        override def process(key: String, context: Context, elements: Iterable[tunnelInfo], out: Collector[tunnelInfo]): Unit = {
          var info = elements.last
          var tmpDelay: Long = -1
          var tmpJitter: Long = -1
          var tmpLoss: Long = -1
          val elementIt = elements.iterator
          while (elementIt.hasNext) {
            val t = elementIt.next()
            if (tmpDelay < t.delay) tmpDelay = t.delay
            if (tmpJitter < t.jitter) tmpJitter = t.jitter
            if (tmpLoss < t.loss) tmpLoss = t.loss
          }
          info.setDelay(tmpDelay)
          info.setJitter(tmpJitter)
          info.setLoss(tmpLoss)

          //存10分钟的数据时间取整
          info.setCollectTime(info.getCollectTime - (info.getCollectTime % (600 * 1000)))
          out.collect(info)
        }
      }).addSink(new TunnelInfo10SinkToPG(params.get("db.url.ndp"), params.get("db.user.ndp"), params.get("db.password.ndp"))).name("TUNNEL2PG10Min")

    // Same rollup as the 10-minute stream, over 60-minute windows and written to a separate sink.
    tunnelAndIpStream.assignTimestampsAndWatermarks(new IpTunnelIdTimestampExtractor(2000))
      .keyBy(t => (t.tunnel_id + t.device_ip + t.src_addr + t.dst_addr))
      .timeWindow(Time.minutes(60))
      .process(new ProcessWindowFunction[tunnelInfo, tunnelInfo, String, TimeWindow] {

        // The maxima logic matches the 10-minute rollup; the chosen record is changed in place
        // through tunnelInfo's var fields before it is collected.
        override def process(key: String, context: Context, elements: Iterable[tunnelInfo], out: Collector[tunnelInfo]): Unit = {
          var info = elements.last
          var tmpDelay: Long = -1
          var tmpJitter: Long = -1
          var tmpLoss: Long = -1
          val elementIt = elements.iterator
          while (elementIt.hasNext) {
            val t = elementIt.next()
            if (tmpDelay < t.delay) tmpDelay = t.delay
            if (tmpJitter < t.jitter) tmpJitter = t.jitter
            if (tmpLoss < t.loss) tmpLoss = t.loss
          }
          info.setDelay(tmpDelay)
          info.setJitter(tmpJitter)
          info.setLoss(tmpLoss)
          //存1小时的数据时间取整
          info.setCollectTime(info.getCollectTime - (info.getCollectTime % (3600 * 1000)))
          out.collect(info)
        }
      }).addSink(new TunnelInfo1HSinkToPG(params.get("db.url.ndp"), params.get("db.user.ndp"), params.get("db.password.ndp"))).name("TUNNEL2PG1Hour")

    //路由

    val routeDataStream = routerDataStream.filter(t => {
      // Both route families share one flatMap; the type value then decides per entry whether Ipv4
      // or Ipv6Prefix is parsed.
      t.getString("type").equals("Route_Ipv4Routes") || t.getString("type").equals("Route_Ipv6Routes")
    }).flatMap(new FlatMapFunction[JSONObject, String] {
      // Emits one 28-field pipe-delimited line per route entry. One try covers the whole message,
      // so when an entry throws, the entries already collected stay emitted, the rest are skipped
      // and the message is logged.
      override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {
        try {
          // getLong turns collectTimestamp into a number directly here, unlike the tunnel path,
          // which parses the string.
          val collectTimestamp = t.getLong("collectTimestamp")
          val data = t.getJSONObject("data")
          val assetId = t.getString("assetId")
          if (data == null) {
            throw new Exception("缺少关键字段data")
          }
          var RouteEntry: JSONArray = null
          // Ipv4Routes is checked before Ipv6Routes; a message with neither container throws and
          // is logged and skipped.
          val obj = if (data.containsKey("Ipv4Routes")) {
            data.getJSONObject("Ipv4Routes")
              .get("RouteEntry")
          } else if (data.containsKey("Ipv6Routes")) {
            data.getJSONObject("Ipv6Routes")
              .get("RouteEntry")
          } else {
            throw new Exception("缺少关键字段Ipv4Routes/Ipv6Routes")
          }
          // A single RouteEntry object is wrapped in a one-element array so the loop handles both
          // shapes alike; a missing RouteEntry becomes an array holding one null, and reading
          // fields from that entry throws inside the try and is logged.
          obj match {
            case array: JSONArray => RouteEntry = array
            case _ => RouteEntry = new JSONArray(util.Collections.singletonList(obj))
          }
          if (RouteEntry == null) {
            throw new Exception("缺少关键字段RouteEntry")
          }
          if (0 == RouteEntry.size()) {
            throw new Exception("RouteEntry长度为零")
          }
          for (i <- 0 until RouteEntry.size()) {
            val entry = RouteEntry.getJSONObject(i)
            var time: String = null
            var id: String = null
            var asset_id: String = null
            var address_type: String = null
            var vrf_name: String = null
            var topology: String = null
            var address_start: String = null
            var address_end: String = null
            var address_start_raw: String = null
            var address_end_raw: String = null
            var address_raw: String = null
            var address_prefix_length: String = null
            var next_hop: String = null
            var if_index: String = null
            var all_vrf: String = null
            var protocol_id: String = null
            var sub_protocol_id: String = null
            var process_id: String = null
            var age: String = null
            var preference: String = null
            var metric: String = null
            var tag: String = null
            var neighbor: String = null
            var origin_as: String = null
            var last_as: String = null
            var backup_if_index: String = null
            var backup_next_hop: String = null
            var data_action: String = null
            time = new Timestamp(collectTimestamp).toString
            // A new random UUID per entry, so the same route reported twice gets two different
            // ids.
            id = util.UUID.randomUUID.toString
            asset_id = assetId
            // address_type is "0" for Route_Ipv4Routes and "1" for Route_Ipv6Routes; the start and
            // end fields stay empty when the address or prefix length is missing or IPUtil returns
            // null.
            if (t.getString("type").equals("Route_Ipv4Routes")) {
              address_type = "0"
              val ipv4 = entry.getJSONObject("Ipv4")
              if (ipv4 != null) {
                address_raw = ipv4.getString("Ipv4Address")
                address_prefix_length = ipv4.getString("Ipv4PrefixLength")
                if (address_raw != null && address_prefix_length != null) {
                  val addressInfoIPv4 = IPUtil.getAddressInfoIPv4(address_raw, address_prefix_length)
                  if (addressInfoIPv4 != null) {
                    address_start = addressInfoIPv4.getString("addressStart")
                    address_end = addressInfoIPv4.getString("addressEnd")
                    address_start_raw = addressInfoIPv4.getString("addressStartRaw")
                    address_end_raw = addressInfoIPv4.getString("addressEndRaw")
                  }
                }
              }
            }
            if (t.getString("type").equals("Route_Ipv6Routes")) {
              address_type = "1"
              val ipv6 = entry.getJSONObject("Ipv6Prefix")
              if (ipv6 != null) {
                address_raw = ipv6.getString("Ipv6Address")
                address_prefix_length = ipv6.getString("Ipv6PrefixLength")
                if (address_raw != null && address_prefix_length != null) {
                  val addressInfoIPv6 = IPUtil.getAddressInfoIPv6(address_raw, address_prefix_length)
                  if (addressInfoIPv6 != null) {
                    address_start = addressInfoIPv6.getString("addressStart")
                    address_end = addressInfoIPv6.getString("addressEnd")
                    address_start_raw = addressInfoIPv6.getString("addressStartRaw")
                    address_end_raw = addressInfoIPv6.getString("addressEndRaw")
                  }
                }
              }
            }
            vrf_name = entry.getString("VRF")
            topology = entry.getString("Topology")
            next_hop = entry.getString("Nexthop")
            if_index = entry.getString("IfIndex")
            all_vrf = entry.getString("AllVRF")
            val protocol = entry.getJSONObject("Protocol")
            if (protocol != null) {
              protocol_id = protocol.getString("ProtocolID")
              sub_protocol_id = protocol.getString("SubProtocolID")
            }
            process_id = entry.getString("ProcessID")
            age = entry.getString("Age")
            preference = entry.getString("Preference")
            metric = entry.getString("Metric")
            tag = entry.getString("Tag")
            neighbor = entry.getString("Neighbor")
            val asNumber = entry.getJSONObject("ASNumber")
            if (asNumber != null) {
              origin_as = asNumber.getString("OriginAS")
              last_as = asNumber.getString("LastAS")
            }
            val backupPathAttribute = entry.getJSONObject("BackupPathAttribute")
            if (backupPathAttribute != null) {
              backup_if_index = backupPathAttribute.getString("BackupIfIndex")
              backup_next_hop = backupPathAttribute.getString("BackupNexthop")
            }
            // Every line this flow emits is marked insert.
            data_action = "insert"

            // Field order: time, id, asset_id, address_type, vrf_name, topology, address range and
            // raw fields, prefix length, next_hop, if_index, all_vrf, protocol ids, process_id,
            // age, preference, metric, tag, neighbor, AS numbers, backup fields, data_action; null
            // values become empty fields.
            val out = List(
              null2Empty(time),
              null2Empty(id),
              null2Empty(asset_id),
              null2Empty(address_type),
              null2Empty(vrf_name),
              null2Empty(topology),
              null2Empty(address_start),
              null2Empty(address_end),
              null2Empty(address_start_raw),
              null2Empty(address_end_raw),
              null2Empty(address_raw),
              null2Empty(address_prefix_length),
              null2Empty(next_hop),
              null2Empty(if_index),
              null2Empty(all_vrf),
              null2Empty(protocol_id),
              null2Empty(sub_protocol_id),
              null2Empty(process_id),
              null2Empty(age),
              null2Empty(preference),
              null2Empty(metric),
              null2Empty(tag),
              null2Empty(neighbor),
              null2Empty(origin_as),
              null2Empty(last_as),
              null2Empty(backup_if_index),
              null2Empty(backup_next_hop),
              null2Empty(data_action)
            ).mkString("|")
            collector.collect(out)
          }

        } catch {
          case ex: Exception =>
            logError(() => t.toString + "\n" + ex)
        }

      }
    })

    //ARP
    val arpDataStream = routerDataStream.filter(_.getString("type").equals("ARP_ArpTable")).flatMap(new FlatMapFunction[JSONObject, String] {
      // Emits one 10-field pipe-delimited line per ARP entry. data is non-null thanks to the
      // upstream filter; a missing ArpTable and any later failure are caught, and the whole
      // message is logged.
      override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {
        try {
          var time: String = null
          var asset_id: String = null
          var if_index: String = null
          var ipv4_address: String = null
          var mac_address: String = null
          var vlan_id: String = null
          var port_index: String = null
          var vrf_index: String = null
          var arp_type: String = null
          var data_action: String = null

          val collectTimestamp = t.getLong("collectTimestamp")
          val data = t.getJSONObject("data")
          val assetId = t.getString("assetId")
          val ArpTable = data.getJSONObject("ArpTable")
          if (ArpTable == null) {
            throw new Exception("缺少关键字段ArpTable")
          }

          var ArpEntry: JSONArray = null
          // As for routes, a single ArpEntry object is wrapped into a one-element array, and a
          // missing ArpEntry becomes an array holding one null, whose use in the loop throws and
          // is logged.
          val obj = ArpTable.get("ArpEntry")
          obj match {
            case array: JSONArray => ArpEntry = array
            case _ => ArpEntry = new JSONArray(util.Collections.singletonList(obj))
          }
          if (ArpEntry == null) {
            throw new Exception("缺少关键字段ArpEntry")
          }
          if (0 == ArpEntry.size()) {
            throw new Exception("ArpEntry长度为零")
          }

          for (i <- 0 until ArpEntry.size()) {
            val entry = ArpEntry.getJSONObject(i)
            // java.sql.Timestamp text form of the collect time, the same for every entry of the
            // message.
            time = new Timestamp(collectTimestamp).toString
            asset_id = assetId
            if_index = entry.getString("IfIndex")
            ipv4_address = entry.getString("Ipv4Address")
            mac_address = entry.getString("MacAddress")
            vlan_id = entry.getString("VLANID")
            port_index = entry.getString("PortIndex")
            vrf_index = entry.getString("VrfIndex")
            arp_type = entry.getString("ArpType")
            data_action = "insert"

            val out = List(
              null2Empty(time),
              null2Empty(asset_id),
              null2Empty(if_index),
              null2Empty(ipv4_address),
              null2Empty(mac_address),
              null2Empty(vlan_id),
              null2Empty(port_index),
              null2Empty(vrf_index),
              null2Empty(arp_type),
              null2Empty(data_action)
            ).mkString("|")
            collector.collect(out)
          }

        } catch {
          case ex: Exception =>
            logError(() => t.toString + "\n" + ex)
        }

      }
    })

    //MAC
    val macDataStream = routerDataStream.filter(_.getString("type").equals("MAC_MacUnicastTable")).flatMap(new FlatMapFunction[JSONObject, String] {
      // Emits one 9-field pipe-delimited line per unicast MAC entry; a missing MacUnicastTable
      // raises a NullPointerException that is caught and logged, so the whole message is skipped.
      override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {
        try {
          var time: String = null
          var asset_id: String = null
          var vlan_id: String = null
          var mac_address: String = null
          var port_index: String = null
          var nick_name: String = null
          var status: String = null
          var aging: String = null
          var data_action: String = null

          val collectTimestamp = t.getLong("collectTimestamp")
          val data = t.getJSONObject("data")
          val assetId = t.getString("assetId")

          // A single Unicast object is wrapped into a one-element array, the same as for the route
          // and ARP tables.
          val obj = data.getJSONObject("MacUnicastTable").get("Unicast")
          var Unicast: JSONArray = null
          obj match {
            case array: JSONArray => Unicast = array
            case _ => Unicast = new JSONArray(util.Collections.singletonList(obj))
          }

          for (i <- 0 until Unicast.size()) {
            val entry = Unicast.getJSONObject(i)
            time = new Timestamp(collectTimestamp).toString
            asset_id = assetId
            vlan_id = entry.getString("VLANID")
            mac_address = entry.getString("MacAddress")
            port_index = entry.getString("PortIndex")
            nick_name = entry.getString("NickName")
            status = entry.getString("Status")
            aging = entry.getString("Aging")
            data_action = "insert"

            val out = List(
              null2Empty(time),
              null2Empty(asset_id),
              null2Empty(vlan_id),
              null2Empty(mac_address),
              null2Empty(port_index),
              null2Empty(nick_name),
              null2Empty(status),
              null2Empty(aging),
              null2Empty(data_action)
            ).mkString("|")
            collector.collect(out)
          }

        } catch {
          case ex: Exception =>
            logError(() => t.toString + "\n" + ex)
        }

      }
    })

    //VSI
    val vsiDataStream = routerDataStream.filter(t => "L2VPN_VSIs".equals(t.getString("type"))).flatMap(new FlatMapFunction[JSONObject, String] {
      // Unlike the route, ARP and MAC paths, fields are taken with getOrDefault and joined as they
      // are, so an absent key gives an empty field while numbers and other values are written
      // through their toString; the first field is the java.sql.Timestamp from getTimestamp.
      override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {
        try {
          val collectTimestamp = t.getTimestamp("collectTimestamp")
          val assetId = t.getString("assetId")
          val data = t.getJSONObject("data")

          val obj = data.getJSONObject("VSIs").get("VSI")
          var vsis: JSONArray = null
          obj match {
            case array: JSONArray => vsis = array
            case _ => vsis = new JSONArray(util.Collections.singletonList(obj))
          }

          for (i <- 0 until vsis.size()) {
            val vsi = vsis.getJSONObject(i)

            val vsi_name = vsi.getOrDefault("VsiName", "")
            val hub_spoke = vsi.getOrDefault("HubSpoke", "")
            val vsi_index = vsi.getOrDefault("VsiIndex", "")
            val vxlan_id = vsi.getOrDefault("VxlanID", "")
            val nvgre_id = vsi.getOrDefault("NvgreID", "")
            val arp_suppression = vsi.getOrDefault("ArpSuppression", "")
            val nd_suppression = vsi.getOrDefault("NdSuppression", "")
            val mac_learning = vsi.getOrDefault("MacLearning", "")
            val mac_limit = vsi.getOrDefault("MacLimit", "")
            val flooding = vsi.getOrDefault("Flooding", "")
            val flood_type = vsi.getOrDefault("FloodType", "")
            val vsi_interface_id = vsi.getOrDefault("VsiInterfaceID", "")
            val statistics = vsi.getOrDefault("Statistics", "")
            val statistics_overlay_tunnel = vsi.getOrDefault("StatisticsOverlayTunnel", "")
            val description = vsi.getOrDefault("Description", "")
            val bandwith = vsi.getOrDefault("Bandwith", "")
            val broadcast_restrain = vsi.getOrDefault("BroadcastRestrain", "")
            val multicast_restrain = vsi.getOrDefault("MulticastRestrain", "")
            val unknown_unicast_restrain = vsi.getOrDefault("UnknownUnicastRestrain", "")
            val admin_status = vsi.getOrDefault("AdminStatus", "")
            val status = vsi.getOrDefault("Status", "")
            val loc_mac_cnt = vsi.getOrDefault("LocMacCnt", "")
            val dscp = vsi.getOrDefault("Dscp", "")
            val service_class = vsi.getOrDefault("ServiceClass", "")
            val is_l3vni = vsi.getOrDefault("IsL3VPN", "")
            val dual_receive = vsi.getOrDefault("DualReceive", "")

            val result = List(
              collectTimestamp,
              assetId,
              vsi_name,
              hub_spoke,
              vsi_index,
              vxlan_id,
              nvgre_id,
              arp_suppression,
              nd_suppression,
              mac_learning,
              mac_limit,
              flooding,
              flood_type,
              vsi_interface_id,
              statistics,
              statistics_overlay_tunnel,
              description,
              bandwith,
              broadcast_restrain,
              multicast_restrain,
              unknown_unicast_restrain,
              admin_status,
              status,
              loc_mac_cnt,
              dscp,
              service_class,
              is_l3vni,
              dual_receive
            ).mkString("|")
            collector.collect(result)
          }
        } catch {
          // Only the exception's message is logged here, not the exception itself.
          case ex: Exception => logError(() => t.toString + "\n" + ex.getMessage)
        }

      }
    })

    //MAC PATH
    val macFlatMap = routerDataStream.filter(t => "L2VPN_LocalMACs".equals(t.getString("type")))
      .keyBy(v => v.getString("assetId"))
      .flatMap(new L2vpnMacFlatMapFunction())

    //LLDP
    val lldpDataStream = routerDataStream.filter(t => "LLDP".equals(t.getString("type"))).flatMap(new FlatMapFunction[JSONObject, String] {
      // Emits one 7-field line per LLDP neighbor: timestamp, assetId, IfIndex, NeighborIndex,
      // SystemName, ChassisId and PortId, with absent keys written as empty fields; a single
      // neighbor object is wrapped into a one-element array.
      override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {
        try {

          val collectTimestamp = t.getTimestamp("collectTimestamp")
          val assetId = t.getString("assetId")
          val data = t.getJSONObject("data")

          val obj = data.getJSONObject("LLDPNeighbors").get("LLDPNeighbor")

          var lldpNeighborArray: JSONArray = null
          obj match {
            case array: JSONArray => lldpNeighborArray = array
            case _ => lldpNeighborArray = new JSONArray(util.Collections.singletonList(obj))
          }

          for (i <- 0 until lldpNeighborArray.size()) {
            val lldp = lldpNeighborArray.getJSONObject(i)

            val ifIndex = lldp.getOrDefault("IfIndex", "")
            val neighborIndex = lldp.getOrDefault("NeighborIndex", "")
            val systemName = lldp.getOrDefault("SystemName", "")
            val chassisId = lldp.getOrDefault("ChassisId", "")
            val portId = lldp.getOrDefault("PortId", "")

            val out = List(
              collectTimestamp,
              assetId,
              ifIndex,
              neighborIndex,
              systemName,
              chassisId,
              portId
            ).mkString("|")
            collector.collect(out)
          }
        } catch {
          case ex: Exception =>
            logError(() => t.toString + "\n" + ex)
        }

      }
    })

    //数据输出
    val kafkaProducerPros = new Properties()
    // A second Properties object with the same bootstrap.servers, used by all six table producers
    // below.
    kafkaProducerPros.setProperty("bootstrap.servers", params.getRequired("bootstrap.servers"))

    //route
    val kafkaProducerRoute = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.route"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    // With setLogFailuresOnly(false), a failed send is rethrown and fails the job instead of only
    // being logged; setWriteTimestampToKafka(true) stores each record's Flink timestamp in the
    // Kafka message. Each table producer below gets the same two settings.
    kafkaProducerRoute.setLogFailuresOnly(false)
    kafkaProducerRoute.setWriteTimestampToKafka(true)

    //arp
    val kafkaProducerArp = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.arp"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    kafkaProducerArp.setLogFailuresOnly(false)
    kafkaProducerArp.setWriteTimestampToKafka(true)

    //mac
    val kafkaProducerMac = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.mac"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    kafkaProducerMac.setLogFailuresOnly(false)
    kafkaProducerMac.setWriteTimestampToKafka(true)

    //vsi
    val kafkaProducerVsi = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.vsi"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    kafkaProducerVsi.setLogFailuresOnly(false)
    kafkaProducerVsi.setWriteTimestampToKafka(true)

    //macPath
    val kafkaProducerCa = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.ca"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    kafkaProducerCa.setLogFailuresOnly(false)
    kafkaProducerCa.setWriteTimestampToKafka(true)

    //lldp
    val kafkaProducerLLDP = new FlinkKafkaProducer010[String](
      params.getRequired("kafka.topic.lldp"),
      new KafkaProducerSchema(),
      kafkaProducerPros)
    kafkaProducerLLDP.setLogFailuresOnly(false)
    kafkaProducerLLDP.setWriteTimestampToKafka(true)

    // Each table stream gets its own producer and topic; the names given here label the sink
    // operators in the running job.
    routeDataStream.addSink(kafkaProducerRoute).name("SinkRoute")
    arpDataStream.addSink(kafkaProducerArp).name("SinkArp")
    macDataStream.addSink(kafkaProducerMac).name("SinkMac")
    vsiDataStream.addSink(kafkaProducerVsi).name("SinkVsi")
    // The L2VPN local MAC stream, keyed by assetId before L2vpnMacFlatMapFunction, is written to
    // the kafka.topic.ca topic.
    macFlatMap.addSink(kafkaProducerCa).name("SinkL2vpnMac")
    lldpDataStream.addSink(kafkaProducerLLDP).name("SinkLLDP")

    // Submits the assembled graph; no job name is passed.
    env.execute()
  }
}

/**
 * Enriched tunnel record: the 11 tuple fields plus device_ip. collect_time, jitter, delay, loss
 * and connectivity are vars so that the window rollups can overwrite them in place through the
 * setters and getCollectTime.
 */
case class tunnelInfo(var collect_time: Long, asset_id: String, tunnel_id: String, mode: String, src_addr: String,
                      dst_addr: String, out_if_index: String, var jitter: Long, var delay: Long, var loss: Long,
                      var connectivity: Int, device_ip: String) {
  def setDelay(delay: Long) = this.delay = delay

  def setJitter(jitter: Long) = this.jitter = jitter

  def setLoss(loss: Long) = this.loss = loss

  def setCollectTime(time: Long) = this.collect_time = time

  def getCollectTime = this.collect_time
}

object FlinkNetConf extends Serializable {
  /**
   * Entry point; the single argument is the properties file path that dealWithArgs reads.
   */
  def main(args: Array[String]) {
    new FlinkNetConf("FlinkNetConf").run(args)
  }
}
