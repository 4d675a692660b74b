/*
 * Builds strings from parts for the package.
 */
package com.apptimize;

class MessageFormatter {
    // Joins the parts that are not null into one string.
    static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        // For example, join("a", null, "b") gives "ab".
        for (String part : parts) {
            if (part != null) {
                joined.append(part);
            }
        }
        return joined.toString();
    }
}
