/*
 * Wraps each backend endpoint the client calls in a static method that turns its arguments into
 * request parameters and returns the JSON reply. Each method takes the same path: build a fresh
 * list of NameValuePairEx entries, turn each argument into text by concatenating it onto an empty
 * string, append a fixed path to Define.BASEURL, and pass both to HttpClientUtils.requestByPost or
 * requestByGet. The class has no fields, so calls share no state here and need no set-up call
 * first. Only verification adds file entries; every other entry is a plain string. Replies are
 * returned as received, with no check of status or content in this class.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 这个类包含后台操作的方法
 * 
 */
public class BaseDataService {

	/**
	 * 用户登录并返回JSON对象
	 * 
	 * @param loginName
	 *            用户名
	 * @param passWord
	 *            密码
	 * @param type
	 *            类型
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 * 
	 */
	public static JSONObject loginUser(String loginName, String passWord,
			int type) throws NetConnectionException, JSONException {
		// Login sends three string fields by POST and returns the reply unchanged, so the caller
		// must read the JSON to tell success from failure.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		// Concatenating onto "" means a null loginName or passWord is sent as the four-letter text
		// null rather than left out, and an int type of 2 goes out as "2".
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", "" + loginName));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"passWord", "" + passWord));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", "" + type));
		// The key names loginName, passWord and type are also used by resgisterUser; the two lists
		// are built separately, so renaming a key in one does not change the other.
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/login.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 注册验证码
	 * 
	 * @param mobile
	 *            手机号码
	 * @param code
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject sendCodeRegister(String mobile, String code)
			throws NetConnectionException, JSONException {
		// Posts the mobile number and the code. The code is supplied by the caller, and this
		// method neither creates nor checks it.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mobile", "" + mobile));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"code", "" + code));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/main/sendCodeRegister.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 忘记密码短信
	 * 
	 * @param mobile
	 *            手机号码
	 * @param code
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject sendfindPassWord(String mobile, String code)
			throws NetConnectionException, JSONException {
		// Builds exactly the same two fields as sendCodeRegister, mobile and code; only the
		// endpoint path differs, so a change to one field list must be made in both by hand.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mobile", "" + mobile));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"code", "" + code));
		obj = HttpClientUtils
				.requestByPost(Define.BASEURL
						+ "/LogisticalMgr/main/sendfindPassWord.do",
						nameValuePairExs);
		return obj;
	}

	/**
	 * 判断是否审核过
	 * 
	 * @param userId
	 *            用户Id
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getAuditState(String userId)
			throws NetConnectionException, JSONException {
		// Sends a single userId by POST; a null id reaches the server as the text null, because it
		// is concatenated onto an empty string.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		obj = HttpClientUtils
				.requestByPost(Define.BASEURL
						+ "/LogisticalMgr/member/getAuditState.do",
						nameValuePairExs);
		return obj;
	}

	/**
	 * 注册用户
	 * 
	 * @param loginName
	 *            用户名
	 * @param passWord
	 *            密码
	 * @param type
	 *            类型
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 * 
	 */
	public static JSONObject resgisterUser(String loginName, String passWord,
			int type) throws NetConnectionException, JSONException {
		// Same three fields and same POST as loginUser; only the path under /LogisticalMgr/member/
		// differs, and type is stringified the same way, for example 1 becomes "1".
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", "" + loginName));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"passWord", "" + passWord));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", "" + type));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/resgisterUser.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取Banner
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getBanner() throws NetConnectionException,
			JSONException {
		// An empty list is still created and passed because requestByPost takes a parameter list;
		// the request carries no fields at all.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/main/getBanner.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 消息列表的获取
	 * 
	 * @return JSON对象
	 * @param userId
	 *            用户Id
	 * @param pageSize
	 * @param pageNum
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getMessageList(String userId, int pageSize,
			int pageNum) throws NetConnectionException, JSONException {
		// Paging values are sent as given, with no range check, so a pageSize of 0 or a negative
		// pageNum reaches the server unchanged; for example pageSize 10 and pageNum 1 become "10"
		// and "1".
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));
		// The paging keys here are lower-case pageSize and pageNum, while getOrderList sends
		// PageSize and PageNum; a server that matches names exactly sees these as different keys.
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/getMessageList.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 验证司机身份
	 * 
	 * @return JSON对象
	 * @param userId
	 *            用户Id
	 * @param realName
	 *            真实姓名
	 * @param empNo
	 *            身份证号
	 * @param idCard
	 *            驾驶证
	 * @param img
	 *            图片
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject verification(String userId, String realName,
			String empNo, String idCard, List img)
			throws NetConnectionException, JSONException {
		// The four text fields are added first, then one file entry per accepted image; the text
		// values are stringified with "" + as elsewhere.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"realName", "" + realName));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"empNo", "" + empNo));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"idCard", "" + idCard));
		// img must not be null, and each element must be a Map holding a type and a path key; a
		// non-Map element fails with ClassCastException at the cast below.
		for (int k = 0; k < img.size(); k++) {
			Map map = (Map) img.get(k);
			// type is read through toString and parsed, so the string "1" and the Integer 1 both
			// give 1; text that is not a whole number throws NumberFormatException, and a missing
			// type key yields null, whose toString throws NullPointerException.
			int type = new Integer(map.get("type").toString());
			// Type 1 becomes a file entry named Img0 holding the path string. Any type other than
			// 1 or 2 is skipped with no error. Worked case: a list of {type 2, path /a.jpg} then
			// {type 1, path /b.jpg} adds Img1=/a.jpg and then Img0=/b.jpg, following list order.
			if (type == 1) {
				String file = map.get("path").toString();
				nameValuePairs.add(new NameValuePairEx(
						NameValuePairEx.TYPE_FILE, "Img0", file));
			}
			// A second plain if rather than else-if; since one value cannot equal both 1 and 2,
			// the result is the same. Two entries of the same type each add an entry under the
			// same name.
			if (type == 2) {

				String file = map.get("path").toString();
				nameValuePairs.add(new NameValuePairEx(
						NameValuePairEx.TYPE_FILE, "Img1", file));
			}
		}
		// The text fields and file entries go in one list to requestByPost; how file entries are
		// encoded on the wire is decided inside HttpClientUtils.
		JSONObject jsonobj = HttpClientUtils
				.requestByPost(Define.BASEURL
						+ "/LogisticalMgr/member/verification.do",
						nameValuePairs);
		return jsonobj;

	}

	/**
	 * 找回密码
	 * 
	 * @return JSON对象
	 * @param phone
	 *            电话
	 * @param newPassWord
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject findPassWord(String phone, String newPassWord)
			throws NetConnectionException, JSONException {
		// The phone argument is sent under the key mobile, the same key sendfindPassWord uses, so
		// the caller passes the number that received the code.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"mobile", "" + phone));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"newPassWord", "" + newPassWord));

		JSONObject jsonobj = HttpClientUtils
				.requestByPost(Define.BASEURL
						+ "/LogisticalMgr/member/findPassWord.do",
						nameValuePairs);
		return jsonobj;
	}

	/**
	 * 重置密码
	 * 
	 * @return JSON对象
	 * @param userId
	 * @param newPassWord
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject resetPassWord(String userId, String newPassWord)
			throws NetConnectionException, JSONException {
		// Unlike findPassWord, this identifies the account by userId rather than by mobile number,
		// with the new password as the only other field.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"newPassWord", "" + newPassWord));

		JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/resetPassWord.do", nameValuePairs);
		return jsonobj;

	}

	/**
	 * 我的地址列表
	 * 
	 * @return JSON对象
	 * @param userId
	 *            用户id
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject getMyAddressList(String userId)
			throws NetConnectionException {
		// This method declares only NetConnectionException, so callers do not have to handle
		// JSONException here as they do for most other methods.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/getMyAddressList.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 添加地址
	 * 
	 * @return JSON对象
	 * @param userId
	 *            用户id
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject addUserAddress(String userId, String name,
			String phone, String privancename, String cityname,
			String areaname, String address, String lat, String lng)
			throws NetConnectionException {
		// Nine string fields are sent by GET. lat and lng arrive as Strings and are passed through
		// unchanged, unlike updateLocation, which takes doubles.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"name", "" + name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", "" + phone));
		// The values of privancename, cityname and areaname go out under the keys privanceId,
		// cityId and areaId; whatever text the caller passes is sent under those keys as it is.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"privanceId", "" + privancename));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cityId", "" + cityname));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areaId", "" + areaname));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"address", "" + address));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lat", "" + lat));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lng", "" + lng));
		// A GET request carries this data; the same list type is accepted by requestByGet and
		// requestByPost.
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/addUserAddress.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 修改地址
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject editUserAddress(String userAddressId,
			String name, String phone, String privancename, String cityname,
			String areaname, String address) throws NetConnectionException {
		// The record is chosen by userAddressId alone; no userId is sent, unlike addUserAddress.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userAddressId", "" + userAddressId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"name", "" + name));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", "" + phone));
		// As in addUserAddress, the three region arguments are sent under the Id-suffixed keys
		// privanceId, cityId and areaId.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"privanceId", "" + privancename));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cityId", "" + cityname));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areaId", "" + areaname));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"address", "" + address));
		// lat and lng are always sent, and always as empty strings; this method has no parameter
		// through which a caller could supply coordinates.
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lat", ""));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lng", ""));
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/editUserAddress.do", nameValuePairs);

		return jsonobj;
	}

	/**
	 * 获取省
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject getArea() throws NetConnectionException {
		// Takes no arguments and sends an empty parameter list by GET.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getArea.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 删除用户地址
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject deleteUserAddress(String userAddressId)
			throws NetConnectionException {
		// Sends only userAddressId; a null id is sent as the text null.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userAddressId", "" + userAddressId));
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/deleteUserAddress.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 添加车辆
	 * 
	 * @param userId
	 * @param privanceId
	 * @param cityId
	 * @param areaId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject addUserCar(String userId, String privanceId,
			String cityId, String areaId) throws NetConnectionException,
			JSONException {
		// Sends four string fields by GET, using the same privanceId, cityId and areaId keys as
		// the address methods.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"privanceId", "" + privanceId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"cityId", "" + cityId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"areaId", "" + areaId));

		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/addUserCar.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取车身类型
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject getCarType() throws NetConnectionException {
		// No parameters; an empty list is passed because requestByGet takes one.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getCarType.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取商品类型
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject getGooodsType() throws NetConnectionException {
		// No parameters; the path segment matches the method name letter for letter.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getGooodsType.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 创建订单
	 * 
	 * @param userId
	 * @param startAddressId
	 * @param endAddressId
	 * @param startDate
	 * @param startDate_startTime
	 * @param startDate_endTime
	 * @param endDate
	 * @param endDate_startTime
	 * @param endDate_endTime
	 * @param goodsWeight
	 * @param goodsTypeId
	 * @param carTypeId
	 * @param carLengthId
	 * @param quotation
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject createOrder(String userId, String startAddressId,
			String endAddressId, String startDate, String startDate_startTime,
			String startDate_endTime, String endDate,
			String endDate_startTime, String endDate_endTime,
			String goodsWeight, String goodsTypeId, String carTypeId,
			String carLengthId, String quotation)
			throws NetConnectionException, JSONException {
		// Sends fourteen string fields by GET, one per argument, each turned into text by
		// concatenation so that nulls become null.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));

		// The address arguments end in Id, but the keys are startAddress and endAddress without
		// the suffix.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startAddress", "" + startAddressId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"endAddress", "" + endAddressId));

		// Dates and times are passed through as the caller formatted them; nothing here checks the
		// format or that the end comes after the start.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startDate", "" + startDate));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startDate_startTime", "" + startDate_startTime));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startDate_endTime", "" + startDate_endTime));

		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"endDate", "" + endDate));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"endDate_startTime", "" + endDate_startTime));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"endDate_endTime", "" + endDate_endTime));

		// goodsTypeId and carTypeId are sent as goodsType and carType, while carLengthId keeps its
		// own name as the key; goodsWeight is a String, so no numeric check happens here.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"goodsWeight", "" + goodsWeight));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"goodsType", "" + goodsTypeId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"carType", "" + carTypeId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"carLengthId", "" + carLengthId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"quotation", "" + quotation));

		// All fourteen fields go through requestByGet.
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/createOrder.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取保险当前基准额度
	 * 
	 * @return JSON对象
	 * 
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */

	public static JSONObject getSafeMoney() throws NetConnectionException {
		// No parameters, sent by GET.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/getSafeMoney.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 生成保险
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @param userId
	 *            用户id
	 * @param orderId
	 *            订单Id
	 * @param safeAmount
	 *            保险费用
	 * @param JHPhone
	 *            固话
	 * @param policy_holderType
	 *            投保人类型
	 * @param freight
	 *            货物信息
	 * @param driverUserId
	 *            司机Id
	 * @throws JSONException
	 *             JSON解析异常
	 */

	public static JSONObject createSafe(String orderId, String userId,
			String driverUserId, String freight, String safeAmount,
			int policy_holderType, String insuranceCost, String JHPhone)
			throws NetConnectionException, JSONException {
		// Several adjacent parameters are Strings, so swapping orderId and userId or freight and
		// safeAmount at a call site still compiles and sends the values under the wrong keys; the
		// positional order is orderId, userId, driverUserId, freight, safeAmount,
		// policy_holderType, insuranceCost, JHPhone.
		JSONObject obj = null;

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"driverUserId", "" + driverUserId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"freight", "" + freight));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"safeAmount", "" + safeAmount));
		// Entries are added in a different order from the parameters: JHPhone comes before
		// policy_holderType and insuranceCost here.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"JHPhone", "" + JHPhone));
		// policy_holderType is the only int field and is stringified directly, so 1 becomes "1".
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"policy_holderType", "" + policy_holderType));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"insuranceCost", "" + insuranceCost));

		// All eight fields go through requestByGet.
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/createSafe.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 用户发货
	 * 
	 * @param orderId
	 *            订单id
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject goodsStartSend(String orderId)
			throws NetConnectionException, JSONException {
		// Posts only orderId.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/order/goodsStartSend.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 确认发货
	 * 
	 * @param orderId
	 *            订单id
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject goodsSendtoAdd(String orderId)
			throws NetConnectionException, JSONException {
		// Same single orderId field and POST as goodsStartSend; only the path differs.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/order/goodsSendtoAdd.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 司机接单消除推送订单
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject eliminateDriver() throws NetConnectionException,
			JSONException {
		// Sends no parameters at all, not even an order or user id.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/eliminateDriver.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 新订单的接单抢单,订单列表的获取
	 * 
	 * @param userId
	 * @param type
	 * @param userType
	 * @param PageSize
	 * @param pageNum
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getOrderList(String userId, int type,
			int userType, int PageSize, int pageNum)
			throws NetConnectionException, JSONException {
		// Sends five fields by GET; type and userType are ints turned into text, for example 0
		// becomes "0".
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", "" + type));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userType", "" + userType));
		// The keys are PageSize and PageNum with capitals. The argument pageNum is sent as
		// PageNum, so pageSize 20 and pageNum 3 give PageSize=20 and PageNum=3.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PageSize", "" + PageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"PageNum", "" + pageNum));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/getOrderList.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 司机评价
	 * 
	 * @param orderId
	 * @param attitudeStarLeve
	 * @param speedStarLeve
	 * @param remark
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject driverEvaluate(String orderId,
			int attitudeStarLeve, int speedStarLeve, String remark)
			throws NetConnectionException, JSONException {
		// The two star ratings are ints sent with no range check, so 5 becomes "5" and a 0 or 9 is
		// sent unchanged too; a null remark becomes the text null.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"attitudeStarLeve", "" + attitudeStarLeve));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"speedStarLeve", "" + speedStarLeve));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"remark", "" + remark));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/driverEvaluate.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 上传地址位置
	 * 
	 * @param userId
	 * @param lat
	 * @param lng
	 * @param address
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject updateLocation(String userId, double lat,
			double lng, String address) throws NetConnectionException,
			JSONException {
		// lat and lng are doubles, and concatenation uses Double.toString: 30.25 becomes "30.25",
		// but a value under 0.001 in magnitude switches to scientific form, so 0.0005 becomes
		// "5.0E-4", and NaN becomes "NaN".
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lat", "" + lat));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"lng", "" + lng));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"address", "" + address));
		// Posted, unlike addUserAddress, which sends its coordinates as Strings by GET.
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/updateLocation.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取订单金额列表
	 * 
	 * @param orderId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getPriceByOrder(String orderId)
			throws NetConnectionException, JSONException {
		// Sends only orderId by GET.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/getPriceByOrder.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getOrderDetail(String orderId)
			throws NetConnectionException, JSONException {
		// Sends only orderId by GET.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/getOrderDetail.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 获取上次保险信息
	 * 
	 * @param orderId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getSafeDetail(String orderId)
			throws NetConnectionException, JSONException {
		// Reads insurance details by orderId, while updateSafeDetail writes them by safeId, so the
		// caller needs the safe id from a reply before it can update.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/getSafeDetail.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 订单完结价格修改
	 * 
	 * @param safeId
	 * @param YFCost
	 * @param SJWeight
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject updateSafeDetail(String safeId, String YFCost,
			String SJWeight) throws NetConnectionException, JSONException {
		// YFCost and SJWeight are Strings passed through unchanged, with no numeric check, and
		// posted with safeId.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"safeId", "" + safeId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"YFCost", "" + YFCost));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"SJWeight", "" + SJWeight));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/order/updateSafeDetail.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 积分商城的商品获取
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getIntegralGoods() throws NetConnectionException,
			JSONException {
		// No parameters, sent by GET.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getIntegralGoods.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 积分商城兑换商品
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject exchangeGoods(String userId, String userAddressId,
			String exchangeGoodsId, String contacts, String phone)
			throws NetConnectionException, JSONException {
		// Posts five string fields; userAddressId is the same id the address methods use.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userAddressId", "" + userAddressId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"exchangeGoodsId", "" + exchangeGoodsId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"contacts", "" + contacts));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", "" + phone));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/exchangeGoods.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 积分商城兑换记录
	 * 
	 * @param userId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject exchangeGoodsRecord(String userId)
			throws NetConnectionException, JSONException {
		// Posts only userId.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		obj = HttpClientUtils.requestByPost(Define.BASEURL
				+ "/LogisticalMgr/member/exchangeGoodsRecord.do",
				nameValuePairExs);
		return obj;
	}

	/**
	 * 意见反馈
	 * 
	 * @param userId
	 * @param content
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject addfeedBack(String userId, String content)
			throws NetConnectionException, JSONException {
		// Free-text content is sent as a field by GET; a null content becomes the text null.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"content", "" + content));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/addfeedBack.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 商务中心数据填写
	 * 
	 * @param userId
	 * @param name
	 * @param phone
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject addBusiness(String userId, String name,
			String phone) throws NetConnectionException, JSONException {
		// Sends three string fields by GET.
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"name", "" + name));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"phone", "" + phone));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/addBusiness.do", nameValuePairExs);
		return obj;
	}

	/**
	 * Fetches one message by userMessageId through GET, the single-item counterpart of
	 * getMessageList; it sends no userId.
	 */
	public static JSONObject getMessageDetail(String userMessageId)
			throws NetConnectionException, JSONException {
		JSONObject obj = null;
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userMessageId", "" + userMessageId));
		obj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/member/getMessageDetail.do", nameValuePairExs);
		return obj;
	}

	/**
	 * 新版本信息
	 * 
	 * @param version
	 * @param pt
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 */
	public static JSONObject getVersionInfo(double version, String pt)
			throws NetConnectionException, JSONException {

		// version is a double turned into text with Double.toString, so 1 becomes "1.0" and 2.15
		// becomes "2.15"; pt is sent as given.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"version", "" + version));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pt", "" + pt));
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getVersionInfo.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 获取二维码地址
	 * 
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject getQrcode() throws NetConnectionException,
			JSONException {
		// No parameters; the reply is returned without any check.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getQrcode.do", nameValuePairs);
		return jsonobj;
	}

	/**
	 * 维护订单状态
	 * 
	 * @param orderId
	 * @return JSON对象
	 * @throws NetConnectionException
	 *             服务器无响应异常
	 * @throws JSONException
	 *             JSON解析异常
	 */
	public static JSONObject resetOrderState(String orderId)
			throws NetConnectionException, JSONException {
		// Sends only orderId by GET.
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"orderId", "" + orderId));
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/order/resetOrderState.do", nameValuePairs);
		return jsonobj;
	}

}
