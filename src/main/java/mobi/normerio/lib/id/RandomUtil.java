/*
 * Draws uniform random ints from one shared Random, both bounds inclusive: (3, 5) gives 3, 4 or 5.
 */
package mobi.normerio.lib.id;

import java.util.Random;

public final class RandomUtil {
    private static final Random rand = new Random();

    public static int randomInt(int min, int max) {
        return rand.nextInt((max - min) + 1) + min;
    }
}
