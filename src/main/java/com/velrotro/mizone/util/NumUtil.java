/*
 * Builds number displays in a LinearLayout out of ImageViews: an optional coin or diamond icon,
 * then a prefix sign image, then one digit image per character. The public get and display methods
 * choose which icons lead and whether the layout is cleared first. Each of them ends in
 * disposeNum, which turns the number string into digit images taken from MiContent.NUMBER.
 */
package com.velrotro.mizone.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotro.mizone.R;
import com.velrotro.mizone.content.MiContent;

public class NumUtil {
	
	public final int ADD_DIAMOND = 1;					// 钻石数量
	public final int ADD_GOLD    = 2;					// 金币数量
	public final int PIC_ADD     = 3;					// 加号图片
	public final int PIC_DISPLAY = 4;					// 显示 前缀X 图片
	public final int PIC_DIAMOND = 5;					// 钻石图片
	public final int PIC_GOLD    = 6;					// 金币图片
	public int margin            = 45;					// 间距
	/**
	 * Values above this are drawn as the digits of max followed by a plus image, so 123456 shows
	 * as 99999+.
	 */
	public int max               = 99999;				// 最大值
	public final static String ADD    = "+";			// 加号
	public final static String MULTIPLY = "X";			// 乘号
	
	@SuppressWarnings("unused")
	private static NumUtil numUtil;
	
	public void getDiamondView(Context context,LinearLayout layout,String num){
		
		layout.removeAllViews();
		addNum(context, layout, num, ADD_DIAMOND);
		
	}
	
	/**
	 * Does not clear the layout, so the gold icon, prefix sign and digits are appended after any
	 * views already there.
	 */
	public void getGoldView(Context context,LinearLayout layout,String num){
		
		addNum(context, layout, num, ADD_GOLD);
		
	}
	
	/**
	 * Also appends without clearing, and puts the plus image where the other methods put the
	 * prefix image, giving coin, plus, 2, 0 for "20".
	 */
	public void getGoldAddView(Context context,LinearLayout layout,String num){
		
		getSign(context,layout,PIC_GOLD);
		getSign(context,layout,PIC_ADD);
		disposeNum(context, layout, num);
		
	}
	
	/**
	 * Shows both amounts in one row: diamond icon, prefix, digits, a spacer of margin width, then
	 * coin icon, prefix, digits.
	 */
	public void getRewardView(Context context,LinearLayout layout,String diamondNum,String goldNum){
		
		layout.removeAllViews();
		addNum(context, layout, diamondNum, ADD_DIAMOND);
		getMargin(context, layout);
		addNum(context, layout, goldNum, ADD_GOLD);
		
	}
	
	public void displayGoldView(Context context,LinearLayout layout,String num){
		
		layout.removeAllViews();
		getSign(context,layout,PIC_GOLD);
		disposeNum(context, layout, num);
		
	}
	
	public void displayDiamondView(Context context,LinearLayout layout,String num){
		
		layout.removeAllViews();
		getSign(context,layout,PIC_DIAMOND);
		disposeNum(context, layout, num);
		
	}
	
	public void displayNum(Context context,LinearLayout layout,String num){
		
		layout.removeAllViews();
		getSign(context,layout,PIC_DISPLAY);
		disposeNum(context, layout, num);
		
	}
	
	/**
	 * sing picks the leading icon; any value other than ADD_DIAMOND or ADD_GOLD adds no icon but
	 * still adds the prefix and the digits.
	 */
	private void addNum(Context context,LinearLayout layout,String num,int sing){
		
		switch (sing) {
		case ADD_DIAMOND:
			getSign(context,layout,PIC_DIAMOND);
			break;
		case ADD_GOLD:
			getSign(context,layout,PIC_GOLD);
			break;
		}
		getSign(context,layout,PIC_DISPLAY);
		disposeNum(context, layout, num);
		
	}
	
	/**
	 * Appends one ImageView for the given picture code; an unknown code still adds an ImageView,
	 * just with no image. Returns the layout it was given.
	 */
	private LinearLayout getSign(Context context,LinearLayout layout,int sing){
		
		ImageView img = new ImageView(context);
		switch (sing) {
		case PIC_ADD:
			img.setImageResource(R.drawable.scan_number_add);
			break;
		case PIC_DISPLAY:
			img.setImageResource(R.drawable.scan_number_x);
			break;
		case PIC_DIAMOND:
			img.setImageResource(R.drawable.scan_number_diamind);
			break;
		case PIC_GOLD:
			img.setImageResource(R.drawable.scan_number_coin);
			break;
		}
		layout.addView(img);
		
		return layout;
	}
	
	/**
	 * num must parse as an int, or Integer.valueOf throws NumberFormatException. For "-7" the loop
	 * draws NUMBER[10] for the minus sign and NUMBER[7] for the digit; every other character must
	 * be a digit 0 to 9 so it can index NUMBER.
	 */
	public LinearLayout disposeNum(Context context,LinearLayout layout,String num){
		
		int n = Integer.valueOf(num);
		if(n > max){

			String m = max + "";
			for(int i=0;i<m.length();i++){
				
				char c = m.charAt(i);
				int j = Integer.valueOf(c+"");
				ImageView img = new ImageView(context);
				img.setImageResource(MiContent.NUMBER[j]);
				layout.addView(img);
				
			}
			getSign(context,layout,PIC_ADD);
			return layout;
		}
		
		for(int i=0;i<num.length();i++){
			
			char c = num.charAt(i);
			
			ImageView img = new ImageView(context);
			if((c+"").equals("_") || (c+"").equals("-")){
				img.setImageResource(MiContent.NUMBER[10]);		
			}else{
				int j = Integer.valueOf(c+"");
				img.setImageResource(MiContent.NUMBER[j]);		
			}
			layout.addView(img);
			
		}
		
		return layout;
	}
	
	/**
	 * Adds an empty ImageView sized margin by 10 pixels, which serves as a gap between two groups.
	 */
	private LinearLayout getMargin(Context context,LinearLayout layout){
		
		ImageView img = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin, 10);
		img.setLayoutParams(lp);
		layout.addView(img);
		
		return layout;
	}
	
}
