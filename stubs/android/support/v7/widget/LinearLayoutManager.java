// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget), which isn't
// served: the vertical layout of the stand-in RecyclerView, which it asks which items are in view.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.findLastVisibleItemPosition(false)
                : RecyclerView.NO_POSITION;
    }

    public int findLastCompletelyVisibleItemPosition() {
        return mRecyclerView != null ? mRecyclerView.findLastVisibleItemPosition(true)
                : RecyclerView.NO_POSITION;
    }
}
