/*
 * Static helpers for parameter storage and device reporting: hex digests of strings,
 * lookup-or-create of stored parameters cached in a caller-supplied map, bulk flagging of stored
 * parameters as changed, a Play services availability check, and normalisers for phone numbers and
 * free text. Both getParameter overloads look in the caller's map first, then in the database
 * through getAvailableParameter, and finally build a new entry marked changed. Whatever they find
 * is cached in the map, so a later call for the same name skips the database. setAllChanged walks
 * a fixed key list and writes back only rows that already exist.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Map;

public class Utils {
    public static final String PREF = "r1_emitter_pref";

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes of input, or an empty string
     * for null input or when MD5 is unavailable. Being static synchronized, calls serialise on the
     * Utils class, and each call builds its own digest instance.
     */
    public synchronized static String md5(String input) {
        String result = "";
        if (input == null) {
            return result;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer;
            try {
                buffer = input.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // Falls back to the platform default charset; UTF-8 is one of the charsets every
                // Java platform must support, so this path is not expected to run.
                buffer = input.getBytes();
            }

            if (buffer == null) {    //check for null buffer
                return result;
            }

            if (md == null) {    //check for null message digest (even though this shouldn't happen!)
                return result;
            }

            md.reset();
            md.update(buffer, 0, buffer.length);
            byte[] md5hash = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5hash.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 gives "ff"
                // rather than "ffffffff".
                String hex = Integer.toHexString(0xff & md5hash[i]);
                // A value below 16, e.g. 0x0a, yields "a" and is padded to "0a", so every byte
                // takes exactly two characters.
                while (hex.length() < 2)    //left-pad with zeros if needed
                    hex = "0" + hex;
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lookup order is map, then stored row, else a new unsaved parameter flagged changed.
     * parameterValue is applied only when the entry was not already in the map and its current
     * value is empty, so a stored non-empty value wins over the default. An entry already in the
     * map is returned untouched, even if its value is empty. A null map disables caching.
     */
    public static R1DBParameter getParameter(R1DBHelper manager, Map<String, R1DBParameter> mapParameters, String parameterName, String parameterValue) {
        R1DBParameter dbParameter = null;

        if (mapParameters != null) {
            dbParameter = mapParameters.get(parameterName);
        }
        if (dbParameter == null) {
            dbParameter = getAvailableParameter(manager, parameterName);

            if (dbParameter == null) {
                dbParameter = new R1DBParameter();
                dbParameter.setChanged(true);
                dbParameter.setParameterName(parameterName);
            }

            if (TextUtils.isEmpty(dbParameter.getParameterValue())) {
                dbParameter.setParameterValue(parameterValue);
            }

            // After this put, the next call with the same name returns this same object without
            // querying the database.
            if (mapParameters != null) {
                mapParameters.put(parameterName, dbParameter);
            }
        }
        return dbParameter;
    }

    /**
     * Same lookup order and caching as the four-argument overload, but the value is left as found;
     * a newly created parameter keeps whatever value a fresh R1DBParameter starts with.
     */
    public static R1DBParameter getParameter(R1DBHelper manager, Map<String, R1DBParameter> mapParameters, String parameterName) {
        R1DBParameter dbParameter = null;

        if (mapParameters != null) {
            dbParameter = mapParameters.get(parameterName);
        }
        if (dbParameter == null) {
            dbParameter = getAvailableParameter(manager, parameterName);

            if (dbParameter == null) {
                dbParameter = new R1DBParameter();
                dbParameter.setChanged(true);
                dbParameter.setParameterName(parameterName);
            }

            if (mapParameters != null) {
                mapParameters.put(parameterName, dbParameter);
            }
        }
        return dbParameter;
    }

    private static R1DBParameter getAvailableParameter(R1DBHelper manager, String parameterName) {
        // The name is passed as a bound selection argument rather than being spliced into the
        // "parameter_name=?" text.
        return R1DBParameter.getMobileConnectDBParameter(manager, "parameter_name=?", new String[]{parameterName}, 0);
    }

    /**
     * Marks each listed key that already has a stored row as changed and writes that row back.
     * Keys with no row are skipped, not created. Each key costs one lookup plus, when found, one
     * write.
     */
    public static void setAllChanged(Context context) {
        String[] keys = {"ptype", "os", "model", "advertiser_id",
                "app_id", "bunble_id", "client_key", "country", "user_id", "timezone", "tags",
                "inner_tags", "sdk_ver", "push_id", "os_ver", "model", "location",
                "limit_tracking", "push_enabled", "rich_push", "sender_id", "language"};
        R1DBHelper manager = R1DBHelper.getDBHelper(context);
        for (String key : keys) {
            R1DBParameter parameter = getAvailableParameter(manager, key);
            if (parameter != null) {
                parameter.setChanged(true);
                parameter.insertOrUpdate(manager);
            }
        }
    }

    /**
     * True only when Play services reports SUCCESS. Any other result code, or any Throwable raised
     * by the check, including errors, yields false.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            return code == ConnectionResult.SUCCESS;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Returns the lowercase 40-character hex SHA-1 of the UTF-8 bytes; null input or any exception
     * gives an empty string. For a Byte argument, "%02x" prints the unsigned two-digit form, so
     * byte -1 becomes "ff".
     */
    public synchronized static String sha1(String input) {
        if (input == null) {
            return "";
        }
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.reset();
            mDigest.update(input.getBytes("UTF-8"));
            byte[] bytes = mDigest.digest();
            Formatter formatter = new Formatter();
            for (byte b : bytes) {
                formatter.format("%02x", b);
            }
            String result = formatter.toString();
            formatter.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255.
     */
    private static int intval(byte b) {
        int r = b;
        if (r < 0) {
            r += 256;
        }
        return r;
    }

    /**
     * Trims the number, removes every non-digit, and keeps a leading plus only if the trimmed
     * input began with one. A leading 00 then becomes +, e.g. " 0044 (20) 7946" gives "+44207946"
     * and "+1-555" gives "+1555". Null gives an empty string.
     */
    public static String convertToTrimmedPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String res = phone.trim();
        boolean startWithPlus = res.startsWith("+");
        res = (startWithPlus ? "+" : "") + res.replaceAll("\\D", "");
        if (res.startsWith("00")) {
            res = res.replaceFirst("00", "+");
        }
        return res;
    }

    /**
     * Lowercases the text, turns each code point that is not a letter or digit into a space,
     * collapses whitespace runs into one space and trims, e.g. "Hello,  World!" becomes "hello
     * world". Null gives an empty string.
     */
    public static String convertToTrimmed(String text) {
        if (text == null) {
            return "";
        }
        String s = text.toLowerCase();
        StringBuilder result = new StringBuilder();
        int stringSize = s.length();
        int i = 0;
        while (i < stringSize) {
            // Stepping by code point keeps surrogate pairs together, so a letter outside the basic
            // plane is tested and copied as one character rather than as two halves.
            int codePoint = s.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                result.append(Character.toChars(codePoint));
            } else {
                result.append(" ");
            }
            i += Character.charCount(codePoint);
        }
        String res = result.toString();
        res = res.replaceAll("\\s+", " ");
        return res.trim();
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as six characters: a backslash, the letter u, two zeros and two uppercase
     * hex digits. For example, byte 0xFF ends its group in "00FF". An empty array gives an empty
     * string.
     */
    public static String toHexString(byte[] bytes) {
        char[] result = new char[2];
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking first keeps b in 0..255, so the high nibble (b >>> 4) and the low nibble (b
            // & 0x0F) each index 0..15 of hexArray.
            int b = aByte & 0xFF;
            result[0] = hexArray[b >>> 4];
            result[1] = hexArray[b & 0x0F];
            hexString.append("\\u00").append(result[0]).append(result[1]);
        }
        return hexString.toString();
    }
}
