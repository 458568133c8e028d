/*
 * Base class for list screens that load pages through pull-to-refresh. A pull calls onRefresh,
 * which stamps the last-updated label and then calls the subclass's loadData. The subclass reports
 * a page through onLoadComplete or a failure through handleError. onLoadComplete appends each
 * non-null page to items, pushes it to the adapter and advances pager, and both it and handleError
 * end the refresh animation through a task posted to the list view.
 */
package com.torrinia.system.ui.activity;

import android.text.format.DateUtils;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torrinia.system.adapter.CheckableListAdapter;
import com.torrinia.system.entity.Pager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsLoadMoreActivity<V extends AbsListView,T> extends BaseActivity implements PullToRefreshBase.OnRefreshListener<V> {

    /**
     * Called on every pull; the result is expected back through onLoadComplete or handleError.
     */
    protected abstract void loadData();

    /**
     * Created lazily on the first non-null page, then grows by appending each later page.
     */
    protected List<T> items;
    /**
     * Used without a null check when a page arrives, so the subclass must assign it before the
     * first load completes.
     */
    protected CheckableListAdapter<T> adapter;
    /**
     * Its page advances once for every non-null result, including an empty list.
     */
    protected Pager pager = new Pager();

    protected abstract PullToRefreshAdapterViewBase<V> getListView();

    @Override
    public void handleError(int statusCode, Throwable error, int reqCode) {
        // Posted through the view so onRefreshComplete runs on the UI thread before the base error
        // handling.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                getListView().onRefreshComplete();
            }
        });

        super.handleError(statusCode, error, reqCode);
    }

    /**
     * st is the load start time in milliseconds from System.currentTimeMillis; a null data only
     * ends the refresh and leaves items and pager unchanged.
     */
    public void onLoadComplete(final List<T> data, final long st) {
        long et = System.currentTimeMillis();
        // Pads each load to at least 500 ms. For example, with st=1000 and et=1200 it sleeps
        // 500+1000-1200 = 300 ms.
        if (et - st < 500L) {
            try {
                Thread.sleep(500L + st - et);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (data == null) {
            getListView().post(new Runnable() {

                @Override
                public void run() {
                    getListView().onRefreshComplete();
                }
            });

        } else {

            if (items == null) {
                items = new ArrayList<T>();
            }


            // The page advances right away, before the posted append runs, so the next loadData
            // already sees the new page.
            pager.setPage((1 + pager.getPage()));

            getListView().post(new Runnable() {
                @Override
                public void run() {
                    // Appending and notifying run in the posted task, so list data changes happen
                    // on the UI thread.
                    items.addAll(data);
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }
            });

            // After a successful page, the refresh indicator ends one second later, which is after
            // the posted append has run.
            getListView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListView().onRefreshComplete();
                }
            }, 1000L);

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<V> refreshView) {
        // Abbreviated date and time shown as the pull header's last-updated line.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        loadData();
    }
}
