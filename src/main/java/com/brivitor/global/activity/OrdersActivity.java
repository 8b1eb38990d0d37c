/*
 * Shows the order list page by page. initData makes the first request, and the presenter's
 * OrdersView callbacks append parsed orders to one shared list. A Handler message then builds or
 * refreshes the RecyclerView adapter. Paging is driven only by the SmartRefreshLayout load-more
 * footer, which advances pageNum until haveMorePage is cleared. A full-screen overlay
 * (rl_load_view) covers the list while a request runs and turns into a failure panel with a retry
 * button on error. initView must run before initData, because loadOrdersList touches the views
 * that initView looks up.
 */
package com.brivitor.global.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.BriviTor;
import com.brivitor.global.adapter.OrdersListAdapter;
import com.brivitor.global.bean.OrdersBean;
import com.brivitor.global.loading.AVLoadingIndicatorView;
import com.brivitor.global.presenter.OrdersPresenter;
import com.brivitor.global.presenter.OrdersPresenterImp;
import com.brivitor.global.view.OrdersView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.base.ActivityManagerUtils;
import brivitor.netlibrary.base.BaseActivity;
import brivitor.netlibrary.base.WrapContentLinearLayoutManager;

public class OrdersActivity extends BaseActivity implements OrdersView {

	private RelativeLayout rl_load_view;
	private RelativeLayout rl_load_fail;
	private AVLoadingIndicatorView aiv_loading;
	private ImageView iv_load_fail;
	private TextView tv_load_fail;
	private SmartRefreshLayout refresh_layout;
	private RecyclerView list_orders;
	private OrdersListAdapter ordersListAdapter;
	private TextView tv_refresh;
	private OrdersPresenter ordersPresenter;
	private DensityUtil density = new DensityUtil();
	private Map<String, String> params = new HashMap<>();
	/**
	 * Page requested next. It starts at 1 and rises by one on each load-more while haveMorePage
	 * holds. The retry button does not reset it, so a retry asks again for the page that failed.
	 */
	private int pageNum = 1;
	/**
	 * Cleared once the last loaded page reaches the server's totalPage. Load-more requests stop
	 * after that.
	 */
	private boolean haveMorePage = true;
	private ImageView iv_back;

	/**
	 * Handler message codes: the first renders the accumulated list after a successful response,
	 * and the second shows a toast that no further pages exist.
	 */
	private static final int LOAD_FINISH_MORE_ORDERS = 10002;
	private static final int NO_MORE_ORDERS = 10003;

	/**
	 * Holds every order from every page loaded so far. Each success appends to it and it is never
	 * cleared, and the adapter is built over this same list instance.
	 */
	private List<OrdersBean> ordersBeanList;

	public static Intent getStartIntent(Context context) {
		Intent intent = new Intent(context, OrdersActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_load_fail = (ImageView) findViewById(R.id.iv_load_fail);
		refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
		// Only load-more is enabled. Pull-to-refresh is off and the footer never loads on its own,
		// so a page request needs an explicit drag at the end of the list.
		refresh_layout.setEnableLoadmore(true);
		refresh_layout.setEnableRefresh(false);
		refresh_layout.setEnableAutoLoadmore(false);
		refresh_layout.setFooterHeightPx(density.dip2px(65));
		aiv_loading = (AVLoadingIndicatorView) findViewById(R.id.aiv_loading);
		list_orders = (RecyclerView) findViewById(R.id.list_orders);
		rl_load_view = (RelativeLayout) findViewById(R.id.rl_load_view);
		rl_load_fail = (RelativeLayout) findViewById(R.id.rl_load_fail);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_load_fail = (TextView) findViewById(R.id.tv_load_fail);
		if (list_orders != null) {
			list_orders.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			list_orders.setItemAnimator(new DefaultItemAnimator());
		}
		refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				// Past the last page, the footer is closed after 500 ms and the no-more-data toast
				// is posted with the same delay. The null check covers drags after onDestroy has
				// nulled the handler.
				if (haveMorePage) {
					pageNum += 1;
					loadOrdersList();
				} else {
					refresh_layout.finishLoadmore(500);
					if (handler != null) {
						handler.sendEmptyMessageDelayed(NO_MORE_ORDERS, 500);
					}
				}
			}
		});
	}

	@Override
	protected void bindEvent() {
		bindListener(iv_back);
		bindListener(tv_refresh);
	}

	@Override
	protected void initData() {
		ordersBeanList = new ArrayList<>();
		loadOrdersList();
	}

	/**
	 * Shows the loading overlay with its spinner and asks a new presenter for page pageNum. params
	 * is reused, so pageNo is overwritten rather than added again. The result comes back through
	 * getOrdersSuccess, getOrdersFail or getOrdersErrorCode.
	 */
	private void loadOrdersList() {
		rl_load_view.setVisibility(View.VISIBLE);
		// The failure group (icon, text, retry) is hidden as a whole: the failure handlers show
		// rl_load_fail again, and with it its text.
		rl_load_fail.setVisibility(View.GONE);
		if (aiv_loading != null)
			aiv_loading.smoothToShow();
		ordersPresenter = new OrdersPresenterImp(mContext, this);
		//loadData
		params.put("pageNo", String.valueOf(pageNum));
		ordersPresenter.getOrders(params);
	}

	/**
	 * Both actions go ahead only when isFastClick() returns true. The retry button reloads the
	 * current pageNum.
	 */
	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back: {
				if (isFastClick())
					finish();
				break;
			}
			case R.id.tv_refresh: {
				if (isFastClick())
					loadOrdersList();
				break;
			}
		}
	}

	/**
	 * Expects resultInfo to be an object holding an orderList array and a numeric totalPage
	 * string. A missing orderList adds nothing, but a missing or non-numeric totalPage throws
	 * before the overlay is hidden.
	 */
	@Override
	public void getOrdersSuccess(JsonObject jsonObject) {
		if (BriviTor.setLog)
			ViseLog.d("getOrdersSuccess:" + jsonObject);
		JsonObject resultObj = jsonObject.getAsJsonObject("resultInfo");
		JsonArray orderArray = resultObj.getAsJsonArray("orderList");
		OrdersBean ordersBean;
		if (orderArray != null) {
			for (int i = 0; i < orderArray.size(); i++) {
				ordersBean = gson.fromJson(orderArray.get(i), OrdersBean.class);
				ordersBeanList.add(ordersBean);
			}
		}
		String totalPage = resultObj.get("totalPage").getAsString();
		int totalPageInt = Integer.parseInt(totalPage);
		// The last page (or one past it, as with totalPage "0" when there are no orders) clears
		// the flag. For example, totalPage "3" stops load-more after the request for page 3.
		if (pageNum >= totalPageInt)
			haveMorePage = false;
		// Rendering is left to the handler. It creates the adapter on the first non-empty result
		// and notifies it after that; if the accumulated list is empty, it shows the no-order
		// toast instead.
		if (handler != null)
			handler.sendEmptyMessage(LOAD_FINISH_MORE_ORDERS);
		completeLoad();
		rl_load_view.setVisibility(View.GONE);
		aiv_loading.setVisibility(View.GONE);
	}

	@Override
	public void startLoad() {

	}

	@Override
	public void endLoad() {

	}

	/**
	 * Request failure: keeps the overlay up but swaps the spinner for the failure panel with a
	 * generic message. It then shows the raw result as a toast and closes any open load-more
	 * footer.
	 */
	@Override
	public void getOrdersFail(String result) {
		if (BriviTor.setLog)
			ViseLog.d("getOrdersFail:" + result);
		rl_load_view.setVisibility(View.VISIBLE);
		aiv_loading.setVisibility(View.GONE);
		rl_load_fail.setVisibility(View.VISIBLE);
		tv_load_fail.setText(getResources().getString(R.string.access_service_failed));
		showLongToast(result);
		completeLoad();
	}

	/**
	 * Server-reported error. Here resultInfo is read as a plain string, unlike the object read on
	 * success, and is shown in the failure panel before the whole response goes to sessionExpire.
	 */
	@Override
	public void getOrdersErrorCode(JsonObject jsonObject) {
		if (BriviTor.setLog)
			ViseLog.d("getOrdersErrorCode:" + jsonObject);
		completeLoad();
		rl_load_view.setVisibility(View.VISIBLE);
		aiv_loading.setVisibility(View.GONE);
		rl_load_fail.setVisibility(View.VISIBLE);
		String resultInfo = jsonObject.get("resultInfo").getAsString();
		tv_load_fail.setText(resultInfo);
		ActivityManagerUtils.getInstance().sessionExpire(mContext, jsonObject);
	}

	/**
	 * Attaches the adapter over ordersBeanList the first time. Later pages only need
	 * notifyDataSetChanged, because they were appended to that same list.
	 */
	private void setAdapter() {
		if (ordersListAdapter == null) {
			ordersListAdapter = new OrdersListAdapter(this, ordersBeanList);
			if (list_orders != null)
				list_orders.setAdapter(ordersListAdapter);
		} else {
			ordersListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Finishes the footer only while a load-more is running, so calls after the first page load or
	 * a retry do nothing here.
	 */
	private void completeLoad() {
		if (refresh_layout != null && refresh_layout.isLoading())
			refresh_layout.finishLoadmore();
	}

	/**
	 * Drops pending messages and nulls the handler, so presenter callbacks that arrive later skip
	 * posting to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOAD_FINISH_MORE_ORDERS: {
					if (ordersBeanList != null) {
						if (ordersBeanList.size() > 0)
							setAdapter();
						else
							showLongToast(getResources().getString(R.string.no_order));
					}
					break;
				}
				case NO_MORE_ORDERS: {
					showLongToast(getResources().getString(R.string.no_more_data));
					break;
				}
			}
		}
	};
}
