/*
 * Runs Weixin's calls end to end against the WeixinApiStub HTTP server: startStub launches it on a
 * free port and points weixin.api.url at it so that WeixinHttpClient sends API calls there, and
 * stopStub undoes both. Each test gets its own Weixin built from the stub data's app credentials,
 * but the stub's state (issued tokens, codes, message ids) and its printed output persist across
 * the class, so assertions look for fragments rather than exact totals. The login tests drive the
 * OAuth2 redirect by hand through consent and codeOf.
 */
package cn.briratra.commons.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.http.WeixinHttpException;
import cn.briratra.commons.weixin.http.WeixinHttpRequest;
import cn.briratra.commons.weixin.http.WeixinHttpResponse;
import cn.briratra.commons.weixin.model.WeixinAccessToken;
import cn.briratra.commons.weixin.model.WeixinMessagePush;
import cn.briratra.commons.weixin.model.WeixinOauth2AccessToken;
import cn.briratra.commons.weixin.model.WeixinTemplateMessageResponse;
import cn.briratra.commons.weixin.model.WeixinUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.WeixinApiStub;

/**
 * The library's jobs, run through Weixin against the stand-in API server in stubs/.
 */
public class WeixinTest {

    // The app and the first user of stubs/weixin-stub-data.txt.
    private static final String APP_ID = "wx5tub0000000000a";
    private static final String APP_SECRET = "5tub5ecret00000000000000000000a";
    private static final String USER = "o5tubUser000000000000000001";

    /**
     * Collects what the stub prints for every test in the class, so the template test checks with
     * contains rather than equals.
     */
    private static final ByteArrayOutputStream stubOutput = new ByteArrayOutputStream();
    private static WeixinApiStub stub;

    private final Weixin weixin = new Weixin(APP_ID, APP_SECRET);

    @BeforeClass
    public static void startStub() throws IOException {
        // Port 0 lets the system pick a free port; the PrintStream autoflushes in UTF-8 so the
        // Chinese item values decode back intact.
        stub = new WeixinApiStub(0, Paths.get("stubs", "weixin-stub-data.txt"), new PrintStream(stubOutput, true, "UTF-8"));
        System.setProperty("weixin.api.url", "http://localhost:" + stub.getPort());
    }

    @AfterClass
    public static void stopStub() {
        // Cleared so later tests in the same JVM reach the real address again.
        System.clearProperty("weixin.api.url");
        stub.stop();
    }

    @Test
    public void getAccessTokenReturnsANewTokenEachCall() {
        String first = weixin.getAccessToken();
        assertNotNull(first);
        // Two calls must give different tokens: the stub mints a fresh random one per request, so
        // this fails if Weixin hands back a cached token.
        assertNotEquals(first, weixin.getAccessToken());
    }

    @Test
    public void getAccessTokenWithWrongSecretThrowsServerMessage() {
        WeixinHttpException e = assertThrows(WeixinHttpException.class,
                () -> new Weixin(APP_ID, "wrong").getAccessToken());
        // The exception message must be exactly the server's errmsg, not a wrapped or prefixed
        // text.
        assertEquals("invalid appsecret", e.getMessage());
    }

    @Test
    public void httpFailuresThrowWeixinHttpException() {
        // The rewrite sends this path to the stub, whose default branch answers 404, which the
        // client's status check turns into the exception; the second case fails in JSON parsing
        // instead.
        assertThrows(WeixinHttpException.class,
                () -> new WeixinHttpClient().execute(new WeixinHttpRequest("https://api.weixin.qq.com/no/such/api")));
        assertThrows(WeixinHttpException.class, () -> new WeixinHttpResponse("<html/>").parse(WeixinAccessToken.class));
    }

    @Test
    public void loginFlowReadsTheConsentingUsersProfile() throws IOException {
        String location = consent("state-1");
        // The callback address was URL-encoded for getAuthorizeUrl, and the stub decodes query
        // values, so the Location carries it plain with the code and state appended.
        assertTrue(location, location.matches("http://localhost/callback\\?code=\\w+&state=state-1"));
        WeixinOauth2AccessToken token = weixin.getOauth2AccessToken(codeOf(location));
        assertEquals(USER, token.getOpenId());
        WeixinUserInfo info = weixin.getUserInfo(token);
        assertEquals("张三", info.getNickname());
        assertEquals(1, info.getSex());
        assertEquals("广东 深圳 中国 http://localhost/head/1.png",
                info.getProvince() + " " + info.getCity() + " " + info.getCountry() + " " + info.getHeadImgUrl());
        // The same profile must be reachable by open id plus the bare token string, not only
        // through the token object.
        assertEquals(USER, weixin.getUserInfo(USER, token.getAccessToken()).getOpenId());
    }

    @Test
    public void usedCodeAndWrongTokenAreRejected() throws IOException {
        String code = codeOf(consent("state-2"));
        weixin.getOauth2AccessToken(code);
        // The stub removes a code on its first exchange, so the second exchange of the same code
        // must fail with its errmsg.
        assertEquals("invalid code",
                assertThrows(WeixinHttpException.class, () -> weixin.getOauth2AccessToken(code)).getMessage());
        assertThrows(WeixinHttpException.class, () -> weixin.getUserInfo(USER, "made-up"));
    }

    @Test
    public void sendReceivableMessageReachesTheUser() throws IOException {
        // The month argument counts from 0, so 2 is the third month, which is why keyword5 below
        // reads 03.
        Date time = new GregorianCalendar(2026, 2, 7, 21, 5, 3).getTime();
        WeixinTemplateMessageResponse response = weixin.sendReceivableMessage(USER, weixin.getAccessToken(),
                "http://localhost/charges/7", "支付宝", "ch_7", "收款成功", "咖啡", "12.50", time, "谢谢惠顾");
        String shown = stubOutput.toString("UTF-8");
        // The msgId Weixin returns must equal the one the stub printed, and the line pins the
        // template id and link Weixin sends.
        assertTrue(shown, shown.contains("template message " + response.getMsgId() + " to " + USER
                + ", template DYAZUsnwvRxoyBPOO3-Ug6vRcOc6cxpsqCJss9wDax9, url http://localhost/charges/7\n"));
        // Pins which argument lands in which template item: the fourth to last argument becomes
        // keyword1, the fifth keyword2, the third keyword3 and so on; each item sits on its own
        // indented line of the stub's printout.
        for (String item : new String[] {"first = 收款成功", "keyword1 = 12.50", "keyword2 = 咖啡", "keyword3 = 支付宝",
                "keyword4 = ch_7", "keyword5 = 2026年03月07日 21:05:03", "remark = 谢谢惠顾"}) {
            assertTrue(shown, shown.contains("  " + item + "\n"));
        }
    }

    @Test
    public void timestampsStayRightWhenFormattedFromSeveralThreads() throws Exception {
        // Four threads each format 20000 instants, one second apart, with the shared
        // TIMESTAMP_DATE_FORMAT and with a private SimpleDateFormat of the same pattern; any
        // difference is returned as "shown for expected".
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<String>> wrong = new ArrayList<Future<String>>();
        for (int i = 0; i < 4; i++) {
            // Spreads the threads 40 days apart, so thread 3 starts 3 × 40 × 86400000 =
            // 10368000000 ms after the epoch.
            final long start = i * 40L * 86400000L;
            wrong.add(threads.submit(() -> {
                SimpleDateFormat ownFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                for (long t = start; t < start + 20000000L; t += 1000L) {
                    Date time = new Date(t);
                    String expected = ownFormat.format(time);
                    String shown = WeixinMessagePush.TIMESTAMP_DATE_FORMAT.format(time);
                    if (!expected.equals(shown)) {
                        return shown + " for " + expected;
                    }
                }
                return null;
            }));
        }
        threads.shutdown();
        for (Future<String> result : wrong) {
            // A null from every thread means no mismatch; get also rethrows anything a thread
            // threw.
            assertEquals(null, result.get());
        }
    }

    @Test
    public void sendWithMadeUpTokenThrowsTheErrorCode() {
        WeixinHttpException e = assertThrows(WeixinHttpException.class, () -> weixin.sendReceivableMessage(
                USER, "made-up", "http://localhost/charges/8", "微信", "ch_8", "收款成功", "茶", "3.00", new Date(), "谢谢"));
        // Unlike the wrong-secret case, the test only needs the server's errcode somewhere in the
        // message.
        assertTrue(e.getMessage(), e.getMessage().contains("40001"));
    }

    /** Opens the authorize URL at the stand-in, as the user's browser would, and gives where it redirects to. */
    private String consent(String state) throws IOException {
        String url = weixin.getAuthorizeUrl(URLEncoder.encode("http://localhost/callback", "UTF-8"), "snsapi_userinfo", state);
        // The authorize page's host is swapped for the stub, since it lies outside API_URL and so
        // is not rewritten by the client.
        HttpURLConnection browser = (HttpURLConnection) new URL(
                url.replace("https://open.weixin.qq.com", "http://localhost:" + stub.getPort())).openConnection();
        // Redirects are turned off so the 302 and its Location can be read instead of followed to
        // the callback.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        return browser.getHeaderField("Location");
    }

    private static String codeOf(String location) {
        // Takes the word characters after "code=": a Location ending "?code=ab12&state=state-1"
        // gives "ab12".
        return location.replaceAll(".*code=(\\w+).*", "$1");
    }
}
