/*
 * Works out the first and last address of an IPv4 or IPv6 block from an address and a prefix
 * length, and returns both as numbers and as text in a JSONObject. IPv4 text is packed into a
 * long, and the network mask and host mask are built from the prefix length. The address is ANDed
 * with the network mask to get the start, and the host mask is added to get the end. IPv6 does the
 * same with BigInteger, because 128 bits exceed a long.
 */
package com.h3c.common;

import com.alibaba.fastjson.JSONObject;
import com.googlecode.ipv6.IPv6Address;

import java.math.BigInteger;
import java.net.UnknownHostException;

public class IPUtil {

    public static JSONObject getAddressInfoIPv4(String addressRaw, String prefixLength) {
        try {
            long ip = getAddressIPv4(addressRaw);
            long mask = getPrefixIPv4(prefixLength);
            long revMask = getRevPrefixIPv4(prefixLength);
            long addressStart = ip & mask;
            long addressEnd = addressStart + revMask;
            String addressStartRaw = getAddressRawIPv4(addressStart);
            String addressEndRaw = getAddressRawIPv4(addressEnd);

            JSONObject addressInfoIPv4 = new JSONObject();
            addressInfoIPv4.put("addressStart", addressStart);
            addressInfoIPv4.put("addressEnd", addressEnd);
            addressInfoIPv4.put("addressStartRaw", addressStartRaw);
            addressInfoIPv4.put("addressEndRaw", addressEndRaw);
            return addressInfoIPv4;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getAddressInfoIPv6(String addressRaw, String prefixLength) {
        try {
            // The IPv6 library parses text and accepts the compressed :: form.
            BigInteger ip = IPv6Address.fromString(addressRaw).toBigInteger();
            BigInteger mask = getPrefixIPv6(prefixLength);
            BigInteger revMask = getRevPrefixIPv6(prefixLength);
            BigInteger addressStart = ip.and(mask);
            BigInteger addressEnd = addressStart.add(revMask);
            String addressStartRaw = IPv6Address.fromBigInteger(addressStart).toString();
            String addressEndRaw = IPv6Address.fromBigInteger(addressEnd).toString();

            JSONObject addressInfoIPv6 = new JSONObject();
            addressInfoIPv6.put("addressStart", addressStart);
            addressInfoIPv6.put("addressEnd", addressEnd);
            addressInfoIPv6.put("addressStartRaw", addressStartRaw);
            addressInfoIPv6.put("addressEndRaw", addressEndRaw);
            return addressInfoIPv6;
        } catch (Exception e) {
            return null;
        }
    }

    private static String getAddressRawIPv4(long address) {
        StringBuilder addressRaw = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // * binds tighter than &, so each pass keeps one byte in place and then divides it
            // down; when i is 0 this is address & 0xFF000000 divided by 16777216.
            String ipPart = String.valueOf((address & 0xff * (long) Math.pow(256, 3 - i)) / (long) Math.pow(256, 3 - i));
            addressRaw.append(ipPart).append(".");
        }
        // Drops the dot appended after the last octet.
        return addressRaw.deleteCharAt(addressRaw.length()-1).toString();
    }

    private static long getAddressIPv4(String addressRaw) {
        long ip = 0;
        // The -1 limit keeps trailing empty segments, so "1.2.3." yields an empty fourth part that
        // makes Integer.valueOf throw.
        String[] ipSegments = addressRaw.split("\\.", -1);
        for (int i = 0; i < 4; i++) {
            // The product is a double, and compound assignment narrows the running sum back to
            // long.
            ip += Integer.valueOf(ipSegments[i]) * Math.pow(256, 3 - i);
        }
        return ip;
    }

    private static long getPrefixIPv4(String prefixLength){
        int totalLen = 32;
        int len = Integer.valueOf(prefixLength);
        long mask = 0;
        for (int i = 1; i <= len; i++) {
            // Sets the top len bits, so 24 sums 2^31 down to 2^8 to give 0xFFFFFF00; a prefix of 0
            // gives 0.
            mask += Math.pow(2, totalLen - i);
        }
        return mask;
    }

    private static long getRevPrefixIPv4(String prefixLength){
        int totalLen = 32;
        int len = totalLen - Integer.valueOf(prefixLength);
        long revMask = 0;
        for (int i = 0; i < len; i++) {
            // Sets the low 32-len bits, so 24 gives 255, the offset from start to end.
            revMask += Math.pow(2, i);
        }
        return revMask;
    }

    private static BigInteger getPrefixIPv6(String prefixLength){
        int totalLen = 128;
        int len = Integer.valueOf(prefixLength);
        BigInteger mask = BigInteger.valueOf(0);
        for (int i = 1; i <= len; i++) {
            mask = mask.add(BigInteger.valueOf(2).pow(totalLen - i));
        }
        return mask;
    }

    private static BigInteger getRevPrefixIPv6(String prefixLength){
        int totalLen = 128;
        int len = totalLen - Integer.valueOf(prefixLength);
        BigInteger revMask = BigInteger.valueOf(0);
        for (int i = 0; i < len; i++) {
            revMask = revMask.add(BigInteger.valueOf(2).pow(i));
        }
        return revMask;
    }

    public static void main(String[] args) throws UnknownHostException {
        // FF00:: with prefix 8 gives start ff00:: and end ffff:...:ffff; the result is discarded.
        getAddressInfoIPv6("FF00::", "8");

    }

}
