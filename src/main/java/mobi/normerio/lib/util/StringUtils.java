package mobi.normerio.lib.util;

import java.util.Vector;

public final class StringUtils {

    /**
     * Utility function to split a string into several parts.
     *
     * @param str String to split.
     * @param splitChar Char to split on.
     * @return String array with result.
     */
    public static String[] split(String str, int splitChar) {
        Vector nodes = new Vector(3);

        // Parse nodes into vector
        int index = str.indexOf(splitChar);
        while (index != -1) {
            nodes.addElement(str.substring(0, index));
            str = str.substring(index + 1);
            index = str.indexOf(splitChar);
        }

        // Get the last node
        nodes.addElement(str);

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
     * Utility function to replace the first occurrence of a specified string
     * inside a string.
     *
     * @param str String input string.
     * @param remove String that should be replaced.
     * @param insert String that should be inserted instead of remove.
     * @return The input string with remove replaced with insert
     */
    public static String replaceFirst(String str, String remove, String insert) {
        String mainString = str;
        // Plain substring search, unlike String.replaceFirst, which takes a regular expression. An
        // empty remove matches at index 0, so insert is prepended.
        int index = mainString.indexOf(remove);
        if (index != -1) {
            if (index == 0) {
                mainString = insert + mainString.substring(remove.length());
            } else {
                mainString = mainString.substring(0, index) + insert +
                    mainString.substring(index + remove.length());
            }
        }
        return mainString;
    }

    /*
     * Returns the input unchanged.
     */
    public static String identity(String input) {
        return input;
    }

}
