/*
 * A vertical RecyclerView that builds and owns its own UniversalRecyclerAdapter and passes fill
 * and append calls through to it.
 */
package testapplication.com.homeactivity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

import org.json.JSONObject;

public class UniversalRecyclerView extends RecyclerView {

    private UniversalRecyclerAdapter mAdapter;

    public UniversalRecyclerView(Context context) {
        super(context);
        // Skipped in the layout editor's preview, so no adapter or network loading is set up
        // there.
        if (!isInEditMode()) {
            init(context);
        }

    }

    public UniversalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public UniversalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        // The layout manager must be set before the adapter is built, because the adapter's scroll
        // listener reads it at construction.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.setLayoutManager(mLayoutManager);

        mAdapter = new UniversalRecyclerAdapter(this);
        this.setAdapter(mAdapter);

    }

    public void fill(String firstPage_URL) {
        // Starts with no initial blocks, so only the downloaded first page fills the list.
        fill(firstPage_URL, null);
    }

    public void fill(String firstPage_URL, List<JSONObject> list) {
        mAdapter.fill(firstPage_URL, list);
    }

    public void addDataOnBottom(JSONObject jsonObject) {
        mAdapter.addDataonBottom(jsonObject);
        // Scrolls so the newly appended last row is visible.
        scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }


}
