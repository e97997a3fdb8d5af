/*
 * Shows the user's characters as pages of up to five in a ViewFlipper and keeps animating one
 * randomly chosen character whose frames are already on local storage. onCreate builds the views
 * and requests the store list. onResume and dataLoaderFinished post UPDATE_UI when currentUser is
 * set, or DISPLAY_ONE_TBUDDY otherwise, and the handler builds the pages from that. PLAY_ANIMATION
 * then re-posts itself in a loop driven by currentIdList, downloadTbuddyId and isGettingRandom.
 * Finished downloads arrive through imageDownloadFinished. onPause cancels pending work and onStop
 * tears down the pages and image resources.
 */
package com.velrotro.mizone.activity.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.PictureTypeDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.AsyncImageLoader.DownloadPacket;
import com.velrotro.mizone.util.AsyncImageLoader.ImageDownloadListener;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SquareActivity extends MiBaseActivity implements OnGestureListener, DataResponseListener,
		ImageDownloadListener {
	/**
	 * Handler code that dismisses the progress dialog. It is posted after store data is saved and
	 * on any error response.
	 */
	protected static final int DISS_PROCESS = 0x2a4;

	// 商城和分享按钮
	private Button btn_shop, btn_share;

	/**
	 * Collects every TbuddyData built by any page, across rebuilds, until onStop clears their
	 * lists and empties this list.
	 */
	private ArrayList<TbuddyData> tbDataList;

	/**
	 * Collects every TbuddyView built by any page, so onStop can strip their children in one pass.
	 */
	private ArrayList<TbuddyView> tbViewList;

	/**
	 * Slots per page. paging also uses a literal 5, and widgetId and imageLayoutList have five
	 * entries, so all of these must agree.
	 */
	private static final int tbuddyNum = 5;

	/**
	 * The drawable that playAnimation last started. stopAnimation drops it only while it is still
	 * running.
	 */
	private AnimationDrawable animationDrawable;


	/**
	 * Ids on the displayed page, taken from that page's tag. While it is null, playAnimation
	 * returns at once, which suspends the loop. getRandomNum indexes into it.
	 */
	private int[] currentIdList;

	// 每一个TBUDDY的动画播放总时间
	private int animTime;

	// 所有LAYOUT
	private RelativeLayout iv01, iv02, iv03, iv04, iv05;

	/**
	 * This array is built while iv01 to iv05 are still null, so it starts as five nulls.
	 * ViewFlipperView.initData overwrites its slots with the layouts of whichever page it built
	 * last.
	 */
	private RelativeLayout[] layoutWidget = { iv01, iv02, iv03, iv04, iv05 };

	/**
	 * Slot layouts in square_item, in order. Entry i of a page's id array goes into the layout
	 * with widgetId[i].
	 */
	private int[] widgetId = { R.id.iv01, R.id.iv02, R.id.iv03, R.id.iv04,
			R.id.iv05 };
	/**
	 * Root layout. Its background follows the page index, and share captures it as the picture.
	 */
	private RelativeLayout layout_all_square;


	private final int PLAY_ANIMATION = 2; //播放动画
	
	/**
	 * Shows the first animation frame of a character that just finished downloading. arg1 carries
	 * the service id.
	 */
	private final int DISPLAY_PICTURE = 3;
	
	private final int UPDATE_UI = 4; //刷新界面
	
	/**
	 * Resets the ImageView in obj to the first still picture of the id in arg1.
	 */
	private final int AFTER_ANIMATION = 5;//动画播放结束
	
	/**
	 * Hides the button passed in obj. displayClickMe posts it one second after showing the button.
	 */
	private final int DISMISS_CLICK_ME = 7;//隐藏Button
	
	/**
	 * Builds a single page that holds one fixed id, for use when no user is signed in.
	 */
	private final int DISPLAY_ONE_TBUDDY = 8; //显示未登录的动画
	
	//相对于屏幕的宽度的比例
	private final float picScale = 1.6f;
	
	private int lastRandomId = -1; //上一次随机到的ID
	
	/**
	 * Mirrors currentUser != null as of the last onResume. It chooses the button artwork and
	 * whether taps open a character or the login dialog.
	 */
	private boolean isLogin = false;
	
	private ViewFlipper viewFlipper; 
	
	/**
	 * dispatchTouchEvent feeds every touch to this detector, so onFling still sees swipes that
	 * start on a cell.
	 */
	private GestureDetector mGestureDetector;  
	
	/**
	 * Ids in display order: owned ids first, then locked ids the user does not own. initData
	 * builds it and paging slices it into pages.
	 */
	private int[] tbuddyIdStr;
	
	/**
	 * Raw value from currentUser.getTbuddyArray(). Only whether it is empty is tested.
	 */
	private String tbuddyArrayString; 
	
	/**
	 * Page index that paging restores after a rebuild. onFling updates it.
	 */
	private int currentPage = 0;
	
	/**
	 * Pause after a full animation cycle before the next random pick.
	 */
	private int intervalTime = 2000;
	
	/**
	 * Retry delay used when a pick lands on an id that is not downloaded yet.
	 */
	private int pauseTime = 2000;
	
	/**
	 * Length of tbuddyIdStr. Sharing requires it to be above zero.
	 */
	private int total_count;
	
	/**
	 * Ids whose frames are complete on disk. TbuddyView.initData and imageDownloadFinished add to
	 * it, getRandomNum accepts only these, UPDATE_UI clears it before a rebuild, and onStop
	 * releases their image resources.
	 */
	private List<Integer> downloadTbuddyId = new ArrayList<Integer>(); // 已下载的TBUDDY列表

	
	private ImageUtil imageUtil;

	/**
	 * Set once getRandomNum has run, meaning the loop is alive. imageDownloadFinished and
	 * DISPLAY_ONE_TBUDDY check it so they do not start a second PLAY_ANIMATION chain. onResume
	 * resets it.
	 */
	private boolean isGettingRandom = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);
		initView();
		mGestureDetector = new GestureDetector(this);
		imageUtil = ImageUtil.getInstance(getApplicationContext());
		
		tbDataList = new ArrayList<TbuddyData>();
		
		tbViewList = new ArrayList<TbuddyView>();
		
		PictureTypeDao.getInstance().getAll();
		
		// Shows the progress dialog. StoreTBuddyReceive or errorResponse dismisses it.
		getStoreTbuddy(); 
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets to the first background. paging replaces it with the restored page's background
		// once pages are rebuilt.
		layout_all_square.setBackgroundResource(R.drawable.square_bg_01);
		logPictureInfo("onResume");
		if(currentUser != null){
			initHashMap();
			Log.i("tbuddyHave","SquareActivity,"+"tbuddyNumMap="+tbuddyNumMap);
			initLockTbuddyMap();
			isLogin = true; 
			// Stops any playAnimation until UPDATE_UI reads the new page's tag.
			currentIdList = null;
			isGettingRandom = false;
			tbuddyArrayString = currentUser.getTbuddyArray();
			// Rebuilds here only if character data has already been read. Otherwise
			// dataLoaderFinished posts UPDATE_UI later.
			if(!tbuddyArrayString.equals("")){
				Log.i("isFirstReadTb","isFirstRead: "+miApplication.isFinishReadTBuddy());
				
				if(miApplication.isFinishReadTBuddy()){
					Message message = new Message();
					message.what = UPDATE_UI;
					handler.sendMessage(message);
				}
			}
			
		}else{
			isLogin = false;
			isGettingRandom = false;
			// Same rule as above: without finished data, dataLoaderFinished posts
			// DISPLAY_ONE_TBUDDY later.
			if(miApplication.isFinishReadTBuddy()){
				Message message = new Message();
				message.what = DISPLAY_ONE_TBUDDY;
				handler.sendMessage(message);
			}
		}
		//设置监听
		AsyncImageLoader.getInstance().setCurrentImageListener(this);
		
	}
	private void logPictureInfo(String message){
		Log.i("picInfo", message+",,,,,"+PictureTypeDao.getInstance().getAll().toString());
	}

	/**
	 * A drawable that has already stopped stays referenced until the next playAnimation replaces
	 * it.
	 */
	private void stopAnimation(){
		if(animationDrawable != null && animationDrawable.isRunning()){
				animationDrawable.stop();
				animationDrawable = null;
		}
		
	}
	
	/**
	 * One step of the animation loop. If the random id is downloaded, the matching cell on the
	 * current page animates, its button shows, and the next step is posted after animTime plus
	 * intervalTime. If the pick is -1, a retry is posted after pauseTime. If no cell on the page
	 * carries the picked id, nothing is posted and the loop waits for another PLAY_ANIMATION.
	 */
	private void playAnimation(){
		if(currentIdList!=null){
			int randomId = getRandomNum();
			ViewFlipperView currentView = (ViewFlipperView) viewFlipper.getCurrentView();
			if(currentView != null){
				ArrayList<TbuddyView> tbuddyList = currentView.getTbuddyList();
				if(randomId != -1){
					for(TbuddyView tbuddyView : tbuddyList){
						if(tbuddyView.getServiceId() == randomId){
							ViewHolder viewHolder = (ViewHolder) tbuddyView.getTag();
							animationDrawable = imageUtil.getAnimationDrawable(viewHolder.imageView,randomId,true);
							animationDrawable.start();
							
							displayClickMe(viewHolder);
							
							int size = tbuddyView.tbuddyData.picLocalList.size();
							
							// Frame count comes from the local path list, so only downloaded
							// frames count toward the delay.
							animTime = ImageUtil.getInstance(this).getAnimTime() * size;
							
							lastRandomId = randomId;
							
							Message message = new Message();
							message.what = PLAY_ANIMATION;
							message.obj = viewHolder.imageView;
							handler.sendMessageDelayed(message, animTime+intervalTime);
							return;
						}
					}
				}else{
					/*如果random是-1，继续GetRandomNum()*/
					Message message = new Message();
					message.what = PLAY_ANIMATION;
					handler.sendMessageDelayed(message, pauseTime);
				}
			}
		}
	}
	/**
	 * Hides every button on the page first, so at most one shows at a time. The button is
	 * repositioned and made clickable only when the cell's left edge is within the left third of
	 * the screen. For example, a cell 300 px wide gets a left margin of 300/3*2 = 200 and a top
	 * margin of 60.
	 */
	private void displayClickMe(ViewHolder viewHolder){
		setButtonHide();
		int[] location = new int[2];
		viewHolder.imageView.getLocationInWindow(location);
		int width = viewHolder.imageView.getWidth();
		int x = location[0];
		if(x <= (MiContent.getSCREEN_WIDTH()/3)){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
			lp.setMargins(width/3*2, 60, 0, 0);
			viewHolder.button.setLayoutParams(lp); 
			if(isLogin){
				viewHolder.button.setBackgroundResource(R.drawable.square_icon_speak2);
			}else{
				viewHolder.button.setBackgroundResource(R.drawable.square_icon_adopt2);
			}
			viewHolder.button.setClickable(true);
			viewHolder.button.setFocusable(true);
		}
		viewHolder.button.setVisibility(View.VISIBLE);
		Message message = new Message();
		message.what = DISMISS_CLICK_ME;
		message.obj = viewHolder.button;
		// Hides the button after 1000 ms, independent of the animation length.
		handler.sendMessageDelayed(message, 1000);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		afterPause();
	}
	/**
	 * Fires once the character data read has finished. It picks the same rebuild path as onResume,
	 * based on isLogin.
	 */
	@Override
	public void dataLoaderFinished(int type) {
		super.dataLoaderFinished(type);
		if(isLogin){
			Message message = new Message();
			message.what = UPDATE_UI;
			handler.sendMessage(message);
		}else{
			logPictureInfo("回调");
			Message message = new Message();
			message.what = DISPLAY_ONE_TBUDDY;
			handler.sendMessage(message);
		}
	}
	/**
	 * Removing these three codes cancels the loop and any pending rebuilds while the activity is
	 * hidden. DISMISS_CLICK_ME and DISPLAY_ONE_TBUDDY messages are not removed here.
	 */
	private void afterPause(){
		//取消监听
		AsyncImageLoader.getInstance().setCurrentImageListener(null);
		handler.removeMessages(UPDATE_UI);
		handler.removeMessages(DISPLAY_PICTURE);
		handler.removeMessages(PLAY_ANIMATION);
		stopAnimation();
	}
	
	/**
	 * Created on the activity's thread, so every case below runs on the UI thread. Callbacks post
	 * here instead of touching views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISS_PROCESS:
				dismissProgressDialog();
				break;
			case PLAY_ANIMATION:
				// Stops the previous cycle before picking again, so only one drawable runs.
				stopAnimation();
				playAnimation();
				break;
			case DISPLAY_PICTURE:
				int tbuddyId = msg.arg1;
				// Only a cell on the displayed page is updated. Ids on other pages get their
				// picture when their page is rebuilt.
				ViewFlipperView currentView = (ViewFlipperView) viewFlipper.getCurrentView();
				if(currentView != null){
					ArrayList<TbuddyView> tbuddyList = currentView.getTbuddyList();
					for(TbuddyView tbuddyView : tbuddyList){
						if(tbuddyView.getServiceId() == tbuddyId){
							List<PictureType> pictureTypeList = dbManager.findTbuddyAniamlUrlByDetailId(tbuddyId);
							// get(0) requires at least one animation frame row for the id.
							String firstPathString = pictureTypeList.get(0).getLocalPath();
							ViewHolder viewHolder = (ViewHolder) tbuddyView.getTag();
							ImageUtil.getInstance(SquareActivity.this).setTbuddyView(viewHolder.imageView, firstPathString);
						}
					}
				}
				break;
			case UPDATE_UI:
				// Cleared first because TbuddyView.initData re-adds every id that is complete
				// during the rebuild.
				downloadTbuddyId.clear();
				viewFlipper.removeAllViews();
				initData(); 
				paging(); 
				View currentView1 = viewFlipper.getCurrentView();
				if(currentView1 != null){
					
				
					// The page tag is the id array that paging stored, and it becomes the pool for
					// getRandomNum.
					currentIdList = (int[]) currentView1.getTag();
					
					
						setButtonHide(); //隐藏点我点按钮
						
						//播放动画
						if(downloadTbuddyId.size() != 0){ //动画的执行依赖于已下载列表的size
							Message message = new Message();
							message.what = PLAY_ANIMATION;
							handler.sendMessage(message);
						}
				}
				break;
			case AFTER_ANIMATION:
				int displayTbuddyId = msg.arg1;
				
				ImageView imageView = (ImageView) msg.obj;
				// Uses the still picture list from findTbuddyUrlByDetailId, not the animation
				// frame list that DISPLAY_PICTURE uses.
				List<PictureType> pictureTypeList = dbManager.findTbuddyUrlByDetailId(displayTbuddyId);
				String firstPathString = pictureTypeList.get(0).getLocalPath();
				ImageUtil.getInstance(SquareActivity.this).setTbuddyView(imageView, firstPathString);
				
				break;
			case DISMISS_CLICK_ME:
				Button btn_click = (Button) msg.obj;
				btn_click.setVisibility(View.INVISIBLE);
				break;
			case DISPLAY_ONE_TBUDDY:
				currentIdList = new int[1];
				currentIdList[0] = 31;
				int[] id = new int[]{31};
				// Page index 0 and a one-element array, so ViewFlipperView.initData hides slots 1
				// to 4.
				ViewFlipperView viewFlipperView = new ViewFlipperView(SquareActivity.this, id, 0);
				viewFlipperView.initData();
				viewFlipperView.setTag(id);
				viewFlipper.addView(viewFlipperView);
				// Starts the loop only if none is running yet and the one id already has its
				// frames on disk.
				if(!isGettingRandom){
					if(downloadTbuddyId.size() != 0){ //动画的执行依赖于已下载列表的size
						Message message = new Message();
						message.what = PLAY_ANIMATION;
						handler.sendMessage(message);
					}
				}
				
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Each call shows the progress dialog again, including the retry from StoreTBuddyReceive.
	 */
	public void getStoreTbuddy(){
		showProgressDialog("");
		HttpRequestManager.getInstanse().getStoreTBuddy(
				new StoreTBuddyReceive());
	}
	/**
	 * Returns true only when more than 12 hours (43,200,000 ms) have passed since lastTime. For
	 * example, 13 hours ago gives true, and exactly 12 hours gives false.
	 */
	public boolean checkReadData(long lastTime) {
		boolean isRead = false;
		long currentTime = System.currentTimeMillis();
		// 最后读的数据提交是否超过12小时
		if ((currentTime - lastTime) > 1000 * 60 * 60 * 12) {
			isRead = true;
		}
		return isRead;
	}
	/**
	 * Picks one id from the current page and returns it only if its frames are fully on local
	 * storage, otherwise -1, with no retry over the other ids. It also marks the animation loop as
	 * started. currentIdList must be non-empty, since nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public int getRandomNum(){
		isGettingRandom = true;
		int i = 0;
		Random random = new Random();
		i = random.nextInt(currentIdList.length);
		int id = currentIdList[i];
		for(int k = 0; k < downloadTbuddyId.size(); k++){
			if(id == downloadTbuddyId.get(k)){
				return id; //如果在已下载列表中获得到了随机值
			}
		}
		return -1;
	}
	/**
	 * Example: owned keys {3,7} and locked keys {7,9,12} give tbuddyIdStr = [3,7,9,12] and
	 * total_count 4. Id 7 is not repeated because it is owned. The order within each group follows
	 * the maps' keySet iteration.
	 */
	private void initData() {
		List<Integer> totalLockTbuddy = new ArrayList<Integer>(); //总lock的TBUDDY
		int idCount = 0;
		// 把用户没有的TBUDDY信息放在后面，所以要获得总数
		Object[] lockedIds = lockTbuddyMap.keySet().toArray();
		int[] lockTbuddyIdStr = new int[lockedIds.length];
		for (int i = 0; i < lockedIds.length; i++) {
			if(lockedIds[i] != null){
				lockTbuddyIdStr[idCount] = (Integer) lockedIds[i];
				idCount++;
			}
		}
		for(int i = 0; i < lockTbuddyIdStr.length; i++){
			if(!tbuddyNumMap.containsKey(lockTbuddyIdStr[i])){
				totalLockTbuddy.add(lockTbuddyIdStr[i]);
			}
		}
		// 读到了哪个, 从哪个往后放
		idCount = 0;
		// Owned ids come from tbuddyNumMap keys. Only their presence is used, not the counts.
		Object[] ownedIds = tbuddyNumMap.keySet().toArray();
		tbuddyIdStr = new int[ownedIds.length + totalLockTbuddy.size()];
		for (int i = 0; i < ownedIds.length; i++) {
			if(ownedIds[i] != null){
				tbuddyIdStr[idCount] = (Integer) ownedIds[i];
				idCount++;
			}
		}
		for(int i = 0; i < totalLockTbuddy.size(); i++){
			tbuddyIdStr[idCount] = totalLockTbuddy.get(i);
			idCount++;
		}
		total_count = tbuddyIdStr.length;
	}
	/**
	 * Builds full pages of five, then one page for any remainder. For example, 12 ids give pages
	 * with absolute indices 0-4, 5-9 and 10-11, numbered 0, 1 and 2. j % tbuddyNum turns an
	 * absolute index into a slot: index 11 goes to slot 1 of page 2.
	 */
	private void paging(){
		int paging = total_count / 5;
		int rest = total_count % 5;
		
		for(int i = 0; i < paging; i++){
			int id = i * tbuddyNum;
			int newId = id + tbuddyNum;
			int idArray[] = new int[tbuddyNum];
			for (int j = id; j < newId; j++) {
				int k = j % tbuddyNum;
				idArray[k] = tbuddyIdStr[j];
			}
			ViewFlipperView viewFlipperView = new ViewFlipperView(SquareActivity.this, idArray, i);
			viewFlipperView.initData();
			viewFlipperView.setTag(idArray);
			viewFlipper.addView(viewFlipperView);
		}
		if(rest != 0){
			int idArray[] = new int[rest];
			int m = (tbuddyIdStr.length / 5) * 5;
			for (int n = m; n < tbuddyIdStr.length; n++) {
				int b = n % tbuddyNum;
				idArray[b] = tbuddyIdStr[n];
			}
			ViewFlipperView viewFlipperView = new ViewFlipperView(SquareActivity.this, idArray, paging);
			viewFlipperView.initData();
			viewFlipperView.setTag(idArray);
			viewFlipper.addView(viewFlipperView);
		}
		viewFlipper.setDisplayedChild(currentPage);
		int bgIndex = currentPage;
		// Pages beyond the background table reuse its last entry. The same clamping happens in
		// onFling.
		if(bgIndex >= MiContent.SQUARE_BG.length){
			bgIndex = MiContent.SQUARE_BG.length - 1;
		}
		layout_all_square.setBackgroundResource(MiContent.SQUARE_BG[bgIndex]);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		setRewardVisible(View.VISIBLE);
		btn_shop = (Button) findViewById(R.id.btn_shop);
		btn_share = (Button) findViewById(R.id.btn_share);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		layout_all_square = (RelativeLayout) findViewById(R.id.layout_all_square);
		btn_shop.setOnClickListener(onClickListener);
		btn_share.setOnClickListener(onClickListener);
	}


	/**
	 * Shop always opens the mall. Share needs a signed-in user and at least one character, and
	 * passes a fresh snapshot's file path to ShareActivity.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_shop:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223564,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				Intent shop_intent = new Intent(SquareActivity.this,
						ShoppingMallActivity.class);
				startActivity(shop_intent);
				break;
			case R.id.btn_share:
				if(currentUser == null){
					showLoginDialog(LOGIN_POSITON_Store);
				}else{
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223565,c3119,i0,m202,h");
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button); 
					if(currentUser != null && total_count > 0){
						Intent share_intent = new Intent(SquareActivity.this, ShareActivity.class);
						//设置来源的Activty编号
						share_intent.putExtra("FROM_ACTIVITY", 666);
						// false means only layout_all_square is captured, not the whole window.
						String pathString = getCurrentImage(false);
						share_intent.putExtra("share_picpath", pathString);
						startActivity(share_intent);
					}else{
						showSampleDialog(getString(R.string.no_tb_share_spuare_message));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only onFling acts on gestures. This and the other detector callbacks do nothing and report
	 * the event as not handled.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * When flag is true, the decor view's drawing cache, covering the whole window, is used. When
	 * it is false, a bitmap is made from the root layout's cache. The result is written as a JPEG
	 * at quality 45 to a file named by the current millisecond under Mizone/ScreenImage on
	 * external storage. Any exception is only printed, and the path is returned even if nothing
	 * was written.
	 */
	public String getCurrentImage(boolean flag) {
		String filepath = "";
		Bitmap bmp = null;

		if(flag){
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();

			Bitmap.createBitmap(w, h, Config.RGB_565);
			View decorview = this.getWindow().getDecorView();
			decorview.setDrawingCacheEnabled(true);
			bmp = decorview.getDrawingCache();
		}else{
			layout_all_square.setDrawingCacheEnabled(true);
			if (layout_all_square.getDrawingCache() != null) {
				bmp = Bitmap.createBitmap(layout_all_square.getDrawingCache());
				layout_all_square.setDrawingCacheEnabled(false);
			}
		}
		// When storage is not mounted, getSDCardPath returns an empty string, so the path starts
		// at /Mizone.
		String savePath = getSDCardPath() + "/Mizone/ScreenImage/";

		try {
			File path = new File(savePath);
			filepath = savePath + System.currentTimeMillis() + ".jpg";
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			if (null != fos) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 45, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filepath;
	}
	/**
	 * Casts the current child, so the flipper must hold a ViewFlipperView. Cells whose initData
	 * returned early have no tag and are skipped.
	 */
	private void setButtonHide(){
		ViewFlipperView currentView = (ViewFlipperView) viewFlipper.getCurrentView();
		ArrayList<TbuddyView> tbuddyList = currentView.getTbuddyList();
		for(TbuddyView tmpView : tbuddyList){
			ViewHolder viewHolder = (ViewHolder) tmpView.getTag();
			if(viewHolder != null){
				viewHolder.button.setVisibility(View.INVISIBLE);
				viewHolder.isShow = false;
			}
		}
	}
	/**
	 * Returns an empty string unless external storage reports MEDIA_MOUNTED.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? "" : sdcardDir.toString();
	}

	/**
	 * Errors for requests that use the activity itself as listener. The dialog is dismissed
	 * through the handler before the error text is shown.
	 */
	@Override
	public void errorResponse(MiException exception) {
		handler.sendEmptyMessage(DISS_PROCESS);
		String errorMessage = miApplication.getErrorMessage(exception.getErrorCode());
		showErrorDialog(errorMessage);
	}

	/**
	 * Store responses arrive in StoreTBuddyReceive instead, so this stays empty.
	 */
	public void dataResponseListener(int tag, String type, Object... data) {
	}

	/**
	 * Handles the store list response. With tag 200 and a payload, each Store is upserted by
	 * service id. Then the read time is recorded in ShareManager and the dialog is dismissed.
	 * Other tags do nothing here.
	 */
	public class StoreTBuddyReceive extends BaseDataResponseListener {


		public void dataResponseListener(int tag, String type, Object... data) {
			if (tag == 200) {
				if (data.length > 0) {
					Map map = (Map) data[0];
					String limit = (String) map.get("limit"); 
					String next = (String) map.get("next");
					String offset = (String) map.get("offset");
					String previous = (String) map.get("previous");
					String total_count = (String) map.get("total_count");
					
					
					
					ArrayList<Store> stores = (ArrayList<Store>) map
							.get("stores");
					if (stores != null) {
						Log.i("storesstores", "square" + stores.size());
						for(Store tempStore : stores){
							Store getStore = dbManager.findStoreByServiceId(tempStore.getServiceId());
							if(getStore != null){
								// Copying the local row id makes updateStore overwrite the
								// existing row instead of adding a duplicate.
								tempStore.setId(getStore.getId());
								dbManager.updateStore(tempStore);
							}else{
								dbManager.addStore(tempStore);
							}
						}
						
						
						ShareManager.getInstance(getApplicationContext())
								.setLastReadStore(System.currentTimeMillis());
						handler.sendEmptyMessage(DISS_PROCESS);
					}
				} else {
					// A 200 response without a payload issues the request again, which shows the
					// progress dialog again.
					getStoreTbuddy();
				}
			}
		}
		@Override
		public void errorResponse(MiException exception) {
			super.errorResponse(exception);
			handler.sendEmptyMessage(DISS_PROCESS);
			String errorMessage = miApplication.getErrorMessage(exception
					.getErrorCode());
			showErrorDialog(errorMessage);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		  return mGestureDetector.onTouchEvent(event);    
	}

	/**
	 * Feeds each event to the detector before normal dispatch, so swipes register even when a
	 * cell's touch listener consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Closes the login dialog first, then any other dialog. Otherwise it returns to the main
	 * activity and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		if(isLoginDialogShowing()){
			dissmissLoginDialog();
		}else if(isDialogShow()){
			dissDialog();
		}else{
			Intent collect_intent = new Intent(SquareActivity.this,
					MiZoneMainActivity.class);
			startActivity(collect_intent);
			finish();
		}
	}
	
	/**
	 * One page of the flipper. It holds up to five cells whose ids come from the array that paging
	 * passes in. Its tag is that same array.
	 */
	public class ViewFlipperView extends RelativeLayout{
		
		private Context context;
		
		private int[] idArray;
		
		/**
		 * Filled from the inflated page, but cell placement goes through the shared layoutWidget
		 * array.
		 */
		private RelativeLayout[] imageLayoutList = new RelativeLayout[5];

		private ArrayList<TbuddyView> tbuddyList;

		private int pageIndex;
		
		public ViewFlipperView(Context context, int[] idArray, int index) {
			super(context);
			this.context = context;
			this.idArray = idArray;
			this.pageIndex = index;
			tbuddyList = new ArrayList<TbuddyView>();
		}

		public void initData(){
			RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).
					inflate(R.layout.square_item, null);
			Button btn_page_num = (Button) item.findViewById(R.id.btn_page_num);
			// Shows the zero-based page index as given by paging.
			btn_page_num.setText(pageIndex+"");
			for(int i = 0; i < widgetId.length; i++){
				imageLayoutList[i] = (RelativeLayout) item.findViewById(widgetId[i]);
			}
			
			
			
			// idArray must have at most five entries, since widgetId has only five slot ids.
			for(int i = 0; i < idArray.length; i++){
				int tubuddyId = idArray[i];
				List<PictureType> list = dbManager.findTbuddyAniamlUrlByDetailId(tubuddyId);
				List<String> picDownList = new ArrayList<String>();
				List<String> picLocalList = new ArrayList<String>();
				for(PictureType pt : list){
					picDownList.add(pt.getDownLoadPath());
					// Frames with an empty local path are not yet downloaded. They are left out,
					// so picLocalList counts only frames that are on disk.
					if(!pt.getLocalPath().equals("")){
						picLocalList.add(pt.getLocalPath());
					}
				}
				TbuddyData tbuddyData = new TbuddyData(tubuddyId, picDownList, picLocalList);
				
				TbuddyView tbuddyView = new TbuddyView(context, tbuddyData, false);
				// Registered on the activity so onStop can clear them, even after this page is
				// removed.
				tbDataList.add(tbuddyData);
				tbViewList.add(tbuddyView);
				layoutWidget[i] = (RelativeLayout) item.findViewById(widgetId[i]);
				tbuddyView.initData();
				if(tbuddyView != null){
					layoutWidget[i].addView(tbuddyView);
				}
				tbuddyList.add(tbuddyView);
			}
			
			// Hides unused slots. For example, a remainder page with two ids hides slots 2, 3 and
			// 4.
			if(idArray.length < layoutWidget.length){
				for (int j = idArray.length; j < layoutWidget.length; j++) {
					layoutWidget[j] = (RelativeLayout) item.findViewById(widgetId[j]);
					layoutWidget[j].setVisibility(View.INVISIBLE);
				}
			}
			
			
			addView(item);
		}
		
		public ArrayList<TbuddyView> getTbuddyList() {
			return tbuddyList;
		}
		public void setTbuddyList(ArrayList<TbuddyView> tbuddyList) {
			this.tbuddyList = tbuddyList;
		}
		
	}
	
	/**
	 * Data for one character: its service id, frame download URLs and local frame paths. The lists
	 * are stored as given, so clearData also empties the caller's lists.
	 */
	public class TbuddyData{
		
		int tbuddyId;
		
		List<String> picDolwnList;
		
		List<String> picLocalList;

		public TbuddyData(int tbuddyId, List<String> picDolwnList,
				List<String> picLocalList) {
			super();
			this.tbuddyId = tbuddyId;
			this.picDolwnList = picDolwnList;
			this.picLocalList = picLocalList;
		}

		public int getTbuddyId() {
			return tbuddyId;
		}

		public List<String> getPicPathList() {
			return picDolwnList;
		}
		public List<String> getPicLocalList() {
			return picLocalList;
		}
		
		public void setPicLocalList(List<String> picLocalList) {
			this.picLocalList = picLocalList;
		}

		public void clearData(){
			if(picDolwnList != null && picDolwnList.size() > 0){
				picDolwnList.clear();
			}
			if(picLocalList != null && picLocalList.size() > 0){
				picLocalList.clear();
			}
		}
	}
	
	/**
	 * One character cell. initData sizes the image, shows the first local frame if the character
	 * is complete, or queues a download, and wires up the button and tap handling. Its tag is a
	 * ViewHolder.
	 */
	public class TbuddyView extends RelativeLayout{

		private Context context;
		
		private TbuddyData tbuddyData;
		
		private int serviceId;
		
		public TbuddyView(Context context, TbuddyData tbuddyData, boolean hasData) {
			super(context);
			this.context = context;
			this.tbuddyData = tbuddyData;
			this.serviceId = tbuddyData.getTbuddyId();
		}

		public void initData(){
			final RelativeLayout layou = (RelativeLayout) LayoutInflater.
					from(context).inflate(R.layout.tbuddy_view_le, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) layou.findViewById(R.id.iv_tbuddy_view);
			
			//按屏幕宽度和picScale计算ImageView的大小
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			// Stores the screen width for displayClickMe's left-third test.
			MiContent.setSCREEN_WIDTH(screenWidth);
			float TBUDDY_WIDTH_REAL = MiContent.TBUDDY_WIDTH;
			float TBUDDY_HEIGHT_REAL = MiContent.TBUDDY_HEIGHT;
			float defaultWidth = screenWidth / picScale;
			// Height keeps the TBUDDY_WIDTH to TBUDDY_HEIGHT ratio. For example, with a 720 px
			// screen the width is 450, and with a 3:4 ratio the height is 600.
			float defaultHeight = (defaultWidth * TBUDDY_HEIGHT_REAL) / TBUDDY_WIDTH_REAL;
			RelativeLayout.LayoutParams lp = new RelativeLayout.
					LayoutParams((int)defaultWidth,(int) defaultHeight);
			viewHolder.imageView.setLayoutParams(lp);
			viewHolder.imageView.setScaleType(ScaleType.FIT_CENTER);
			
			viewHolder.button = (Button) layou.findViewById(R.id.btn_say);
			viewHolder.button.setVisibility(View.INVISIBLE);
			viewHolder.button.setClickable(false);
			
			List<String> localPathList = tbuddyData.getPicLocalList();
			// Asks the database whether every animation frame for this id is recorded as
			// downloaded.
			boolean isCompleteTbuddy = checkIsTbuddyDownloadFinish(tbuddyData.getTbuddyId());
			if(isCompleteTbuddy){
				boolean picComplete = true;
				for(int i = 0; i < localPathList.size(); i ++){
					if(localPathList.get(i).equals("")){
						picComplete = false;
						downloadPic();
						return;
					}
				}
				// A character marked complete but with no local paths returns before the
				// listeners, tag and layout are attached, so the cell stays empty.
				if(localPathList.size() == 0){
					return;
				}
				if(picComplete){
					// Makes the id eligible for getRandomNum.
					downloadTbuddyId.add(serviceId);
					if (localPathList != null && localPathList.size() > 0) {
						String firstPathString = localPathList.get(0);
						ImageUtil.getInstance(SquareActivity.this).setSquareTbuddyView(
								viewHolder.imageView, firstPathString);
					}
				}
				
			}else{
				// Queues the download. imageDownloadFinished later adds the id and shows its first
				// frame.
				downloadPic();
			}
			
			
			// Signed-out users get the login dialog. Otherwise completeness is checked again, and
			// the id goes into ShareManager before SquareTbuddyActivity opens, since no extras are
			// passed.
			viewHolder.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isLogin){
						showLoginDialog(LOGIN_POSITON_Store);
					}else{
						SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
						boolean flag = dbManager.checkAnimationUrlComplete(tbuddyData.getTbuddyId());
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223563,c3119,i0,m202,h",tbuddyData.getTbuddyId()+"");
						if(flag){
							// Tbuddy的ID
							ShareManager.getInstance(SquareActivity.this).setCurrentTBuddyId(tbuddyData.getTbuddyId());
							Intent intent = new Intent(SquareActivity.this,SquareTbuddyActivity.class);
							startActivity(intent);
						}else{
							showSampleDialog(getApplicationContext().getString(R.string.tb_no_show_message));
						}
					}
				}
			});
			// Treats a press and release within 60 px of horizontal travel as a tap that opens the
			// character. For example, a down at x=100 and an up after moving to 140 gives 40,
			// which opens it. Moving to 180 gives 80, which is not consumed. Returning true on
			// down claims the gesture, so move and up reach this listener.
			this.setOnTouchListener(new OnTouchListener() { 

				private float lastX = 0;
				private boolean isTouch = false;
				private float tempX;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag = false;
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_POINTER_1_DOWN:
					case MotionEvent.ACTION_DOWN:
						if(!isTouch){
							isTouch = true;
							// Tbuddy的ID
							ShareManager.getInstance(SquareActivity.this).setCurrentTBuddyId(tbuddyData.getTbuddyId());
							lastX = event.getX();
							flag = true;
						}
						break;
					case MotionEvent.ACTION_POINTER_1_UP:
					case MotionEvent.ACTION_UP:
						if(isTouch && isLogin){
							if(Math.abs(tempX) < 60){
								boolean tbuddyDownloadFinish = dbManager.checkAnimationUrlComplete(tbuddyData.getTbuddyId());
								if(tbuddyDownloadFinish){
									Intent intent = new Intent(SquareActivity.this,SquareTbuddyActivity.class);
									startActivity(intent);
								}else{
									showSampleDialog(getApplicationContext().getString(R.string.tb_no_show_message));
								}
								
								flag = true;
							}else{
								flag = false;
							}
							tempX = 0;
							isTouch = false;
							break;
						}
						// Reached when no press was tracked, or when no user is signed in. In both
						// cases the release shows the login dialog.
						isTouch = false;
						showLoginDialog(LOGIN_POSITON_Store);
						break;
					case MotionEvent.ACTION_MOVE:
						if(isTouch){
							tempX = event.getX() - lastX;
							flag = true;
						}
						break;
					default:
						break;
					}
					
					

					return flag;
				}

			});
			
			setTag(viewHolder);
			addView(layou);
		}
		private boolean checkIsTbuddyDownloadFinish(int tbId){
			return dbManager.checkAnimationUrlComplete(tbId);
		}
		/**
		 * Queues every animation frame row for this id. The result comes back through
		 * imageDownloadFinished only while this activity is the registered listener.
		 */
		private void downloadPic(){
			
			List<PictureType> pictureTypeList = dbManager.findTbuddyAniamlUrlByDetailId(serviceId);
			//把该TBUDDY下载动画加入下载选项
			DownloadPacket dp = new DownloadPacket(serviceId, 11, (ArrayList<PictureType>) pictureTypeList);
			AsyncImageLoader.getInstance().addDownloadList(dp);
		}
		
		public int getServiceId() {
			return serviceId;
		}
		
		public void setServiceId(int serviceId) {
			this.serviceId = serviceId;
		}

		public TbuddyData getTbuddyData() {
			return tbuddyData;
		}

		public void setTbuddyData(TbuddyData tbuddyData) {
			this.tbuddyData = tbuddyData;
		}
		
	}
	
	//已下载的gif列表的监听
	@Override
	public void imageDownloadFinished(DownloadPacket downloadPacket) {
		// 把新下载的ID加入已下载列表并显示图片
		int id = downloadPacket.getServiceId();
		downloadTbuddyId.add(id);
		Message message = new Message();
		message.what = DISPLAY_PICTURE;
		message.arg1 = id;
		handler.sendMessage(message);
		// Starts the loop only if none is running, because the first download can arrive before
		// any other trigger.
		if(!isGettingRandom){
			Message playMessage = new Message();
			playMessage.what = PLAY_ANIMATION;
			handler.sendMessage(playMessage);
		}
		
	}
	/**
	 * Per-cell view references stored as the TbuddyView tag. playAnimation and setButtonHide reach
	 * the image and button through it.
	 */
	public class ViewHolder{
		boolean isShow = false;
		ImageView imageView;
		Button button;
		int tbuddyId;
		
		public boolean isShow() {
			return isShow;
		}
		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public Button getButton() {
			return button;
		}
		public void setButton(Button button) {
			this.button = button;
		}
		public int getTbuddyId() {
			return tbuddyId;
		}
		public void setTbuddyId(int tbuddyId) {
			this.tbuddyId = tbuddyId;
		}
	}
	/**
	 * Direction depends only on the start and end x, with no distance or speed threshold. Right to
	 * left moves to the next page unless this is the last one. Left to right moves to the previous
	 * page unless this is the first. Equal x is not handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() > e2.getX()) {
			if (viewFlipper.getDisplayedChild() < viewFlipper
					.getChildCount() - 1) {
				viewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_right_in);
				viewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_left_out);

				viewFlipper.showNext();
				View currentView = viewFlipper.getCurrentView();
				currentPage = viewFlipper.getDisplayedChild();
				// Switching currentIdList makes the next random pick come from the newly shown
				// page.
				currentIdList = (int[]) currentView.getTag();
				int displayedChild = viewFlipper.getDisplayedChild();
				if(displayedChild >= MiContent.SQUARE_BG.length){
					displayedChild = MiContent.SQUARE_BG.length - 1;
				}
				layout_all_square.setBackgroundResource(MiContent.SQUARE_BG[displayedChild ]);
			}
		} else if (e1.getX() < e2.getX()) {
			if (viewFlipper.getDisplayedChild() > 0) {
				viewFlipper.setOutAnimation(getApplicationContext(),
						R.anim.push_right_out);
				viewFlipper.setInAnimation(getApplicationContext(),
						R.anim.push_left_in);
				viewFlipper.showPrevious();
				View currentView = viewFlipper.getCurrentView();
				currentPage = viewFlipper.getDisplayedChild();
				currentIdList = (int[]) currentView.getTag();
				int displayedChild = viewFlipper.getDisplayedChild();
				if(displayedChild >= MiContent.SQUARE_BG.length){
					displayedChild = MiContent.SQUARE_BG.length - 1;
				}
				layout_all_square.setBackgroundResource(MiContent.SQUARE_BG[displayedChild ]);
			}
		} else {
			return false;
		}
		return true;
	}
	/**
	 * Drops all pages and cells, empties every data list and releases image resources for
	 * downloaded ids. downloadTbuddyId itself is emptied on the next UPDATE_UI.
	 */
	@Override
	public void onStop() {
		
		super.onStop();
		if(viewFlipper != null){
			viewFlipper.removeAllViews();
		}
		if(tbDataList.size() > 0){
			for(TbuddyData td : tbDataList){
				td.clearData();
			}
			tbDataList.clear();
		}
		if(tbViewList.size() > 0){
			for(TbuddyView td : tbViewList){
				td.removeAllViews();
			}
			tbViewList.clear();
		}
		if(downloadTbuddyId != null && downloadTbuddyId.size() > 0){
			for(Integer tbId : downloadTbuddyId){
				ImageUtil.getInstance(this).removeResource(tbId);
			}
		}
		System.gc();
	}
}
