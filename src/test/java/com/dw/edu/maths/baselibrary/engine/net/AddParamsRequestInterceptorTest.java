/*
 * Builds a GET request and passes it through the header, params and sign interceptors in that
 * order, as the client does. The tests check that a token and versionCode are added and that sign
 * matches an HMAC-SHA1 recomputed here from the other parameter values. They also check that /auth
 * is signed without a token, while another api with no token throws TokenException during
 * interception.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.Request2;
import com.dw.edu.maths.TestApp;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.baselibrary.engine.TokenException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddParamsRequestInterceptorTest {
    /**
     * Used both as the HMAC key and as the text wrapped around the joined values in the expected
     * signature.
     */
    private static final String SECRET = "YOUR_APP_SECRET";

    private static Request2 signed(String api, Map<String, Object> params) throws Exception {
        Request2 request = CloudCommandUtils.buildGetRequest(api, params, String.class, null, null, false, false);
        // Signing runs last so the sign covers the token and version parameters that the earlier
        // interceptors add.
        new AddHeadersRequestInterceptor().intercept(request);
        new AddParamsRequestInterceptor().intercept(request);
        new SignRequestInterceptor().intercept(request);
        return request;
    }

    @Test
    public void signIsHmacOfTheSortedDecodedValues() throws Exception {
        BTEngine.singleton().getSpMgr().getLauncherSp().setToken("tok-1");
        Map<String, Object> own = new HashMap<>();
        // The value is percent-encoded on purpose: the signature must be computed over "a+b", the
        // decoded form, not the raw string.
        own.put("q", "a%2Bb");
        ArrayMap<String, Object> params = signed("/edu/course/study/baby/get", own).getParams();

        assertEquals("tok-1", params.get("token"));
        // The literal 25 is boxed to Integer, so this passes only if the interceptor stores
        // versionCode as an Integer.
        assertEquals(25, params.get("versionCode"));
        List<String> values = new ArrayList<>();
        // Only values go into the signature. Keys are ignored, sign itself is skipped, and the
        // values are sorted as strings before they are joined.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                values.add(e.getValue().toString());
            }
        }
        Collections.sort(values);
        // Expected sign: Base64 of HMAC-SHA1, keyed with SECRET, over SECRET + the decoded sorted
        // values + SECRET.
        StringBuilder data = new StringBuilder(SECRET);
        for (String v : values) {
            data.append(URLDecoder.decode(v, "UTF-8"));
        }
        data.append(SECRET);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, params.get("sign"));
    }

    @Test
    public void authGoesWithoutTokenOtherCallsNeedOne() throws Exception {
        BTEngine.singleton().getSpMgr().getLauncherSp().setToken(null);
        ArrayMap<String, Object> params = signed("/auth", null).getParams();
        assertFalse(params.containsKey("token"));
        assertNotNull(params.get("sign"));

        try {
            // With no token stored, every api except /auth must be rejected by the interceptors
            // before it is sent.
            signed("/edu/course/study/baby/get", null);
            fail("a call without token must not be sent");
        } catch (TokenException expected) {
            // CloudCommand reports it as rc 1009
        }
    }
}
