/*
 * Shows a drinking-game leaderboard, ten rows per page, for one of four modes chosen with the
 * 2x/3x/4x/6x buttons. onCreate and each mode button call getRankFromServer, whose listener stores
 * the rows, rank, total and percent in fields and posts MSG_WHAT_GET_RANK to the handler; the
 * handler then closes the progress dialog, and updateView redraws from those fields. page and
 * chooseMode are shared between the buttons and the response: prev and next read them to build the
 * request offset, and a response carrying rank overrides page. The share button saves layout_bang
 * as a JPEG and passes its path to ShareActivity.
 */
package com.velrotro.mizone.activity.game.drinking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.square.ShareActivity;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.http.GameRankResponseHandler.GameRankVo;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BangActivity extends MiBaseActivity {

	/**
	 * Message code the rank listener posts to handler once a successful response has been stored
	 * in the fields.
	 */
	public static final int MSG_WHAT_GET_RANK = 0;
	private MiTextView mtxt_bang_tip1, mtxt_bang_tip2, mtxt_percent,mtxt_page;
	private ImageButton ibt_share, ibt_prev, ibt_next,ibt_2x,ibt_3x,ibt_4x,ibt_6x;
	private ListView list_bang;

	/**
	 * Rows of the current page. Each response that is handled replaces the whole list, and
	 * bangAdapter reads this field on every call, so it must never be null.
	 */
	private List<GameRankVo> gameRanks;
	/**
	 * Raw strings from the responses: rank is the player's own position, total the number of
	 * ranked entries, percent a fraction. All start as null; total is overwritten by every
	 * response with game_rank, while rank and percent keep their old values when a response omits
	 * them.
	 */
	private String rank, percent, total;
	/**
	 * One-based page shown in mtxt_page. It is reset to 1 on a mode change, moved by prev and
	 * next, and recomputed from rank when a response carries one.
	 */
	private int page;
	/**
	 * Mode whose board is shown; prev and next reuse its id. Null until onCreate's switch or a
	 * mode button sets it.
	 */
	private Mode chooseMode;
	private View layout_bang;
	
	private BaseAdapter bangAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return gameRanks.size();
		}

		@Override
		public Object getItem(int position) {
			return gameRanks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(BangActivity.this).inflate(
					R.layout.item_bang, null);
			GameRankVo gameRankVo = gameRanks.get(position);
			MiTextView mtxt_index = (MiTextView) view
					.findViewById(R.id.mtxt_bang_index);
			MiTextView mtxt_name = (MiTextView) view
					.findViewById(R.id.mtxt_bang_name);
			MiTextView mtxt_bottle = (MiTextView) view
					.findViewById(R.id.mtxt_bang_bottle);
			MiTextView mtxt_bang_unit = (MiTextView) view.findViewById(R.id.mtxt_bang_unit);
			// Every row whose index differs from rank gets the white/black text style, so only the
			// player's own row keeps the layout's colours and stands out. While rank is still
			// null, every row is restyled.
			if (!gameRankVo.getIndex().equals(rank)) {
				mtxt_index.setTextColor(Color.WHITE,Color.BLACK);
				mtxt_name.setTextColor(Color.WHITE,Color.BLACK);
				mtxt_bottle.setTextColor(Color.WHITE,Color.BLACK);
				mtxt_bang_unit.setTextColor(Color.WHITE,Color.BLACK);
			} 
			mtxt_index.setText(gameRankVo.getIndex() + ".");
			mtxt_name.setText(gameRankVo.getName());
			mtxt_bottle.setText(gameRankVo.getScore());

			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang);
		// The list must exist before initView attaches the adapter, because the ListView can call
		// getCount as soon as it has one.
		gameRanks = new ArrayList<GameRankResponseHandler.GameRankVo>();
		initView();
		// The current mode id maps 0 to MODE1, 1 to MODE2, 3 to MODE4 and 4 to MODE5. Any other id
		// sends no request and leaves chooseMode unset.
		switch (Content.currentMode.getId()) {
		case Content.MODE_2:
			ibt_3x.setImageResource(R.drawable.game_btn_3x);
			ibt_4x.setImageResource(R.drawable.game_btn_4x);
			ibt_6x.setImageResource(R.drawable.game_btn_6x);
			ibt_2x.setImageResource(R.drawable.game_btn_2x_down);
			// Each case highlights only the matching button and loads that mode's first page, with
			// no offset and no direction.
			getRankFromServer(String.valueOf(Content.MODE1.getId()), null, null);
			page = 1; // 初始化页数为1
			chooseMode = Content.MODE1;
			break;

		case Content.MODE_3:
			ibt_2x.setImageResource(R.drawable.game_btn_2x);
			ibt_4x.setImageResource(R.drawable.game_btn_4x);
			ibt_6x.setImageResource(R.drawable.game_btn_6x);
			ibt_3x.setImageResource(R.drawable.game_btn_3x_down);
			getRankFromServer(String.valueOf(Content.MODE2.getId()), null, null);
			page = 1; // 初始化页数为1
			chooseMode = Content.MODE2;
			break;

		case Content.MODE_4:
			ibt_2x.setImageResource(R.drawable.game_btn_2x);
			ibt_3x.setImageResource(R.drawable.game_btn_3x);
			ibt_6x.setImageResource(R.drawable.game_btn_6x);
			ibt_4x.setImageResource(R.drawable.game_btn_4x_down);
			getRankFromServer(String.valueOf(Content.MODE4.getId()), null, null);
			page = 1; // 初始化页数为1
			chooseMode = Content.MODE4;
			break;

		case Content.MODE_6:
			ibt_2x.setImageResource(R.drawable.game_btn_2x);
			ibt_3x.setImageResource(R.drawable.game_btn_3x);
			ibt_4x.setImageResource(R.drawable.game_btn_4x);
			ibt_6x.setImageResource(R.drawable.game_btn_6x_down);
			getRankFromServer(String.valueOf(Content.MODE5.getId()), null, null);
			page = 1; // 初始化页数为1
			chooseMode = Content.MODE5;
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Turns the music back on, undoing the share button's changeBackgroundMusic(false) when
		// this screen returns.
		changeBackgroundMusic(true);
	}

	private void initView() {
		layout_bang = findViewById(R.id.layout_bang);
		mtxt_bang_tip1 = (MiTextView) findViewById(R.id.mtxt_bang_tip1);
		mtxt_bang_tip2 = (MiTextView) findViewById(R.id.mtxt_bang_tip2);
		mtxt_percent = (MiTextView) findViewById(R.id.mtxt_percent);
		mtxt_page = (MiTextView) findViewById(R.id.mtxt_bang_page);
		ibt_share = (ImageButton) findViewById(R.id.ibt_share);
		list_bang = (ListView) findViewById(R.id.list_bang);
		list_bang.setAdapter(bangAdapter);
		ibt_prev = (ImageButton) findViewById(R.id.ibt_prev);
		ibt_next = (ImageButton) findViewById(R.id.ibt_next);
		ibt_2x = (ImageButton) findViewById(R.id.ibt_bang_2x);
		ibt_3x = (ImageButton) findViewById(R.id.ibt_bang_3x);
		ibt_4x = (ImageButton) findViewById(R.id.ibt_bang_4x);
		ibt_6x = (ImageButton) findViewById(R.id.ibt_bang_6x);
		
		ibt_share.setOnClickListener(buttonListener);
		ibt_prev.setOnClickListener(buttonListener);
		ibt_next.setOnClickListener(buttonListener);
		ibt_2x.setOnClickListener(buttonListener);
		ibt_3x.setOnClickListener(buttonListener);
		ibt_4x.setOnClickListener(buttonListener);
		ibt_6x.setOnClickListener(buttonListener);

	}

	private OnClickListener buttonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The sound plays on every click, including prev and next presses that end up sending
			// nothing.
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			case R.id.ibt_share:
		        CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236195,c3119,i0,m202,h");
				changeBackgroundMusic(false);
				Intent intent = new Intent(BangActivity.this,ShareActivity.class);
				// Passing false captures only layout_bang, not the whole window.
				String pathString = getCurrentImage(false);
				intent.putExtra("share_picpath", pathString);
				intent.putExtra("SHARE_GAME_TYPE", "drinkGame");
				startActivity(intent);
				break;

			case R.id.ibt_prev:
				if (page > 1) {
					// Requests from the first rank of the previous page: on page 3 it sends "21"
					// with direction prev, and page becomes 2. page changes before the response
					// arrives, and a rank in that response replaces it.
					String rankStr = String.valueOf((page - 1) * 10 + 1);
					getRankFromServer(String.valueOf(chooseMode.getId()), rankStr,"prev");
					page--;
				}
				break;

			case R.id.ibt_next:
				// The page count is (total - 1) / 10 + 1 because the server returns 10 rows per
				// page, so a total of 25 gives 3 pages. total is only set by a response that
				// carried game_rank and total; until one has arrived the button does nothing.
				if (total != null && page < (Integer.parseInt(total) - 1) / 10 + 1) {
					// Requests from the last rank of the current page: on page 2 it sends "20"
					// with direction next, and page becomes 3.
					String rankStr = String.valueOf(page * 10);
					getRankFromServer(String.valueOf(chooseMode.getId()), rankStr,"next");
					page++;
				}
				break;

			case R.id.ibt_bang_2x:
				// Reports the click to a tracking URL, then does what onCreate's MODE_2 case does.
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223602,c3119,i0,m202,h");
				ibt_3x.setImageResource(R.drawable.game_btn_3x);
				ibt_4x.setImageResource(R.drawable.game_btn_4x);
				ibt_6x.setImageResource(R.drawable.game_btn_6x);
				ibt_2x.setImageResource(R.drawable.game_btn_2x_down);
				getRankFromServer(String.valueOf(Content.MODE1.getId()), null, null);
				page = 1; // 初始化页数为1
				chooseMode = Content.MODE1;
				break;

			case R.id.ibt_bang_3x:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223603,c3119,i0,m202,h");
				ibt_2x.setImageResource(R.drawable.game_btn_2x);
				ibt_4x.setImageResource(R.drawable.game_btn_4x);
				ibt_6x.setImageResource(R.drawable.game_btn_6x);
				ibt_3x.setImageResource(R.drawable.game_btn_3x_down);
				getRankFromServer(String.valueOf(Content.MODE2.getId()), null, null);
				page = 1; // 初始化页数为1
				chooseMode = Content.MODE2;
				break;

			case R.id.ibt_bang_4x:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223604,c3119,i0,m202,h");
				ibt_2x.setImageResource(R.drawable.game_btn_2x);
				ibt_3x.setImageResource(R.drawable.game_btn_3x);
				ibt_6x.setImageResource(R.drawable.game_btn_6x);
				ibt_4x.setImageResource(R.drawable.game_btn_4x_down);
				getRankFromServer(String.valueOf(Content.MODE4.getId()), null, null);
				page = 1; // 初始化页数为1
				chooseMode = Content.MODE4;
				break;

			case R.id.ibt_bang_6x:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223605,c3119,i0,m202,h");
				ibt_2x.setImageResource(R.drawable.game_btn_2x);
				ibt_3x.setImageResource(R.drawable.game_btn_3x);
				ibt_4x.setImageResource(R.drawable.game_btn_4x);
				ibt_6x.setImageResource(R.drawable.game_btn_6x_down);
				getRankFromServer(String.valueOf(Content.MODE5.getId()), null, null);
				page = 1; // 初始化页数为1
				chooseMode = Content.MODE5;
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
		// The Content.isRecognized flag picks which chooser to return to. Both branches pass
		// is_check false and finish, so this screen is not left on the back stack.
		if (Content.isRecognized) {
			Intent intent = new Intent(this, ChooseActivity2.class);
			intent.putExtra("is_check", false);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ChooseActivity.class);
			intent.putExtra("is_check", false);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 排行数据从服务器返回后刷新页面
	 * 
	 */
	private Handler handler = new Handler() {

		// The handler is created with the activity on the main thread, so this runs there and may
		// touch views whatever thread the listener runs on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GET_RANK:
				// 更新排行榜数据
				dismissProgressDialog();
				updateView();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void updateView() {

		// These views are made visible here, so they show once any rank response has been handled.
		mtxt_bang_tip1.setVisibility(View.VISIBLE);
		mtxt_bang_tip2.setVisibility(View.VISIBLE);
		ibt_prev.setVisibility(View.VISIBLE);
		ibt_next.setVisibility(View.VISIBLE);
		// percent is a fraction: "0.8567" becomes the float 85.67, and cutting at the dot shows
		// "85%". When percent is null, the text stays as it was.
		if (percent != null) {
			String string = String
					.valueOf(Float.parseFloat(percent) * 100);
			mtxt_percent.setText(string.split("\\.")[0] + "%");
		}
		mtxt_page.setText(String.valueOf(page));
		bangAdapter.notifyDataSetChanged();

	}

	/**
	 * stage is the mode id. rankStr and direction are null for a first page, or an offset plus
	 * "prev"/"next" when paging.
	 */
	private void getRankFromServer(String stage, String rankStr,String direction) {
		// The dialog is dismissed only when a rank response reaches the handler.
		showProgressDialog("数据加载中...");
		httpRequestManager.getGameRank(ShareManager.getInstance(this).getCurrentToken(), "2", stage, "10", rankStr,direction,
				new BaseDataResponseListener() {

			@Override
			public void dataResponseListener(int status, String response,
					Object... objects) {
				// Any other status, or a call with no extras, posts no message, so the dialog and
				// the view stay as they are.
				if (status == 200 && objects.length > 0) {
					@SuppressWarnings("unchecked")
					Map<String, Object> extras = (Map<String, Object>) objects[0];
					if (extras.get("game_rank") != null) {
						// With game_rank present, the rows and total are replaced. If rank is also
						// present, page follows the player's position: rank "23" gives (23 - 1) /
						// 10 + 1 = 3.
						gameRanks = (ArrayList<GameRankVo>) extras.get("game_rank");

						String rankStr = (String) extras.get("rank");
						total = (String) extras.get("total");
						if (rankStr != null) {
							rank = rankStr;
							page = (Integer.parseInt(rank) - 1) / 10 + 1;
						}
					} else {
						// Without game_rank, the board is emptied but rank, total and page keep
						// their values.
						gameRanks = new ArrayList<GameRankResponseHandler.GameRankVo>();
					}

					if (extras.get("percent") != null) {
						percent = (String) extras.get("percent");
					}
					handler.sendEmptyMessage(MSG_WHAT_GET_RANK);
				}
			}

			@Override
			public void errorResponse(MiException response) {
				// The error path closes the dialog itself, since no handler message is sent.
				super.errorResponse(response);
				dismissProgressDialog();
				String errorTips =miApplication.getErrorMessage(response.getMessage());
				showErrorDialog(errorTips);
			}
		});
	}	

	/**
	 * 获得当前屏幕的截图
	 * 
	 */
	public String getCurrentImage(boolean isScreen) {
		Bitmap bitmap;
		String pathString = "";
		// true reads the whole window's drawing cache; false captures only the leaderboard layout.
		if(isScreen){
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();

			bitmap = Bitmap.createBitmap(w, h, Config.RGB_565); 

			View decorview = this.getWindow().getDecorView();
			decorview.setDrawingCacheEnabled(true);
			bitmap = decorview.getDrawingCache();
		}else{
			layout_bang.setDrawingCacheEnabled(true);
			// The cached bitmap is copied before the cache is disabled, because disabling the
			// cache destroys that bitmap.
			bitmap = Bitmap.createBitmap(layout_bang.getDrawingCache());
			layout_bang.setDrawingCacheEnabled(false);
		}
		
		// 要保存的地址
		String savePath = getSDCardPath() + "/Mizone/ScreenImage";

		try {
			File path = new File(savePath);
			// 文件
			String filepath = savePath + "Screen.jpg";	
			// pathString is set before any file work, so the path is returned even when writing
			// fails; the exception is only printed.
			pathString = filepath;
			File file = new File(filepath);
			if (!path.exists())
				path.mkdirs();
			if (!file.exists())
				file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				// The image is written as JPEG at quality 45 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 45, fos);
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pathString;
	}	
	
	// 获取SDCard的目录路径功能
	private String getSDCardPath(){
		File sdcardDir = null;
		//扩展存储设备可以是内部存储，也或者是外部的SD卡，它通过挂载到Android文件结构中来提供服务
		//判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		// Only a mounted external storage state counts as available; any other state leaves
		// sdcardDir null.
		if(sdcardExist){
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		
		return sdcardDir == null ? "" : sdcardDir.toString();
	}	
	

}
