package testapplication.com.homeactivity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import testapplication.com.homeactivity.database.AppDatabase;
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
}
