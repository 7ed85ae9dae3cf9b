/*
 * Strips every literal occurrence of "null" from the input, even inside longer words, and main
 * prints the result for a sample.
 */
package com.h3c.common;

public class FormatNullString {
    public static String formatNullString(String str, String separator) {
        return str.replaceAll("null", ""); // 将字符串中的 null 替换为空
    }
    public static void main(String[] args) {
        String sample = "null|abc|";
        String formatted = formatNullString(sample, "|");
        System.out.println(formatted);
    }
}
