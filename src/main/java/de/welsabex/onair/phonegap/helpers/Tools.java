/*
 * Static helpers that build ad-targeting key/value data from the device model, settings counters
 * and the runtime class name of a view object, format stack traces, percent-encode text, and check
 * the app's signing certificates. getAdKeywordMap and createAdQuery emit the same fixed entries.
 * The map form also merges caller-supplied keywords, while the string form differs only in the
 * separators chosen by getAdKeywords and getOverlayKeywords. calcSHA1 and bytesToHex feed
 * validateAppSignature. No state is kept between calls.
 */
package de.welsabex.onair.phonegap.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import de.welsabex.onair.phonegap.SettingsManager;
import de.welsabex.onair.phonegap.util.GPTValidater;

import java.util.Objects;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Tools {

    /**
     * Splits on '/' and uses the fourth and fifth segments; "/a/b/c/d" splits to ["", "a", "b",
     * "c", "d"], giving lokverz=c;pos=d. String.split drops trailing empty strings, so "/a/b/c/"
     * has four segments and yields null. A null adId also yields null, because the
     * NullPointerException is caught and printed.
     */
    public static String buildKeywordsFromAdId(String adId) {
        String result = null;
        try {
            String[] adIdSplit = adId.split("/");
            if (adIdSplit.length >= 5) {
                result = "environment=app;loktitel=onair;lokverz=" + adIdSplit[3] + ";pos=" + adIdSplit[4];
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Fills and returns the caller's map, or a new HashMap when init is null, so entries already
     * in init survive unless a key here overwrites them.
     */
    public static Map<String, String> getAdKeywordMap(Object currentInstance, SettingsManager manager, Map<String, String> init, String customKeyWords) {
        if (init == null) {
            init = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            init.put("m_device", Build.MODEL);
        }
        init.put("m_runCount", String.valueOf(manager.getNumberOfAppStarts()));
        init.put("m_view", currentInstance.getClass().getSimpleName());
        init.put("m_version", "7.2.35");
        init.put("test", String.valueOf(false));
        init.put("m_number_of_ads_clicked", String.valueOf(manager.getAdClickCount()));

        // Custom keywords are ';'-separated pairs split at the first '='. They are applied last,
        // so they override built-in keys. A pair is skipped when '=' is missing or at index 0, or
        // when the validated key or value is empty. "a=1;=x;b" adds only a, and "k=v=w" offers key
        // k with value "v=w" to validation.
        if (!TextUtils.isEmpty(customKeyWords)) {
            String[] kws = customKeyWords.split(";");
            for (String kw : kws) {
                int index;
                if ((index = kw.indexOf("=")) > 0) {
                    String key = GPTValidater.INSTANCE.validateKeyForGPT(kw.substring(0, index));
                    String val = GPTValidater.INSTANCE.validateValueForGPT(kw.substring(index + 1));
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                        init.put(key, val);
                    }
                }
            }
        }

        return init;
    }

    public static String getAdKeywords(Object currentInstance, SettingsManager manager) {
        return createAdQuery(currentInstance, manager, ";", "=");
    }

    public static String getOverlayKeywords(Object currentInstance, SettingsManager manager) {

        return createAdQuery(currentInstance, manager, ",", ":");
    }

    /**
     * Writes the same entries as getAdKeywordMap, without custom keywords. Pairs are joined with
     * delimiter and no trailing delimiter, so with ";" and "=" the string ends
     * "...;m_number_of_ads_clicked=0". m_device is left out entirely when Build.MODEL is empty. A
     * null currentInstance throws at the m_view step.
     */
    private static String createAdQuery(Object currentInstance, SettingsManager manager, String delimiter, String keyValDelimiter) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(Build.MODEL)) {
            sb.append("m_device").append(keyValDelimiter).append(Build.MODEL).append(delimiter);
        }
        sb.append("m_runCount").append(keyValDelimiter).append(manager.getNumberOfAppStarts()).append(delimiter);
        sb.append("m_view").append(keyValDelimiter).append(currentInstance.getClass().getSimpleName()).append(delimiter);
        sb.append("m_version").append(keyValDelimiter).append("7.2.35").append(delimiter);
        sb.append("test").append(keyValDelimiter).append(false).append(delimiter);

        sb.append("m_number_of_ads_clicked").append(keyValDelimiter).append(manager.getAdClickCount());

        return sb.toString();
    }


    /**
     * Returns the stacktrace of the given throwable as a string.
     */
    public static String getStacktrace(Throwable throwable) {
        // Returns a fixed message instead of throwing, so callers can log a null throwable
        // directly.
        if (throwable == null) {
            return "Exception is null";
        }
        try {
            StringWriter stringWriter = null;
            PrintWriter printWriter = null;
            String stacktrace = null;
            try {
                stringWriter = new StringWriter();
                printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                stacktrace = stringWriter.toString();
            } finally {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (stringWriter != null) {
                    stringWriter.close();
                }
            }
            return stacktrace;
        } catch (IOException ioe) {
            return "Error getting stacktrace: " + throwable.toString();
        }
    }

    public static String UrlEncode(String text) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(text))
            return "";
        // URLEncoder form-encodes a space as '+', and a literal '+' is already encoded as %2B, so
        // the replace only turns spaces into %20: "a b+c" becomes "a%20b%2Bc". Null or empty input
        // gives "".
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }


    /**
     * Hashes each signing certificate with SHA-1 and compares the uppercase hex case-insensitively
     * with name. On any mismatch the 1/0 inside the try throws ArithmeticException, which the
     * catch turns into a second 1/0 that escapes to the caller. The same happens on any other
     * failure, such as a null name or a failed package lookup. A match returns normally, as does
     * an empty signatures array, since result starts true.
     */
    public static void validateAppSignature(Context ctx, String name) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Objects.toString(packageInfo);
            boolean result = true;
            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                String currentSignature = calcSHA1(signatureBytes);
                // The non-short-circuit &= keeps checking every certificate, and a single mismatch
                // keeps result false.
                result &= name.equalsIgnoreCase(currentSignature);
            }
            int res = 1 / (result ? 1 : 0);
        } catch (Exception e) {
            //Ignore all exceptions. If this check doesn't succeed the caller of this method will crash
            int res = 1 / 0;
        }
    }

    private static String calcSHA1(byte[] signature) throws NoSuchAlgorithmException {
        MessageDigest d;
        d = MessageDigest.getInstance("SHA1");
        d.update(signature);
        return bytesToHex(d.digest());
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF keeps
     * negative bytes in the range 0–255, so (byte)-1 gives "FF" and 10 gives "0A". An empty array
     * gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


}
