package mobi.normerio.lib.im;

import android.os.SystemClock;
import mobi.normerio.lib.phone.TimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchTest {
    @Test
    public void clock() throws Exception {
        long a = System.currentTimeMillis(), e = SystemClock.elapsedRealtime(), n = System.nanoTime();
        Thread.sleep(300);
        System.out.println("CLOCK ctm " + (System.currentTimeMillis() - a) + " elapsed " + (SystemClock.elapsedRealtime() - e) + " nano " + (System.nanoTime() - n) / 1000000);
        Thread t = new Thread(() -> { TimeUtils.sleepMillis(1000); System.out.println("CLOCK slept"); });
        t.start();
        t.join(2000);
        System.out.println("CLOCK alive after 2s: " + t.isAlive());
    }
}
