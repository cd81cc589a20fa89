/*
 * Runs the SDK end to end under Robolectric against a local GameServer. Each test sets a game id
 * with Sdk.init and usually logs in. It then checks what the server recorded in its deviceInfos,
 * accounts, events, adReports and onlineTime collections, or what the SDK saved through SPManager.
 * Much of this work finishes on other threads, so checks go through Launch.await, which polls a
 * condition every 20 ms for up to ten seconds. GameServer.target and GameServer.adReportDown are
 * static and shared by every test. Tests change them to make requests fail, and the @After method
 * sets them back.
 */
package com.talretia.game.mpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.core.MpsdkCoreApi;
import com.talretia.game.mpsdk.core.VerCofing;
import com.talretia.game.mpsdk.core.busi.LoginManager;
import com.talretia.game.mpsdk.utils.Report;
import com.talretia.game.mpsdk.utils.SPManager;
import com.talretia.game.mpsdk.utils.Statistic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import plugin.Launch;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SdkServerTest {

    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void restoreServer() {
        // Resetting these static fields keeps a dead or wrong target port, or failing ad reports,
        // from leaking into the next test.
        GameServer.target = server.port();
        GameServer.adReportDown = false;
    }

    @Test
    public void loginSavesTheAccountAndReportsTheDevice() throws Exception {
        Sdk.init("1001");
        // The first login with a null openId yields a new Account; the core API then holds it as
        // its current account and reports a new user.
        Account first = (Account) Sdk.login(null);
        assertEquals(first.getOpenId(), MpsdkCoreApi.getInstance().getAccount().getOpenId());
        assertTrue(MpsdkCoreApi.getInstance().isNewUser());
        // A second login returns the same openId and isNewUser becomes false, so the saved account
        // is reused rather than recreated.
        Account second = (Account) Sdk.login(null);
        assertEquals(first.getOpenId(), second.getOpenId());
        assertFalse(MpsdkCoreApi.getInstance().isNewUser());
        // The device report arrives in the background, so the test waits for a record matching
        // openId, gameId and createTime; createTime is compared as the decimal string of the long.
        Launch.await(() -> server.deviceInfos.stream().anyMatch(info ->
                first.getOpenId().equals(info.get("openId")) && "1001".equals(info.get("gameId"))
                        && String.valueOf(first.getCreateTime()).equals(info.get("createTime"))));

        // Three failure cases follow, and each must return LOGIN_STATE_CODE_FAIL instead of an
        // Account. They are a port with nothing listening, a page that answers 200 with six bytes
        // of HTML, and game id 9999 against the real server.
        GameServer.target = deadPort();
        assertEquals(LoginManager.LOGIN_STATE_CODE_FAIL, Sdk.login(null));
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // The length 6 equals the bytes of "<html>" written next, so the reply is complete
            // HTTP; login must still fail because the body is not what it expects.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        page.start();
        GameServer.target = page.getAddress().getPort();
        assertEquals(LoginManager.LOGIN_STATE_CODE_FAIL, Sdk.login(null));
        page.stop(0);
        // Game 9999 is also the id that verConfigLevels expects to get level 0.
        Sdk.init("9999");
        GameServer.target = server.port();
        assertEquals(LoginManager.LOGIN_STATE_CODE_FAIL, Sdk.login(null));
    }

    @Test
    public void loginWithAccountKeepsTheGivenOpenId() throws Exception {
        Sdk.init("1001");
        // An empty openId is refused with the fail code. A non-empty one is kept as given, gets a
        // positive createTime, becomes the current account and is stored by the server.
        assertEquals(LoginManager.LOGIN_STATE_CODE_FAIL, Sdk.login(""));
        Account account = (Account) Sdk.login("player-42");
        assertEquals("player-42", account.getOpenId());
        assertTrue(account.getCreateTime() > 0);
        assertEquals("player-42", MpsdkCoreApi.getInstance().getAccount().getOpenId());
        assertTrue(server.accounts.containsKey("player-42"));
    }

    @Test
    public void eventsReachTheServerOnlyAfterLogin() throws Exception {
        Sdk.init("1001");
        // This event is sent before any login, and the last assertion checks that it never reaches
        // the server.
        MpsdkCoreApi.getInstance().reportEvent(5, "before", "");
        Account account = (Account) Sdk.login(null);
        // The space and ampersand in "level 1&2" must arrive unchanged in param1, so the request
        // has to encode them.
        MpsdkCoreApi.getInstance().reportEvent(6, "level 1&2", "ok");
        // This call sends with an explicit user id and game id; hasEvent expects the null param2
        // to arrive as an empty string.
        MpsdkCoreApi.getInstance().reportEventWithOpenId("other", "1001", 8, "", null);
        Launch.await(() -> hasEvent(account.getOpenId(), "6", "level 1&2", "ok") && hasEvent("other", "8", "", ""));
        assertFalse(server.events.stream().anyMatch(e -> "before".equals(e.get("param1"))));
    }

    @Test
    public void verConfigLevels() throws Exception {
        Sdk.init("1001");
        // Level 0 is returned for unknown game 9999, for game 1001 at version 2.0.0 (the code
        // version the server reports) and for game 1002.
        assertEquals(0, verConfig("9999", "1.0.0").getLevel());
        assertEquals(0, verConfig("1001", "2.0.0").getLevel());
        assertEquals(0, verConfig("1002", "1.0.0").getLevel());
        // With game 1001 at 1.0.0 the level depends on local time: 1 at 12:00, and 2 at both 20:00
        // and 06:00.
        assertEquals(1, verConfigAtHour(12).getLevel());
        assertEquals(2, verConfigAtHour(20).getLevel());
        VerCofing config = verConfigAtHour(6);
        assertEquals(2, config.getLevel());
        // The 06:00 answer also carries the server's IP, code version and JSON payload as plain
        // strings.
        assertEquals("127.0.0.1", config.getIpAddr());
        assertEquals("2.0.0", config.getCodeVer());
        assertEquals("{\"shop\":\"on\"}", config.getVerConfigJsonData());
    }

    @Test
    public void activationReportsSaveTheServersAnswer() throws Exception {
        Sdk.init("1001");
        String openId = ((Account) Sdk.login(null)).getOpenId();
        // One timestamp is reused for every report, so repeated calls differ only in the state
        // saved between them.
        long now = System.currentTimeMillis();
        SPManager sp = SPManager.getInstance();
        Report report = Report.getInstance();

        // A first login-success activation saves state 200 and logs exactly one 999400 event.
        report.reportTTTransformActive("1001", openId, Report.TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS, now);
        Launch.await(() -> sp.getTransformActiveState() == 200 && eventCount(openId, "999400") == 1);
        // Setting the state back to 0 lets the same report go out again, which brings the server
        // to two ad reports for this openId.
        sp.putTransformActiveState(0);
        report.reportTTTransformActive("1001", openId, Report.TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS, now);
        Launch.await(() -> sp.getTransformActiveState() == 200 && adReports(openId) == 2);
        // The 300 ms pause gives a late second 999400 event time to land; the count must still be
        // 1.
        Thread.sleep(300);
        assertEquals(1, eventCount(openId, "999400"));

        sp.putTransformActiveState(0);
        // A start-scene report for game 1005 leaves state 2 and logs one 999401 event.
        report.reportGDTTransformActive("1005", openId, Report.TRANSFORM_ACTIVE_SCENE_START, now);
        Launch.await(() -> sp.getTransformActiveState() == 2 && eventCount(openId, "999401") == 1);
        // The total of four is 2 earlier reports + 1 start + 1 login-success, so the repeated
        // start at state 2 sends no ad report.
        report.reportGDTTransformActive("1005", openId, Report.TRANSFORM_ACTIVE_SCENE_START, now);
        report.reportGDTTransformActive("1005", openId, Report.TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS, now);
        Launch.await(() -> sp.getTransformActiveState() == 200);
        assertEquals(4, adReports(openId));

        sp.putTransformActiveState(0);
        // A start-scene report for game 1004 ends at state 400, logs a second 999401 event and
        // marks the product as downline.
        report.reportKSTransformActive("1004", openId, Report.TRANSFORM_ACTIVE_SCENE_START, now);
        Launch.await(() -> sp.getTransformActiveState() == 400 && eventCount(openId, "999401") == 2);
        assertTrue(sp.isTransformProductDownline());
    }

    @Test
    public void failingActivationIsRetriedThreeTimesThenLogged() throws Exception {
        Sdk.init("1001");
        String openId = ((Account) Sdk.login(null)).getOpenId();
        // With ad reports failing, one activation makes four requests in all, the first plus three
        // retries. It then logs a single 999404 event, and the saved state stays 0.
        GameServer.adReportDown = true;
        Report.getInstance().reportTTTransformActive("1001", openId, Report.TRANSFORM_ACTIVE_SCENE_START, System.currentTimeMillis());
        Launch.await(() -> eventCount(openId, "999404") == 1);
        assertEquals(4, adReports(openId));
        assertEquals(0, SPManager.getInstance().getTransformActiveState());
    }

    @Test
    public void nextDayRetentionOnlyForAnAccountMadeYesterday() throws Exception {
        Sdk.init("1001");
        String openId = ((Account) Sdk.login(null)).getOpenId();
        // With the time argument set to now, no ad report goes out, as checked after a 300 ms
        // pause.
        Report.getInstance().reportKSTransformNextDayRetention("1001", openId, System.currentTimeMillis());
        Thread.sleep(300);
        assertEquals(0, adReports(openId));
        // Moved back 86,400,000 ms (24 hours), the same call sends one report, saves state 200 and
        // logs one 999402 event.
        Report.getInstance().reportKSTransformNextDayRetention("1001", openId, System.currentTimeMillis() - 86400000L);
        Launch.await(() -> SPManager.getInstance().getTransformNextDayRetentionState() == 200 && eventCount(openId, "999402") == 1);
        assertEquals(1, adReports(openId));
    }

    @Test
    public void onlineTimeAddsUpOnTheServer() throws Exception {
        Sdk.init("1001");
        String openId = ((Account) Sdk.login(null)).getOpenId();
        // The server adds the reports per openId, 30 + 45 = 75, and the wait ends when the total
        // reaches that value.
        Statistic.reportOnlineTime(30);
        Statistic.reportOnlineTime(45);
        Launch.await(() -> Long.valueOf(75).equals(server.onlineTime.get(openId)));
    }

    /**
     * The game id is fixed at 1001. Each expected value is the receiver of equals, so a key
     * missing from a stored event gives false instead of a NullPointerException.
     */
    private boolean hasEvent(String userId, String eventId, String param1, String param2) {
        return server.events.stream().anyMatch(e -> userId.equals(e.get("userid")) && "1001".equals(e.get("gameid"))
                && eventId.equals(e.get("eventid")) && param1.equals(e.get("param1")) && param2.equals(e.get("param2")));
    }

    /**
     * Counts stored events for one user and event id, so repeated or missing sends show up as
     * numbers.
     */
    private long eventCount(String openId, String eventId) {
        return server.events.stream().filter(e -> openId.equals(e.get("userid")) && eventId.equals(e.get("eventid"))).count();
    }

    /**
     * Counts every ad report for the openId, whatever its kind or outcome, including each retry.
     */
    private long adReports(String openId) {
        return server.adReports.stream().filter(r -> openId.equals(r.get("openid"))).count();
    }

    /**
     * Makes the callback-based getVerConfig blocking: the callback completes the future, and get
     * throws TimeoutException if no answer comes within ten seconds.
     */
    private static VerCofing verConfig(String appId, String version) throws Exception {
        CompletableFuture<VerCofing> result = new CompletableFuture<>();
        MpsdkCoreApi.getInstance().getVerConfig(appId, version, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Game 1001 with another version, with the local clock set to the given hour. */
    private static VerCofing verConfigAtHour(int hour) throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Finds the UTC offset that makes local time read the wanted hour. For hour 6 at UTC hour
        // 20, floorMod(-14, 24) = 10 gives "GMT+10:00". For hour 20 at UTC hour 2, 18 is over 12,
        // so it becomes -6 and gives "GMT-06:00".
        int offset = Math.floorMod(hour - utcHour, 24);
        // The %+03d format writes a sign and at least two digits, so the id is always a valid GMT
        // offset between -11 and +12 hours.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            return verConfig("1001", "1.0.0");
        } finally {
            // The default zone is JVM-wide, so it is restored in finally even when the lookup
            // times out.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Binding port 0 lets the system pick a free port, and closing the socket on return leaves a
     * port that nothing is expected to be listening on.
     */
    private static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
