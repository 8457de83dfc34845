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
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testapplication.com.homeactivity.database.AppDatabase;
import testapplication.com.homeactivity.database.LocalAppInfoDao;
import testapplication.com.homeactivity.model.LocalAppInfo;

public class HomeScreenTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> packages(MainActivity activity) {
        UniversalRecyclerView grid = activity.findViewById(R.id.appsList);
        List<String> packages = new ArrayList<>();
        for (JSONObject block : ((UniversalRecyclerAdapter) grid.getAdapter()).getBlocks()) {
            packages.add(block.optString("package_id"));
        }
        return packages;
    }

    @Test
    public void homeGridShowsSeededAppsByUsageCountThenAddMore() {
        LocalAppInfo snapchat = new LocalAppInfo("com.snapchat.android", "", "SnapChat");
        snapchat.setClickCount(4);
        AppDatabase.Companion.getInstance(app).localAppInfoDao().insert(snapchat);

        MainActivity activity = start();

        UniversalRecyclerView grid = activity.findViewById(R.id.appsList);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> packages = packages(activity);
        assertEquals(8, packages.size());
        assertEquals("com.snapchat.android", packages.get(0));
        assertEquals("com.addmore", packages.get(7));
        assertEquals(app.getString(R.string.usage_text), ((TextView) activity.findViewById(R.id.usageText)).getText());
        assertEquals("Remove Status Notification", ((TextView) activity.findViewById(R.id.createShortcut)).getText());
    }

    private LocalAppInfoDao dao() {
        return AppDatabase.Companion.getInstance(app).localAppInfoDao();
    }

    private void storeCount(String packageId, long count) {
        LocalAppInfo info = new LocalAppInfo(packageId, "", packageId);
        info.setClickCount(count);
        dao().insert(info);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("messenger_use", 0);
    }

    @Test
    public void firstStartOfANewDayResetsEveryUsageCount() {
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        prefs().edit().putLong("lod", yesterday).commit();
        storeCount("com.whatsapp", 5);

        start();

        assertEquals(0, dao().findById("com.whatsapp").getClickCount());
        assertNotEquals(yesterday, prefs().getLong("lod", 0));
        assertEquals("Daily usage count refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartOnTheSameDayKeepsUsageCounts() {
        long today = System.currentTimeMillis();
        prefs().edit().putLong("lod", today).commit();
        storeCount("com.whatsapp", 5);

        start();

        assertEquals(5, dao().findById("com.whatsapp").getClickCount());
        assertEquals(today, prefs().getLong("lod", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    private TextView clickTile(MainActivity activity, String packageId) {
        UniversalRecyclerView grid = activity.findViewById(R.id.appsList);
        TextView name = grid.findViewHolderForAdapterPosition(packages(activity).indexOf(packageId))
                .itemView.findViewById(R.id.name);
        ((android.view.View) name.getParent()).performClick();
        return name;
    }

    @Test
    public void tileOfAnAppNotInstalledOpensItsStorePageAndCountsTheUse() {
        storeCount("com.groupme.android", 2);
        MainActivity activity = start();

        TextView name = clickTile(activity, "com.groupme.android");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.groupme.android", started.getDataString());
        assertEquals(3, dao().findById("com.groupme.android").getClickCount());
        assertEquals("com.groupme.android ( 3 )", name.getText().toString());
    }

    @Test
    public void tileOfAnInstalledAppLaunchesIt() {
        ComponentName launcher = new ComponentName("com.groupme.android", "com.groupme.android.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        MainActivity activity = start();

        TextView name = clickTile(activity, "com.groupme.android");

        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(1, dao().findById("com.groupme.android").getClickCount());
        assertEquals("Group Me ( 1 )", name.getText().toString());
    }

    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void usageTextOpensUsageAccessSettingsOnlyWhileAccessIsNotGranted() {
        MainActivity activity = start();
        TextView usageText = activity.findViewById(R.id.usageText);

        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        usageText.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        usageText.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsMenuOpensPrivacyPolicyOnlyWithABrowserAndRatesInTheStore() {
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.PrivacyPolicy);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(activity).clickMenuItem(R.id.PrivacyPolicy);
        assertEquals("https://apps-blog.example/2019/06/privacy-policy-for-mobile-messenger.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AppRedirectUtils.Companion.openInBrowser("apps-blog.example/page");
        assertEquals("http://apps-blog.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.RateUs);
        assertEquals("market://details?id=testapplication.com.homeactivity",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private boolean facebookAdsEnabledAfterStart() {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        return GPFirebaseConfig.Companion.getInstance().getConfig()
                .getBoolean(GPFirebaseConfig.Companion.getENABLE_FACEBOOK_ADS());
    }

    @Test
    public void startFetchesAndActivatesTheRemoteConfig() throws Exception {
        File values = File.createTempFile("remote", ".properties");
        Files.write(values.toPath(), "enable_fb_ads=true\n".getBytes("UTF-8"));
        System.setProperty("remote.config.file", values.getPath());
        try {
            assertTrue(facebookAdsEnabledAfterStart());
        } finally {
            System.clearProperty("remote.config.file");
        }
    }

    @Test
    public void remoteConfigWithoutAFileHasNoValues() {
        assertEquals(false, facebookAdsEnabledAfterStart());
    }
}
