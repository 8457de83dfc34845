/*
 * Resolves the launch intent from the package manager and builds the activity it names with that
 * intent. It then prints each grid tile's name, the usage text and the notification button's
 * label.
 */
package testapplication.com.homeactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric, as a
 * launcher does, and prints what the home screen shows. Not a test of the suite, which leaves it
 * out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the manifest's MAIN activity with the LAUNCHER category, and gives null if
        // none is declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.appsList);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // This relies on setup having laid out every tile, because
            // findViewHolderForAdapterPosition gives null for a position with no bound holder.
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            // Newlines become spaces so that each tile prints on one line.
            System.out.println("tile: " + name.getText().toString().replace('\n', ' '));
        }
        System.out.println("usage text: " + ((TextView) activity.findViewById(R.id.usageText)).getText());
        System.out.println("notification button: " + ((TextView) activity.findViewById(R.id.createShortcut)).getText());
    }
}
