/*
 * Checks the install referrer helper against a Play Store referrer service bound through
 * GameHost.installPlayStore. results registers a callback, idles the main looper so the bind and
 * the answer arrive, and returns each referrer together with its Google Ads flag. Without the
 * store installed, with an empty referrer, or with a service that cannot be bound, the helper
 * reports a message string in place of the referrer, with the flag false.
 */
package com.lorsanix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.ComponentName;

import com.drarovik.word.connect.android.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh helper.
     */
    private final InstallReferrerHelper helper = new InstallReferrerHelper();

    @Before
    public void startGame() {
        GameHost.startGame();
    }

    private List<String> results() {
        List<String> results = new ArrayList<>();
        helper.getInstallReferrer((referrer, isGoogleAdWords) -> results.add(referrer + " " + isGoogleAdWords));
        idleMainLooper();
        return results;
    }

    @Test
    public void theReferrerComesFromThePlayStore() throws Exception {
        GameHost.installPlayStore("utm_source=google&gclid=EAIaIQ");
        // gclid in the referrer sets the Google Ads flag.
        assertEquals(List.of("utm_source=google&gclid=EAIaIQ true"), results());

        helper.endConnection();
        // endConnection unbinds exactly the one service connection the helper opened.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void googleAdsClicksAndMissingReferrersAreTold() throws Exception {
        assertEquals(List.of("Install referrer not supported false"), results());

        GameHost.installPlayStore("utm_source=store&DCLID=x");
        // A DCLID parameter also sets the flag, while an organic referrer does not.
        assertEquals(List.of("utm_source=store&DCLID=x true"), results());
        GameHost.installPlayStore("utm_source=store&utm_medium=organic");
        assertEquals(List.of("utm_source=store&utm_medium=organic false"), results());
        GameHost.installPlayStore("");
        assertEquals(List.of("No install referrer found false"), results());

        // The store stays installed, but binding to its referrer service now fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
                "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
        assertEquals(List.of("Install referrer service unavailable false"), results());
    }

    @Test
    public void referrerInfoListsEachKnownParameterFound() {
        // Only known parameters are listed, in the helper's own order rather than the query's; foo
        // and gclid with its empty value are absent.
        assertEquals("Referrer: utm_campaign=spring&foo=bar&utm_source=store&gclid=\n"
                        + "utm_source: store\nutm_campaign: spring\n",
                helper.getReferrerInfo("utm_campaign=spring&foo=bar&utm_source=store&gclid="));
        // An empty referrer gives "No referrer" with no trailing newline.
        assertEquals("No referrer", helper.getReferrerInfo(""));
    }
}
