/*
 * Place picker: it binds a list of PoiItem rows to an adapter and asks the AMap client for one
 * high-accuracy fix. A successful fix becomes the first row and starts an asynchronous POI search
 * within 1000 m, whose results are appended after it. Tapping a row returns its region names,
 * title and coordinates as string extras with result code 2, then closes the screen.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valnenix.adapter.ShowLocationAdapter;
import com.valnenix.wuliuvip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置：第一行是当前位置，后面是附近的地点；点一行返回结果 2
 */
public class MainView2 extends Activity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {

	private Context context;
	private ListView lv_place;
	/**
	 * Shared with the adapter, so rows change by mutating this list and then notifying the
	 * adapter.
	 */
	private List<PoiItem> list = new ArrayList<PoiItem>();
	private ShowLocationAdapter adapter;
	private AMapLocationClient locationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mainmap2);
		lv_place = (ListView) findViewById(R.id.lv_place);
		adapter = new ShowLocationAdapter(context, list);
		lv_place.setAdapter(adapter);
		lv_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiItem item = list.get(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("provience", item.getProvinceName());
				mIntent.putExtra("city", item.getCityName());
				mIntent.putExtra("district", item.getAdName());
				mIntent.putExtra("info", item.getTitle());
				// Coordinates travel as decimal strings under these exact keys, which the calling
				// screen must read back as spelled.
				mIntent.putExtra("latitude", "" + item.getLatLonPoint().getLatitude());
				mIntent.putExtra("lngtitude", "" + item.getLatLonPoint().getLongitude());
				setResult(2, mIntent);
				finish();
			}
		});

		// 定位一次
		locationClient = new AMapLocationClient(getApplicationContext());
		// Once-only mode delivers a single result to onLocationChanged; the client is released in
		// onDestroy.
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setOnceLocation(true);
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A missing or failed fix leaves the list empty and starts no search.
		if (amapLocation == null || amapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
			return;
		}
		LatLonPoint point = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
		// The position is wrapped as a PoiItem with an empty id, so it shares the list and the
		// click handler with search results; its region names come from the fix.
		PoiItem current = new PoiItem("", point, amapLocation.getPoiName(), amapLocation.getAddress());
		current.setProvinceName(amapLocation.getProvince());
		current.setCityName(amapLocation.getCity());
		current.setAdName(amapLocation.getDistrict());
		// Clearing first keeps the position at index 0, ahead of the search results.
		list.clear();
		list.add(current);
		adapter.notifyDataSetChanged();

		// 搜索附近的地点
		PoiSearch.Query query = new PoiSearch.Query("", "", amapLocation.getCity());
		// Empty keyword and type, with the city of the fix as the query scope; one page holds at
		// most 20 results.
		query.setPageSize(20);
		PoiSearch poiSearch = new PoiSearch(context, query);
		poiSearch.setBound(new PoiSearch.SearchBound(point, 1000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A failed search is dropped, leaving just the position row.
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPois() != null) {
			list.addAll(result.getPois());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
