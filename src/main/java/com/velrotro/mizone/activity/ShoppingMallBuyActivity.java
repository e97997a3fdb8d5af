/*
 * Shows store items of one kind, chosen by the launching intent's virtual flag, as swipeable pages
 * in a ViewFlipper, and lets the logged-in user buy or exchange the item on screen. onCreate
 * builds the pages from the local store table through initData and selects the requested item.
 * After every button press or fling, afterViewFlipperChange keeps currentTbuddyServiceId, the
 * price digits and the name image in step with the shown page. Items with virtual 1 are bought
 * with diamonds and gold through an HTTP request answered by StoreActionReceive; other items are
 * checked against the user's owned counts and passed to an ExChangeDialog. Image download
 * callbacks and successful purchases become Message codes for the single handler, which also takes
 * the ACTION_EXCHANGE_* codes and does the view work.
 */
package com.velrotro.mizone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.square.SquareActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.StoreDao;
import com.velrotro.mizone.dao.daocontent.TBuddyDao;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.ExChangeDialog;
import com.velrotro.mizone.view.GoldNessDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMallBuyActivity extends MiBaseActivity implements AsyncImageLoader.ImageDownloadListener, GestureDetector.OnGestureListener {
	/**
	 * Message codes for the handler: a completed purchase, a downloaded name picture, and a
	 * downloaded page picture whose service id travels in arg1.
	 */
	final private int SHOW_BUY_SUCCESS_DIALOG = 1;
	final private int SHOW_TBUDDY_NAME = 2;
	final private int SHOW_TBUDDY = 3;
	private PopupWindow buySuccessPopupWindow;
	private Button btn_buy;
	private Button exChangeDetailBtn;
	private GestureDetector mGestureDetector;
	private ViewFlipper viewFlipper;
	private Button btn_mall_le;
	private Button btn_mall_ri;
	private ImageView tv_tbuddy_name;
	private LinearLayout mall_diamond_layout;
	private LinearLayout mall_gold_layout;
	/**
	 * Public codes for the handler's exchange cases; the handler is passed to ExChangeDialog, and
	 * the failure case expects msg.obj to be an error code String.
	 */
	public static final int ACTION_EXCHANGE_FAILED = 677;
	public static final int ACTION_EXCHANGE_SUCCESS= 676;
	public static final int ACTION_EXCHANGE_Process = 688;
	public static final int ACTION_EXCHANGE_Close = 689;
	private int viewFlipperPageCount = 0;// viewFlipper中的页数
	/**
	 * ViewFlipper存储的映射,其中key是view 在viewFlipper中的index,value是它对应的serviceId
	 */
	private HashMap<Integer, Integer> pageMap = new HashMap<Integer, Integer>();
	private Display display;
	/**
	 * 从购买列表跳转过来的tbuddyid,用于设置显示哪张tbuddy
	 */
	private int scoreTbuddyId;
	/**
	 * 从购买列表跳转过来的tbuddy的虚拟真实类型，0代表真实，1代表虚拟
	 */
	private int scoreTbuddyVirtual;
	private String token;
	/**
	 * 记录viewFlipper中当前显示的tbuddy id
	 */
	private int currentTbuddyServiceId;
	/**
	 * tbuddy图片相对屏幕宽度的缩放比例
	 */
	private final float picScale = 1.2f;
	/**
	 * Service id captured when buy or exchange info is tapped, so StoreActionReceive credits the
	 * item that was current at request time even if the user has paged away since.
	 */
	private int buyId;
	private ExChangeDialog exChangeDialog;
	private GoldNessDialog goldNessDialog;
	/**
	 * Reads the extras before initView, because initView picks the buy button background from
	 * scoreTbuddyVirtual. initView must run before initData, because initData adds pages to
	 * viewFlipper and sets tv_tbuddy_name. Both extras default to -1 when absent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_mall);
		token = ShareManager.getInstance(this).getCurrentToken();
		Intent intent = getIntent();
		scoreTbuddyId = intent.getIntExtra("score_tbuddy_id", -1);
		scoreTbuddyVirtual = intent.getIntExtra("score_tbuddy_virtual", -1);
		currentTbuddyServiceId = scoreTbuddyId;
		initView();
		initData();
		// Jumps to the page whose service id matches the requested one. pageMap keys equal flipper
		// child indices, so i can be passed straight to setDisplayedChild. afterViewFlipperChange
		// then loads that item's price and name. If nothing matches, page 0 stays shown while
		// currentTbuddyServiceId still holds the requested id.
		for (int i = 0; i < pageMap.size(); i++) {
			if (pageMap.get(i) == scoreTbuddyId) {
				viewFlipper.setDisplayedChild(i);
				afterViewFlipperChange();
			}
		}
		initListener();
		// Receives the touches passed on by onTouchEvent and calls back this activity's gesture
		// methods, of which only onFling acts.
		mGestureDetector = new GestureDetector(this);
	}

	/**
	 * 创建商品兑换的信息
	 * @param exchange
	 * @return
	 */
	protected String createExchangeMessage(String exchange){
		StringBuffer sb = new StringBuffer();
		// A null or empty rule means nothing has to be owned. Otherwise each required service id
		// becomes one line: a rule mapping 5 to 2 yields item 5's name followed by 2. Lines follow
		// HashMap key order, not the order in the JSON.
		if(exchange != null && !TextUtils.isEmpty(exchange)){
			sb.append("兑换条件:\n\n");
			HashMap<Integer, Integer> exChangeTBSize = getExChangeSize(exchange);
			Set<Integer> keySet = exChangeTBSize.keySet();
			TBuddyDao tbDao = TBuddyDao.getInstance();
			for (Integer tbId : keySet) {
				// Names come from the local TBuddy table, so each required id is expected to have
				// a row there.
				TBuddy targetTB = tbDao.findTbuddyByServiceId(tbId);
				sb.append(targetTB.getName()).append(" 需要 ").append(exChangeTBSize.get(tbId)).append("个").append("\n");
			}
		}else{
			sb.append("无条件兑换");
		}
		return sb.toString();
	}

	/**
	 * btn_buy already received the same listener in initView; setting it again only replaces it.
	 */
	private void initListener() {
		btn_mall_le.setOnClickListener(onClickListener);
		btn_mall_ri.setOnClickListener(onClickListener);
		btn_buy.setOnClickListener(onClickListener);
	}

	/**
	 * One shared listener that dispatches on view id for the exchange info, buy and two paging
	 * buttons.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exchange_info_btn:
				/**
				 * 点击显示兑换条件的时候，弹出的窗口上默认显示一个dialog
				 */
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// Records buyId, then shows the rule text that createExchangeMessage builds from
				// the current item's Store row.
				buyId = currentTbuddyServiceId;
				Store readyToBuyTB = StoreDao.getInstance().findStoreByTbuddyId(currentTbuddyServiceId);
				String exchange = readyToBuyTB.getExchange();
				String showExchangeMessage = createExchangeMessage(exchange);
				showSampleDialog(showExchangeMessage);
				break;
			case R.id.btn_buy:
				// Reports the tap with the current service id before the login check, so taps by
				// logged-out users are counted too.
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/BUY_TRACKING_ID", String.valueOf(currentTbuddyServiceId));
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// currentUser is null when nobody is logged in; that case opens the login dialog
				// instead of buying.
				if (null != currentUser) {
					buyId = currentTbuddyServiceId;
					Store readyToBuyTBuddy = StoreDao.getInstance().findStoreByTbuddyId(currentTbuddyServiceId);
					int virtual = readyToBuyTBuddy.getVirtual();
					/**
					 * 虚拟商品的购买判断的是钻石和金币的数量,需要与当前用户的进行匹配
					 * 真实商品是tbuddy兑换规则的判断
					 */
					if(1 == virtual){
						// checkIsCanBuy reports diamonds before gold, so at most one shortage
						// dialog shows. Only result 0 sends the purchase request, and its success
						// path runs through StoreActionReceive.
						int canBuyResult = checkIsCanBuy(readyToBuyTBuddy);
						switch (canBuyResult) {
						case 0:
							//购买成功后显示dialog,并刷新用户对象的数据
							HttpRequestManager.getInstanse().buyTBuddyAtStore(token, currentTbuddyServiceId+"", new StoreActionReceive());
							break;
						case 1:
							//钻石不足dialog
							goldNessDialog = new GoldNessDialog(ShoppingMallBuyActivity.this, GoldNessDialog.Goldness_Type_Diamond);
							goldNessDialog.showPopupWindow();
							break;
						case 2:
							//金币不足dialog
							goldNessDialog = new GoldNessDialog(ShoppingMallBuyActivity.this, GoldNessDialog.Goldness_Type_Gold);
							goldNessDialog.showPopupWindow();
							break;

						default:
							break;
						}
						
					}else{
						//如果虚拟值为0,则是实际的购买tbuddy
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/EXCHANGE_TRACKING_ID");
						// Real items go through the exchange check, which compares owned counts
						// with the item's exchange rule and prepares the ExChangeDialog.
						checkCanExchange(readyToBuyTBuddy);
					}
				} else {
					showLoginDialog(LOGIN_POSITON_Store);
				}
				break;
			case R.id.btn_mall_le:
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// Each paging button moves only while a neighbor exists. It sets the slide
				// direction before the move and then refreshes the shown details; onFling repeats
				// the same steps.
				if (viewFlipper.getDisplayedChild() > 0) {
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
					viewFlipper.showPrevious();
					afterViewFlipperChange();
				}
				break;
			case R.id.btn_mall_ri:
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
					viewFlipper.showNext();
					afterViewFlipperChange();
				}
				break;
			}
		}
	};
	
	/**
	 * First clears the digit layouts and the name image so nothing from the previous item remains.
	 * Then reads the shown page's ViewHolder tag to update currentTbuddyServiceId, which every
	 * later lookup in this class uses.
	 */
	private void afterViewFlipperChange() {
		mall_diamond_layout.removeAllViews();
		mall_gold_layout.removeAllViews();
		tv_tbuddy_name.setImageBitmap(null);
		tv_tbuddy_name.setImageResource(0);
	
		// 更新当前显示的tbuddy id
		View view = viewFlipper.getCurrentView();
		if (null != view) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			currentTbuddyServiceId = viewHolder.getTbuddyId();
		}
		Store store = dbManager.findStoreByTbuddyId(currentTbuddyServiceId);
		// A virtual item keeps its price rows and only hides the exchange info button; a real item
		// also hides the diamond and gold rows.
		if(store.getVirtual() == 1){
			exChangeDetailBtn.setVisibility(View.GONE);
		}else{
			/**
			 * 真实商品隐藏金币和钻石显示,以及兑换条件的按钮
			 */
			mall_gold_layout.setVisibility(View.GONE);
			mall_diamond_layout.setVisibility(View.GONE);
			exChangeDetailBtn.setVisibility(View.GONE);
		}
		
		NumUtil numUtil = new NumUtil();
		// 更新钻石和金币
		numUtil.displayDiamondView(this, mall_diamond_layout, String.valueOf(store.getDiamond()));
		numUtil.displayGoldView(this, mall_gold_layout, String.valueOf(store.getGold()));
		// If the name picture has no local file yet, a type 12 download is queued. Its completion
		// reaches imageDownloadFinished and then SHOW_TBUDDY_NAME, which loads the file for
		// whatever item is current at that moment.
		PictureType pictureType = dbManager.findTbuddyFontUrlByDetailId(currentTbuddyServiceId);
		if (null != pictureType) {
			String fontLocalString = pictureType.getLocalPath();
			if (fontLocalString.equals("")) {
				AsyncImageLoader.DownloadPacket dp = new AsyncImageLoader.DownloadPacket(currentTbuddyServiceId, 12, pictureType);
				AsyncImageLoader.getInstance().addDownloadList(dp);
			} else {
				ImageUtil.getInstance(ShoppingMallBuyActivity.this).setTbuddyView(tv_tbuddy_name, fontLocalString);
			}
		}
	}
	
	/**
	 * 检测当前用户的钻石和金币是否足够购买
	 * 
	 * @param readyToBuyTBuddy
	 * @return 0 可以购买,1 钻石不足,2 金币不足
	 */
	protected int checkIsCanBuy(Store readyToBuyTBuddy){
		// Equal amounts are enough. Diamonds are tested first, so a user with 5 diamonds and 100
		// gold facing a price of 6 diamonds and 500 gold gets 1, not 2.
		int result = 0;
		int userGold = currentUser.getGold();
		int userDiamond = currentUser.getDiamond();

		int gold = readyToBuyTBuddy.getGold();
		int diamond = readyToBuyTBuddy.getDiamond();
		if(diamond > userDiamond){
			result = 1;
		}else if(gold > userGold){
			result = 2;
		}
		return result;
	}
	
	/**
	 * 兑换商品需要使用特殊的规则
	 * @param readyToBuyTBuddy
	 */
	protected void checkCanExchange(Store readyToBuyTBuddy){
		// Builds either a list of shortages or the FINISHED_EXCHANGE marker, and hands it with the
		// item's service id and the handler to a new ExChangeDialog.
		StringBuffer sb = new StringBuffer();
		HashMap<Integer, Integer> initUserTBList = initUserTBList();
		HashMap<Integer, Integer> exChangeTBSize = getExChangeSize(readyToBuyTBuddy.getExchange());
		/**
		 * 列出仍然差的tbuddy,
		 */
		HashMap<Integer, Integer> notOwenList = new HashMap<Integer, Integer>();
		Log.i("ReadToExchange", String.valueOf(readyToBuyTBuddy.getExchange()));
		Set<Integer> keySet = exChangeTBSize.keySet();
		for (Integer tbId : keySet) {
			int uTBSize = 0;
			int needTBSize = 0;
			// An id the user does not own has no entry, so unboxing the null throws. The catch
			// logs it and uTBSize stays 0, which counts the full requirement as missing.
			try {
				uTBSize = initUserTBList.get(tbId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				needTBSize = exChangeTBSize.get(tbId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only positive shortfalls are kept; owning more than needed is fine. Needing 3 of id
			// 4 while owning 1 records 4 → 2, shown as the item's name followed by :2.
			int shortfall = needTBSize - uTBSize;
			if(shortfall > 0){
				notOwenList.put(tbId, shortfall);
			}
		}
		// An empty shortage list, including one for an item whose rule is empty, yields the
		// FINISHED_EXCHANGE marker instead of readable text.
		if(notOwenList.size() == 0){
			sb.append("FINISHED_EXCHANGE");
		}else{
			sb.append("还差以下公仔:\n\n");
			for (Integer ontOwnTBID : notOwenList.keySet()) {
				sb.append(TBuddyDao.getInstance().findTbuddyByServiceId(ontOwnTBID).getName()).append(":").append(notOwenList.get(ontOwnTBID)).append("\n");
			}
		}
		
		// A dialog is created only when none is held. The handler's exchange cases and
		// onBackPressed set exChangeDialog back to null, so the next tap builds a new dialog with
		// fresh text.
		if (null == exChangeDialog) {
			exChangeDialog = new ExChangeDialog(this, readyToBuyTBuddy.getServiceId(), sb.toString(), handler);
		}
		Log.i("EXCHANGE", "initUserTBList: "+initUserTBList.toString());
		Log.i("EXCHANGE", "exchangelist: "+exChangeTBSize.toString());
		Log.i("EXCHANGE", "not own: "+notOwenList.toString());
		Log.i("EXCHANGE", ""+sb.toString());
	}
	
	/**
	 * 获取在exchange兑换列表的tbuddy的数量
	 * @param exChange
	 * @return
	 */
	private HashMap<Integer, Integer> getExChangeSize(String exChange){
		// Turns the JSON exchange rule into a map of service id → required count. Every u and
		// apostrophe is removed from each key before parsing, so a key written u'5' with value 2
		// becomes 5 → 2. Any parse failure is logged and the entries read so far are returned, so
		// a bad rule gives a partial or empty map, never null.
		HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
		try {
			Log.i("ReadToExchange", "exChange: "+exChange);
			if(exChange != null && !TextUtils.isEmpty(exChange)){
				
				JSONObject jsonObject = new JSONObject(exChange);
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String size = jsonObject.getString(key);
					Log.i("ReadToExchange", "key: "+key+" size: "+size);
					hashMap.put(Integer.valueOf(key.replace("u", "").replace("'", "")), Integer.valueOf(size));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	
	/**
	 * 将数据库中保存的用户信息构造成HashMap,在兑换物品时,进行比较
	 * @return
	 */
	protected HashMap<Integer, Integer> initUserTBList(){
		//判断是否登录
		if (null != currentUser) {
			//从数据库加载数据
			tbuddyNumMap = new HashMap<Integer, Integer>();
			// Replaces the shared tbuddyNumMap field with a map rebuilt from the user's stored
			// row; StoreActionReceive increments this same map after each purchase.
			UserDao userDao = UserDao.getInstance();
			User userInSql = userDao.findUserByUserId(currentUser.getUid());
			String tbuddyArrayString = userInSql.getTbuddyArray();
			Log.i("tbuddyArrayString", tbuddyArrayString+"");
			// The stored text is a bracketed list of [id,count] pairs. Dropping the outer brackets
			// and splitting on commas alternates ids and counts: [[3,2],[7,1]] splits into "[3",
			// "2]", "[7", "1]". Even pieces lose [ and odd pieces lose ], leaving ids 3,7 and
			// counts 2,1.
			String[] tbuddyServiceIdStr = tbuddyArrayString.substring(1, tbuddyArrayString.length()-1).split(",");
			String idString = "";
			int i = 0;
			for (i = 0; i < tbuddyServiceIdStr.length; i++) {
				if (i % 2 == 0) {
					String even = tbuddyServiceIdStr[i].replace("[", "");
					idString += even + ",";
				}
			}
			System.out.println(idString);
			String countString = "";
			for (i = 0; i < tbuddyServiceIdStr.length; i++) {
				if (i % 2 == 1) {
					String odd = tbuddyServiceIdStr[i].replace("]", "");
					countString += odd + ",";
				}
			}
			System.out.println(countString);
			String[] idArray = idString.split(",");
			String[] countArray = countString.split(",");
			// Ids and counts pair up by position, giving {3=2, 7=1} for the example; any piece
			// that is not a plain integer makes parseInt throw.
			for (i = 0; i < idArray.length; i++) {
				int key = Integer.parseInt(idArray[i]);
				int value = Integer.parseInt(countArray[i]);
				tbuddyNumMap.put(key, value);
			}
			return tbuddyNumMap;
		}else {
			// Without a logged-in user there is nothing to compare, and null is returned.
			return null;
		}
	}
	
	
	/**
	 * Hands every touch the activity receives to the gesture detector, which is how flings on the
	 * pages reach onFling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	

	/**
	 * Clears pageMap and the page counter first, so page indices start at 0.
	 */
	private void initData() {
		pageMap.clear();
		viewFlipperPageCount = 0;
		// 加载数据，并加载到viewFlipper中
		List<Store> storeList = dbManager.getAllStore();
		for (int i = 0; i < storeList.size(); i++) {
			Store store = storeList.get(i);
			/**
			 * 只有当前从购买列表跳转过来的tbuddy的虚拟值和此商品的虚拟值一样时，才添加到viewflipper中
			 */
			if (store.getVirtual() == scoreTbuddyVirtual) {
				int serviceId = store.getTbuddyId();
				// 先判断store表是否存在图片列表，若存在，则设置此图片。若不存在，则加载tbuddy表的unit图片
				PictureType pictureType = dbManager.findTbuddyStoreUrlByDetailId(serviceId);
				if (null == pictureType) {
					List<PictureType> tbuddyList = dbManager.findTbuddyAniamlUrlByDetailId(serviceId);
					if(tbuddyList.size() > 0){
							pictureType = tbuddyList.get(0);
					}
				}
				
				PageView pageView = new PageView(this);
				if (null != pictureType ) {
					String pathString = pictureType.getLocalPath();
					// A picture with a local file is decoded now. One without a file is queued for
					// download, and its page shows the default image until SHOW_TBUDDY replaces
					// it.
					if(!pathString.equals("")){
						Bitmap bitmap = ImageUtil.getInstance(ShoppingMallBuyActivity.this).getBitmapFromPath(pathString,1);
						pageView.initData(bitmap, serviceId);
					}else {
						AsyncImageLoader.DownloadPacket dp = new AsyncImageLoader.DownloadPacket(serviceId, pictureType.getType(), pictureType);
						AsyncImageLoader.getInstance().addDownloadList(dp);
						pageView.initData(null, serviceId);
					}
				} else {
					pageView.initData(null, serviceId);
				}
				// Adding at viewFlipperPageCount and storing that same index in pageMap keeps
				// pageMap keys equal to flipper child indices, which onCreate and SHOW_TBUDDY rely
				// on.
				viewFlipper.addView(pageView, viewFlipperPageCount);
				pageMap.put(viewFlipperPageCount, serviceId);
				viewFlipperPageCount++;
			}
		}
		
		// 设置商品名字
		PictureType pictureType = DBManager.getInstance().findTbuddyFontUrlByDetailId(currentTbuddyServiceId);
		if (null != pictureType) {
			String fontLocalString = pictureType.getLocalPath();
			if (fontLocalString.equals("")) {
				AsyncImageLoader.DownloadPacket dp = new AsyncImageLoader.DownloadPacket(currentTbuddyServiceId, 12, pictureType);
				AsyncImageLoader.getInstance().addDownloadList(dp);
			} else {
				Bitmap bitmap = ImageUtil.getInstance(ShoppingMallBuyActivity.this).getBitmapFromPath(fontLocalString);
				tv_tbuddy_name.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * One flipper page wrapping an inflated item layout; its ViewHolder tag carries the service id
	 * that afterViewFlipperChange reads back.
	 */
	class PageView extends LinearLayout {

		public PageView(Context context) {
			super(context);
		}

		/**
		 * Must run once after construction: it inflates the item layout, adds it as this page's
		 * child and sets the tag that the paging code reads.
		 */
		public void initData(Bitmap bitmap, int serviceId) {

			RelativeLayout sellLayout = (RelativeLayout) LayoutInflater.from(ShoppingMallBuyActivity.this).inflate(R.layout.scrollview_item, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.iv_sell_tbuddy = (ImageView) sellLayout.findViewById(R.id.iv_sell_tbuddy);

			viewHolder.setTbuddyId(serviceId);
			viewHolder.iv_sell_tbuddy.setImageResource(0);
			if (null != bitmap) {
				viewHolder.iv_sell_tbuddy.setImageBitmap(bitmap);
			} else {
				viewHolder.iv_sell_tbuddy.setImageResource(R.drawable.tbuddy_default);
			}
			// 设置大小
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iv_sell_tbuddy.getLayoutParams();
			float tbuddyWidth = MiContent.TBUDDY_WIDTH;
			float tbuddyHeight = MiContent.TBUDDY_HEIGHT;
			// The picture width is the screen width divided by picScale, and the height keeps the
			// TBUDDY_WIDTH to TBUDDY_HEIGHT ratio. A 720-pixel screen gives 600 wide; if the
			// constants were 300 by 400, the height would be 800.
			float desireWidth = MiContent.getSCREEN_WIDTH() / picScale;
			float desireHeight = tbuddyHeight * desireWidth / tbuddyWidth;
			layoutParams.width = (int) desireWidth;
			layoutParams.height = (int) desireHeight;
			viewHolder.iv_sell_tbuddy.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sellLayout.setLayoutParams(layoutLayoutParams);
			this.addView(sellLayout);
			this.setTag(viewHolder);
		}
	}

	/**
	 * Tag object for a page: the service id its picture belongs to, and the image view that
	 * SHOW_TBUDDY updates once a download finishes.
	 */
	public class ViewHolder {
		int tbuddyId;
		ImageView iv_sell_tbuddy;
		public int getTbuddyId() {
			return tbuddyId;
		}

		public void setTbuddyId(int tbuddyId) {
			this.tbuddyId = tbuddyId;
		}

		public ImageView getIv_sell_tbuddy() {
			return iv_sell_tbuddy;
		}

		public void setIv_sell_tbuddy(ImageView iv_sell_tbuddy) {
			this.iv_sell_tbuddy = iv_sell_tbuddy;
		}
	}

	
	

	/**
	 * Inflates a fresh layout on every call, but shows it only when no success popup is currently
	 * showing, so a second success leaves an open popup in place. The popup fills the screen and
	 * is focusable.
	 */
	private void showBuySuccessDialog() {
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_buy, null);
		Button btn_to_square = (Button) relativeLayout.findViewById(R.id.btn_to_square);
		Button btn_buy_close = (Button) relativeLayout.findViewById(R.id.btn_buy_close);
		btn_to_square.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				buySuccessPopupWindow.dismiss();
				Intent intent = new Intent(ShoppingMallBuyActivity.this, SquareActivity.class);
				startActivity(intent);
			}
		});
		btn_buy_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				buySuccessPopupWindow.dismiss();
			}
		});
		if (null == buySuccessPopupWindow || !buySuccessPopupWindow.isShowing()) {
			View parentView = getWindow().findViewById(android.R.id.content);
			buySuccessPopupWindow = new PopupWindow(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			buySuccessPopupWindow.setFocusable(true);
			buySuccessPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	/**
	 * Finds the views, sizes the name image and picks the buy button background; it reads
	 * scoreTbuddyVirtual, so onCreate sets that field first.
	 */
	private void initView() {
		setRewardVisible(View.VISIBLE);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		exChangeDetailBtn = (Button) findViewById(R.id.exchange_info_btn);
		viewFlipper = (ViewFlipper) findViewById(R.id.shop_mall_viewflipper);
		btn_mall_le = (Button) findViewById(R.id.btn_mall_le);
		btn_mall_ri = (Button) findViewById(R.id.btn_mall_ri);
		tv_tbuddy_name = (ImageView) findViewById(R.id.tv_tbuddy_name);

		mall_diamond_layout = (LinearLayout) findViewById(R.id.mall_diamond_layout);
		mall_gold_layout = (LinearLayout) findViewById(R.id.mall_gold_layout);
		btn_buy.setOnClickListener(onClickListener);

		// 自适应加载图片
		display = getWindowManager().getDefaultDisplay();
		int width = 288;
		int height = 72;

		// 计算得到需要设置的图片的宽高
		int tWidth = (int) (display.getWidth() * 0.7f);
		int tHeight = (int) (tWidth / (float) width * height);
		// 设置tbuddy名称的长宽比例
		ViewGroup.LayoutParams layoutParams = tv_tbuddy_name.getLayoutParams();
		layoutParams.width = tWidth;
		layoutParams.height = tHeight;
		tv_tbuddy_name.setLayoutParams(layoutParams);

		// 根据兑换和购买的两种类型来设置按钮背景
		int buyBtnRes = 0;
		// Only 0 selects the exchange look; 1 and the -1 default both get the buy look.
		if (scoreTbuddyVirtual == 0) {
			buyBtnRes = R.drawable.selector_btn_exchange;
		} else {
			buyBtnRes = R.drawable.selector_btn_buy;
		}
		btn_buy.setBackgroundResource(buyBtnRes);
	}

	/**
	 * After the base class updates the user, closes the progress dialog that
	 * ACTION_EXCHANGE_Process opened, if it is showing.
	 */
	@Override
	protected void updateUserInfo(User user) {
		super.updateUserInfo(user);
		if(isProcessDialogShow()){
			dismissProgressDialog();
		}
	}

	/**
	 * Forwards a finished download to the handler instead of touching views here. Type 12 goes to
	 * SHOW_TBUDDY_NAME; types 15 and 11 go to SHOW_TBUDDY with the service id in arg1; any other
	 * type is ignored.
	 */
	@Override
	public void imageDownloadFinished(AsyncImageLoader.DownloadPacket downloadPacket) {

		int type = downloadPacket.getType();
		if (type == 12) {
			Message message = new Message();
			message.what = SHOW_TBUDDY_NAME;
			handler.sendMessage(message);
		} else if (type == 15 || type == 11) {
			Message message = new Message();
			message.what = SHOW_TBUDDY;
			message.arg1 = downloadPacket.getServiceId();
			handler.sendMessage(message);
		}
	}

	// 处理从后台传来的下载好的数据
	Handler handler = new Handler() {
		// A no-argument Handler binds to the Looper of the thread that creates it, here the
		// activity's thread, so every view update from callbacks is made there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUY_SUCCESS_DIALOG:
				showBuySuccessDialog();
				// After a purchase, shows the success popup and reloads the user so the new
				// diamond and gold totals appear.
				refreashUserInfo();
				break;
			case SHOW_TBUDDY_NAME:
				// 当前正在显示的tbuddy id
				PictureType pictureType = dbManager.findTbuddyFontUrlByDetailId(currentTbuddyServiceId);
				if (null != pictureType) {
					String fontLocalString = pictureType.getLocalPath();
					// The message carries no id, so the name is reloaded for whatever item is
					// current; an item whose file is still missing is left blank.
					if (!fontLocalString.equals("")) {
						Bitmap bitmap = ImageUtil.getInstance(ShoppingMallBuyActivity.this).getBitmapFromPath(fontLocalString);
						tv_tbuddy_name.setImageBitmap(bitmap);
					}
				}
				break;
			case SHOW_TBUDDY:
				// 根据出入的serviceId，遍历viewFlipper，更新对应的图片
				int tbuddyDownId = msg.arg1;
				// Uses the same picture choice as initData: the store picture first, otherwise the
				// first unit picture. No picture at all ends the case.
				PictureType storePT = dbManager.findTbuddyStoreUrlByDetailId(tbuddyDownId);
				if(storePT == null){
					List<PictureType> tbuddyList = dbManager.findTbuddyAniamlUrlByDetailId(tbuddyDownId);
					if(tbuddyList.size() == 0){
						break;
					}
					storePT = tbuddyList.get(0);
				}
				
				
				if (null != storePT) {
					String pathString = storePT.getLocalPath();
					if(!pathString.equals("")){
						Bitmap bitmap = ImageUtil.getInstance(ShoppingMallBuyActivity.this).getBitmapFromPath(pathString,1);
						// The bitmap is decoded once and set on every page whose service id
						// matches.
						for (int i = 0; i < pageMap.size(); i++) {
							if (pageMap.get(i) == tbuddyDownId) {
								View view = viewFlipper.getChildAt(i);
								ViewHolder viewHolder = (ViewHolder) view.getTag();
								viewHolder.iv_sell_tbuddy.setImageBitmap(bitmap);
							}
						}
					}
				}
				break;
			case ACTION_EXCHANGE_SUCCESS:
				showSampleDialog("兑换成功!");
				refreashUserInfo();
				// Clearing the reference lets checkCanExchange build a new dialog next time.
				exChangeDialog = null;
				break;
			case ACTION_EXCHANGE_FAILED:
				if (null != exChangeDialog) {
					exChangeDialog = null;
				}
				dismissProgressDialog();
				// msg.obj must be an error code String, which miApplication maps to display text.
				String errorCode = (String) msg.obj;
				String errorCodeMessage = miApplication.getErrorMessage(errorCode);
				showErrorDialog(errorCodeMessage);
				break;
			case ACTION_EXCHANGE_Process:
				// Closes the exchange dialog but keeps the reference, then shows the progress
				// dialog that the failure case or updateUserInfo dismisses.
				if (null != exChangeDialog) {
					exChangeDialog.dismiss();
				}
				showProgressDialog("兑换中...");
				break;
			case ACTION_EXCHANGE_Close:
				if (null != exChangeDialog) {
					exChangeDialog.dismiss();
					exChangeDialog = null;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the image loader's listener; onPause clears the registration.
		initHashMap();
		AsyncImageLoader.getInstance().setCurrentImageListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AsyncImageLoader.getInstance().setCurrentImageListener(null);
	}

	/**
	 * Only onFling acts; the other gesture callbacks return false or do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Direction comes only from the start and end x. A right-to-left fling goes to the next
		// page, left-to-right to the previous one, and equal x does nothing. Each move stays
		// within the first and last page. Returns true even when no page changed.
		if (e1.getX() > e2.getX()) {
			if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
				viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
				viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
				viewFlipper.showNext();
				afterViewFlipperChange();
			}
		} else if (e1.getX() < e2.getX()) {
			if (viewFlipper.getDisplayedChild() > 0) {
				viewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
				viewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
				viewFlipper.showPrevious();
				afterViewFlipperChange();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onBackPressed() {
		/**
		 * 1 首先关闭金钻不足dialog
		 * 2 然后关闭积分兑换dialog
		 * 3 最后才关闭整个activity
		 */
		if(goldNessDialog != null){
			// Each press closes at most one layer and clears its reference; the activity finishes
			// only when neither dialog is held.
			goldNessDialog.dismissErrorPopupWindow();
			goldNessDialog = null;
		}else if(exChangeDialog != null){
			exChangeDialog.dismiss();
			exChangeDialog = null;
		}else{
			super.onBackPressed();
		}
		
	};
	
	/**
	 * Receives the purchase response. Success needs status 200 and a first argument that is a map
	 * of String values; the totals in it are only logged.
	 */
	public class StoreActionReceive extends BaseDataResponseListener{

		@Override
		public void dataResponseListener(int status, String message, Object... args) {
			if (status == 200 && args.length > 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> params = (Map<String, Object>) args[0];
				String totDiamond = (String) params.get("tot_diamond");
				String totCoin = (String) params.get("tot_coin");
				String diamond = (String) params.get("diamond");
				String coin = (String) params.get("coin");
				Log.i("ReceiveData", "activity: uid: "+" totDiamond:"+totDiamond+" totCoin: "+totCoin+" diamond: "+diamond+" coin: "+coin);
				Message  message_show_dialog = new Message();
				message_show_dialog.what = SHOW_BUY_SUCCESS_DIALOG;
				// Hands the UI work to the handler, then counts the purchase locally. buyId's
				// entry in tbuddyNumMap rises by one, or starts at 1 if absent, so a later
				// exchange check sees it without reloading.
				handler.sendMessage(message_show_dialog);
				
				if(tbuddyNumMap.containsKey(buyId)){
					int count = tbuddyNumMap.get(buyId);
					count++;
					tbuddyNumMap.put(buyId, count);
				}else{
					tbuddyNumMap.put(buyId, 1);
				}
			}
		
		}
		
		@Override
		public void errorResponse(MiException exception) {
			super.errorResponse(exception);
			// A failed request shows the mapped error text in an error dialog.
			String errorMessage = miApplication.getErrorMessage(exception.getErrorCode());
			showErrorDialog(errorMessage);
		}
		
	}
}
