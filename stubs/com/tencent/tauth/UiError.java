// Stand-in for the QQ Connect SDK's UiError: an error answer of a QQ login.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
