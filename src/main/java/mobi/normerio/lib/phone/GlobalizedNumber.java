/*
 * Holds an identifier made of a two-character region or account-type code and a number string,
 * written as "cc#number" by toString and read back by parse. normalize rewrites phone numbers of
 * several regions into national digit form, but only while the shared CANONICALIZATION flag is on;
 * the codes fb, kc and xy are left as given. Validation uses two paths: libphonenumber (isValid,
 * getRegionCodes) and hand-written digit-count rules (isValidForRegion) that follow normalize's
 * accepted lengths. The number can also carry a "base:sub" sub-ID or an SDK "appId/userId" pair,
 * and static helpers convert between lists, sets, arrays and encoded strings.
 */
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
     * Static and volatile, so one switch governs every instance and thread. When false, normalize
     * only lower-cases the code, and isValidForRegion hands non-fb codes to PhoneNumbers.validate
     * instead of the digit-count rules.
     */
    public static volatile boolean CANONICALIZATION = true;
    /**
     * The constructor requires exactly this length, and parse expects the '#' separator at this
     * index.
     */
    public static final int COUNTRY_CODE_LEN = 2;
    public static final String FB_COUNTRY_CODE = "fb";
    public static final String KEECHAT_COUNTRY_CODE = "kc";
    public static final String OFFICIAL_ACCOUNT_CODE = "oa";
    public static final String SDK_COUNTRY_CODE = "xy";
    public static final String VIDEOHOTLINK_COUNTRY_CODE = "v1";
    public static final String VOICEMESSENGER_COUNTRY_CODE = "v0";
    /**
     * Matches any character outside ASCII 0-9, so non-ASCII digits are removed too, unlike
     * digitsOnly.
     */
    private static final Pattern nonDigitPattern_ = Pattern.compile("[^0-9]");
    private static final long serialVersionUID = 1;
    public String countryCode;
    public String number;
    /**
     * Filled lazily by getSubId. Neither the constructor nor copy sets it.
     */
    private String subId;

    @Override
    public Object clone() {
        // Goes through copy instead of super.clone, so the result is a fresh instance with the
        // same code and number but an empty subId cache.
        return copy();
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any other type, so this ordering only works among
        // GlobalizedNumber values.
        return compareWith((GlobalizedNumber) o);
    }

    private GlobalizedNumber() {
    }

    public GlobalizedNumber(String countryCode, String number) {
        // Only the code's length is checked; its case and characters are not. The number is stored
        // as given, with no normalization, which is what create adds.
        if (countryCode == null || countryCode.length() != COUNTRY_CODE_LEN) {
            throw new IllegalArgumentException("Invalid countryCode:" + countryCode);
        }
        this.countryCode = countryCode;
        this.number = number;
    }

    /**
     * Returns "cc#number" after normalize, or an empty string when the code has the wrong length
     * or normalize rejects the number, since both throw IllegalArgumentException. For example,
     * ("CA", "+1 (416) 555-0123") is lower-cased, stripped to "14165550123", folded to "us", loses
     * its leading 1, and gives "us#4165550123".
     */
    public static String normalizedString(String countryCode, String number) {
        try {
            GlobalizedNumber globalizedNumber = new GlobalizedNumber(countryCode, number);
            globalizedNumber.normalize();
            return globalizedNumber.toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Same steps as normalizedString, but a rejected code or number throws
     * IllegalArgumentException instead of yielding "".
     */
    public static GlobalizedNumber create(String countryCode, String number) {
        GlobalizedNumber globalizedNumber = new GlobalizedNumber(countryCode, number);
        globalizedNumber.normalize();
        return globalizedNumber;
    }

    // SDK numbers are stored as "<appId>/<userId>"
    public static GlobalizedNumber createSdk(String appId, String userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append("/");
        sb.append(userId);
        return new GlobalizedNumber(SDK_COUNTRY_CODE, sb.toString());
    }

    /**
     * Not normalized, so the number keeps whatever characters it was given.
     */
    public static GlobalizedNumber createVideoHotlink(String number) {
        return new GlobalizedNumber(VIDEOHOTLINK_COUNTRY_CODE, number);
    }

    public String formatted() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The stored code is used as the libphonenumber region after upper-casing, because
            // stored codes are usually lower case after normalize.
            String region = this.countryCode.toUpperCase();
            // parseAndKeepRawInput keeps the caller's original spacing and punctuation, so
            // formatInOriginalFormat can reproduce it where possible. When parsing fails, the raw
            // stored number is returned unchanged.
            return phoneUtil.formatInOriginalFormat(phoneUtil.parseAndKeepRawInput(this.number, region), region);
        } catch (NumberParseException unused) {
            return this.number;
        }
    }

    @Override
    public String toString() {
        // The encoded form read back by parse. For example, code "us" and number "4155550123" give
        // "us#4155550123".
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
        // Built from the same two fields as equals, so equal objects share a hash.
        return this.countryCode.hashCode() + this.number.hashCode();
    }

    /**
     * Takes the first two characters as the code and everything after the '#' as the number,
     * without normalizing. An input shorter than three characters throws
     * StringIndexOutOfBoundsException from charAt, not IllegalArgumentException.
     */
    public static GlobalizedNumber parse(String encoded) {
        if (encoded.charAt(COUNTRY_CODE_LEN) == '#') {
            String countryCode = encoded.substring(0, COUNTRY_CODE_LEN);
            String number = encoded.substring(COUNTRY_CODE_LEN + 1);
            return new GlobalizedNumber(countryCode, number);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Invalid GlobalizedNumber:");
        sb.append(encoded);
        throw new IllegalArgumentException(sb.toString());
    }

    public static GlobalizedNumber parseLike(String number, GlobalizedNumber template) {
        // Normalizes number in the template's country, which may throw first. Except for "fb" and
        // for "kr" results of 10 or more digits, a shorter result borrows the template's leading
        // digits to reach the same length. Template "4155550123" and number "555-0199" give
        // "4155550199". A result longer than the template throws.
        GlobalizedNumber parsed = new GlobalizedNumber(template.countryCode, number).normalize();
        if (!template.countryCode.equals(FB_COUNTRY_CODE) && (!template.countryCode.equalsIgnoreCase("kr") || parsed.number.length() < 10)) {
            int length = template.number.length() - parsed.number.length();
            if (length > 0) {
                parsed.number = template.number.substring(0, length) + parsed.number;
            }
            if (length < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid number:");
                sb.append(number);
                throw new IllegalArgumentException(sb.toString());
            }
        }
        return parsed;
    }

    /**
     * Drops each entry that fails to parse, for any exception, so the result can be shorter than
     * the input. The order of the kept entries is preserved.
     */
    public static List<GlobalizedNumber> parseAll(List<String> list) {
        ArrayList arrayList = new ArrayList();
        for (String encoded : list) {
            try {
                arrayList.add(parse(encoded));
            } catch (Exception unused) {
            }
        }
        return arrayList;
    }

    /**
     * Uses the libphonenumber check, not the digit-count rules of isValidForRegion, so the two
     * methods can disagree.
     */
    public boolean isValid() {
        return isValidPhone(this.countryCode, this.number);
    }

    /**
     * Tries the number against every region libphonenumber supports. For each region where the
     * number is possible and valid, it adds the main region of the parsed calling code rather than
     * the loop's region, so entries can repeat. Parse failures are printed and skipped.
     */
    public static ArrayList<String> getRegionCodes(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator it = phoneUtil.getSupportedRegions().iterator();
        while (it.hasNext()) {
            String region = (String) it.next();
            try {
                if (phoneUtil.isPossibleNumber(number, region)) {
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, region);
                    if (phoneUtil.isValidNumberForRegion(phoneNumber, region)) {
                        arrayList.add(getRegionCode(phoneNumber.getCountryCode()));
                    }
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    static boolean isValidPhone(String countryCode, String number) {
        // A non-empty fb or oa number counts as valid without any lookup. Every other case,
        // including fb or oa with an empty number, is parsed with the upper-cased code as region,
        // and a parse failure means invalid.
        if ((!countryCode.equalsIgnoreCase(FB_COUNTRY_CODE) && !countryCode.equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE)) || number.length() <= 0) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                return phoneUtil.isValidNumber(phoneUtil.parse(number, countryCode.toUpperCase()));
            } catch (NumberParseException unused) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns "NULL" when the number cannot be parsed. "DEFAULT" covers any enum constant not
     * listed below.
     */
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
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberType phoneNumberType = null;
        try {
            // getNumberType stays null when parse throws, which getNumberTypeName reports as
            // "NULL".
            phoneNumberType = phoneUtil.getNumberType(phoneUtil.parse(this.number, this.countryCode.toUpperCase()));
        } catch (NumberParseException unused) {
        }
        return phoneNumberType;
    }

    /**
     * Maps a calling code to its lower-case main region, for example 44 to "gb". It returns null
     * when libphonenumber reports the unknown region "ZZ" or an empty string.
     */
    public static String getRegionCode(int callingCode) {
        String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(callingCode);
        if (regionCode.length() == 0 || regionCode.equals("ZZ")) {
            return null;
        }
        // Locale.ENGLISH keeps lower-casing independent of the default locale, whose rules can map
        // letters such as 'I' differently.
        return regionCode.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isValidGlobalized(GlobalizedNumber globalizedNumber) {
        if (globalizedNumber == null) {
            return false;
        }
        // Null counts as invalid; any other value goes through the digit-count checks of
        // isValidForRegion.
        return isValidForRegion(globalizedNumber.countryCode, globalizedNumber.number);
    }

    /**
     * fb needs only a non-empty number. With canonicalization off, validity is whether
     * PhoneNumbers.validate completes without InvalidPhoneException. Otherwise the rules below
     * count only digits, and stripNonDigits throws IllegalArgumentException for a null or empty
     * number.
     */
    public static boolean isValidForRegion(String countryCode, String number) {
        if (countryCode.equalsIgnoreCase(FB_COUNTRY_CODE)) {
            return number.length() > 0;
        } else if (!CANONICALIZATION) {
            try {
                PhoneNumbers.validate(countryCode, number);
                return true;
            } catch (PhoneNumbers.InvalidPhoneException unused) {
                return false;
            }
        } else {
            String digits = stripNonDigits(number);
            if (countryCode.equalsIgnoreCase("us") || countryCode.equalsIgnoreCase("ca")) {
                // Accepts 10 digits, or 11 digits with a leading 1. For example, "+1 415 555 0123"
                // becomes "14155550123", which passes. A 7-digit number is rejected here even
                // though normalize keeps it.
                if (digits.length() != 10 && (digits.length() != 11 || digits.charAt(0) != '1')) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("kr")) {
                // A 12-digit number must begin with the 82 prefix, matching the form normalize
                // rewrites.
                if (!(digits.length() == 10 || digits.length() == 11 || (digits.length() == 12 && digits.startsWith("82")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("jp")) {
                if (digits.length() != 11) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("mx")) {
                if (!(digits.length() == 10 || (digits.length() == 12 && digits.startsWith("52")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("sg")) {
                if (!(digits.length() == 8 || (digits.length() == 10 && digits.startsWith("65")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("es")) {
                if (!(digits.length() == 9 || (digits.length() == 11 && digits.startsWith("34")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("it")) {
                // Stricter than normalize: a 10-digit number must start with 3, and a 12-digit
                // number must start with 393.
                if (!(digits.length() == 10 && digits.startsWith("3")) && !(digits.length() == 12 && digits.startsWith("393"))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("in")) {
                if (!(digits.length() == 10 || (digits.length() == 12 && digits.startsWith("91")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("br")) {
                if (!(digits.length() == 10 || digits.length() == 8 || (digits.length() == 12 && digits.startsWith("55")))) {
                    return false;
                }
                return true;
            } else if (countryCode.equalsIgnoreCase("sa")) {
                // Accepts the three lengths normalize handles: 9 digits, 10 with a leading 0, and
                // 12 with the 966 prefix.
                if (!(digits.length() == 9 || (digits.length() == 10 && digits.startsWith("0")) || (digits.length() == 12 && digits.startsWith("966")))) {
                    return false;
                }
                return true;
            } else if (!countryCode.equalsIgnoreCase("cn")) {
                return true;
            } else {
                if (!(digits.length() == 11 || (digits.length() == 13 && digits.startsWith("86")))) {
                    return false;
                }
                return true;
            }
        }
    }

    public static boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The same check the constructor applies, so it can be used to test a code before
     * constructing.
     */
    public static boolean isCountryCode(String countryCode) {
        return countryCode != null && countryCode.length() == COUNTRY_CODE_LEN;
    }

    // Brings phone numbers of the known regions to their national form, without country prefix.
    public GlobalizedNumber normalize() {
        // Lower-cases first so the comparisons below, and the stored code, use one case even when
        // the next line returns early.
        this.countryCode = this.countryCode.toLowerCase(Locale.ENGLISH);
        // Only fb, kc and xy are exempt here. Other non-phone codes such as oa, v0 and v1 continue
        // into digit stripping and end in the pass-through branch for unknown regions.
        if (this.countryCode.equals(FB_COUNTRY_CODE) || !CANONICALIZATION || isKeechat() || isSdk()) {
            return this;
        }
        // Throws IllegalArgumentException when the number is null or empty, so create rejects
        // empty numbers.
        this.number = stripNonDigits(this.number);
        if (this.countryCode.equals("ca")) {
            // After this, a Canadian number is stored under "us", so equal digits entered as ca
            // and us produce equal objects.
            this.countryCode = "us";
        }
        if (this.countryCode.equals("us") || this.countryCode.equals("ca")) {
            // Already national: 10 digits, or 7-digit local numbers kept as they are.
            if (this.number.length() == 10 || this.number.length() == 7) {
                return this;
            }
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
                // Keeps the last 10 digits. For example, "+44 20 7946 0018" is 12 digits and "020
                // 7946 0018" is 11; both become "2079460018".
                this.number = this.number.substring(this.number.length() - 10);
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid GB number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("kr")) {
            if (this.number.length() == 10 || this.number.length() == 11) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("82")) {
                // startsWith guarantees the first match is at index 0, so "821012345678" becomes
                // "01012345678" and keeps 11 digits.
                this.number = this.number.replaceFirst("82", "0");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid KR number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("mx")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("52")) {
                // Drops the 52 prefix, leaving the 10-digit national number.
                this.number = this.number.replaceFirst("52", "");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid MX number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("sg")) {
            if (this.number.length() == 8) {
                return this;
            }
            if (this.number.length() == 10 && this.number.startsWith("65")) {
                // Drops the 65 prefix, leaving 8 digits.
                this.number = this.number.replaceFirst("65", "");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid SG number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("es")) {
            if (this.number.length() == 9) {
                return this;
            }
            if (this.number.length() == 11 && this.number.startsWith("34")) {
                // Drops the 34 prefix, leaving 9 digits.
                this.number = this.number.replaceFirst("34", "");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid ES number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("it")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("39")) {
                // Drops the 39 prefix, leaving 10 digits.
                this.number = this.number.replaceFirst("39", "");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid IT number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("in")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 12 && this.number.startsWith("91")) {
                // Drops the 91 prefix, leaving 10 digits.
                this.number = this.number.replaceFirst("91", "");
                return this;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid IN number:");
            sb.append(this.number);
            throw new IllegalArgumentException(sb.toString());
        } else if (this.countryCode.equals("br")) {
            if (this.number.length() == 10) {
                return this;
            }
            if (this.number.length() == 8) {
                // An 8-digit number gets the 11 area prefix, so "98765432" becomes "1198765432".
                this.number = "11" + this.number;
                return this;
            } else if (this.number.length() == 12 && this.number.startsWith("55")) {
                this.number = this.number.replaceFirst("55", "");
                return this;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid BR number:");
                sb.append(this.number);
                throw new IllegalArgumentException(sb.toString());
            }
        } else if (this.countryCode.equals("sa")) {
            if (this.number.length() == 9) {
                return this;
            }
            if (this.number.length() == 10 && this.number.startsWith("0")) {
                // The first '0' is the leading one, so "0512345678" becomes "512345678".
                this.number = this.number.replaceFirst("0", "");
                return this;
            } else if (this.number.length() == 12 && this.number.startsWith("966")) {
                this.number = this.number.replaceFirst("966", "");
                return this;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid SA number:");
                sb.append(this.number);
                throw new IllegalArgumentException(sb.toString());
            }
        } else if (!this.countryCode.equals("cn") || this.number.length() == 11) {
            return this;
        } else {
            if (this.number.length() == 13 && this.number.startsWith("86")) {
                // Drops the 86 prefix from 13 digits, leaving 11.
                this.number = this.number.replaceFirst("86", "");
                return this;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Invalid CN number:");
                sb.append(this.number);
                throw new IllegalArgumentException(sb.toString());
            }
        }
    }

    /**
     * For example, "(415) 555-0123" becomes "4155550123". A non-empty input with no digits at all
     * returns "".
     */
    public static String stripNonDigits(String number) {
        if (number == null || number.length() == 0) {
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");
        }
        return nonDigitPattern_.matcher(number).replaceAll("");
    }

    /**
     * Like stripNonDigits, but Character.isDigit also keeps non-ASCII Unicode digits.
     */
    static String digitsOnly(String number) {
        String digits = number;
        if (digits == null || number.length() == 0) {
            throw new IllegalArgumentException("Empty number in GlobalizedNumber");
        }
        int i = 0;
        // The index moves forward only when it keeps a character, because a deletion shifts the
        // next character into position i. For example, "1-2" becomes "12" in three iterations.
        while (i < number.length()) {
            if (!Character.isDigit(digits.charAt(i))) {
                digits = digits.substring(0, i) + digits.substring(i + 1, digits.length());
            } else {
                i++;
            }
        }
        return digits;
    }

    /**
     * Arrays of different lengths are never the same. For each element of first it looks for some
     * equal element in second, and a match is not used up, so one element of second can match
     * several in first. A null element of first makes equals throw, which is caught and gives
     * false.
     */
    public static boolean sameElements(GlobalizedNumber[] first, GlobalizedNumber[] second) {
        int matched = 0;
        if (first.length != second.length) {
            return false;
        }
        try {
            for (GlobalizedNumber globalizedNumber : first) {
                for (GlobalizedNumber other : second) {
                    if (globalizedNumber.equals(other)) {
                        matched++;
                        break;
                    }
                }
            }
            if (matched == first.length) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Changes this object only for fb: "123:abc" keeps "123". An ID with two or more colons
     * throws. Other codes pass through untouched.
     */
    public GlobalizedNumber normalizeFacebookId() {
        if (this.countryCode.equals(FB_COUNTRY_CODE)) {
            String[] split = this.number.split(":");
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
        // String.split drops trailing empty parts, so "a:" gives one part and counts as having no
        // sub-ID. "a:b" gives two and does. Two or more colons throw.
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

    public static boolean isChatCountryCode(String countryCode) {
        // Case-sensitive, unlike isNonPhoneCountryCode, so the code must already be lower case.
        return countryCode.equals(KEECHAT_COUNTRY_CODE) || countryCode.equals(VOICEMESSENGER_COUNTRY_CODE);
    }

    public boolean isSdk() {
        return this.countryCode.equals(SDK_COUNTRY_CODE);
    }

    public boolean hasUserSegment() {
        // split never returns null. Exactly one separator with a non-empty part after it gives two
        // parts: "app/user" and "/user" count, while "app/" does not.
        String[] split = this.number.split("\\/");
        return split != null && 2 == split.length;
    }

    public String getSdkAppId() {
        if (!isSdk() || !hasUserSegment()) {
            return null;
        }
        return this.number.split("\\/")[0];
    }

    /**
     * For any non-SDK code, the whole number is the user ID.
     */
    public String getUserId() {
        if (!isSdk()) {
            return this.number;
        }
        if (!hasUserSegment()) {
            return null;
        }
        return this.number.split("\\/")[1];
    }

    /**
     * Always returns a new instance, even without a sub-ID. It throws for numbers with two or more
     * colons, like getBaseId.
     */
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

    /**
     * Returns "" when there is no sub-ID. Otherwise it caches the text after the colon on first
     * use and returns the cached value afterward.
     */
    public String getSubId() {
        if (!hasSubId()) {
            return "";
        }
        if (this.subId == null) {
            this.subId = this.number.split(":")[1];
        }
        return this.subId;
    }

    public GlobalizedNumber copy() {
        return new GlobalizedNumber(this.countryCode, this.number);
    }

    /**
     * Ignores case in both fields and orders by code before number. For example, "US#1" against
     * "us#2" ties on the code and then returns a negative value from the numbers.
     */
    public int compareWith(GlobalizedNumber other) {
        int byCountry = this.countryCode.compareToIgnoreCase(other.countryCode);
        if (byCountry == 0) {
            return this.number.compareToIgnoreCase(other.number);
        }
        return byCountry;
    }

    /**
     * Sorts the encoded "cc#number" strings lexicographically and returns them in the bracketed,
     * comma-and-space form of Arrays.toString, which parseCommaList can read back.
     */
    public static String toSortedString(List<GlobalizedNumber> list) {
        String[] strings = new String[list.size()];
        int i = 0;
        for (GlobalizedNumber globalizedNumber : list) {
            strings[i] = globalizedNumber.toString();
            i++;
        }
        Arrays.sort(strings);
        return Arrays.toString(strings);
    }

    public static List<GlobalizedNumber> parseCommaList(String list) {
        ArrayList arrayList = new ArrayList();
        // Removing brackets and every space undoes the Arrays.toString layout, but it also removes
        // spaces inside numbers. An empty list "[]" leaves a single "" entry, which parse rejects
        // with StringIndexOutOfBoundsException.
        for (String encoded : list.replace("[", "").replace("]", "").replace(" ", "").split(",")) {
            arrayList.add(parse(encoded));
        }
        return arrayList;
    }

    static boolean isNonPhoneCountryCode(String countryCode) {
        // Case-insensitive membership test over the six non-phone codes, unlike isChatCountryCode.
        if (countryCode.equalsIgnoreCase(FB_COUNTRY_CODE) || countryCode.equalsIgnoreCase(KEECHAT_COUNTRY_CODE) || countryCode.equalsIgnoreCase(VIDEOHOTLINK_COUNTRY_CODE) || countryCode.equalsIgnoreCase(VOICEMESSENGER_COUNTRY_CODE) || countryCode.equalsIgnoreCase(SDK_COUNTRY_CODE) || countryCode.equalsIgnoreCase(OFFICIAL_ACCOUNT_CODE)) {
            return true;
        }
        return false;
    }

    /**
     * Slots match list indices. Since parse throws on bad input, the first bad entry ends the
     * whole call, unlike parseAll.
     */
    public static GlobalizedNumber[] parseToArray(List<String> list) {
        GlobalizedNumber[] numbers = new GlobalizedNumber[list.size()];
        for (int i = 0; i < list.size(); i++) {
            GlobalizedNumber parsed = parse(list.get(i));
            if (parsed != null) {
                numbers[i] = parsed;
            }
        }
        return numbers;
    }

    public static GlobalizedNumber[] toArray(List<GlobalizedNumber> list) {
        GlobalizedNumber[] numbers = new GlobalizedNumber[list.size()];
        list.toArray(numbers);
        return numbers;
    }

    /**
     * Array order follows the set's iteration order.
     */
    public static GlobalizedNumber[] parseSet(Set<String> set) {
        GlobalizedNumber[] numbers = new GlobalizedNumber[set.size()];
        int i = 0;
        for (String encoded : set) {
            GlobalizedNumber parsed = parse(encoded);
            if (parsed != null) {
                numbers[i] = parsed;
                i++;
            }
        }
        return numbers;
    }

    /**
     * Null slots are skipped, so the list can be shorter than the array.
     */
    public static List<String> toStringList(GlobalizedNumber[] numbers) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                arrayList.add(numbers[i].toString());
            }
        }
        return arrayList;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array: writes go through to it, and
     * add or remove throw UnsupportedOperationException.
     */
    public static List<GlobalizedNumber> asList(GlobalizedNumber[] numbers) {
        return Arrays.asList(numbers);
    }

    public static Set<String> toStringSet(GlobalizedNumber[] numbers) {
        // Duplicate encoded strings collapse into one entry.
        return new HashSet(toStringList(numbers));
    }

    public static Set<GlobalizedNumber> toSet(GlobalizedNumber[] numbers) {
        HashSet hashSet = new HashSet();
        // Membership uses equals and hashCode, so numbers whose code and digits match exactly are
        // kept once.
        Collections.addAll(hashSet, numbers);
        return hashSet;
    }

    /**
     * Null elements are skipped but the array keeps the set's size, so any unused slots stay null
     * at the end.
     */
    public static GlobalizedNumber[] setToArray(Set<GlobalizedNumber> set) {
        GlobalizedNumber[] numbers = new GlobalizedNumber[set.size()];
        int i = 0;
        for (GlobalizedNumber globalizedNumber : set) {
            if (globalizedNumber != null) {
                numbers[i] = globalizedNumber;
                i++;
            }
        }
        return numbers;
    }
}
