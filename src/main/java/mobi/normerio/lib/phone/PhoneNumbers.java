package mobi.normerio.lib.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility functions for handling phone numbers. Wraps around Google's
 * libphonenumber & provides a unified interface for our purposes.
 */
public final class PhoneNumbers {

    ConcurrentHashMap<String,String> cache;
    String defaultRegion;

    /** Numbers of the device locale's country are formatted nationally. */
    public PhoneNumbers() {
        this(Locale.getDefault().getCountry().toLowerCase(Locale.US));
    }

    public PhoneNumbers(String defRegion) {
        this.cache = new ConcurrentHashMap<String,String>();
        this.defaultRegion = defRegion;
    }
    /**
     * Establish a new canonical GlobalizedNumber from a phone number associated
     * with the given countryCode.
     * 
     * @param countryCode
     *            a two-letter country code
     * @param phone
     *            the phone number, interpreted in the region of @param countryCode
     * @return the canonical GlobalizedNumber
     * @throws InvalidPhoneException
     *             if the country code or phone fails validation
     */
    public static GlobalizedNumber canonicalize(String countryCode, String phone) throws InvalidPhoneException {
        validate(countryCode, phone);
        countryCode = countryCode.toLowerCase();

        final GlobalizedNumber ret;
        /**
         * If we have an unknownRegion, we can't do any more parsing on it.
         * */
        if (isUnknownRegion(countryCode)) {
            ret = new GlobalizedNumber(countryCode, phone);
        } else {
            // Use the cached version from the underlying library
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // Extract the phone number
            try {
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, countryCode.toUpperCase());
                ret = new GlobalizedNumber(regionOfNumber(phoneNumber), String.valueOf(phoneNumber.getNationalNumber()));
            } catch (NumberParseException e) {
                throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
            }
        }
        return ret;
    }

    /**
     * Returns true if the region cannot be handled by the phone number library
     * and must be treated as opaque.
     */
    private static boolean isUnknownRegion(String region) {
        return GlobalizedNumber.isNonPhoneCountryCode(region);
    }

    public static GlobalizedNumber wrap(String countryCode, String phone) {
        return new GlobalizedNumber(countryCode, phone);
    }

    /**
     * Returns a displayable version of the phone in international format,
     * placing it within bidi marks (LRE and PDF). A phone of an unknown region is shown as given.
     */
    public static String formatForDisplay(String countryCode, String phone) throws InvalidPhoneException {
        String formatted = formatInternational(countryCode, phone);
        return wrapBidiMarks(formatted != null ? formatted : phone);
    }

    /**
     * Format a phone (canonicalized if possible) in international format.
     */
    static String formatInternational(String countryCode, String phone) throws InvalidPhoneException {
        validate(countryCode, phone);
        countryCode = countryCode.toLowerCase();

        /**
         * If we have an unknownRegion, we can't do any more formatting on it.
         * */
        if (isUnknownRegion(countryCode)) {
            return null;
        } else {
            // Use the cached version from the underlying library
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // Extract the phone number
            try {
                return phoneUtil.format(
                        phoneUtil.parse(phone, countryCode.toUpperCase()),
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
            }
        }
    }

    public static String wrapBidiMarks(String formatted) {
        return String.format("\u202A%s\u202C", formatted);
    }

    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    private static int hashWithReverse(String s) {
        return s.hashCode() * Integer.MAX_VALUE + reverse(s).hashCode();
    }

    /**
     * Get the numeric phone number. In the UNKNOWN REGION CASE, we generate a
     * numeric id via hashing, which has 32 bits of entropy at best.
     * */
    public static long toNumericId(String countryCode, String phone) throws InvalidPhoneException {
        validate(countryCode, phone);
        countryCode = countryCode.toLowerCase();

        final long ret;
        /**
         * If we have an unknownRegion, we can't parse the number. Use a
         * double hash for essentially 32 bits of entropy.
         * */
        if (isUnknownRegion(countryCode)) {
            ret = hashWithReverse(countryCode + phone);
        } else {
            // Use the cached version
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // Extract the phone number
            try {
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, countryCode.toUpperCase());
                // 64 bits is enough for a phone number
                ret = Long.parseLong(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", ""));
            } catch (NumberParseException e) {
                throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
            }
        }
        return ret;
    }

    public static String getRegionCode(String countryCode, String phone) throws InvalidPhoneException {
        validate(countryCode, phone);
        countryCode = countryCode.toLowerCase();

        final String ret;
        /**
         * If we have an unknownRegion, we can't get the region.
         * */
        if (isUnknownRegion(countryCode)) {
            ret = null;
        } else {
            // Use the cached version from the underlying library
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // Extract the phone number
            try {
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, countryCode.toUpperCase());
                ret = phoneUtil.getRegionCodeForNumber(phoneNumber).toLowerCase();
            } catch (NumberParseException e) {
                throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
            }
        }
        return ret;
    }

    /**
     * Format the phone (canonicalized if possible) in national format.
     */
    static String formatNational(String countryCode, String phone) throws InvalidPhoneException {
        validate(countryCode, phone);
        countryCode = countryCode.toLowerCase();

        /**
         * If we have an unknownRegion, we can't do any more formatting on it.
         * */
        if (isUnknownRegion(countryCode)) {
            return null;
        } else {
            // Use the cached version from the underlying library
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                return phoneUtil.format(phoneUtil.parse(phone, countryCode.toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                throw new IllegalArgumentException("canonicalizedCaller is not valid", e);
            }
        }
    }

    /**
     * Simply ensure that passed-in phone and country code arguments are OK.
     * Raises an InvalidPhoneException if either of them are junk in some way.
     */
    static void validate(String countryCode, String phone) throws InvalidPhoneException {
        if (countryCode == null || countryCode.length() != GlobalizedNumber.COUNTRY_CODE_LEN) {
            throw new InvalidPhoneException("Invalid countryCode:" + countryCode);
        }

        if (!isUnknownRegion(countryCode)) {
            if (phone == null) {
                throw new InvalidPhoneException("Null phone");
            }
            if (!GlobalizedNumber.isValidPhone(countryCode, phone)) {
                throw new InvalidPhoneException("Failed validation: " + countryCode + "#" + phone);
            }
        }
    }

    public static boolean isValidNumber(String countryCode, String phone) {
        return GlobalizedNumber.isValidPhone(countryCode, phone);
    }

    /**
     * Parse an encoded global phone which has an embedded two-character country
     * code, in the form "CC#number".
     * 
     * @param encoded
     *            The encoded phone.
     * @return the canonical GlobalizedNumber
     */
    public static GlobalizedNumber parseGlobalized(String encoded) throws InvalidPhoneException {
        if (encoded.charAt(GlobalizedNumber.COUNTRY_CODE_LEN) != '#') {
            throw new InvalidPhoneException("Invalid GlobalizedNumber:" + encoded);
        }
        final String countryCode = encoded.substring(0, GlobalizedNumber.COUNTRY_CODE_LEN);
        final String phone = encoded.substring(GlobalizedNumber.COUNTRY_CODE_LEN + 1); // Skip over #

        return canonicalize(countryCode, phone);
    }

    /**
     * Canonicalize the phone using the country code of the given number.
     */
    public static GlobalizedNumber withRegion(String phone, GlobalizedNumber phoneWithNewRegion) {
        if (!phoneWithNewRegion.isValid()) {
            throw new IllegalArgumentException("canonicalizedCaller is not valid");
        }

        try {
            return canonicalize(phoneWithNewRegion.countryCode, phone);
        } catch (InvalidPhoneException e) {
            throw new IllegalArgumentException("Could not create an GlobalizedNumber instance", e);
        }
    }

    /**
     * From a parsed, valid number, retrieve the 2-char region code it is associated
     * with.
     */
    private static String regionOfNumber(Phonenumber.PhoneNumber number) {
        return PhoneNumberUtil.getInstance().getRegionCodeForNumber(number).toLowerCase();
    }

    public static final class InvalidPhoneException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidPhoneException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Returns true if the phone passes validation and can be formatted for display.
     */
    public static boolean isParsable(String countryCode, String phone) {
        boolean ok = false;
        try {
            formatForDisplay(countryCode, phone);
            ok = true;
        } catch (InvalidPhoneException e) {
        }
        return ok;
    }

    public String lookup(String countryCode, String phone) {
        try {
            phone = resolve(countryCode, phone);
        } catch (InvalidPhoneException e) {
            cache.put(countryCode + "#" + phone, phone);
        }
        return phone;
    }

    private String resolve(String countryCode, String phone) throws InvalidPhoneException {
        String id = countryCode + "#" + phone;
        String callerId = this.cache.get(id);
        if (callerId == null) {
            String region = getRegionCode(countryCode, phone);
            if (this.defaultRegion.equals(region)) {
                callerId = formatNational(countryCode, phone);
            } else {
                callerId = formatInternational(countryCode, phone);
            }
            // A phone of an unknown region has no format and is kept as given.
            if (callerId == null) {
                callerId = phone;
            }
            cache.put(id, callerId);
        }
        return callerId;
    }
}
