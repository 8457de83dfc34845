/*
 * Tests the list's JSON paging against a local HTTP server. fill downloads a page, the app blocks
 * become rows and the ad block does not, and the page's next link is fetched once scrolling
 * reaches the end. A page with msc 500 adds nothing. Server handlers count requests, so the test
 * can wait for answers and prove that page two is asked for only once.
 */
package testapplication.com.homeactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View.MeasureSpec;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UniversalRecyclerViewTest extends AppTestBase {

    private HttpServer server;
    private String base;
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger pageTwoRequests = new AtomicInteger();
    private UniversalRecyclerView list;

    private static String app(String name) {
        // Builds one block of type app, whose package_id is org. followed by the name.
        return "{\"ty\":\"app\",\"name\":\"" + name + "\",\"package_id\":\"org." + name + "\"}";
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            // The request is counted before the reply is sent, so awaitDownloads sees it arrive
            // while its task is still running.
            requests.incrementAndGet();
            if (path.equals("/2")) {
                pageTwoRequests.incrementAndGet();
            }
            // BASE becomes this server's address, so page one's next link points at /2 on this
            // server.
            byte[] bytes = body.replace("BASE", base).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void startServerAndList() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/1", "{\"msc\":\"700\",\"next\":\"BASE/2\",\"blocks\":[" + app("a") + "," + app("b") + ",{\"ty\":\"ad\"}]}");
        serve("/2", "{\"msc\":\"700\",\"blocks\":[" + app("c") + "," + app("d") + "]}");
        serve("/refused", "{\"msc\":\"500\",\"blocks\":[" + app("e") + "]}");
        server.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextHelper.Companion.setContext(activity);
        list = new UniversalRecyclerView(activity);
        activity.setContentView(list);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits until the downloads asked for so far have been answered and handed to the list. */
    private void awaitDownloads(int expectedRequests) throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls up to 500 times at 10 ms each, about 5 seconds, until the expected requests have
        // arrived and no pool thread is busy. It then idles the main looper so that results posted
        // there reach the adapter.
        for (int i = 0; i < 500 && (requests.get() < expectedRequests || executor.getActiveCount() > 0); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out 100 pixels high, shorter than its rows, so that it can scroll. */
    private void layOut() {
        list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 100);
    }

    @Test
    public void fillShowsTheFirstPageAndScrollingToTheEndLoadsTheNextOnce() throws Exception {
        list.fill(base + "/1");
        awaitDownloads(1);
        assertEquals(2, list.getAdapter().getItemCount());

        layOut();
        // Scrolling to the end, back 10 pixels and to the end again reaches the end twice, yet
        // page two must be requested only once.
        list.scrollBy(0, 1000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 1000);
        awaitDownloads(2);
        assertEquals(4, list.getAdapter().getItemCount());
        layOut();
        // Page two has no next link, so scrolling to its end must start no request.
        list.scrollBy(0, 1000);
        awaitDownloads(2);
        assertEquals(1, pageTwoRequests.get());

        list.addDataOnBottom(new JSONObject(app("e")));
        layOut();
        assertEquals(5, list.getAdapter().getItemCount());
        // After the row is added at index 4, that new row is the last one visible.
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void pageWithAnotherStatusAddsNothing() throws Exception {
        list.fill(base + "/refused");
        awaitDownloads(1);
        // The refused page's app block is dropped along with the rest of the page.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
