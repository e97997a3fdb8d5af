/*
 * Shows the balance game's leaderboard ten rows at a time and lets the player share a JPEG capture
 * of the result area. onCreate binds the views, then asks the server for the first page. The
 * response callback replaces gameRanks, total, rank, page, score and percent, then posts to
 * handler so updateView redraws the header and list on the handler's thread. The prev and next
 * buttons request the next page up or down by sending a rank anchor and a direction. The share
 * button stops the music, writes the capture to external storage and hands its path to
 * ShareActivity.
 */
package com.velrotro.mizone.activity.game.balance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.square.ShareActivity;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.http.GameRankResponseHandler.GameRankVo;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BalanceBangActivity extends MiBaseActivity {
	
	private MiTextView mtxt_kilometer;
	private MiTextView mtxt_unit;
	private MiTextView mtxt_bang_tip1;
	private MiTextView mtxt_percent;
	private MiTextView mtxt_bang_tip2;
	private ImageButton ibt_share;
	private ListView list_bang;
	private ImageButton ibt_prev;
	private ImageButton ibt_next;
	private MiTextView mtxt_page;
	
	/**
	 * Fraction string from the response, shown as a whole percent; it keeps its last value when a
	 * response omits it.
	 */
	private String percent;
	/**
	 * The player's score text, taken from the list row whose index equals rank.
	 */
	private String score;
	/**
	 * The player's rank as a string, compared against each row's index to style rows.
	 */
	private String rank;
	private String total;
	/**
	 * 1-based page number shown between the paging buttons.
	 */
	private int page;
	
	/**
	 * The callback replaces this list outright rather than filling it, so the adapter must always
	 * read the field, never a saved copy.
	 */
	private List<GameRankVo> gameRanks = new ArrayList<GameRankResponseHandler.GameRankVo>();
	private BaseAdapter bangAdapter = new BaseAdapter() {
		
		// Reads rank; until a response has carried it, rank is null and no row is the player's.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored. Only rows other
			// than the player's get their colors set, so a reused view could carry the wrong
			// colors into another row.
			View view = View.inflate(BalanceBangActivity.this, R.layout.item_balance_bang, null);
			GameRankVo gameRank = gameRanks.get(position);
			MiTextView mtxt_index = (MiTextView)view.findViewById(R.id.mtxt_bang_index);
			MiTextView mtxt_name = (MiTextView)view.findViewById(R.id.mtxt_bang_name);
			MiTextView mtxt_bottle = (MiTextView)view.findViewById(R.id.mtxt_bang_bottle);
			MiTextView mtxt_bang_unit = (MiTextView)view.findViewById(R.id.mtxt_bang_unit);
			
			if(!gameRank.getIndex().equals(rank)){
				mtxt_index.setTextColor(0xFFFFFFFF, 0xFF000000);
				mtxt_name.setTextColor(0xFFFFFFFF, 0xFF000000);
				mtxt_bottle.setTextColor(0xFFFFFFFF, 0xFF000000);
				mtxt_bang_unit.setTextColor(0xFFFFFFFF, 0xFF000000);
			}
			
			// The index is shown with a trailing dot, e.g. "3.".
			mtxt_index.setText(String.valueOf(gameRank.getIndex())+".");
			mtxt_name.setText(gameRank.getName());
			mtxt_bottle.setText(gameRank.getScore());
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return gameRanks.get(position);
		}
		
		@Override
		public int getCount() {
			return gameRanks.size();
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibt_share:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236188,c3119,i0,m202,h");
				// Music stops before the share screen opens; onResume here turns it back on when
				// the player returns.
				changeBackgroundMusic(false);
				
				Intent intent = new Intent(BalanceBangActivity.this, ShareActivity.class);
				// Passing false captures only layout_data, not the whole window.
				String pathString = getCurrentImage(false);
				intent.putExtra("share_picpath", pathString);
				intent.putExtra("SHARE_GAME_TYPE", "balanceGame");
				startActivity(intent);
				break;
				
			case R.id.ibt_prev:
				if(page > 1){
					showProgressDialog("");
					// Anchors on the first rank of the current page: page 3 asks with rank "21"
					// and "prev".
					String rankStr = String.valueOf(((page-1)*10)+1);
					getRankFromServer(rankStr, "prev");	
					// Page changes as soon as the request is sent. The callback recomputes it only
					// if the response carries a rank.
					page=page-1;
				}
				break;
				
			case R.id.ibt_next:
				// Total pages is (total-1)/10+1, so total "25" gives 3. For example, page 2 asks
				// with rank "20" and "next". Does nothing while total is still null; throws if it is
				// not numeric.
				if(total != null && page < ((Integer.parseInt(total)-1)/10+1)){
					showProgressDialog("");
					String nextRankStr = String.valueOf(page*10);
					getRankFromServer(nextRankStr, "next");
					page=page+1;
				}
				break;
			}
		}
	};
	
	public static final int MSG_WHAT_GET_RANK = 0;
    /**
     * Created during construction, so updateView runs on the thread that owns the views, whatever
     * thread calls the listener.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MSG_WHAT_GET_RANK:
                updateView();
                break;
            }
            
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_bang);
		
		initView();
		// No anchor rank or direction is sent. The page shown then follows from the rank in the
		// response.
		getRankFromServer(null,null);
		showProgressDialog("");
	}
	
	private void initData() {
		rank = "1";
		
		gameRanks.clear();
		for(int i=0; i<10; i++){
			GameRankVo gameRankVo = new GameRankVo();
			gameRankVo.setIndex(String.valueOf(i+1));
			gameRankVo.setName("aaa" + i);
			gameRankVo.setScore("1000" + i);
			gameRanks.add(gameRankVo);
		}
	}

	/**
	 * Must run before any response arrives, since updateView and the adapter use these fields.
	 */
	private void initView() {
		mtxt_kilometer = (MiTextView) findViewById(R.id.mtxt_kilometer);
		mtxt_unit = (MiTextView) findViewById(R.id.mtxt_unit);
		mtxt_bang_tip1 = (MiTextView) findViewById(R.id.mtxt_bang_tip1);
		mtxt_percent = (MiTextView) findViewById(R.id.mtxt_percent);
		mtxt_bang_tip2 = (MiTextView) findViewById(R.id.mtxt_bang_tip2);
		ibt_share = (ImageButton) findViewById(R.id.ibt_share);
		list_bang = (ListView) findViewById(R.id.list_bang);
		ibt_share.setOnClickListener(onClickListener);
		ibt_prev = (ImageButton) findViewById(R.id.ibt_prev);
		ibt_next = (ImageButton) findViewById(R.id.ibt_next);
		mtxt_page = (MiTextView) findViewById(R.id.mtxt_bang_page);
		ibt_prev.setOnClickListener(onClickListener);
		ibt_next.setOnClickListener(onClickListener);
		list_bang.setAdapter(bangAdapter);
	}
	
	/**
	 * Makes every header, paging and share widget visible, then fills in the text.
	 */
	private void updateView(){
	    mtxt_kilometer.setVisibility(View.VISIBLE);
	    mtxt_unit.setVisibility(View.VISIBLE);
	    mtxt_bang_tip1.setVisibility(View.VISIBLE);
	    mtxt_percent.setVisibility(View.VISIBLE);
	    mtxt_bang_tip2.setVisibility(View.VISIBLE);
	    mtxt_page.setVisibility(View.VISIBLE);
	    ibt_share.setVisibility(View.VISIBLE);
	    ibt_prev.setVisibility(View.VISIBLE);
	    ibt_next.setVisibility(View.VISIBLE);
	    
	    if(percent != null){
        	// Truncates rather than rounds: "0.456" gives 45.6, which splits to "45%". Float error
        	// such as 45.600002 still yields "45".
        	String result = String.valueOf(Float.parseFloat(percent)*100);
        	mtxt_percent.setText(result.split("\\.")[0]+"%");
        }
        
        mtxt_page.setText(String.valueOf(page));
        
        // "0" is shown when no row on the page matched the player's rank and no earlier score was
        // kept.
        String result = "0";
		if(score != null && !"".equals(score)){
			int number = score.indexOf(".");
			// Keeps at most two digits after the dot: "12.3456" with the dot at 2 gives "12.34";
			// "12.3" and "100" stay as they are.
			result = score;
			if(number >= 0 && number + 3 <= score.length()){
				result = score.substring(0, number+3);
			} 
		}
		mtxt_kilometer.setText(result);
		// Needed because gameRanks may now be a different list object.
		bangAdapter.notifyDataSetChanged();
	}
	
	private void getRankFromServer(String rankStr, String direction) {
		httpRequestManager.getGameRank(ShareManager.getInstance(this).getCurrentToken(), 
				"1", 
				null,
				"10",
				rankStr,
				direction,
				new BaseDataResponseListener() {
			
			@Override
			public void dataResponseListener(int success, String errorMsg, Object... objs) {
				// Non-200 results are ignored here, apart from closing the progress dialog.
				dismissProgressDialog();
				if(success == 200){
					if(objs.length > 0){
						// Reads the keys game_rank, rank, total and percent from the first result
						// object.
						Map map = (Map<String, Object>)objs[0];
						if(map.get("game_rank") != null){
							gameRanks = (ArrayList<GameRankVo>)map.get("game_rank");
							String rankStr = (String)map.get("rank");
							total = (String)map.get("total");
							if(rankStr != null){
								rank = rankStr;
								// Rank "23" gives (23-1)/10+1 = page 3.
								page = (Integer.parseInt(rank) -1)/10 + 1;
								// If no row on this page matches rank, score keeps its previous
								// value. If several match, the last one wins.
								for(GameRankVo gameRankVo:gameRanks){
									if(rank.equals(gameRankVo.getIndex())){
										score = gameRankVo.getScore();
									}
								}
							}
						}else{
							// An empty result clears the list but leaves total, rank, page and
							// score as they were.
							gameRanks = new ArrayList<GameRankVo>();
						}
						
						if(map.get("percent") != null){
							percent = (String)map.get("percent");
						}
						// Only sent when the result carried a payload. Otherwise the view is not
						// redrawn.
						handler.sendEmptyMessage(MSG_WHAT_GET_RANK);
					}
				}
			}
			
			@Override
			public void errorResponse(MiException exception) {
				super.errorResponse(exception);
				dismissProgressDialog();
				// Turns the exception message into the text shown in the error dialog.
				String code = miApplication.getErrorMessage(exception.getMessage());
				showErrorDialog(code);
			}
		});
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		changeBackgroundMusic(true);
	}
	
	/**
	 * Returns the path of the written JPEG. True captures the window's decor view from its drawing
	 * cache, which is left enabled. False builds a bitmap from layout_data's cache before the
	 * cache is switched off again.
	 */
	public String getCurrentImage(boolean ifAllScreen)   
	{// 获取截图   
		  
		Bitmap Bmp;
		  
		if (ifAllScreen) {
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高 
			int w = d.getWidth();   
			int h = d.getHeight();   
			Bitmap Bmp_Screen = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			View decorview = getWindow().getDecorView();   
			decorview.setDrawingCacheEnabled(true);// 允许当前窗口保存缓存信息   
			Bmp = decorview.getDrawingCache();   
		}
		else
		{
				View layout_data = findViewById(R.id.layout_data);
				layout_data.setDrawingCacheEnabled(true);
				Bmp = Bitmap.createBitmap(layout_data.getDrawingCache()); 				
				layout_data.setDrawingCacheEnabled(false);
		}   
	
		String SavePath = getSDCardPath() + "/Mizone/ScreenImage";   
		String filepath = "";
		
		try 
		{   
		    File path = new File(SavePath);   
		    // No separator is added, so the file is named ScreenImageScreen.jpg inside Mizone,
		    // beside the ScreenImage directory made below.
		    filepath = SavePath + "Screen.jpg";   
		    File file = new File(filepath);   
		    
		    if (!path.exists()) 
		    {   
		        path.mkdirs();   
		    }   
	    
		    if (!file.exists()) 
		    {   
		        // A file that already exists is reused; the stream opened below truncates it, so
		        // each capture replaces the last.
		        file.createNewFile();   
		    }   
	         
		    FileOutputStream fos = null;   
		    fos = new FileOutputStream(file);   
	         
		    if (null != fos) 
		    {   
		    	// Quality 45 on the 0–100 JPEG scale.
		    	Bmp.compress(Bitmap.CompressFormat.JPEG, 45, fos);  
		    	
		        fos.flush();   
		        fos.close();   
		    }
		    
		}
		catch (Exception e)
		{   
		    // On failure the path is still returned. It is "" if the failure came before filepath
		    // was set, otherwise the path of a file that may be incomplete.
		    e.printStackTrace();   
		}   
	    
		return filepath;
	}  
	
	private String getSDCardPath() { 
		File sdcardDir = null;   
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		if (sdcardExist) 
		{   
			sdcardDir = Environment.getExternalStorageDirectory();   
		}   
		
		// With no mounted storage this returns "", making SavePath "/Mizone/ScreenImage".
		return sdcardDir == null ? "" : sdcardDir.toString();   
	}  
}
