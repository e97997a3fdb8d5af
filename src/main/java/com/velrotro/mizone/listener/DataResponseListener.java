package com.velrotro.mizone.listener;

import com.velrotro.mizone.exception.MiException;

/**
 * @Title: DataResponseListener.java 
 * @Package com.velrotro.mizone.listener 
 * @Description:  callback interface after request  
 *  
 */
public interface DataResponseListener {
	
	/**
	 * @Title: errorResponse 
	 * @param errorMsg
	 * @Description:   error after http request
	 */
	public void errorResponse(MiException errorMsg);
	
	/**
	 * @Title: dataResponseListener 
	 * @param status
	 * @param message
	 * @param result           data
	 * @Description:  callback for requesting api server
	 */
	public void dataResponseListener(int status,String message,Object... result);
}
