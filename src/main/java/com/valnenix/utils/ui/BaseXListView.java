/*
 * Paged list: it inflates the given layout, binds its xListView to an adapter over items, and
 * loads the next page when the list is scrolled to its end. Each load runs getDataSource on a new
 * thread and posts the result to the UI thread. Only that posted task appends rows and updates
 * page, loading and hasMore. Subclasses supply the request for each page and the row views.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.wuliuvip.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页列表：startRefresh 读第一页，滑到底读下一页；子类给出每页的数据和每行的视图
 */
public abstract class BaseXListView extends LinearLayout {

	protected List items = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * Bound to the looper of the thread that builds the view, so the view must be constructed on
	 * the UI thread for results to land there.
	 */
	private Handler mHandler = new Handler();
	private String arrayName = "results";
	private int page = 0;
	/**
	 * True from the start of a request until its result is posted back, so scroll events in the
	 * meantime start no second request.
	 */
	private boolean loading = false;
	private boolean hasMore = true;

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseXListView.this.getView(position, convertView, parent, inflater);
		}
	};

	public BaseXListView(Context context, int layoutresid) {
		super(context);
		inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(layoutresid, null);
		addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListView listView = (ListView) layout.findViewById(R.id.xListView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the last row shows; the guards in loadPage
				// keep this to one request at a time.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage(page + 1);
				}
			}
		});
	}

	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	/**
	 * 清空后重新读第一页
	 */
	public void startRefresh() {
		items.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		hasMore = true;
		loadPage(1);
	}

	private void loadPage(final int pageNum) {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List list = null;
				try {
					JSONObject jsonData = getDataSource(pageNum);
					// Only code 100 counts as success; any other code, a network failure or bad
					// JSON leaves list null.
					if (jsonData.getInt("code") == 100) {
						list = JsonUtils.parseJsonArray(jsonData.getJSONArray(arrayName));
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final List pageItems = list;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (pageItems != null) {
							items.addAll(pageItems);
							page = pageNum;
							// With 10 per page, a page of 7 rows ends paging, while exactly 10
							// allows one more request, which may come back empty.
							hasMore = pageItems.size() >= Define.CountEveryPage;
							adapter.notifyDataSetChanged();
						} else {
							// A failed page also stops paging until startRefresh resets hasMore.
							hasMore = false;
						}
						loading = false;
					}
				});
			}
		}).start();
	}

	public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
