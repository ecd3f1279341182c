/*
 * Sets up the Android side that Unity would normally provide, so plug-in code can run on the JVM
 * under Robolectric. startGame must run first in each test: it builds a resumed activity and
 * publishes it through UnityPlayer.currentActivity, which the plug-ins read to reach the game.
 * unityMessages reads back, as plain strings, the entries logged under the tag "Unity", so tests
 * can assert on what reached the game. installPlayStore registers a package, a service component
 * and an intent filter, then routes the referrer bind intent to a PlayStoreReferrerService that
 * answers the chosen referrer.
 */
package com.drarovik.word.connect.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.android.vending.PlayStoreReferrerService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Unity's part under Robolectric: the game's activity, what reaches the game, a device's Play Store. */
public final class GameHost {
    private GameHost() {}

    /** Creates and resumes the activity that Unity owns and hands it to the plug-ins. */
    public static Activity startGame() {
        // setup() runs create, start, post-create, resume and visible, so the activity is already
        // resumed when the plug-ins see it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned only after setup, so anything reading currentActivity gets a fully started
        // activity.
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** Each UnitySendMessage as "gameObject.method(message)", oldest first. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Entries come back in the order they were logged, so an empty list means nothing reached
        // the game.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Installs the Play Store stand-in as com.android.vending, answering the given referrer. */
    public static void installPlayStore(String referrer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 83_000_000;
        // Both the int and the long version fields are set, so code reading either form sees the
        // same value.
        store.setLongVersionCode(store.versionCode);
        packages.installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Installing the package alone is not enough: the bind only resolves if the service
        // component is known and has an intent filter for the bind action.
        packages.addServiceIfNotPresent(service);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        packages.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        // Any bindService with an intent equal to bind connects to this service object, so calling
        // this again replaces the referrer answered to later binds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new PlayStoreReferrerService(referrer));
    }
}
