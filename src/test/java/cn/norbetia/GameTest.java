/*
 * Robolectric tests that start whatever activity the manifest marks as launcher, then drive the
 * game's static login, logout and gold-purchase calls. The sign-in and billing stubs are steered
 * by one-shot static switches set just before a call. Results are read back from the log: messages
 * under tag "game" record, in order, the calls the native side received, and gameGot polls until
 * the expected count appears.
 */
package cn.norbetia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.tauth.Tencent;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Each test starts the game from its launcher; the "game" log tells what the native side got. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<? extends Activity> game;

    @Before
    public void startGame() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved through the package manager, so the test follows the manifest;
        // resolveActivity returns null and this throws if no launcher activity is declared.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // Targets exactly the resolved component, so the built activity receives the same intent a
        // launcher would send.
        launch.setClassName(launcher.packageName, launcher.name);
        game = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch).setup();
    }

    private static List<String> logged(String tag) {
        // Keeps only message text, in logging order, so tests compare whole ordered lists.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Waits up to 5 s for the game to get this many calls. */
    private static List<String> gameGot(int calls) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms and then returns whatever is logged; with calls=2
        // and one message, it gives up after 250 sleeps and the list comparison fails.
        for (int waited = 0; logged("game").size() < calls && waited < 5000; waited += 20) {
            Thread.sleep(20);
        }
        return logged("game");
    }

    private static String signedIn() {
        // Reads the session values at call time, so it must run after the login whose message is
        // being checked.
        return "onPlatformLoginSuccess(" + tfsanguo.mTencent.getOpenId() + "," + tfsanguo.mTencent.getAccessToken()
                + "," + tfsanguo.pfkey + "," + tfsanguo.pay_token + ")";
    }

    @Test
    public void startsFromTheLauncherAndHandlesRotationItself() {
        Activity activity = game.get();
        assertTrue(activity instanceof tfsanguo);
        assertEquals("Game", activity.getTitle().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Object content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof LuaGLSurfaceView);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content);
        assertSame(activity, tfsanguo.getContext());

        // Copies the current configuration and flips only orientation; assertSame then proves the
        // activity was not recreated.
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(rotated);
        assertSame(activity, game.get());
        assertTrue(logged("cn.norbetia.tfsanguo").contains("onConfigurationChanged"));
    }

    @Test
    public void loginWithoutSessionHandsTheSignInToTheGame() throws InterruptedException {
        String oldPfkey = tfsanguo.pfkey;
        String oldPayToken = tfsanguo.pay_token;
        tfsanguo.login();
        List<String> got = gameGot(1);
        assertEquals(List.of(signedIn()), got);
        // The stub makes fresh random values on each real sign-in, so these saved values must
        // differ afterwards.
        assertNotEquals(oldPfkey, tfsanguo.pfkey);
        assertNotEquals(oldPayToken, tfsanguo.pay_token);
    }

    @Test
    public void cancelledAndFailedSignInsReachTheGame() throws InterruptedException {
        // Stub switches are cleared by the next login, so the second login only fails and does not
        // cancel again.
        Tencent.cancelNextLogin();
        tfsanguo.login();
        assertEquals(List.of("onPlatformLoginCancel()"), gameGot(1));
        Tencent.failNextLogin(100, "no network");
        tfsanguo.login();
        assertEquals(List.of("onPlatformLoginCancel()", "onPlatformLoginFail()"), gameGot(2));
        assertTrue(logged("cn.norbetia.tfsanguo login").contains("onError:100,msg:no network"));
    }

    @Test
    public void loginWithValidSessionSignsInNoMore() throws InterruptedException {
        tfsanguo.login();
        String first = gameGot(1).get(0);
        // A second real sign-in would yield new random values, so an identical second message
        // shows the existing session was reused.
        tfsanguo.login();
        assertEquals(List.of(first, first), gameGot(2));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginSignsInAgain() throws InterruptedException {
        tfsanguo.login();
        String first = gameGot(1).get(0);
        tfsanguo.logout();
        tfsanguo.login();
        List<String> got = gameGot(2);
        assertEquals(List.of(first, signedIn()), got);
        // Logout cleared the session, so the next login produces a new message.
        assertNotEquals(first, got.get(1));
    }

    @Test
    public void yybSignsInOnceThroughItsOwnClient() {
        TencentYYB.init();
        TencentYYB.getInstance().test();
        Tencent.cancelNextLogin();
        // The three switch-driven logins log cancel, error and complete; the fourth adds nothing,
        // and the game's own client stays signed out.
        TencentYYB.login();
        Tencent.failNextLogin(100, "no network");
        TencentYYB.login();
        TencentYYB.login();
        TencentYYB.login();
        assertEquals(List.of("onCancel", "onError", "onComplete"), logged("cn.norbetia.TencentYYB login"));
        assertFalse(tfsanguo.mTencent.isSessionValid());
    }

    @Test
    public void paidGoldReachesTheGame() throws InterruptedException {
        tfsanguo.login();
        gameGot(1);
        UnipayPlugAPI.payNextPurchase();
        tfsanguo.buyGold("gold", "token-url");
        // Index 1 skips the login message logged first.
        assertEquals("onBuyGoldSucc(100)", gameGot(2).get(1));
    }

    @Test
    public void unpaidGoldFails() throws InterruptedException {
        tfsanguo.login();
        gameGot(1);
        tfsanguo.buyGold("gold", "token-url");
        assertEquals("onBuyGoldFail()", gameGot(2).get(1));
    }

    @Test
    public void goldWithNobodySignedInFailsThroughNeedLogin() throws InterruptedException {
        // With no login in this test, the billing stub takes its UnipayNeedLogin branch, which the
        // game reports as a failure.
        tfsanguo.buyGold("gold", "token-url");
        assertEquals(List.of("onBuyGoldFail()"), gameGot(1));
        assertTrue(logged("cn.norbetia.tfsanguo").contains("UnipayNeedLogin"));
    }
}
