/*
 * Checks the request signing helper against an MD5 computed here. Each test signs in through
 * shared preferences, builds the common parameters plus its own, and compares the helper's output
 * with a sign built from the private secret, which is read by reflection. The first test compares
 * the bare sign. The second compares the full query string.
 */
package com.letv.cloud.disk.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;


import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signature on the app's requests: _sign = md5 of the sorted name=value pairs joined by & plus the secret. */
@RunWith(RobolectricTestRunner.class)
public class LetvSignTest {

    /**
     * Robolectric's application context, passed to both commonParams and the sign methods.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // The sso_tk assertion below expects "tk-100", which is the value stored here. commit()
        // writes synchronously, so the value is in place before any test builds its parameters.
        SharedPreferencesHelper.getEditor().putString("mLtevSsotk", "tk-100").putString("mLtevUid", "100").commit();
    }

    /**
     * Computes the expected sign independently: the secret is appended to the pairs and MD5 runs
     * over the UTF-8 bytes. %032x keeps the leading zeros that BigInteger alone would drop.
     */
    private static String expectedSign(String sortedPairs) throws Exception {
        // The secret is read from the class rather than copied into the test; get(null) works
        // because the field is static.
        Field secret = LetvSign.class.getDeclaredField("SIGN_SECRET");
        secret.setAccessible(true);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sortedPairs + secret.get(null)).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    /** The request of ShareMessageChatActivity: the common parameters plus its own. */
    private Map<String, String> request(String fname) {
        // channel and version_code come from the app, so the tests read them back from this map
        // instead of fixing them.
        Map<String, String> params = LetvSign.commonParams(context);
        params.put("fname", fname);
        // A fixed _time keeps the sign the same on every run.
        params.put("_time", "1400000000");
        return params;
    }

    @Test
    public void signIsMd5OfTheSortedPairsAndTheSecretWhateverTheOrder() throws Exception {
        Map<String, String> params = request("旅行 照片");
        assertEquals("tk-100", params.get("sso_tk"));
        assertEquals("android", params.get("platform"));
        String sign = LetvSign.signForParamsMd5(params, context);

        // Keys are in ascending order, and '_' (0x5F) sorts before the lowercase letters, so _time
        // comes first. Values are hashed raw, with the space and the Chinese characters left
        // unencoded.
        assertEquals(expectedSign("_time=1400000000&channel=" + params.get("channel") + "&fname=旅行 照片&platform=android&sso_tk=tk-100"
                + "&version_code=" + params.get("version_code")), sign);

        // The keys are reversed and _sign is added, yet the sign must not change, so
        // signForParamsMd5 sorts the keys itself and leaves _sign out.
        Map<String, String> reversed = new TreeMap<String, String>(Collections.reverseOrder());
        reversed.putAll(params);
        reversed.put("_sign", sign); // the callers put the sign into the same map
        assertEquals(sign, LetvSign.signForParamsMd5(reversed, context));
        assertNotEquals(sign, LetvSign.signForParamsMd5(request("旅行 照片2"), context));
    }

    @Test
    public void signedQueryEncodesTheValuesAndEndsWithTheSign() {
        Map<String, String> params = request("a&b=c 图");

        // signForParams returns the whole query string.
        String query = LetvSign.signForParams(params, context);

        // Values are percent-encoded in the query ('&' to %26, '=' to %3D, space to %20, and the
        // UTF-8 bytes of 图), but the appended sign is the MD5 over the raw values.
        assertEquals("_time=1400000000&channel=" + params.get("channel") + "&fname=a%26b%3Dc%20%E5%9B%BE&platform=android"
                + "&sso_tk=tk-100&version_code=" + params.get("version_code")
                + "&_sign=" + LetvSign.signForParamsMd5(params, context), query);
    }
}
