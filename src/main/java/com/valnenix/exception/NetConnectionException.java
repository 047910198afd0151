/*
 * Checked exception wrapping a cause; the HTTP helpers pass the request URL as its message.
 */
package com.valnenix.exception;

/**
 * 服务器无响应异常
 */
public class NetConnectionException extends Exception {

	public NetConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
