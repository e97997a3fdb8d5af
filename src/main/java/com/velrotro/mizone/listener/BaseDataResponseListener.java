/*
 * Default DataResponseListener whose success callback does nothing and whose error callback routes
 * a MiException by its numeric error code to one of five protected hooks. All the hooks are empty,
 * so a subclass overrides only the error groups it cares about. Each error is logged twice, once
 * after dispatch and once in errorResponse.
 */
package com.velrotro.mizone.listener;

import android.util.Log;

import com.velrotro.mizone.exception.MiException;

/**
 * @Title: BaseDataResponseListener.java 
 * @Package com.velrotro.mizone.listener 
 * @Description: data response message after request server  
 *  
 */
public class BaseDataResponseListener implements DataResponseListener{

	@Override
	public void dataResponseListener(int status, String message, Object... result) {
	}

	@Override
	public void errorResponse(MiException errorMsg) {
		// Dispatch runs before this log, so the "MiZoneError" entry always precedes the
		// "ReceiveData" entry for the same error.
		doAfterException(errorMsg);
		Log.i("ReceiveData", errorMsg.toString());
	}
	
	/**
	 * @Title: doAfterException 
	 * @param errorMsg
	 * @Description: parse the exception and distribute to customized function  
	 */
	private void doAfterException(MiException errorMsg) {
        // A non-numeric or null code makes parseInt throw, and errorResponse then exits before any
        // hook or log runs.
        int code = Integer.parseInt(errorMsg.getErrorCode());
        switch(code) {
        case 5998:
        case 5999:
        case 6001:
        case 6002:
        case 6003:
        case 6004:
        case 6005:
        	serverError(errorMsg);
        	break;
        case 6101:
        case 6102:
        case 6103:
        case 6104:
        case 6105:
        case 6106:
        case 6107:
        case 6108:
        case 6109:
        	userInfoError(errorMsg);
        	break;
        case 6201:
        case 6202:
        case 6203:
        case 6204:
        case 6205:
        	storeError(errorMsg);
        	break;
        case 6301:
        case 6302:
        case 6303:
        case 6304:
        	shareError(errorMsg);
        	break;
        case 6401:
        case 6402:
        case 6403:
        case 6404:
        case 6405:
        	gameError(errorMsg);
        	break;
        // Codes outside the listed groups, such as 6000 or 6110, reach no hook but are still
        // logged below.
        default:
        	break;
        }
        Log.i("MiZoneError", errorMsg.toString());
	}
	
	protected void httpConnectionError(MiException errorMsg) {
	}
	protected void userInfoError(MiException errorMsg) {
	}
	protected void shareError(MiException errorMsg) {
	}
	protected void storeError(MiException errorMsg) {
	}
	protected void serverError(MiException errorMsg) {
	}

	protected void gameError(MiException errorMsg) {
	}
}
