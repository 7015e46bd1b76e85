/*
 * Tests the URL builders and the input checks. The server address is read from an assets file into
 * a static field, which every URL builder then uses. Query values are encoded, and a null value is
 * left out. The check methods show a toast saying what is wrong and return false. The static app
 * name is cleared after each test so a value set in one test does not reach the next.
 */
package com.evtator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application context provides both the assets and the toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // app is static, so a name set by one test would otherwise still be there in later tests.
        BaiscUrlUtils.app = null;
    }

    /**
     * Splits the query into a set of "key=value" strings so parameter order does not matter, for
     * example "h?a=1&b=2" gives {"a=1", "b=2"}.
     */
    private static HashSet<String> query(String url) {
        return new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&")));
    }

    @Test
    public void urlsAreBuiltOnTheServerAddressReadFromTheAssets() {
        // Must run before any builder, since it fills server_address.
        BaiscUrlUtils.readServerAddress(context);
        assertEquals("localhost:8443/eMedia", BaiscUrlUtils.server_address);

        // The name is UTF-8 encoded with its space as '+'. The assertion allows exactly one more
        // parameter, whose value it leaves open.
        String auth = BaiscUrlUtils.getAuthUrl("张 三", 1, 2);
        assertTrue(auth, auth.startsWith("https://localhost:8443/eMedia/easyad/client/authen.htm?"));
        HashSet<String> q = query(auth);
        assertTrue(q.containsAll(Arrays.asList("loginMode=2", "exclude_exUserInfo=1", "userex=%E5%BC%A0+%E4%B8%89")));
        assertEquals(4, q.size());

        // the command urls go to /easyad/cmd/client, a null value is left out, and a set app name is added
        BaiscUrlUtils.app = "smart campus";
        // The null fourth argument produces no parameter. "a&b" is encoded to a%26b so its '&'
        // cannot split the query.
        String reset = BaiscUrlUtils.getResetPwdUrl("zs", "13812345678", "a&b", null);
        assertTrue(reset, reset.startsWith("https://localhost:8443/eMedia/easyad/cmd/client/resetpwd.htm?"));
        assertEquals(new HashSet<>(Arrays.asList("userName=zs", "phone=13812345678", "pwd=a%26b", "app=smart+campus")), query(reset));

        // h5 pages are on the host alone; the encoding url encodes the values it is given once more
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", "7");
        // H5 pages drop the /eMedia path and sit under /app/h5. The LinkedHashMap keeps id ahead
        // of the appended app name.
        assertEquals("https://localhost:8443/app/h5/notice.html?id=7&app=smart+campus", BaiscUrlUtils.makeH5Url("/notice.html", map));
        BaiscUrlUtils.ParamList list = new BaiscUrlUtils.ParamList();
        list.put("name", "a b");
        // The value given is encoded once, "a b" to "a+b", while the app name is encoded twice:
        // "smart campus" becomes "smart+campus", then "smart%2Bcampus".
        assertEquals("https://localhost:8443/eMedia/easyad/client/x.htm?name=a+b&app=smart%2Bcampus", BaiscUrlUtils.makeEncodeUrl("/x.htm", list));
    }

    @Test
    public void phoneNumbersArePlainElevenDigitsAfterAnOptionalCountryCode() {
        // An optional +86 prefix may come before the eleven digits.
        assertTrue(UtilHelper.isPhone("+8613812345678"));
        assertTrue(UtilHelper.isPhone("02112345678"));
        // isPhone also accepts this eleven-digit number beginning with 0, while the stricter
        // isPhoneNum rejects it. isPhoneNum does accept surrounding spaces.
        assertFalse(UtilHelper.isPhoneNum("02112345678"));
        assertTrue(UtilHelper.isPhoneNum(" 13812345678 "));
        assertFalse(UtilHelper.isPhoneNum("1381234567"));
        assertFalse(UtilHelper.isPhone("1381234567a"));
        assertTrue(UtilHelper.isEmail("a.b@school.edu.cn"));
        assertFalse(UtilHelper.isEmail("a.b@school"));
        // The asset file ends in whitespace, hence trim. A missing asset gives null rather than an
        // exception.
        assertEquals("localhost:8443/eMedia", UtilHelper.getFromAssets(context, "serveraddress.txt").trim());
        assertNull(UtilHelper.getFromAssets(context, "missing.txt"));
    }

    @Test
    public void checksTellTheUserWhatIsWrong() {
        // A blank number counts as empty.
        assertFalse(UtilHelper.checkPhoneValid(" ", context));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(UtilHelper.checkPhoneNumValid("02112345678", context));
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The same number that isPhoneNum rejected passes the looser check.
        assertTrue(UtilHelper.checkPhoneValid("02112345678", context));

        // A password of one repeated digit is refused as too simple. The allowed length runs from
        // 4 to 30.
        assertFalse(UtilHelper.checkPwdValid(context, "111111"));
        assertEquals("密码过于简单，请重新设置", ShadowToast.getTextOfLatestToast());
        assertFalse(UtilHelper.checkPwdValid(context, "abc"));
        assertEquals("密码长度应为4到30位", ShadowToast.getTextOfLatestToast());
        assertTrue(UtilHelper.checkPwdValid(context, "abcd"));
    }
}
