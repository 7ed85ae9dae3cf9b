/*
 * A mutable record of one link's status sample, with paired 1_to_2 and 2_to_1 fields for each
 * traffic direction, covering speeds, usage, loss, error, packet and transceiver power figures. It
 * implements Product by hand, so its 40 fields can be read by position through productArity and
 * productElement. toString walks those positions in order and joins every value with commas, so
 * the three members must stay in step with the constructor.
 */
package com.h3c.common.bean

import java.sql.Timestamp

/**
 * Every constructor parameter is a var, so any field can be reassigned after construction. The
 * position of each parameter is the index productElement uses for it.
 */
class AdmIfStatus(
                        var link_id: String,
                        var log_time: Timestamp,
                        var speed_1_to_2: Long,
                        var speed_2_to_1: Long,
                        var use_ratio_1_to_2: Float,
                        var use_ratio_2_to_1: Float,
                        var lose_ratio_1_to_2: Float,
                        var lose_ratio_2_to_1: Float,
                        var error_ratio_1_to_2: Float,
                        var error_ratio_2_to_1: Float,
                        var if_high_speed: Long,
                        var nqa_grade: Int,
                        var if_oper_status: Int,
                        var min_speed_1_to_2: Long,
                        var min_speed_2_to_1: Long,
                        var min_use_ratio_1_to_2: Float,
                        var min_use_ratio_2_to_1: Float,
                        var max_speed_1_to_2: Long,
                        var max_speed_2_to_1: Long,
                        var max_use_ratio_1_to_2: Float,
                        var max_use_ratio_2_to_1: Float,
                        var transceiver_send_power_1_to_2: Long,
                        var transceiver_receive_power_1_to_2: Long,
                        var transceiver_send_power_2_to_1: Long,
                        var transceiver_receive_power_2_to_1: Long,
                        var discards_pack_1_to_2: Long,
                        var errors_pack_1_to_2: Long,
                        var discards_pack_2_to_1: Long,
                        var errors_pack_2_to_1: Long,
                        var if_oper_status_change_cnt: Int,
                        var max_transceiver_rx_power_all_1_to_2: Long,
                        var max_transceiver_rx_power_all_2_to_1: Long,
                        var min_transceiver_rx_power_all_1_to_2: Long,
                        var min_transceiver_rx_power_all_2_to_1: Long,
                        var packets_1_to_2: Long,
                        var packets_2_to_1: Long,
var total_discards_pack_1_to_2: Long,
var total_errors_pack_1_to_2: Long,
var total_discards_pack_2_to_1: Long,
var total_errors_pack_2_to_1: Long
                      ) extends Product with Serializable {
  /**
   * Must equal the number of constructor fields and of cases below. Adding a field means raising
   * this count and adding a matching case, or toString will skip or fail on it.
   */
  override def productArity: Int = 40

  /**
   * True for any AdmIfStatus instance, subclasses included, whatever its field values.
   */
  override def canEqual(that: Any): Boolean = that.isInstanceOf[AdmIfStatus]

  /**
   * Indexes follow constructor order, so productElement(0) is link_id and productElement(39) is
   * total_errors_pack_2_to_1. Numeric fields come back boxed as Any. An index outside 0 to 39
   * matches no case and throws a MatchError.
   */
  override def productElement(idx: Int): Any =
    idx match {
      case 0 => link_id
      case 1 => log_time
      case 2 => speed_1_to_2
      case 3 => speed_2_to_1
      case 4 => use_ratio_1_to_2
      case 5 => use_ratio_2_to_1
      case 6 => lose_ratio_1_to_2
      case 7 => lose_ratio_2_to_1
      case 8 => error_ratio_1_to_2
      case 9 => error_ratio_2_to_1
      case 10 => if_high_speed
      case 11 => nqa_grade
      case 12 => if_oper_status
      case 13 => min_speed_1_to_2
      case 14 => min_speed_2_to_1
      case 15 => min_use_ratio_1_to_2
      case 16 => min_use_ratio_2_to_1
      case 17 => max_speed_1_to_2
      case 18 => max_speed_2_to_1
      case 19 => max_use_ratio_1_to_2
      case 20 => max_use_ratio_2_to_1
      case 21 => transceiver_send_power_1_to_2
      case 22 => transceiver_receive_power_1_to_2
      case 23 => transceiver_send_power_2_to_1
      case 24 => transceiver_receive_power_2_to_1
      case 25 => discards_pack_1_to_2
      case 26 => errors_pack_1_to_2
      case 27 => discards_pack_2_to_1
      case 28 => errors_pack_2_to_1
      case 29 => if_oper_status_change_cnt
      case 30 => max_transceiver_rx_power_all_1_to_2
      case 31 => max_transceiver_rx_power_all_2_to_1
      case 32 => min_transceiver_rx_power_all_1_to_2
      case 33 => min_transceiver_rx_power_all_2_to_1
      case 34 => packets_1_to_2
      case 35 => packets_2_to_1
      case 36 => total_discards_pack_1_to_2
      case 37 => total_errors_pack_1_to_2
      case 38 => total_discards_pack_2_to_1
      case 39 => total_errors_pack_2_to_1
    }

  /**
   * Every value is followed by a comma, the last one included. A null link_id shows as "null" and
   * log_time uses Timestamp's own text form. For example, link_id "L1" makes the string start with
   * "L1,".
   */
  override def toString(): String = {
    val sb = new StringBuilder
    // The inclusive range 0 to productArity - 1 covers indexes 0 to 39, each field once.
    for (i <- 0 to productArity - 1) {
      sb.append(productElement(i))
      sb.append(',')
    }
    sb.toString
  }

}
