/*
 * Holds a service id, a context and a movement flag; statusMove starts false and changes only
 * through its setter. The no-argument constructor leaves the id at 0 and the context null.
 */
package com.velrotro.mizone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrotro.mizone.R;

public class TbuddyView {
	
	private int serviceId;
	private boolean statusMove = false;
	private Context context;
	 
	public TbuddyView(){
		
	}
	
	public TbuddyView(int serviceId,Context context){
		this.context = context;
		this.serviceId = serviceId;
	}
	
	private void init(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		LinearLayout linear = (LinearLayout)layoutInflater.inflate(R.layout.tbuddy_item_layout, null);
		Button tbuddyBtn = (Button)linear.findViewById(R.id.btn_tbuddy_item);
	}

	public boolean isStatusMove() {
		return statusMove;
	}

	public void setStatusMove(boolean statusMove) {
		this.statusMove = statusMove;
	}
	

}
