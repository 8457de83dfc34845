/*
 * Drives the add-more flow under Robolectric. Two packages go into the shadow package manager, and
 * the home grid's add-more tile starts the picker for a result. The picker's background scan is
 * run to its end, and the package of a picked row goes back to the home screen, which must store
 * it once and show it. A second test runs the picker's view model search over the scanned labels.
 */
package testapplication.com.homeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testapplication.com.homeactivity.model.InstalledAppviewModel;

public class AddMoreAppsTest extends AppTestBase {

    /**
     * Only the package name and the non-localized label are set, and the asserts below compare
     * rows by that label.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets the background scan finish, then runs what it posted to the main thread. */
    private static void finishScan() {
        // The background looper goes first, because idling the main looper before it would find
        // nothing posted yet.
        shadowOf(AndroidUtilities.INSTANCE.getMBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedAppIsStoredOnceAndShownBeforeTheAddMoreTile() {
        install("org.zeta.chat", "Zeta Chat");
        install("org.alpha.talk", "Alpha Talk");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        UniversalRecyclerView grid = home.get().findViewById(R.id.appsList);
        // Position 7 is the add-more tile, as the picker started by this tap confirms below.
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(AddMoreAppsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(0, request.requestCode);

        // Pausing home first matches Android, where the picker covers it, and the resume below is
        // where home shows the added tile.
        home.pause();
        AddMoreAppsActivity picker = Robolectric.buildActivity(AddMoreAppsActivity.class, request.intent).setup().get();
        finishScan();
        UniversalRecyclerView list = picker.findViewById(R.id.installedApps);
        List<String> names = rows(list, "name");
        // The rows are sorted by label, so Alpha Talk must come before Zeta Chat even though Zeta
        // Chat was installed first.
        assertTrue(names.indexOf("Alpha Talk") >= 0 && names.indexOf("Alpha Talk") < names.indexOf("Zeta Chat"));
        assertEquals(View.GONE, picker.findViewById(R.id.installedAppsProgress).getVisibility());

        View row = list.findViewHolderForAdapterPosition(names.indexOf("Zeta Chat")).itemView;
        row.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("org.zeta.chat", result.getBundleExtra("data").getString("package_id"));

        // The same result is delivered twice. The store must still end with 8 rows, not one extra
        // for the repeat, and the grid must show 9 tiles with the new app at index 7, just ahead
        // of the add-more tile.
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        home.resume();

        assertEquals(8, dao().getSize());
        List<String> tiles = rows(grid, "name");
        assertEquals(9, tiles.size());
        assertEquals("Zeta Chat", tiles.get(7));
    }

    @Test
    public void searchFindsTheInstalledAppsWhoseLabelHoldsTheText() {
        install("org.zeta.chat", "Zeta Chat");
        install("org.alpha.talk", "Alpha Talk");
        AddMoreAppsActivity picker = Robolectric.buildActivity(AddMoreAppsActivity.class).setup().get();
        finishScan();
        // ViewModelProviders.of(picker) returns the model the picker already holds, so it carries
        // the finished scan.
        InstalledAppviewModel model = ViewModelProviders.of(picker).get(InstalledAppviewModel.class);

        List<String> found = new ArrayList<>();
        model.searchApp("eta").forEach(info -> found.add(info.getPname()));

        // Only Zeta Chat holds the text eta, so Alpha Talk is left out.
        assertEquals(Collections.singletonList("org.zeta.chat"), found);
    }
}
