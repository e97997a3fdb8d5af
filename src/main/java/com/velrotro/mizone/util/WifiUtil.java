/*
 * Answers connectivity questions through Android system services: whether the GPS provider is on,
 * whether the Wi-Fi radio is on, and whether Wi-Fi or mobile data is connected. The shared
 * instance holds a Context that setContext must supply before any check runs.
 */
package com.velrotro.mizone.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
	
	private Context context;

	private static WifiUtil instance = null;
	
	public static WifiUtil getInstance() {
		if (instance == null){
			instance = new WifiUtil();
		}
		return instance;
	}
	/**
	 * 检测GPS是否开启
	 */
	public boolean isGpsEnable(){
		
		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the GPS provider is switched on in settings, not whether a location fix
		// exists.
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * 检测Wifi是否开启
	 */
	
	public boolean isWifiEnable(){
		
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// True when the Wi-Fi radio is on, even if no network is joined; isWifiConnected checks
		// for an actual connection.
		return manager.isWifiEnabled();
		
	}
	
	/**
	 * 检测Wifi网络是否连接
	 */
	public boolean isWifiConnected(){
		boolean connected = false;
		
		NetworkInfo.State state = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  
		// Only CONNECTED counts; CONNECTING and every other state give false.
		if(state == NetworkInfo.State.CONNECTED){connected = true;} 
		
		return connected;
	}
	
	/**
	 * 检测移动网络是否连接
	 */
	public boolean isNetworkConnected(){
		boolean connected = false;
		
		// A device without a mobile radio has no mobile network info.
		NetworkInfo mobile = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo( ConnectivityManager.TYPE_MOBILE);  
		if(mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED){connected = true;} 
		
		return connected;
	}
	/**
	 * 检测是否有可用的网络
	 */
	public boolean isNetWorkAvailable(){
		boolean available = false;
		
		// Short-circuits, so the mobile network is checked only when Wi-Fi is not connected.
		if(isWifiConnected()||isNetworkConnected()){
			available = true;
		}
		
		return available;
	}
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
