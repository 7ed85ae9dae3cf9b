/*
 * Emits a JSON change record for an asset's L2VPN local MAC table, but only when the table's
 * content differs from the last one seen. The open method binds per-key state and initialises
 * RedisUtil. flatMap then flattens each MAC entry into a line and folds the entries into a chained
 * CRC-64 digest. It compares that digest with the stored one. Flink keyed state holds the digest,
 * with Redis as the fallback when that state is empty, and both are rewritten on every change.
 */
package com.h3c.operator

import java.util
import java.sql.Timestamp

import com.alibaba.fastjson.{JSONArray, JSONObject}
import com.h3c.common.{Crc64Util, DateFormat, RedisUtil}
import org.apache.flink.api.common.functions.RichFlatMapFunction
import org.apache.flink.api.common.state.{ValueState, ValueStateDescriptor}
import org.apache.flink.api.java.utils.ParameterTool
import org.apache.flink.configuration.Configuration
import org.apache.flink.util.Collector
import org.json4s.Extraction
import org.json4s.jackson.JsonMethods
import org.slf4j.LoggerFactory

import scala.collection.mutable.ArrayBuffer

class L2vpnMacFlatMapFunction extends RichFlatMapFunction[JSONObject, String] {

    val logger = LoggerFactory.getLogger(this.getClass)

    private var state: ValueState[String] = _

    override def open(parameters: Configuration): Unit = {
        // State from the runtime context is scoped to the current key, so this function must run
        // on a keyed stream, and each key keeps its own last digest.
        val lastValueStateDescriptor = new ValueStateDescriptor[String]("l2vpnState", classOf[String])
        state = getRuntimeContext.getState(lastValueStateDescriptor)

        val param = getRuntimeContext.getExecutionConfig.getGlobalJobParameters.asInstanceOf[ParameterTool]
        RedisUtil.init(param)
    }

    override def flatMap(t: JSONObject, collector: Collector[String]): Unit = {

        try {
            val collectTime: Timestamp = t.getTimestamp("collectTimestamp")
            val assetId: String = t.getString("assetId")
            val data: JSONObject = t.getJSONObject("data")

            val localMacs =
                // MAC arrives as an array for several entries or as a bare object for one, and
                // both forms are normalised to a JSONArray.
                data.getJSONObject("LocalMACs").get("MAC") match {
                    case jsonArray: JSONArray => jsonArray
                    // No MAC at all is an empty table, which is a change to emit like any other.
                    case null => new JSONArray()
                    case jsonObj => new JSONArray(util.Collections.singletonList(jsonObj))
                }

            val strData = ArrayBuffer[String]()
            var crc = ""

            for (i <- 0 until (localMacs.size())) {
                val mac = localMacs.getJSONObject(i)
                val vsiName = mac.getString("VsiName")
                val macAddr = mac.getString("MacAddr")
                // getIntValue yields 0 for a missing field, so absent numbers still hash and print
                // as 0.
                val ifIndex = mac.getIntValue("IfIndex")
                val srvId = mac.getIntValue("SrvID")
                val macType = mac.getIntValue("type")

                strData += List(vsiName, macAddr, ifIndex, srvId, macType).mkString("|")

                // Each step hashes the previous digest plus this entry's fields, so the same
                // entries in a different order give a different final digest.
                crc = Crc64Util.crc64Hex(crc + vsiName + macAddr + ifIndex + srvId + macType)
            }

            var stateValue = state.value()

            if (stateValue == null) {

                // Empty keyed state, such as after starting without restored state, falls back to
                // the digest kept in Redis, so an unchanged table is not re-emitted.
                stateValue = RedisUtil.get(RedisUtil.getTypeKey("l2vpnMac", assetId))

                if (stateValue != null) {
                    state.update(stateValue)
                }
            }

            // A null stored digest never equals crc, so a table is emitted when neither state nor
            // Redis holds anything for the asset.
            if (!crc.equals(stateValue)) {

                state.update(crc)

                // Redis is written with the keyed state so the fallback lookup above sees the
                // newest digest.
                RedisUtil.set(RedisUtil.getTypeKey("l2vpnMac", assetId), crc)

                logger.info("L2vpnMac: Asset " + assetId + " changes, original state is " + stateValue + ", and current state is " + crc)

                val map = Map(
                    "assetId" -> assetId,
                    "type" -> "l2vpnMac",
                    "time" -> collectTime,
                    "data" -> strData
                )

                val result = JsonMethods.compact(JsonMethods.render(Extraction.decompose(map)(DateFormat.formats))(DateFormat.formats))

                collector.collect(result)

            }

        } catch {
            // Any failure, such as a missing data or LocalMACs object, is logged and the record is
            // dropped without output.
            case e: Exception => logger.error(e.getMessage, e)
        }
    }
}
