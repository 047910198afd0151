/*
 * Holds app-wide state in one lazily created instance: login and user profile fields, location,
 * lookup arrays and cached lists. The fields are public and written directly by other code; for
 * example, the type threads replace carType/carTypeId and goodsType/goodsCategoryId after a fetch.
 * listThread caches maps keyed by an Integer under "bookcode", and getThread and delThread search
 * it linearly.
 */
package com.valnenix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {
	private static Data data = null;
	public static boolean iSBuy=false;
	public int mainkey;
	public long MemberKey;
	public String userid = "";
	public long mgrmemberkey;
	public int type;
	public String username;
	public String buinessname;
	public String name;
	public int sex;
	public String birthday;
	public String phone = "";
	public String empNo;
	public String DeviceId;
	public String usericon;
	public String usericonaddr;
	public String idenify;
	public double balance;
	public String userintegral;
	public String buinessPhone;
	public String identifypositive;
	public String identifynegative;
	public Integer auditState=0;
	public int iskey;
	public String LoginWay="";
	public int IsFirstLogin = 0;
	public Map mapImgData = new HashMap();
	public Map mapUser = new HashMap();
	public List p_list = new ArrayList();
	public String password;
	public String token;
	public int[] sharestate;
	public String[] sharetype;
	public String[] insurance;
	public String[] ins_fee;
	public List userInfoList = new ArrayList();
	public List patchsList = new ArrayList();
	public String[] carType;
	public String[] carTypeId;
	public String[] goodsType;
	public String[] goodsCategoryId;
	public int VipType;
	public int count = 0;
	public Double highest_Temperature=0.0;
	public Double latitude=0.0;
	public Double longitude=0.0;
	public String address = "";
	public int gap = 0;
	public List ListCarBook = new ArrayList();
	public List listBm = new ArrayList();
	public List listMc = new ArrayList();
	public boolean isNetAvailable = false;
	public boolean isLogin=false;
	public List listBanner= new ArrayList();
	public List listBanner1= new ArrayList();
	
	public boolean newMessage = false;
	
	/**
	 * Synchronized so two threads calling at once cannot each create an instance; only creation is
	 * guarded, not reads or writes of the fields.
	 */
	public static synchronized Data getInstance() {
		if (data == null)
			data = new Data();
		return data;
	}
	
	// 缓存 概况
	public List listThread = new ArrayList();

	/**
	 * 删除概况
	 * 
	 * @param bookcode
	 */
	public void delThread(int bookcode) {
		// Scans the whole list and keeps the last matching index, so with duplicate codes only the
		// last entry is removed; with no match sel stays -1 and the list is unchanged. Every entry
		// must hold an Integer under "bookcode" for the cast and unboxing to succeed.
		int i = 0, sel = -1;
		for (i = 0; i < listThread.size(); i++) {
			Map map = (Map) listThread.get(i);
			int _bookcode = (Integer) map.get("bookcode");
			if (bookcode == _bookcode) {
				sel = i;
			}
		}
		if (sel >= 0)
			listThread.remove(sel);
	}

	/**
	 * 查询是否有概况
	 * 
	 * @param bookcode
	 * @return
	 */
	public Map getThread(int bookcode) {
		// Returns the first match, while delThread removes the last, so with duplicates the two
		// refer to different entries; null means nothing is cached for that code.
		int i = 0;

		for (i = 0; i < listThread.size(); i++) {
			Map map = (Map) listThread.get(i);
			int _bookcode = (Integer) map.get("bookcode");
			if (bookcode == _bookcode) {
				return map;
			}
		}
		return null;
	}

}
