/*
 * Shared base for the Robolectric tests. It gives each test its application and the app's database
 * DAO, plus helpers that store a row with a click count and read one field from every row of a
 * list's adapter. An after-step closes the database and nulls three static singletons, so the next
 * test builds them afresh against its own application.
 */
package testapplication.com.homeactivity;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testapplication.com.homeactivity.database.AppDatabase;
import testapplication.com.homeactivity.database.LocalAppInfoDao;
import testapplication.com.homeactivity.model.LocalAppInfo;

/**
 * Robolectric keeps the app's static singletons from one test to the next, while each test gets a
 * new application: each test starts with no database and no remote-config values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * JUnit builds a new instance for each test, so this is that test's application.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected LocalAppInfoDao dao() {
        return AppDatabase.Companion.getInstance(app).localAppInfoDao();
    }

    protected void storeApp(String packageId, String name, long count) {
        LocalAppInfo info = new LocalAppInfo(packageId, "", name);
        info.setClickCount(count);
        dao().insert(info);
    }

    /** The value under key of each row that the list holds. */
    protected static List<String> rows(UniversalRecyclerView list, String key) {
        List<String> values = new ArrayList<>();
        // This reads the adapter's JSON blocks rather than its views, so rows that are not laid
        // out count too. A block without the key gives an empty string.
        for (JSONObject block : ((UniversalRecyclerAdapter) list.getAdapter()).getBlocks()) {
            values.add(block.optString(key));
        }
        return values;
    }

    @After
    public void resetSingletons() throws Exception {
        // The database is closed before its field is cleared, so the next test's getInstance opens
        // a new database instead of reusing this one.
        AppDatabase.Companion.getInstance(app).close();
        clear(AppDatabase.class, "INSTANCE");
        clear(GPFirebaseConfig.class, "sInstance");
        clear(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
