/*
 * Exercises the app's two activities under Robolectric: MainActivity's star button and the Loading
 * activity it starts. Most tests reach Loading through Start.open, which taps the star and waits
 * until Loading finishes or its WebView loads a URL. openWithServers wraps that call with StandIn
 * HTTPS servers and keeps the request paths they record, so assertRequested can match them against
 * regexes. Tests that start no StandIn get no answer, so they expect the bundled site.
 */
package com.prinoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The address Loading's WebView is expected to show whenever the answer gives it no address to
     * open in the browser.
     */
    static final String BUNDLED = "http://www.bundled-site.example";

    /**
     * Set only by openWithServers, so assertRequested means something only after that call in the
     * same test.
     */
    StandIn servers;

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertBrowserOpened(Loading loading, String address) {
        Intent browser = started(loading);
        // Joining action and data into one string lets a failure show both in one message.
        assertEquals(Intent.ACTION_VIEW + " " + address, browser.getAction() + " " + browser.getDataString());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void launcherOpensMainActivityOnTheStar() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.prinoria");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(main().ibtn_star.isShown());
    }

    @Test
    public void touchDimsTheStarAndStillClicks() {
        MainActivity main = main();
        // Zero tolerance: the press must give exactly 0.2 and the release exactly 1.
        assertEquals(0.2f, alphaAfter(main.ibtn_star, MotionEvent.ACTION_DOWN), 0);
        assertEquals(1f, alphaAfter(main.ibtn_star, MotionEvent.ACTION_UP), 0);
        // The click that follows ACTION_UP is posted to the main looper, so Loading is started
        // only after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Loading.class.getName(), started(main).getComponent().getClassName());
    }

    private static float alphaAfter(View star, int action) {
        // A touch at (0, 0) with zero down and event times.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Transformation shown = new Transformation();
        // Reads the alpha that the star's current animation applies at time 0.
        star.getAnimation().getTransformation(0, shown);
        return shown.getAlpha();
    }

    @Test
    public void onlyTheStarOpensLoading() {
        MainActivity main = main();
        // A click from any view other than the star must start nothing.
        main.onClick(new View(main));
        assertNull(started(main));
        main.ibtn_star.performClick();
        assertEquals(Loading.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void loadingKeepsTheInstallTokens() throws Exception {
        Loading loading = Start.open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, loading.getRequestedOrientation());
        String gtoken = loading.getSharedPreferences("userGtoken", 0).getString("Gtoken", null);
        String token = loading.getSharedPreferences("c_file_data", 0).getString("user_token", null);
        // The user token must survive a UUID round trip, so it is stored in canonical UUID form.
        assertEquals(48, gtoken.length());
        assertEquals(token, UUID.fromString(token).toString());

        // A second launch reads the same preferences, so both tokens must be reused, and the
        // static user_token must equal the stored one.
        Loading again = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(gtoken, again.getSharedPreferences("userGtoken", 0).getString("Gtoken", null));
        assertEquals(token, Loading.user_token);

        // Each first launch makes a Gtoken, whatever bounds its random draws take.
        Method make = Loading.class.getDeclaredMethod("getGibberishToken", String.class);
        make.setAccessible(true);
        for (int i = 0; i < 5000; i++) {
            // Clearing the preferences makes every one of the 5000 calls a first launch with fresh
            // random draws.
            again.getSharedPreferences("userGtoken", 0).edit().clear().commit();
            assertEquals(48, ((String) make.invoke(again, again.gAppName)).length());
        }
    }

    // Opens Loading while the stand-in servers run, their token server answering with answer.
    private Loading openWithServers(String answer) throws Exception {
        servers = new StandIn(answer);
        try {
            return Start.open();
        } finally {
            // Stopping in finally frees port 443 even if open throws, so the next test can bind it
            // again.
            servers.server.stop(0);
        }
    }

    private void assertRequested(String request) {
        // The failure message lists every recorded request, and String.matches needs the whole
        // path and query to match.
        assertTrue(servers.requests.toString(), servers.requests.stream().anyMatch(r -> r.matches(request)));
    }

    @Test
    public void reportCarriesApnTokenAndSource() throws Exception {
        openWithServers("");
        // The report carries user_token as it is, while the token request carries it
        // Base64-encoded with NO_WRAP.
        assertRequested("/server/toap\\.php\\?apn=[^&]+&ut=" + Loading.user_token + "&fr=android_native");
    }

    @Test
    public void noAnswerShowsTheBundledSite() throws Exception {
        Loading loading = Start.open();
        WebView webv = (WebView) loading.findViewById(R.id.webv);
        // No StandIn runs here, so Loading gets no answer.
        assertEquals(BUNDLED, Start.url(loading));
        assertTrue(webv.getSettings().getJavaScriptEnabled() && webv.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void addressInTheAnswerOpensTheBrowser() throws Exception {
        Loading loading = openWithServers("https://casino.example/");
        assertRequested("/ana_con_token\\.php\\?apn=[^&]+&ut=" + Base64.encodeToString(Loading.user_token.getBytes(), Base64.NO_WRAP));
        assertBrowserOpened(loading, "https://casino.example/");
    }

    @Test
    public void checkStringRoutesEachAnswer() throws Exception {
        Loading loading = Start.open();
        WebView webv = (WebView) loading.findViewById(R.id.webv);
        for (String bundled : new String[] {"#https://elsewhere.example/", "see " + BUNDLED + "/x"}) {
            // Resetting to about:blank makes the check see a load from this answer, not one left
            // by the previous answer.
            webv.loadUrl("about:blank");
            loading.checkString(bundled);
            assertEquals(bundled, BUNDLED, Start.url(loading));
        }
        // Text with no address keeps the bundled site and starts no activity.
        loading.checkString("no address");
        assertEquals(BUNDLED, Start.url(loading));
        assertNull(started(loading));
        loading.checkString("https://elsewhere.example/");
        assertBrowserOpened(loading, "https://elsewhere.example/");
    }

    @Test
    public void linksInsideThePageStayInTheWebView() throws Exception {
        Loading loading = Start.open();
        WebView webv = (WebView) loading.findViewById(R.id.webv);
        // True means the client handled the link itself, by loading it into the same WebView.
        assertTrue(shadowOf(webv).getWebViewClient().shouldOverrideUrlLoading(webv, BUNDLED + "/next"));
        assertEquals(BUNDLED + "/next", Start.url(loading));
    }
}
