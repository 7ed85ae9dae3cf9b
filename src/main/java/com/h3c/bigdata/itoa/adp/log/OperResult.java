/*
 * Two operation outcomes, each shown by toString as a word; getGeneratingStrategy maps such a word
 * back, ignoring case.
 */
package com.h3c.bigdata.itoa.adp.log;

public enum OperResult {

    SUCCESS("Succeeded"), FAILED("Failed");

    private String value;

    OperResult(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    public static OperResult getGeneratingStrategy(String value) {
        for (OperResult g : OperResult.values()) {
            if (g.value.equalsIgnoreCase(value)) {
                return g;
            }
        }
        // Null when nothing matches, including null input.
        return null;
    }
}
