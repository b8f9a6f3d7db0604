/*
 * Wraps each app server endpoint in a static method that turns Java arguments into form or query
 * parameters and passes them, with the caller's AsyncHttpResponseHandler, to HttpClientUtils.get
 * or HttpClientUtils.post. Lookups and lists are sent as GET. Actions that create, change or
 * delete data are sent as POST. Methods keep no state and return nothing, so the handler is the
 * caller's only route to the reply. Paged lists all read start and limit from a Pageable in the
 * same way.
 */
package cn.lannelix.app.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sw.core.common.Pageable;
import com.sw.core.utils.HttpClientUtils;
import com.sw.core.utils.StringUtils;

import java.io.Serializable;

/**
 * Holds no fields; every member is static, so callers use the class name and never need an
 * instance.
 */
public class UserApi implements Serializable {

	/**
	 * Sends the username with an MD5 hex digest of the password, so the server receives the digest
	 * rather than the typed text.
	 */
	public static void login(String username, String password, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		// md5Hex runs on the client, so the server must store or compare the same digest form for
		// login to match.
		params.put("password", StringUtils.md5Hex(password));

		HttpClientUtils.post("http://www.appserver.example/api/login", params, responseHandler);
	}

	/**
	 * Posts the new account's six fields under their own keys, each value passed exactly as given.
	 */
	public static void register(String username, String password, String nickname, String email, String name, String mobile,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("email", email);
		params.put("name", name);
		params.put("mobile", mobile);
		HttpClientUtils.post("http://www.appserver.example/api/register", params, responseHandler);
	}

	/**
	 * Sends only the code argument; any account lookup behind it happens on the server.
	 */
	public static void wxLogin(String code, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("code", code);

		HttpClientUtils.post("http://www.appserver.example/api/wxLogin", params, responseHandler);
	}

	/**
	 * Posts the openid with profile fields (avatar URL, sex, city) and the same contact fields
	 * that register sends.
	 */
	public static void wxRegister(String openid, String headimgurl, String sex, String city, String nickname, String email, String name,
			String mobile, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("headimgurl", headimgurl);
		params.put("sex", sex);
		params.put("city", city);
		params.put("nickname", nickname);
		params.put("email", email);
		params.put("name", name);
		params.put("mobile", mobile);

		HttpClientUtils.post("http://www.appserver.example/api/wxRegister", params, responseHandler);
	}

	/**
	 * Uses the key "userID" with a capital ID, which every user-scoped call below repeats; the
	 * server reads that exact spelling.
	 */
	public static void userDetail(String userId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		HttpClientUtils.get("http://www.appserver.example/api/userDetail", params, responseHandler);
	}

	/**
	 * Posts the editable profile fields keyed by userID; the password is changed only through
	 * updatePassword.
	 */
	public static void updateUser(String userId, String nickname, String email, String name, String mobile,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("nickname", nickname);
		params.put("email", email);
		params.put("name", name);
		params.put("mobile", mobile);
		HttpClientUtils.post("http://www.appserver.example/api/updateUser", params, responseHandler);
	}

	/**
	 * Hashes all three passwords, so any server check that newPassword equals rePassword compares
	 * digests; equal plain texts give equal digests, so the result is unchanged.
	 */
	public static void updatePassword(String userId, String password, String newPassword, String rePassword,
			final AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("password", StringUtils.md5Hex(password));
		params.put("newPassword", StringUtils.md5Hex(newPassword));
		params.put("rePassword", StringUtils.md5Hex(rePassword));
		HttpClientUtils.post("http://www.appserver.example/api/updatePassword", params, responseHandler);
	}

	/**
	 * Pages through the user's messages; with start 20 and limit 10 the query carries start=20 and
	 * limit=10.
	 */
	public static void userMsgList(String userId, Pageable pageable, final AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		// Concatenating with "" turns the getter result into a String whatever its numeric type; a
		// null pageable throws NullPointerException here before any request is made.
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());
		HttpClientUtils.get("http://www.appserver.example/api/userMsgList", params, responseHandler);
	}

	/**
	 * Uses the same paging pattern as userMsgList, against the favorites endpoint.
	 */
	public static void userFavoriteList(String userId, Pageable pageable, final AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());
		HttpClientUtils.get("http://www.appserver.example/api/userFavoriteList", params, responseHandler);
	}

	/**
	 * Fetches the user's whole car list with no paging parameters.
	 */
	public static void userCarList(String userId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		HttpClientUtils.get("http://www.appserver.example/api/userCarList", params, responseHandler);
	}

	/**
	 * Sends the registration date as a preformatted string under the key "registerDateString", so
	 * the caller chooses its format.
	 */
	public static void addUserCar(String userId, String carModelID, String carPlateNumber, String userCarRegisterDate, Boolean isDefault,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("carModelID", carModelID);
		params.put("carPlateNumber", carPlateNumber);
		params.put("registerDateString", userCarRegisterDate);
		// Unboxes the Boolean, so true gives "1", false gives "0", and null throws
		// NullPointerException.
		params.put("isDefault", isDefault ? "1" : "0");
		HttpClientUtils.post("http://www.appserver.example/api/addUserCar", params, responseHandler);
	}

	/**
	 * Same fields as addUserCar plus userCarID, which picks the car to overwrite.
	 */
	public static void updateUserCar(String userId, String userCarID, String carModelID, String carPlateNumber, String userCarRegisterDate,
			Boolean isDefault, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("userCarID", userCarID);
		params.put("carModelID", carModelID);
		params.put("carPlateNumber", carPlateNumber);
		params.put("registerDateString", userCarRegisterDate);
		params.put("isDefault", isDefault ? "1" : "0");
		HttpClientUtils.post("http://www.appserver.example/api/updateUserCar", params, responseHandler);
	}

	/**
	 * Deletes via POST with both userID and userCarID.
	 */
	public static void delUserCar(String userId, String userCarId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("userCarID", userCarId);
		HttpClientUtils.post("http://www.appserver.example/api/delUserCar", params, responseHandler);
	}

	/**
	 * Calls the get overload that takes no RequestParams, since the brand list needs no input.
	 */
	public static void carBrandList(AsyncHttpResponseHandler responseHandler) {
		HttpClientUtils.get("http://www.appserver.example/api/carBrandList", responseHandler);
	}

	/**
	 * Lists models for one brand; carBrandId is sent under the key "carBrandID".
	 */
	public static void carModelList(String carBrandId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("carBrandID", carBrandId);
		HttpClientUtils.get("http://www.appserver.example/api/carModelList", params, responseHandler);
	}

	/**
	 * Coordinates arrive as strings and go out unparsed; orderType and cityName are also passed
	 * through, with paging added last.
	 */
	public static void businessList(String longitude, String latitude, String cityName, String orderType, Pageable pageable,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("cityName", cityName);
		params.put("orderType", orderType);
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());
		HttpClientUtils.get("http://www.appserver.example/api/businessList", params, responseHandler);
	}

	/**
	 * Sends userID together with the business and the caller's position, so one reply can depend
	 * on both user and location.
	 */
	public static void businessDetail(String userId, String businessId, String longitude, String latitude, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("businessID", businessId);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpClientUtils.get("http://www.appserver.example/api/businessDetail", params, responseHandler);
	}

	/**
	 * Pages through one business's evaluations with the shared start and limit pattern.
	 */
	public static void businessEvaluateList(String businessId, Pageable pageable, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("businessID", businessId);
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());		
		HttpClientUtils.get("http://www.appserver.example/api/businessEvaluateList", params, responseHandler);
	}

	/**
	 * Has no user or filter argument, only paging; the request path is spelled "encyclopediaList"
	 * in lowercase.
	 */
	public static void encyClopediaList(Pageable pageable, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());		
		HttpClientUtils.get("http://www.appserver.example/api/encyclopediaList", params, responseHandler);
	}

	/**
	 * Same paging-only request as encyClopediaList, aimed at the traffic list.
	 */
	public static void trafficList(Pageable pageable, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());		
		HttpClientUtils.get("http://www.appserver.example/api/trafficList", params, responseHandler);
	}

	/**
	 * Pages through one user's upkeep records.
	 */
	public static void upkeepRecordList(String userId, Pageable pageable, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());		
		HttpClientUtils.get("http://www.appserver.example/api/upkeepRecordList", params, responseHandler);
	}

	/**
	 * Pages through one user's orders with the same start and limit keys.
	 */
	public static void orderList(String userId, Pageable pageable, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("start", "" + pageable.getStart());
		params.put("limit", "" + pageable.getLimit());		
		HttpClientUtils.get("http://www.appserver.example/api/orderList", params, responseHandler);
	}

	/**
	 * Sends both userID and orderID, so the order is requested in the context of that user.
	 */
	public static void orderDetail(String userId, String orderId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("orderID", orderId);
		HttpClientUtils.get("http://www.appserver.example/api/orderDetail", params, responseHandler);
	}

	/**
	 * Posts the booking fields as given; orderDate is a caller-formatted string and memo may carry
	 * free text.
	 */
	public static void createOrder(String userId, String businessID, String carModelID, String orderDate, String name, final String mobile,
			String carPlateNumber, String memo, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("businessID", businessID);
		params.put("carModelID", carModelID);
		params.put("orderDate", orderDate);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("carPlateNumber", carPlateNumber);
		params.put("memo", memo);
		HttpClientUtils.post("http://www.appserver.example/api/createOrder", params, responseHandler);
	}

	/**
	 * Ties the comment to an order rather than directly to a business; the business is not sent
	 * and must be found from orderID.
	 */
	public static void commentBusiness(String userId, String orderId, String content, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("orderID", orderId);
		params.put("content", content);
		HttpClientUtils.post("http://www.appserver.example/api/commentBusiness", params, responseHandler);
	}

	/**
	 * Posts the cancellation with the caller's reason text under "cancelMemo".
	 */
	public static void cancelOrder(String userId, String orderId, String cancelMemo, final AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("orderID", orderId);
		params.put("cancelMemo", cancelMemo);
		HttpClientUtils.post("http://www.appserver.example/api/cancelOrder", params, responseHandler);
	}

	/**
	 * Sends car model, mileage and date fields as strings for a GET query; none are validated or
	 * converted here.
	 */
	public static void listUpkeepItem(String carModelID, String currentMileage, String buyDate, String lastTimeUpkeepDate, String lastTimeMileage,
			final AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("carModelID", carModelID);
		params.put("currentMileage", currentMileage);
		params.put("buyDate", buyDate);
		params.put("lastTimeUpkeepDate", lastTimeUpkeepDate);
		params.put("lastTimeMileage", lastTimeMileage);
		HttpClientUtils.get("http://www.appserver.example/api/listUpkeepItem", params, responseHandler);
	}

	/**
	 * Posts the user and business pair; nothing here says whether repeating the call adds or
	 * toggles a favorite.
	 */
	public static void favoriteBusiness(String userId, String businessID, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("businessID", businessID);
		HttpClientUtils.post("http://www.appserver.example/api/favoriteBusiness", params, responseHandler);
	}

	/**
	 * Unlike businessDetail, sends only the business ID, with no user or position.
	 */
	public static void businessInfo(String businessID, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("businessID", businessID);
		HttpClientUtils.get("http://www.appserver.example/api/businessInfo", params, responseHandler);
	}

	/**
	 * Requests fuel data for a city name, with userID included in the query.
	 */
	public static void cityOil(String userId, String cityName, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userID", userId);
		params.put("cityName", cityName);
		HttpClientUtils.get("http://www.appserver.example/api/cityOil", params, responseHandler);
	}

}
