/*
 * Binds order rows and handles the two order actions. getView fills the text fields, derives the
 * order id and status from the row, and wires the row's button to showInputDialog. The dialog's
 * submit calls UserApi with the typed text and a handler from createHandler. That handler toasts
 * the server message and, when the host is UserOrderListActivity, resets the activity's paging and
 * reloads. Rows are inflated once and their views are held in a ViewHolder tag.
 */
package cn.lannelix.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.ui.UserOrderListActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.utils.GsonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The user's orders: number, business, appointment time and status. A pending order (orderStatus
 * 0) offers "取消", a finished one (orderStatus 2) offers "评价"; both ask for a text first and
 * reload the list from page 1 when the server accepts.
 */
public class ListViewOrderAdapter extends BaseAdapter {

	private ViewHolder holder = null;
	private Context context;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	/**
	 * Shared by all instances; appointmentTime is formatted with it, either as a Date or as an
	 * epoch-millisecond Number.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ListViewOrderAdapter(Context context,
			List<Map<String, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_order, null);
			holder.numberTv = (TextView) convertView.findViewById(R.id.tv_order_number);
			holder.businessNameTv = (TextView) convertView.findViewById(R.id.tv_business_name);
			holder.orderDateTv = (TextView) convertView.findViewById(R.id.tv_order_date);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_order_status);
			holder.actionBtn = (Button) convertView.findViewById(R.id.btn_order_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		holder.numberTv.setText("订单编号：" + data.get("number"));
		holder.businessNameTv.setText("" + data.get("businessName"));
		// A missing appointmentTime leaves nothing after the colon instead of reaching format with
		// null.
		holder.orderDateTv.setText("预约时间：" + (data.get("appointmentTime") == null ? "" : sdf.format(data.get("appointmentTime"))));
		holder.statusTv.setText("" + data.get("orderStatusName"));

		// A numeric id such as 1024.0 prints as "1024" with the "#0" pattern. The id is final
		// because the click listeners below capture it.
		final String orderId = new DecimalFormat("#0").format(data.get("id"));
		Object status = data.get("orderStatus");
		// A missing status maps to -1, which matches neither action, so the button is hidden.
		int orderStatus = status == null ? -1 : ((Number) status).intValue();
		if (orderStatus == 0) {
			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText("取消");
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("取消订单", "请输入取消原因", orderId, true);
				}
			});
		} else if (orderStatus == 2) {
			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText("评价");
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("评价商家", "请输入评价内容", orderId, false);
				}
			});
		} else {
			// A recycled row may carry a button that was shown for another order, so it is hidden
			// and its listener dropped.
			holder.actionBtn.setVisibility(View.GONE);
			holder.actionBtn.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Asks for the cancel reason (cancel true) or the comment, then sends it as typed.
	 */
	private void showInputDialog(String title, String hint, final String orderId, final boolean cancel) {
		final EditText editText = new EditText(context);
		editText.setHint(hint);
		new AlertDialog.Builder(context).setTitle(title).setView(editText)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The user id is read when the user submits, not when the row was bound.
						String userId = AppApplication.getLoginUserID(context);
						String text = editText.getText().toString();
						if (cancel) {
							UserApi.cancelOrder(userId, orderId, text, createHandler());
						} else {
							UserApi.commentBusiness(userId, orderId, text, createHandler());
						}
					}
				}).setNegativeButton("返回", null).show();
	}

	/**
	 * Shows the server's message; on success the host list reloads from the first page, as its
	 * pull-down refresh does.
	 */
	private AsyncHttpResponseHandler createHandler() {
		// Each request gets a fresh handler. It captures this adapter, so the reload below redraws
		// this adapter.
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = null;
				try {
					// A body that is not valid JSON is caught here, which leaves result null for
					// the data_fail toast.
					result = GsonUtils.getInstance().fromJson(new String(responseBody), ResultData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					Toast.makeText(context, R.string.data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				// The reload only happens when the adapter's context is that activity; anywhere
				// else only the toast is shown.
				if (result.success() && context instanceof UserOrderListActivity) {
					UserOrderListActivity activity = (UserOrderListActivity) context;
					// Page is reset to 1 and the list is cleared, so loadData starts from an empty
					// list at the first page.
					activity.pageable.setPage(1);
					activity.dataList.clear();
					// Redraws right after clearing, so the list view does not read removed rows
					// while the reload is in flight.
					ListViewOrderAdapter.this.notifyDataSetChanged();
					activity.loadData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A non-success HTTP status or a network error lands here with the generic
				// connect_fail message, and the list is left as it is.
				Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		};
	}

	class ViewHolder {
		TextView numberTv;
		TextView businessNameTv;
		TextView orderDateTv;
		TextView statusTv;
		Button actionBtn;
	}
}
