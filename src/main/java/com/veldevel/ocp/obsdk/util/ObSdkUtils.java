package com.veldevel.ocp.obsdk.util;

public class ObSdkUtils {

    /**
     * Whether dotted version a is strictly after b, comparing the parts as numbers ("4.10" is after
     * "4.9"); missing parts count as 0 and a part's non-digit suffix is ignored.
     */
    public static boolean versionAfter(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int c = Long.compare(part(as, i), part(bs, i));
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
