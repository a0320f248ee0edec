package mobi.normerio.lib.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class GlobalizedNumber implements Serializable, Comparable {
    /**
     * Read by normalize and isValidForRegion on every call. Numbers normalized with it on and off
     * may not be equal.
     */
    public static volatile boolean CANONICALIZATION = true;
    public static final int COUNTRY_CODE_LEN = 2;
    public static final String FB_COUNTRY_CODE = "fb";
    public static final String KEECHAT_COUNTRY_CODE = "kc";
    public static final String OFFICIAL_ACCOUNT_CODE = "oa";
    public static final String SDK_COUNTRY_CODE = "xy";
    public static final String VIDEOHOTLINK_COUNTRY_CODE = "v1";
    public static final String VOICEMESSENGER_COUNTRY_CODE = "v0";
    private static final Pattern nonDigitPattern_ = Pattern.compile("[^0-9]");
    private static final long serialVersionUID = 1;
    public String countryCode;
    public String number;
    private String subId;

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((GlobalizedNumber) o);
    }

    private GlobalizedNumber() {
    }

    /**
     * Only the code's length is checked. The number may be anything, including null.
     */
    public GlobalizedNumber(String str, String str2) {
        if (str == null || str.length() != 2) {
            throw new IllegalArgumentException("Invalid countryCode:" + str);
        }
        this.countryCode = str;
        this.number = str2;
    }

    public static String normalizedString(String str, String str2) {
        // Any IllegalArgumentException, from a bad code, an empty number or a failed length rule,
        // gives "".
        String str3 = "";
        try {
            GlobalizedNumber globalizedNumber = new GlobalizedNumber(str, str2);
            globalizedNumber.normalize();
            return globalizedNumber.toString();
        } catch (IllegalArgumentException e) {
            return str3;
        }
    }

    public static GlobalizedNumber create(String str, String str2) {
        GlobalizedNumber globalizedNumber = new GlobalizedNumber(str, str2);
        globalizedNumber.normalize();
        return globalizedNumber;
    }

    // SDK numbers are stored as "<appId>/<userId>"
    public static GlobalizedNumber createSdk(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append("/");
        sb.append(str2);
        return new GlobalizedNumber(SDK_COUNTRY_CODE, sb.toString());
    }

    public static GlobalizedNumber createVideoHotlink(String str) {
        return new GlobalizedNumber(VIDEOHOTLINK_COUNTRY_CODE, str);
    }

    public String formatted() {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        try {
            String upperCase = this.countryCode.toUpperCase();
            return instance.formatInOriginalFormat(instance.parseAndKeepRawInput(this.number, upperCase), upperCase);
        } catch (NumberParseException unused) {
            // Falls back to the raw number when parsing fails.
            return this.number;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.countryCode);
        sb.append("#");
        sb.append(this.number);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GlobalizedNumber) {
            GlobalizedNumber globalizedNumber = (GlobalizedNumber) obj;
            if (this.countryCode.equals(globalizedNumber.countryCode) && this.number.equals(globalizedNumber.number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built only from the two fields compared in equals, so equal objects hash alike. A null
        // number makes this and equals throw NullPointerException.
        return this.countryCode.hashCode() + this.number.hashCode();
    }

    public static GlobalizedNumber parse(String str) {
        // Expects "cc#number" with '#' at index 2, the form toString writes. Strings shorter than
        // 3 characters throw StringIndexOutOfBoundsException, not IllegalArgumentException. The
        // result is not normalized.
        if (str.charAt(2) == '#') {
            String substring = str.substring(0, 2);
            String substring2 = str.substring(3);
            return new GlobalizedNumber(substring, substring2);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Invalid GlobalizedNumber:");
        sb.append(str);
        throw new IllegalArgumentException(sb.toString());
    }

    public static GlobalizedNumber parseLike(String str, GlobalizedNumber globalizedNumber) {
        // Normalizes str in the template's country, which may throw first. Except for "fb" and for
        // "kr" results of 10 or more digits, a shorter result borrows the template's leading
        // digits to reach the same length. Template "4155550123" and str "555-0199" give
        // "4155550199". A result longer than the template throws.
        GlobalizedNumber globalizedNumber2 = new GlobalizedNumber(globalizedNumber.countryCode, str).normalize();
        if (!globalizedNumber.countryCode.equals(FB_COUNTRY_CODE) && (!globalizedNumber.countryCode.equalsIgnoreCase("kr") || globalizedNumber2.number.length() < 10)) {
            int length = globalizedNumber.number.length() - globalizedNumber2.number.length();
            if (length > 0) {
                globalizedNumber2.number = globalizedNumber.number.substring(0, length) + globalizedNumber2.number;
            }
            if (length < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid number:");
                sb.append(str);
                throw new IllegalArgumentException(sb.toString());
            }
        }
        return globalizedNumber2;
    }

    public static List<GlobalizedNumber> parseAll(List<String> list) {
        ArrayList arrayList = new ArrayList();
        // Entries that fail to parse are dropped, so the result can be shorter than the input.
        for (String str : list) {
            try {
                arrayList.add(parse(str));
            } catch (Exception unused) {
            }
        }
        return arrayList;
    }

    public boolean isValid() {
        return isValidPhone(this.countryCode, this.number);
    }

    public static ArrayList<String> getRegionCodes(String str) {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator it = instance.getSupportedRegions().iterator();
        while (it.hasNext()) {
            String region = (String) it.next();
            try {
                // Tries every supported region. Each hit adds getRegionCode of the parsed number,
                // so the list can hold duplicates or null. Parse failures are printed and that
                // region is skipped.
                if (instance.isPossibleNumber(str, region)) {
                    Phonenumber.PhoneNumber phoneNumber = instance.parse(str, region);
                    if (instance.isValidNumberForRegion(phoneNumber, region)) {
                        arrayList.add(getRegionCode(phoneNumber.getCountryCode()));
                    }
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    static boolean isValidPhone(String str, String str2) {
        // "fb" and "oa" with a non-empty number are valid without any library check. An empty one
        // falls through to the library check. Parse failures count as invalid.
        if ((!str.equalsIgnoreCase(FB_COUNTRY_CODE) && !str.equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE)) || str2.length() <= 0) {
            boolean z = false;
            PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
            try {
                return instance.isValidNumber(instance.parse(str2, str.toUpperCase()));
            } catch (NumberParseException unused) {
                return z;
            }
        } else {
            return true;
        }
    }

    public String getNumberTypeName() {
        PhoneNumberUtil.PhoneNumberType numberType = getNumberType();
        if (numberType == null) {
            return "NULL";
        }
        switch (numberType) {
            case FIXED_LINE:
                return "FIXED_LINE";
            case MOBILE:
                return "MOBILE";
            case FIXED_LINE_OR_MOBILE:
                return "FIXED_LINE_OR_MOBILE";
            case TOLL_FREE:
                return "TOLL_FREE";
            case PREMIUM_RATE:
                return "PREMIUM_RATE";
            case SHARED_COST:
                return "SHARED_COST";
            case VOIP:
                return "VOIP";
            case PERSONAL_NUMBER:
                return "PERSONAL_NUMBER";
            case PAGER:
                return "PAGER";
            case UAN:
                return "UAN";
            case VOICEMAIL:
                return "VOICEMAIL";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "DEFAULT";
        }
    }

    private PhoneNumberUtil.PhoneNumberType getNumberType() {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberType phoneNumberType = null;
        try {
            // Stays null when the number cannot be parsed, which getNumberTypeName reports as
            // "NULL".
            phoneNumberType = instance.getNumberType(instance.parse(this.number, this.countryCode.toUpperCase()));
        } catch (NumberParseException unused) {
        }
        return phoneNumberType;
    }

    public static String getRegionCode(int i) {
        String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(i);
        // The library reports an unknown calling code as "ZZ" or empty; both map to null.
        if (regionCode.length() == 0 || regionCode.equals("ZZ")) {
            return null;
        }
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is.
        return regionCode.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isValidGlobalized(GlobalizedNumber globalizedNumber) {
        if (globalizedNumber == null) {
            return false;
        }
        return isValidForRegion(globalizedNumber.countryCode, globalizedNumber.number);
    }

    public static boolean isValidForRegion(String str, String str2) {
        String str3 = str;
        String str4 = str2;
        boolean z = true;
        if (str3.equalsIgnoreCase(FB_COUNTRY_CODE)) {
            return str4.length() > 0;
        } else if (!CANONICALIZATION) {
            try {
                PhoneNumbers.validate(str3, str4);
                return true;
            } catch (PhoneNumbers.InvalidPhoneException unused) {
                return false;
            }
        } else {
            // Lengths here follow the normalize rules but only report. US and CA accept 10 digits
            // or 11 starting with 1, not the 7 digits normalize keeps. "it" needs a leading 3.
            // Codes not listed, including "gb", are always valid. A null or empty number throws
            // instead of returning false.
            String stripNonDigits = stripNonDigits(str2);
            if (str3.equalsIgnoreCase("us") || str3.equalsIgnoreCase("ca")) {
                if (stripNonDigits.length() != 10 && (stripNonDigits.length() != 11 || stripNonDigits.charAt(0) != '1')) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("kr")) {
                if (!(stripNonDigits.length() == 10 || stripNonDigits.length() == 11 || (stripNonDigits.length() == 12 && stripNonDigits.startsWith("82")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("jp")) {
                if (stripNonDigits.length() != 11) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("mx")) {
                if (!(stripNonDigits.length() == 10 || (stripNonDigits.length() == 12 && stripNonDigits.startsWith("52")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("sg")) {
                if (!(stripNonDigits.length() == 8 || (stripNonDigits.length() == 10 && stripNonDigits.startsWith("65")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("es")) {
                if (!(stripNonDigits.length() == 9 || (stripNonDigits.length() == 11 && stripNonDigits.startsWith("34")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("it")) {
                if (!(stripNonDigits.length() == 10 && stripNonDigits.startsWith("3")) && !(stripNonDigits.length() == 12 && stripNonDigits.startsWith("393"))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("in")) {
                if (!(stripNonDigits.length() == 10 || (stripNonDigits.length() == 12 && stripNonDigits.startsWith("91")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("br")) {
                if (!(stripNonDigits.length() == 10 || stripNonDigits.length() == 8 || (stripNonDigits.length() == 12 && stripNonDigits.startsWith("55")))) {
                    return false;
                }
                return true;
            } else if (str3.equalsIgnoreCase("sa")) {
                if (!(stripNonDigits.length() == 9 || (stripNonDigits.length() == 10 && stripNonDigits.startsWith("0")) || (stripNonDigits.length() == 12 && stripNonDigits.startsWith("966")))) {
                    return false;
                }
                return true;
            } else if (!str3.equalsIgnoreCase("cn")) {
                return true;
            } else {
                if (!(stripNonDigits.length() == 11 || (stripNonDigits.length() == 13 && stripNonDigits.startsWith("86")))) {
                    z = false;
                }
                return z;
            }
        }
    }

    public static boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isCountryCode(String str) {
        return str != null && str.length() == 2;
    }

    // Brings phone numbers of the known regions to their national form, without country prefix.
    public GlobalizedNumber normalize() {
        // Mutates this instance and returns it. Lowercasing runs first so every later check and
        // the stored code are lower case. "fb", "kc" and "xy" numbers, and every number while
        // CANONICALIZATION is off, keep their text as given. Changing countryCode or number on an
        // instance already in a HashSet changes its hash.
        this.countryCode = this.countryCode.toLowerCase(Locale.ENGLISH);
        if (this.countryCode.equals(FB_COUNTRY_CODE) || !CANONICALIZATION || isKeechat() || isSdk()) {
            return this;
        }
        // Throws IllegalArgumentException on a null or empty number. A number with no digits, such
        // as "abc", becomes "", which fails every length rule below but is kept as "" for regions
        // not listed.
        this.number = stripNonDigits(this.number);
        if (this.countryCode.equals("ca")) {
            // From here on, a Canadian number is stored and compared under "us".
            this.countryCode = "us";
        }
        if (this.countryCode.equals("us") || this.countryCode.equals("ca")) {
            if (this.number.length() == 10 || this.number.length() == 7) {
                return this;
            }
            // An 11-digit number with a leading 1 drops it: "14155550123" becomes "4155550123".
            if (this.number.length() == 11 && this.number.charAt(0) == '1') {
                this.number = this.number.substring(1);
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid US/CA number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("gb")) {
            if (this.number.length() >= 10) {
                // Keeps the last 10 digits, so both "447911123456" and "07911123456" become
                // "7911123456".
                this.number = this.number.substring(this.number.length() - 10);
                return this;
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Invalid GB number:");
            sb2.append(this.number);
            throw new IllegalArgumentException(sb2.toString());
        } else if (this.countryCode.equals("kr")) {
            if (this.number.length() == 10 || this.number.length() == 11) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("82")) {
                // Each startsWith guard makes replaceFirst act on the leading prefix:
                // "821012345678" becomes "01012345678", 11 digits.
                this.number = this.number.replaceFirst("82", "0");
                return this;
            }
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Invalid KR number:");
            sb3.append(this.number);
            throw new IllegalArgumentException(sb3.toString());
        } else if (this.countryCode.equals("mx")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("52")) {
                this.number = this.number.replaceFirst("52", "");
                return this;
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Invalid MX number:");
            sb4.append(this.number);
            throw new IllegalArgumentException(sb4.toString());
        } else if (this.countryCode.equals("sg")) {
            if (this.number.length() == 8) {
                return this;
            }
            if (this.number.length() == 10 && this.number.startsWith("65")) {
                this.number = this.number.replaceFirst("65", "");
                return this;
            }
            StringBuilder sb5 = new StringBuilder();
            sb5.append("Invalid SG number:");
            sb5.append(this.number);
            throw new IllegalArgumentException(sb5.toString());
        } else if (this.countryCode.equals("es")) {
            if (this.number.length() == 9) {
                return this;
            }
            if (this.number.length() == 11 && this.number.startsWith("34")) {
                this.number = this.number.replaceFirst("34", "");
                return this;
            }
            StringBuilder sb6 = new StringBuilder();
            sb6.append("Invalid ES number:");
            sb6.append(this.number);
            throw new IllegalArgumentException(sb6.toString());
        } else if (this.countryCode.equals("it")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("39")) {
                this.number = this.number.replaceFirst("39", "");
                return this;
            }
            StringBuilder sb7 = new StringBuilder();
            sb7.append("Invalid IT number:");
            sb7.append(this.number);
            throw new IllegalArgumentException(sb7.toString());
        } else if (this.countryCode.equals("in")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("91")) {
                this.number = this.number.replaceFirst("91", "");
                return this;
            }
            StringBuilder sb8 = new StringBuilder();
            sb8.append("Invalid IN number:");
            sb8.append(this.number);
            throw new IllegalArgumentException(sb8.toString());
        } else if (this.countryCode.equals("br")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 8) {
                // An 8-digit number gets "11" put in front, giving the 10-digit form.
                this.number = "11" + this.number;
                return this;
            } else if (this.number.length() == 12 && this.number.startsWith("55")) {
                this.number = this.number.replaceFirst("55", "");
                return this;
            } else {
                StringBuilder sb9 = new StringBuilder();
                sb9.append("Invalid BR number:");
                sb9.append(this.number);
                throw new IllegalArgumentException(sb9.toString());
            }
        } else if (this.countryCode.equals("sa")) {
            if (this.number.length() == 9) {
                return this;
            }
            if (this.number.length() == 10 && this.number.startsWith("0")) {
                this.number = this.number.replaceFirst("0", "");
                return this;
            } else if (this.number.length() == 12 && this.number.startsWith("966")) {
                this.number = this.number.replaceFirst("966", "");
                return this;
            } else {
                StringBuilder sb10 = new StringBuilder();
                sb10.append("Invalid SA number:");
                sb10.append(this.number);
                throw new IllegalArgumentException(sb10.toString());
            }
        } else if (!this.countryCode.equals("cn") || this.number.length() == 11) {
            return this;
        } else {
            if (this.number.length() == 13 && this.number.startsWith("86")) {
                this.number = this.number.replaceFirst("86", "");
                return this;
            } else {
                StringBuilder sb11 = new StringBuilder();
                sb11.append("Invalid CN number:");
                sb11.append(this.number);
                throw new IllegalArgumentException(sb11.toString());
            }
        }
    }

    public static String stripNonDigits(String str) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");
        }
        return nonDigitPattern_.matcher(str).replaceAll("");
    }

    static String digitsOnly(String str) {
        String str2 = str;
        if (str2 == null || str.length() == 0) {
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");
        }
        int i = 0;
        while (i < str.length()) {
            // Character.isDigit also accepts non-ASCII digits, which stripNonDigits removes. i
            // does not advance after a removal because the next character moves into slot i.
            if (!Character.isDigit(str2.charAt(i))) {
                str2 = str2.substring(0, i) + str2.substring(i + 1, str2.length());
            } else {
                i++;
            }
        }
        return str2;
    }

    public static boolean sameElements(GlobalizedNumber[] globalizedNumberArr, GlobalizedNumber[] globalizedNumberArr2) {
        int i = 0;
        if (globalizedNumberArr.length != globalizedNumberArr2.length) {
            return false;
        }
        try {
            // Each element of the first array only needs some equal element in the second.
            // Matching is not one-to-one, so [a, a] and [a, b] count as the same. A null element
            // in the first array makes the result false.
            for (GlobalizedNumber globalizedNumber : globalizedNumberArr) {
                for (GlobalizedNumber other : globalizedNumberArr2) {
                    if (globalizedNumber.equals(other)) {
                        i++;
                        break;
                    }
                }
            }
            if (i == globalizedNumberArr.length) {
                return true;
            }
            return false;
        } catch (Exception unused2) {
            return false;
        }
    }

    public GlobalizedNumber normalizeFacebookId() {
        if (this.countryCode.equals(FB_COUNTRY_CODE)) {
            String[] split = this.number.split(":");
            // Keeps the part before ':': "123:4" becomes "123". More than one ':' throws.
            if (split.length <= 2) {
                this.number = split[0];
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid FB ID:");
                sb.append(this.number);
                throw new IllegalArgumentException(sb.toString());
            }
        }
        return this;
    }

    public boolean hasSubId() {
        // String.split drops trailing empty parts, so "123:" has no sub id and "1:2:3" throws.
        String[] split = this.number.split(":");
        if (split.length <= 2) {
            return split.length == 2;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Invalid ID:");
        sb.append(this.number);
        throw new IllegalArgumentException(sb.toString());
    }

    public boolean isFacebook() {
        return this.countryCode.equals(FB_COUNTRY_CODE);
    }

    public boolean isKeechat() {
        return this.countryCode.equals(KEECHAT_COUNTRY_CODE);
    }

    public boolean isOfficialAccount() {
        return this.countryCode.equals(OFFICIAL_ACCOUNT_CODE);
    }

    public boolean isChatAccount() {
        return isChatCountryCode(this.countryCode);
    }

    public static boolean isChatCountryCode(String str) {
        // Case-sensitive, unlike isKnownCountryCode, so the code must already be lower case.
        return str.equals(KEECHAT_COUNTRY_CODE) || str.equals(VOICEMESSENGER_COUNTRY_CODE);
    }

    public boolean isSdk() {
        return this.countryCode.equals(SDK_COUNTRY_CODE);
    }

    public boolean hasUserSegment() {
        // Exactly one '/' with text after it counts: "app/" gives one part and false, "/user"
        // gives true with an empty app id.
        String[] split = this.number.split("\\/");
        return split != null && 2 == split.length;
    }

    public String getSdkAppId() {
        if (!isSdk() || !hasUserSegment()) {
            return null;
        }
        return this.number.split("\\/")[0];
    }

    public String getUserId() {
        if (!isSdk()) {
            // Numbers other than SDK ones return the whole number, including any ":sub" part.
            return this.number;
        }
        if (!hasUserSegment()) {
            return null;
        }
        return this.number.split("\\/")[1];
    }

    public GlobalizedNumber withoutSubId() {
        if (!hasSubId()) {
            return new GlobalizedNumber(this.countryCode, this.number);
        }
        return new GlobalizedNumber(this.countryCode, getBaseId());
    }

    public String getBaseId() {
        String[] split = this.number.split(":");
        if (split.length <= 2) {
            return split[0];
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Invalid ID:");
        sb.append(this.number);
        throw new IllegalArgumentException(sb.toString());
    }

    public String getSubId() {
        if (!hasSubId()) {
            return "";
        }
        // Cached on first call and not refreshed if number is later reassigned. copy() and clone()
        // do not carry the cache over.
        if (this.subId == null) {
            this.subId = this.number.split(":")[1];
        }
        return this.subId;
    }

    public GlobalizedNumber copy() {
        return new GlobalizedNumber(this.countryCode, this.number);
    }

    public int compareWith(GlobalizedNumber globalizedNumber) {
        // Ordering ignores case, but equals and hashCode do not. "US#1" and "us#1" compare as 0
        // yet are not equal.
        int compareToIgnoreCase = this.countryCode.compareToIgnoreCase(globalizedNumber.countryCode);
        if (compareToIgnoreCase == 0) {
            return this.number.compareToIgnoreCase(globalizedNumber.number);
        }
        return compareToIgnoreCase;
    }

    public static String toSortedString(List<GlobalizedNumber> list) {
        String[] strArr = new String[list.size()];
        int i = 0;
        for (GlobalizedNumber globalizedNumber : list) {
            strArr[i] = globalizedNumber.toString();
            i++;
        }
        // Sorting by string form gives the same text for any order of the same numbers, e.g.
        // "[us#1, us#2]".
        Arrays.sort(strArr);
        return Arrays.toString(strArr);
    }

    public static List<GlobalizedNumber> parseCommaList(String str) {
        ArrayList arrayList = new ArrayList();
        // Reads the bracketed form written by Arrays.toString, removing every space and bracket.
        // "[]" or "" yields one empty entry, which makes parse throw.
        for (String str2 : str.replace("[", "").replace("]", "").replace(" ", "").split(",")) {
            arrayList.add(parse(str2));
        }
        return arrayList;
    }

    static boolean isKnownCountryCode(String str) {
        // Lists only the non-phone codes. Real region codes return false.
        if (str.equalsIgnoreCase(FB_COUNTRY_CODE) || str.equalsIgnoreCase(KEECHAT_COUNTRY_CODE) || str.equalsIgnoreCase(VIDEOHOTLINK_COUNTRY_CODE) || str.equalsIgnoreCase(VOICEMESSENGER_COUNTRY_CODE) || str.equalsIgnoreCase(SDK_COUNTRY_CODE) || str.equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE)) {
            return true;
        }
        return false;
    }

    public static GlobalizedNumber[] parseToArray(List<String> list) {
        GlobalizedNumber[] globalizedNumberArr = new GlobalizedNumber[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // parse throws rather than returning null, so one bad entry aborts the whole array.
            GlobalizedNumber parsed = parse((String) list.get(i));
            if (parsed != null) {
                globalizedNumberArr[i] = parsed;
            }
        }
        return globalizedNumberArr;
    }

    public static GlobalizedNumber[] toArray(List<GlobalizedNumber> list) {
        GlobalizedNumber[] globalizedNumberArr = new GlobalizedNumber[list.size()];
        list.toArray(globalizedNumberArr);
        return globalizedNumberArr;
    }

    public static GlobalizedNumber[] parseSet(Set<String> set) {
        GlobalizedNumber[] globalizedNumberArr = new GlobalizedNumber[set.size()];
        int i = 0;
        for (String str : set) {
            GlobalizedNumber parsed = parse(str);
            if (parsed != null) {
                globalizedNumberArr[i] = parsed;
                i++;
            }
        }
        return globalizedNumberArr;
    }

    public static List<String> toStringList(GlobalizedNumber[] globalizedNumberArr) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < globalizedNumberArr.length; i++) {
            if (globalizedNumberArr[i] != null) {
                arrayList.add(globalizedNumberArr[i].toString());
            }
        }
        return arrayList;
    }

    public static List<GlobalizedNumber> asList(GlobalizedNumber[] globalizedNumberArr) {
        // The list is backed by the array and has a fixed size.
        return Arrays.asList(globalizedNumberArr);
    }

    public static Set<String> toStringSet(GlobalizedNumber[] globalizedNumberArr) {
        return new HashSet(toStringList(globalizedNumberArr));
    }

    public static Set<GlobalizedNumber> toSet(GlobalizedNumber[] globalizedNumberArr) {
        HashSet hashSet = new HashSet();
        Collections.addAll(hashSet, globalizedNumberArr);
        return hashSet;
    }

    public static GlobalizedNumber[] setToArray(Set<GlobalizedNumber> set) {
        GlobalizedNumber[] globalizedNumberArr = new GlobalizedNumber[set.size()];
        int i = 0;
        for (GlobalizedNumber globalizedNumber : set) {
            // Null elements are skipped, leaving null slots at the end of the array.
            if (globalizedNumber != null) {
                globalizedNumberArr[i] = globalizedNumber;
                i++;
            }
        }
        return globalizedNumberArr;
    }
}
