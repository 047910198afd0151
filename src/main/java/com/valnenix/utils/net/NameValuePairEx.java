/*
 * Read-only request parameter holding a type, a name and a value. For TYPE_FILE the value is a
 * path, and the POST helper uploads that file as a multipart part.
 */
package com.valnenix.utils.net;

/**
 * 请求参数：普通字段或文件（value 为文件路径）
 */
public class NameValuePairEx {

	public static final int TYPE_STRING = 0;
	public static final int TYPE_FILE = 1;

	private int type;
	private String name;
	private String value;

	public NameValuePairEx(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
