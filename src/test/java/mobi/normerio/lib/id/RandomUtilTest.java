/*
 * Checks that randomInt includes both bounds: 300 draws from 5 to 7 must hit each of 5, 6 and 7
 * and nothing else.
 */
package mobi.normerio.lib.id;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

public class RandomUtilTest {

    @Test
    public void randomIntCoversBothBounds() {
        TreeSet<Integer> seen = new TreeSet<Integer>();
        for (int i = 0; i < 300; i++) {
            seen.add(RandomUtil.randomInt(5, 7));
        }
        assertEquals("[5, 6, 7]", seen.toString());
    }
}
