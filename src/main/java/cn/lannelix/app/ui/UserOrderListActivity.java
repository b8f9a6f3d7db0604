/*
 * Shows the logged-in user's orders as a paged list with pull-to-refresh and pull-to-load-more,
 * and opens an order's detail when a row is tapped. loadData asks UserApi for the page held in
 * pageable and appends the returned rows to dataList, which the adapter displays. It then replaces
 * pageable with the server's copy, so the page number and total page count follow the server. The
 * refresh and load-more listeners move pageable to page one or to the next page before calling
 * loadData. setData redraws the list and turns load-more on or off from hasNextPage, and a failed
 * request swaps the screen for an empty view that retries on tap.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.adapter.ListViewOrderAdapter;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.widget.XListView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.common.Pageable;
import com.sw.core.entity.base.ResultPage;
import com.sw.core.ui.base.BaseActivity;
import com.sw.core.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UserOrderListActivity extends BaseActivity {

    private ListViewOrderAdapter adapter;
    private XListView listView;
    /**
     * The adapter is built over this same list, so rows must be added or removed in place and then
     * followed by notifyDataSetChanged.
     */
    public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    public Pageable pageable = new Pageable();

    /**
     * Each action waits one second on the main thread before it runs.
     */
    private XListView.IXListViewListener mXListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Page 1 sets start to 0. The list is emptied and redrawn first so that the
                    // fresh first page is not appended after the old rows.
                    pageable.setPage(1);
                    dataList.removeAll(dataList);
                    adapter.notifyDataSetChanged();
                    loadData();
                    // This runs right after the request is sent, so the refresh indicator stops
                    // without waiting for the reply.
                    onComplete();
                }
            }, 1000);
        }

        @Override
        public void onLoadMore() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hasNextPage reads the pageable returned by the last reply. Before any reply
                    // totalPage is 0, so load-more reports that there is no more data.
                    if (pageable.hasNextPage()) {
                        // With the default limit of 10, going from page 2 to page 3 moves start
                        // from 10 to 20.
                        pageable.setPage(pageable.getPage() + 1);
                        loadData();
                    } else {
                        listView.setPullLoadEnable(false);
                        showShortToast("没有更多数据");
                    }
                    onComplete();
                }
            }, 1000);
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position 0 is the list header
            if (position < dataList.size() + 1 && position > 0) {
                Bundle bundle = new Bundle();
                // Valid rows are positions 1 to dataList.size(), mapped to index position - 1.
                // DecimalFormat("#0") writes a numeric id with no fraction, so 12.0 becomes "12".
                bundle.putString("EXT_ID", new DecimalFormat("#0")
                        .format(dataList.get(position - 1).get("id")));
                openActivity(UserOrderDetailActivity.class, bundle);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppApplication.checkLogin(this)) {
            finish();
        }
    }

    @Override
    public void initHeaderView() {
        // Fills the action bar with the shared custom layout: a title and a left button that
        // closes the screen.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
        getSupportActionBar().setCustomView(R.layout.layout_actionbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        TextView titleTv = (TextView) getSupportActionBar().getCustomView()
                .findViewById(R.id.tv_action_title);
        titleTv.setText(getString(R.string.title_activity_my_order_list));
        Button leftButton = (Button) getSupportActionBar().getCustomView()
                .findViewById(R.id.btn_action_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    @Override
    public void initView() {
        // The guard builds the layout, adapter and list only once. onFailure sets listView to
        // null, so the next call rebuilds them over the existing dataList.
        if (listView == null) {
            setContentView(R.layout.activity_user_order_list);
            this.adapter = new ListViewOrderAdapter(this, dataList);
            this.listView = (XListView) findViewById(R.id.list_view);
            this.listView.setAdapter(adapter);
            this.listView.setPullLoadEnable(true);
            this.listView.setPullRefreshEnable(true);
            this.listView.setXListViewListener(mXListViewListener);
            this.listView.setOnItemClickListener(mItemClickListener);
        }
    }

    @Override
    public void loadData() {
        // Sends the logged-in user's id and the current pageable. Replies are appended rather than
        // replacing the list, so a refresh must empty dataList first.
        UserApi.orderList(AppApplication.getLoginUserID(this), pageable, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                ResultPage result = parseResult(ResultPage.class, new String(bytes));
                if (result != null && result.success()) {
                    dataList.addAll(result.getList());
                    // From here on, paging uses the server's start, limit and total page count.
                    pageable = result.getPageable();
                } else {
                    showLongToast(R.string.data_fail);
                }
                // mHandler is signalled after both branches, whether or not the reply held usable
                // data.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                hideLoadingView();
                // Replaces the whole screen with an empty view. Tapping it shows loading and
                // retries the same page.
                // The retry builds the list screen anew.
                listView = null;
                setContentView(R.layout.load_empty);
                findViewById(R.id.load_empty_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoadingView();
                        initHeaderView();
                        loadData();
                    }
                });
            }
        });

    }

    @Override
    public void setData() {
        if (dataList == null) {
            dataList = new ArrayList<Map<String, Object>>();
        }
        adapter.notifyDataSetChanged();
        listView.setRefreshTime(DateTimeUtils.getNowDateTimeString());
        // Load-more stays enabled only while the current page is below the total page count.
        if (pageable.hasNextPage()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Ends both pull indicators; it is called after each scheduled refresh or load-more.
     */
    private void onComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the Baidu statistics SDK.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
