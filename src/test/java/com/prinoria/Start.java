package com.prinoria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start, not a test (./start runs it): the app in Robolectric as Android runs it.
@RunWith(RobolectricTestRunner.class)
public class Start {

    // Launches MainActivity, taps the star, hands its intent to Loading and waits up to 20 s for its requests.
    static Loading open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.ibtn_star.performClick();
        Loading loading = Robolectric.buildActivity(Loading.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && !loading.isFinishing() && url(loading) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loading;
    }

    static String url(Loading loading) {
        return shadowOf((WebView) loading.findViewById(R.id.webv)).getLastLoadedUrl();
    }

    @Test
    public void start() throws InterruptedException {
        Loading loading = open();
        Intent browser = shadowOf(loading).getNextStartedActivity();
        System.out.println(loading.isFinishing()
                ? "Loading started " + browser.getAction() + " " + browser.getData() + " and finished"
                : "Loading's WebView shows " + url(loading));
    }
}
