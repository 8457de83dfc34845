/*
 * Keeps an ordered list of JSON blocks for a vertical list, picks each row's view type from the
 * block's "ty" field, and fetches more pages as the user scrolls to the end. fill clears the list,
 * appends any given blocks and starts a download of the first page. Each download runs on the
 * thread pool, and its result, back on the main thread, sets the next-page URL and appends that
 * page's blocks through addToListEnd. The scroll listener starts the next download only when the
 * last row is visible and the next URL differs from the URL last requested.
 */
package testapplication.com.homeactivity;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversalRecyclerAdapter extends RecyclerView.Adapter {
    private static final int TYPE_INVALID = -1;
    private static final int TYPE_APP = 0;
    private static final int TYPE_LOCAL_APP = 1;

    /**
     * URL of the most recently created download task; compared with nextPageURL so the same page
     * is not requested twice.
     */
    String lastUrl;
    ArrayList<JSONObject> blocks = new ArrayList<JSONObject>();
    UniversalRecyclerView universalRecyclerView;
    private AsyncDownloadTask asyncDownloadTask;
    /**
     * Maps "ty" strings to view types; any other string, including the loader's "prgs", is
     * invalid.
     */
    private final static Map<String, Integer> sMap = new Hashtable<>();

    static {
        sMap.put("app", TYPE_APP);
        sMap.put("lapp", TYPE_LOCAL_APP);
    }

    private JSONObject loaderJson;
    private String nextPageURL;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;

    public UniversalRecyclerAdapter(final UniversalRecyclerView universalRecyclerView) {
        super();
        this.universalRecyclerView = universalRecyclerView;

        try {
            loaderJson = new JSONObject().put("ty", "prgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addLoader(1);
        universalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Read when the listener is created, so the view's layout manager must already be set,
            // as UniversalRecyclerView.init does before it builds this adapter.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) universalRecyclerView.getLayoutManager();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    if (blocks.size() > 0) {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                        // True once the last row is on screen; for example, 10 rows visible from
                        // position 40 of 50 gives 50 >= 50.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if (!TextUtils.isEmpty(nextPageURL)) {
                                // An empty next URL stops paging, and a URL equal to lastUrl has
                                // already been requested.
                                if (!nextPageURL.equals(lastUrl)) {
                                    addLoader(1);
                                    new AsyncDownloadTask(nextPageURL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    public static int getTypeValue(String type) {
        if (type != null) {
            // For example, "app" gives 0, "lapp" gives 1, and anything else gives -1.
            return sMap.containsKey(type) ? sMap.get(type) : TYPE_INVALID;
        } else return TYPE_INVALID;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(ContextHelper.Companion.getContext());
        switch (viewType) {
            case TYPE_APP: {
                View v = inflater.inflate(R.layout.view_holder_app, parent, false);
                viewHolder = new AppShortCutViewHolder(v);
            }
            break;
            case TYPE_LOCAL_APP: {
                View v = inflater.inflate(R.layout.view_holder_app, parent, false);
                viewHolder = new AppShortCutViewHolder(v);
            }

            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject data = blocks.get(position);
        // Local-app rows use the bind that returns a choice to the add-more screen; app rows use
        // the launcher bind.
        switch (viewHolder.getItemViewType()) {
            case TYPE_APP: {
                ((AppShortCutViewHolder) viewHolder).onBind(data);
            }
            break;
            case TYPE_LOCAL_APP: {
                ((AppShortCutViewHolder) viewHolder).onBind(data, true);
            }

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }


    @Override
    public int getItemViewType(int position) {
        // A block without "ty" yields an empty string, which maps to TYPE_INVALID.
        return getTypeValue(blocks.get(position).optString("ty", ""));
    }

    /**
     * Appends blocks to the end, replacing a trailing loader row if there is one. The passed list
     * is changed: invalid-type entries are removed first and the list is cleared at the end, so
     * callers must not reuse it.
     */
    public void addToListEnd(List<JSONObject> list) {
        if (list == null)
            return;
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (getTypeValue(list.get(i).optString("ty")) == TYPE_INVALID) {
                // Stepping i back keeps the element that shifted into this index from being
                // skipped.
                list.remove(i);
                i--;
            }
        }
        // Example: 5 blocks ending in a loader give position 5; the loader is removed and position
        // becomes 4, so three new blocks are announced as inserted at positions 4 to 6.
        synchronized (blocks) {
            position = blocks.size();
            if (blocks.size() > 0 && "prgs".equals(blocks.get(blocks.size() - 1).optString("ty"))) {
                blocks.remove(blocks.size() - 1);
                notifyItemRemoved(blocks.size());
                if (position > 0) {
                    position = position - 1;
                }
            }
            blocks.addAll(list);
        }
        if (list.size() == 1) {
            notifyItemInserted(position);
        } else {
            notifyItemRangeInserted(position, list.size());
        }
        list.clear();
    }

    public ArrayList<JSONObject> getBlocks() {
        return blocks;
    }

    /**
     * Removes only the first block whose "id" matches; the loop breaks right after the removal, so
     * the for-each iterator is never advanced over the changed list.
     */
    private void onDelete(String id) {
        if (TextUtils.isEmpty(id)) return;
        int index = -1;
        for (JSONObject jsonObject : blocks) {
            index++;
            if (id.equals(jsonObject.optString("id"))) {
                blocks.remove(index);
                notifyItemRemoved(index);
                break;
            }
        }
    }

    private void addToBlocks(List<JSONObject> list) {
        for (JSONObject jsonObject : list) {
            blocks.add(jsonObject);
        }
    }

    /**
     * Clears and notifies first so stale rows disappear before new ones are inserted; a null list
     * is allowed because addToListEnd returns early on null.
     */
    public void fill(String firstPage_URL, List<JSONObject> list) {
        blocks.clear();
        notifyDataSetChanged();
        addToListEnd(list);
        if (!TextUtils.isEmpty(firstPage_URL)) {
            asyncDownloadTask = new AsyncDownloadTask(firstPage_URL);
            asyncDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void addDataonBottom(JSONObject jsonObject) {
        int itemCount = getItemCount();
        blocks.add(itemCount, jsonObject);
        notifyItemInserted(itemCount);
    }

    protected class AsyncDownloadTask extends UniversalAsynTask {
        private final String url;
        String jsonResult;

        /**
         * Records the URL at construction, before the task runs, so the scroll listener stops
         * re-requesting it right away.
         */
        AsyncDownloadTask(String url) {
            lastUrl = url;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // after executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground; a null or empty result from a failed
            // fetch, or JSON that does not parse, leaves the list unchanged.
            JSONObject json = null;
            if (!TextUtils.isEmpty(jsonResult)) {
                try {
                    json = new JSONObject(jsonResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json == null) return;

                try {
                    // Only a "msc" of "700" counts as a page. Its "next" value becomes the URL for
                    // the next scroll-triggered load, and a missing "next" gives an empty string,
                    // which ends paging.
                    if (json.optString("msc", "").equals("700")) {
                        nextPageURL = json.optString("next");

                        // Drops a trailing loader row even when the page has no blocks.
                        if (blocks.size() > 0 && "prgs".equals(blocks.get(blocks.size() - 1).optString("ty"))) {
                            blocks.remove(blocks.size() - 1);
                            notifyItemRemoved(blocks.size());
                        }
                        JSONArray jsonArray = json.optJSONArray("blocks");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<JSONObject> list = new ArrayList<JSONObject>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A non-object element throws here, so none of that page's blocks
                                // are added.
                                list.add(jsonArray.getJSONObject(i));
                            }
                            addToListEnd(list);
                        }
                    } else {
                        loaderJson.put("state", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // The \\A delimiter matches only at the start of input, so the single token is
                    // the whole response body; an empty body gives an empty string.
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    jsonResult = scanner.hasNext() ? scanner.next() : "";
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    public void clearData() {
        blocks.clear();
        notifyDataSetChanged();
    }

    private void addLoader(int value) {
    }
}
