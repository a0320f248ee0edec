/*
 * Produces random integers in an inclusive range, and random strings of printable ASCII
 * characters, from one shared Random.
 */
package mobi.normerio.lib.util;

import java.util.Random;

public final class RandomUtil {

    private static final Random ranGen = new Random();

    /**
     * With bounds 3 and 5 the range is 3 and the results are 3, 4 or 5; nextInt throws when upper
     * is below lower.
     */
    public static int randomInRange(final int lowerBoundInclusive, final int upperBoundInclusive) {
        int range = upperBoundInclusive - lowerBoundInclusive + 1;
        return lowerBoundInclusive + ranGen.nextInt(range);
    }

    private static String randomAsciiString(int length) {
        final int minAscii = 32;
        final int maxAscii = 126;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int asciiCode = randomInRange(minAscii, maxAscii);
            char asciiChar = (char) asciiCode;
            sb.append(asciiChar);
        }

        return sb.toString();
    }

    public static String randomString(int maxLength) {
        // The length falls between 1 and maxLength inclusive, so maxLength must be positive.
        final int length = ranGen.nextInt(maxLength) + 1;
        return randomAsciiString(length);
    }
}
