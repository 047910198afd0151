/*
 * Holds app-wide settings: the backend address (read once at class load from a system property,
 * with a local default), the file prefix built on it, the page size and the image options.
 */
package com.valnenix.config;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局配置：后台地址、分页大小和图片选项
 */
public class Define {

	/**
	 * 后台地址；指向本机的后台，可用系统属性 wuliu.backend 改写
	 */
	public static final String BASEURL = System.getProperty("wuliu.backend", "http://localhost:8686");

	/**
	 * 图片等文件的地址前缀，服务器返回的相对路径接在后面
	 */
	public static final String BASEADDR = BASEURL + "/LogisticalMgr/";

	/**
	 * 列表每页条数
	 */
	public static final int CountEveryPage = 10;

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}
}
