package com.velrotro.mizone.exception;

/**
 * An error handed to DataResponseListener.errorResponse: a status code and the error code text.
 */
public class MiException extends Exception {

	private int code;

	private String errorCode;

	public MiException(int code, String errorCode, String message) {
		super(message);
		this.code = code;
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "MiException [code=" + code + ", errorCode=" + errorCode + ", message=" + getMessage() + "]";
	}
}
