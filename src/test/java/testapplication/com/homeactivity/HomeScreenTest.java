/*
 * Checks the home screen through what it visibly does: the grid's order and size, the daily reset
 * of usage counts keyed on the stored lod time, and what a tile tap starts and counts. It also
 * covers the usage-access link, the options menu and the remote config fetched at start. Each test
 * first prepares state, such as stored rows, shared preferences, shadow package entries or a
 * system property. It then starts the home activity and inspects the DAO, the started intents, the
 * latest toast or the config.
 */
package testapplication.com.homeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeGridShowsSeededAppsByUsageCountThenAddMore() {
        // With a usage count of 4, this app must lead the grid, which orders tiles by count.
        storeApp("com.snapchat.android", "SnapChat", 4);

        MainActivity activity = startHome();

        UniversalRecyclerView grid = activity.findViewById(R.id.appsList);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> packages = rows(grid, "package_id");
        // The grid holds eight tiles, with the add-more tile last at index 7.
        assertEquals(8, packages.size());
        assertEquals("com.snapchat.android", packages.get(0));
        assertEquals("com.addmore", packages.get(7));
        assertEquals(app.getString(R.string.usage_text), ((TextView) activity.findViewById(R.id.usageText)).getText());
        assertEquals("Remove Status Notification", ((TextView) activity.findViewById(R.id.createShortcut)).getText());
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, and this is the preferences file where the home screen
        // keeps lod.
        return app.getSharedPreferences("messenger_use", 0);
    }

    @Test
    public void firstStartOfANewDayResetsEveryUsageCount() {
        // A day back puts lod on an earlier date, so start treats this run as a new day.
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // commit writes synchronously, so the value is in place before startHome reads it.
        prefs().edit().putLong("lod", yesterday).commit();
        storeApp("com.whatsapp", "WhatsApp", 5);

        startHome();

        assertEquals(0, dao().findById("com.whatsapp").getClickCount());
        // Start replaces lod once it has reset the counts.
        assertNotEquals(yesterday, prefs().getLong("lod", 0));
        assertEquals("Daily usage count refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartOnTheSameDayKeepsUsageCounts() {
        long today = System.currentTimeMillis();
        prefs().edit().putLong("lod", today).commit();
        storeApp("com.whatsapp", "WhatsApp", 5);

        startHome();

        assertEquals(5, dao().findById("com.whatsapp").getClickCount());
        assertEquals(today, prefs().getLong("lod", 0));
        // No toast is shown at all, not merely a different text.
        assertNull(ShadowToast.getLatestToast());
    }

    private TextView clickTile(MainActivity activity, String packageId) {
        UniversalRecyclerView grid = activity.findViewById(R.id.appsList);
        View tile = grid.findViewHolderForAdapterPosition(rows(grid, "package_id").indexOf(packageId)).itemView;
        tile.performClick();
        // The tile's name view is returned so callers can check the count shown after the tap.
        return tile.findViewById(R.id.name);
    }

    @Test
    public void tileOfAnAppNotInstalledOpensItsStorePageAndCountsTheUse() {
        // This package is not installed in the shadow package manager, so the tap falls back to
        // its store page. The count goes from 2 to 3, and the label shows the 3 in parentheses.
        storeApp("com.groupme.android", "Group Me", 2);
        MainActivity activity = startHome();

        TextView name = clickTile(activity, "com.groupme.android");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.groupme.android", started.getDataString());
        assertEquals(3, dao().findById("com.groupme.android").getClickCount());
        assertEquals("Group Me ( 3 )", name.getText().toString());
    }

    /** Installs an activity of another app that answers the filter. */
    private void addActivity(ComponentName activity, IntentFilter filter) {
        // Registers the component, then the filter that lets intent resolution find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void tileOfAnInstalledAppLaunchesIt() {
        ComponentName launcher = new ComponentName("com.groupme.android", "com.groupme.android.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN and LAUNCHER filter gives the package a launch intent, so the tap starts it
        // instead of the store page.
        addActivity(launcher, filter);
        MainActivity activity = startHome();

        TextView name = clickTile(activity, "com.groupme.android");

        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        // This test stores no row for the package, yet after the tap its count reads 1.
        assertEquals(1, dao().findById("com.groupme.android").getClickCount());
        assertEquals("Group Me ( 1 )", name.getText().toString());
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app-op for this app's uid and package in the shadow AppOpsManager,
        // which the home screen reads when the text is tapped.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageTextOpensUsageAccessSettingsOnlyWhileAccessIsNotGranted() {
        MainActivity activity = startHome();
        TextView usageText = activity.findViewById(R.id.usageText);

        // MODE_DEFAULT counts as not granted, so the tap opens the usage-access settings.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        usageText.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        usageText.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsMenuOpensPrivacyPolicyOnlyWithABrowserAndRatesInTheStore() {
        MainActivity activity = startHome();

        // No activity handles web links yet, so the tap starts nothing.
        shadowOf(activity).clickMenuItem(R.id.PrivacyPolicy);
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        addActivity(new ComponentName("org.browser", "org.browser.Main"), filter);
        shadowOf(activity).clickMenuItem(R.id.PrivacyPolicy);
        assertEquals("https://apps-blog.example/2019/06/privacy-policy-for-mobile-messenger.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AppRedirectUtils.Companion.openInBrowser("apps-blog.example/page");
        assertEquals("http://apps-blog.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.RateUs);
        // The store page asked for is that of this app's own package.
        assertEquals("market://details?id=testapplication.com.homeactivity",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private boolean facebookAdsEnabledAfterStart() {
        startHome();
        // Idling the main looper runs the fetch and activate callbacks that start queued.
        shadowOf(Looper.getMainLooper()).idle();
        return GPFirebaseConfig.Companion.getInstance().getConfig()
                .getBoolean(GPFirebaseConfig.Companion.getENABLE_FACEBOOK_ADS());
    }

    @Test
    public void startFetchesAndActivatesTheRemoteConfig() throws Exception {
        File values = File.createTempFile("remote", ".properties");
        // The stub's fetch reads this file, which it finds through the remote.config.file system
        // property.
        Files.write(values.toPath(), "enable_fb_ads=true\n".getBytes("UTF-8"));
        System.setProperty("remote.config.file", values.getPath());
        try {
            assertTrue(facebookAdsEnabledAfterStart());
        } finally {
            // The property is cleared in finally because later tests share the JVM's properties
            // and must fetch no file.
            System.clearProperty("remote.config.file");
        }
    }

    @Test
    public void remoteConfigWithoutAFileHasNoValues() {
        // With no file the fetched values are empty, and a missing key reads as false.
        assertEquals(false, facebookAdsEnabledAfterStart());
    }
}
