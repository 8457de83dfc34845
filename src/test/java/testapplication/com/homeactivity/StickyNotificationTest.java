/*
 * Checks the ongoing notification that home start posts under id 101: its channel, the three apps
 * of highest usage count in order, and the colour drawn in the first icon. It also checks the home
 * button that removes and reposts the notification, changing its label each time. A second test
 * taps the notification's own views, an app icon and the cancel view, and checks what they start,
 * count or remove.
 */
package testapplication.com.homeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class StickyNotificationTest extends AppTestBase {

    /**
     * The field is set per test instance, so it belongs to that test's application.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Starts the home screen with Instagram, Hangout and Group Me as the three most used apps. */
    private MainActivity start() {
        storeApp("com.instagram.android", "Instagram", 3);
        storeApp("com.google.android.talk", "Hangout", 2);
        storeApp("com.groupme.android", "Group Me", 1);
        return startHome();
    }

    private View shownNotification() {
        Notification notification = shadowOf(notifications).getNotification(101);
        // contentView is a RemoteViews, and apply inflates it into a real view tree under a
        // throwaway parent, so its texts and click handlers can be checked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startPostsTheTopThreeAppsAndTheButtonTogglesTheNotification() {
        MainActivity activity = start();

        Notification notification = shadowOf(notifications).getNotification(101);
        // Masking keeps the other flags out of the comparison.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("default_channel", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("default_channel"));
        View shown = shownNotification();
        assertEquals("Instagram", text(shown, R.id.firstAppName));
        assertEquals("Hangout", text(shown, R.id.secondAppName));
        assertEquals("Group Me", text(shown, R.id.thirdAppName));
        ImageView icon = shown.findViewById(R.id.firstApp);
        // The first icon's bitmap must hold this ARGB colour at pixel (24, 24).
        assertEquals(0xFF1E88E5, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));

        TextView button = activity.findViewById(R.id.createShortcut);
        assertEquals("Remove Status Notification", button.getText().toString());
        button.performClick();
        assertNull(shadowOf(notifications).getNotification(101));
        // Removing the notification switches the button to its create label, and a second tap
        // posts the notification again.
        assertEquals("Create Notification Shortcut > > >", button.getText().toString());
        button.performClick();
        assertNotNull(shadowOf(notifications).getNotification(101));
        assertEquals("Remove Status Notification", button.getText().toString());
    }

    @Test
    public void notificationIconsOpenTheirAppAndCancelRemovesIt() {
        MainActivity activity = start();

        // This package is not installed, so the tap opens its store page and the stored count of 2
        // becomes 3.
        shownNotification().findViewById(R.id.secondApp).performClick();
        // Idling lets any work the click posted to the main thread run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.google.android.talk",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(3, dao().findById("com.google.android.talk").getClickCount());

        // The view tree is inflated afresh from the posted notification for this second tap.
        shownNotification().findViewById(R.id.cancelNotification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(101));
    }
}
