/*
 * Answers questions about the running device: its Android API level through inclusive threshold
 * checks, whether its model string matches fixed lists of hardware identifiers, and whether its
 * screen counts as a tablet. Every check reads Build fields on each call, except the tablet flag,
 * which is computed once when the class is initialized and then cached. A small helper returns a
 * random integer from an inclusive range.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.talkray.arcvoice.client.ArcClient;

import java.util.Random;

/**
 * Utility class to determine SDK version and device model.
 */
public final class PlatformUtils {
    private static final String TAG = "PlatformUtils";

    /**
     * Returns the API level of the running platform, and each isAtLeastSdk method compares it with
     * >=. On API 19, isAtLeastSdk18 and isAtLeastSdk19 return true, while isAtLeastSdk22 returns
     * false.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastSdk22() {
        return getSdkVersion() >= 22;
    }
    public static boolean isAtLeastSdk8() {
        return getSdkVersion() >= 8;
    }

    public static boolean isAtLeastSdk18() {
        return getSdkVersion() >= 18;
    }

    public static boolean isAtLeastSdk19() {
        return getSdkVersion() >= 19;
    }

    public static boolean isAtLeastSdk9() {
        return getSdkVersion() >= 9;
    }

    public static boolean isAtLeastSdk10() {
        return getSdkVersion() >= 10;
    }

    public static boolean isAtLeastSdk14() {
        return getSdkVersion() >= 14;
    }

    public static boolean isAtLeastSdk11() {
        return getSdkVersion() >= 11;
    }

    public static boolean isAtLeastSdk16() {
        return getSdkVersion() >= 16;
    }

    public static boolean isAtLeastSdk17() {
        return getSdkVersion() >= 17;
    }

    /**
     * Unlike the threshold checks, this matches one exact API level.
     */
    public static boolean isSdk4() {
        return getSdkVersion() == 4;
    }

    /**
     * The model is upper-cased and each identifier is tested as a substring, so any model string
     * that contains a listed code, including one with a suffix, returns true.
     */
    public static boolean isLegacySamsungModel() {
        String model = Build.MODEL.toUpperCase();
        return ((model.contains("GT-I9000")) ||
                (model.contains("GT-I9010")) ||
                (model.contains("SPH-D700")) ||
                (model.contains("SGH-I897")) ||
                (model.contains("SGH-T959")) ||
                (model.contains("SCH-I500")) ||
                (model.contains("SCH-I400")) ||
                (model.contains("SC-02B"))   ||
                (model.contains("SCH-R910")) ||
                (model.contains("SCH-I909")) ||
                (model.contains("SHW-M110S")) ||
                (model.contains("SHW-M130")) ||
                (model.contains("SCH-I909")) ||
                (model.contains("SCH-M190")) ||
                (model.contains("SPH-D700")));
    }

    /**
     * The same substring matching applies, so an entry such as GT-N7100 also matches longer model
     * strings that contain it.
     */
    public static boolean isGalaxyNote2Model() {
        String model = Build.MODEL.toUpperCase();
        return ((model.contains("GT-N7100")) ||
                (model.contains("GT-N7102")) ||
                (model.contains("GT-N7105")) ||
                (model.contains("GT-N7108")) ||
                (model.contains("SCH-I605")) ||
                (model.contains("SCH-R950")) ||
                (model.contains("SGH-I317")) ||
                (model.contains("SGH-I317M")) ||
                (model.contains("SGH-T889"))  ||
                (model.contains("SGH-T889V")) ||
                (model.contains("SPH-L900"))  ||
                (model.contains("SCH-N719"))  ||
                (model.contains("SGH-N025"))  ||
                (model.contains("SHV-E250K")) ||
                (model.contains("SHV-E250L")) ||
                (model.contains("SHV-E250S")));
    }

    /**
     * Matches any model string containing XT907, in any letter case.
     */
    public static boolean isDroidXt907Model() {
        String model = Build.MODEL.toUpperCase();
        return (model.contains("XT907"));
    }

    public static boolean isGalaxyS3Model() {
        String model = Build.MODEL.toUpperCase();
        return ((model.contains("GT-I9300")) ||
                (model.contains("GT-I9305")) ||
                (model.contains("SHV-E210")) ||
                (model.contains("SGH-T999")) ||
                (model.contains("SGH-I747")) ||
                (model.contains("SGH-N064")) ||
                (model.contains("SGH-N035")) ||
                (model.contains("SCH-J021")) ||
                (model.contains("SCH-R530")) ||
                (model.contains("SCH-I535")) ||
                (model.contains("SPH-L710")) ||
                (model.contains("GT-I9308")) ||
                (model.contains("SCH-I939")));
    }

    public static boolean isGalaxyS5282Model() {
        String model = Build.MODEL.toUpperCase();
        // Samsung S5282
        return (model.contains("GT-S5282"));
    }

    /**
     * For randomInRange(3, 5), nextInt(3) yields 0 to 2, and adding 3 gives 3, 4 or 5. rangeHigh
     * must be at least rangeLow, because nextInt rejects a bound below 1. A new Random is created
     * on every call.
     */
    public static int randomInRange(int rangeLow, int rangeHigh) {
        Random r = new Random();
        // Both bounds are inclusive
        return r.nextInt((rangeHigh - rangeLow) + 1) + rangeLow;
    }

    /**
     * Evaluated once during class initialization, so the shared client's context must already be
     * set by then, and later configuration changes are not reflected.
     */
    private static final boolean isTablet = computeIsTablet();

    public static boolean isTablet() {
        return isTablet;
    }

    private static boolean computeIsTablet() {
        boolean xLarge = false;
        boolean large = false;
        
	    Context context = ArcClient.INSTANCE.context;
        // Masking screenLayout keeps only the size bits. Large and xlarge count as a tablet;
        // small, normal and undefined sizes give false.
        large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                 == Configuration.SCREENLAYOUT_SIZE_LARGE);
        xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                  == Configuration.SCREENLAYOUT_SIZE_XLARGE) ;
        return large || xLarge;
    }
}
