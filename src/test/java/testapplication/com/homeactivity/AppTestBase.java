package testapplication.com.homeactivity;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testapplication.com.homeactivity.database.AppDatabase;

/**
 * Robolectric keeps the app's static singletons from one test to the next, while each test gets a
 * new application: each test starts with no database and no remote-config values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSingletons() throws Exception {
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
