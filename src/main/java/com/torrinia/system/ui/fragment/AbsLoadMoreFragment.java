/*
 * Implements a pull-to-refresh list in which pulling down reloads the first page and pulling up
 * asks the subclass for the next page. Subclasses hand fetched items and the request start time to
 * onDataLoaded or onDataReloaded. Each of those starts a worker thread that waits until at least
 * 500 ms have passed since the request. It then posts the list change to the view's UI thread and
 * ends the refresh animation one second later. The pager, dataList and adapter fields are shared
 * by these callbacks, and the subclass must set adapter before any non-empty result arrives,
 * because it is used without a null check.
 */
package com.torrinia.system.ui.fragment;

import android.text.format.DateUtils;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torrinia.system.adapter.CheckableListAdapter;
import com.torrinia.system.entity.Pager;
import com.torrinia.system.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现下拉刷新 && 上拉加载更多的框架
 * 
 */
public abstract class AbsLoadMoreFragment<V extends AbsListView, T> extends BaseFragment
		implements PullToRefreshBase.OnRefreshListener<V>, PullToRefreshBase.OnRefreshListener2<V> {

	/**
	 * Page counter, raised by one for each batch that is appended; a clearing reload leaves it
	 * unchanged.
	 */
	protected Pager pager = new Pager();
	/**
	 * Created on the first non-null result and replaced by a new list when onDataReloaded clears.
	 */
	protected List<T> dataList;
	protected CheckableListAdapter<T> adapter;

	/**
	 * Writes the current date and time in abbreviated form as the last-updated label; each of the
	 * three refresh callbacks calls it before loading.
	 */
	private void updateLastUpdatedLabel(PullToRefreshBase<V> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	/** 获取PullToRefreshAdapterViewBase */
	protected abstract PullToRefreshAdapterViewBase<V> getPullToRefreshView();

	/**
	 * 加载首页数据
	 */
	protected abstract void loadFirstPage();

	/**
	 * 加载下一页数据
	 */
	protected void loadNextPage() {
	}

	@Override
	public void onRequestError(int requestId, Throwable e, int state, int requestCode) {
		// Posted to the view so onRefreshComplete runs on the UI thread, whatever thread reported
		// the error.
		getPullToRefreshView().post(new Runnable(){

			@Override
			public void run() {
				getPullToRefreshView().onRefreshComplete();
			}
		});

		// The arguments pass through in order; the base reads them as status code, error, request
		// code and sub-code.
		super.onRequestError(requestId, e, state, requestCode);
	}

	/**
	 * Appends one page of items; a null list only stops the indicator, while an empty non-null
	 * list still advances the page.
	 */
	public void onDataLoaded(final List<T> items, final long requestTime) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// Example: requestTime 1000 and now 1200 gives a sleep of 300, so the data is
				// applied no earlier than 1500; if 500 ms have already passed there is no wait.
				if (now - requestTime < 500) {
					try {
						Thread.sleep(requestTime + 500 - now);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (items == null) {
				    getPullToRefreshView().post(new Runnable(){
				        
				        @Override
				        public void run() {
				            getPullToRefreshView().onRefreshComplete();
				        }
				    });
				} else {
					if (dataList == null) {
						dataList = new ArrayList<T>();
					}
					
					//设置在主线程分配数据
					getPullToRefreshView().post(new Runnable(){

						@Override
						public void run() {
							// The page advances, the list is changed and the adapter notified
							// only on the UI thread, so loads that finish together count each page.
							pager.setPage(pager.getPage() + 1);
							dataList.addAll(items);
							adapter.setData(dataList);
							adapter.notifyDataSetChanged();
						}
						
					});
					
					// Posted after the data runnable, so the indicator stops one second after the
					// list has been updated.
					getPullToRefreshView().postDelayed(new Runnable(){

						@Override
						public void run() {
							getPullToRefreshView().onRefreshComplete();
						}
						
					}, 1000);
					

				}
			

			}
		};
		thread.start();
	}

	/**
	 * @param items
	 * @param requestTime
	 * @param flag
	 *            为 true 时清空列表中已有的数据
	 */
	public void onDataReloaded(final List<T> items, final long requestTime, final boolean flag) {
		// Same timing as onDataLoaded, but a null or empty result only stops the indicator and
		// never touches the page or list.
		new Thread() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				if (now - requestTime < 500) {
					try {
						Thread.sleep(500 + requestTime - now);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (CollectionUtils.isEmpty(items)) {
				    getPullToRefreshView().post(new Runnable(){
                        
                        @Override
                        public void run() {
                            getPullToRefreshView().onRefreshComplete();
                        }
                    });
				} else {
					if (dataList == null) {
						dataList = new ArrayList<T>();
					}
					getPullToRefreshView().post(new Runnable(){

						@Override
						public void run() {
							// When flag is true the list is rebuilt from these items alone and the
							// page is kept; when it is false the items are appended and the page
							// advances.
							if (flag) {
								dataList = new ArrayList<T>();
							} else {
								pager.setPage(pager.getPage() + 1);
							}
							dataList.addAll(items);
							adapter.setData(dataList);
							adapter.notifyDataSetChanged();
						}
						
					});
					
					getPullToRefreshView().postDelayed(new Runnable(){

						@Override
						public void run() {
							getPullToRefreshView().onRefreshComplete();
						}
						
					}, 1000);
				}

			}
		}.start();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
		updateLastUpdatedLabel(refreshView);
		// Both this and onRefresh reload from the first page; only a pull up goes to loadNextPage.
		loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		updateLastUpdatedLabel(refreshView);
		loadNextPage();
	}

	@Override
	public void onRefresh(PullToRefreshBase<V> refreshView) {
		updateLastUpdatedLabel(refreshView);
		loadFirstPage();
	}


}
