/*
 * Pairs a value with its creation time so that ExpiringQueue can discard entries older than a
 * limit. It also carries static string helpers that split on a character, replace a first
 * occurrence or return the input unchanged.
 */
package mobi.normerio.lib.util;

import java.util.Vector;

public final class TimedValue {

    Object value;

    private long timestamp;

    private ExpiringQueue owner;

    TimedValue(ExpiringQueue owner, Object o) {
        value = o;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Age is in milliseconds, and an entry exactly at the limit still counts as fresh.
     */
    final boolean isExpired(long expiration) {
        long age = System.currentTimeMillis() - timestamp;
        return age > expiration;
    }

    public TimedValue() {
        // default constructor
    }

    /**
     * Adjacent separators yield empty strings, and the result has one more element than there are
     * separators; "a,,b" split on ',' gives a, an empty string and b.
     */
    public static String[] split(String original, int separator) {
        Vector nodes = new Vector(3);
        // Parse nodes into vector
        int index = original.indexOf(separator);
        while (index != -1) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + 1);
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement(original);

        // Create splitted parts array
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    }

    /**
     * Only the first match is replaced; with no match, the input comes back as it is.
     */
    public static String replaceFirst(String original, String oldString, String newString) {
        String mainString = original;
        int index = mainString.indexOf(oldString);
        if (index != -1) {
            if (index == 0) {
                mainString = newString + mainString.substring(oldString.length());
            } else {
                mainString = mainString.substring(0, index) + newString +
                        mainString.substring(index + oldString.length());
            }
        }
        return mainString;
    }

    public static String identity(String input) {
        return input;
    }

}
