/*
 * Shows the store's pets in a paged grid of two columns, and lets the user switch between real and
 * virtual pets. onCreate requests the store list from the server. StoreTBuddyReceive saves each
 * record to the local database and posts GET_STORE; the handler then has initData rebuild the
 * parallel lists, filterStoreTB copy the chosen group into the curr* lists, and updateView bind
 * one page. The prev/next buttons and a fling change currentPage and redraw through a
 * slide-out/slide-in animation. Tapping a cell opens the buy screen, and finished image downloads
 * come back through the handler to refresh the adapter.
 */
package com.velrotro.mizone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrotro.mizone.R;
import com.velrotro.mizone.dao.daocontent.StoreDao;
import com.velrotro.mizone.dao.daocontent.TBuddyDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.view.MiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingMallActivity extends MiBaseActivity implements AsyncImageLoader.ImageDownloadListener,
        GestureDetector.OnGestureListener {

    /**
     * Message codes handled by handler; UPDATE_USER_DATA is posted from onResume after the screen
     * was paused.
     */
    private static final int UPDATE_USER_DATA = 777;
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int GET_STORE = 1;
    /**
     * Holds which group the curr* lists show; the tab click handlers compare against it so that
     * clicking the already active tab does nothing.
     */
    private static int currentShowTBType;
    private static final int TYPE_REAL_TB = 1;
    private static final int TYPE_VIRL_TB = 2;
    private static final int TYPE_ALL_TB = 3;
    private GridView gridView;
    /** one page show 6 role */
    private static final int PAGE_NUM = 6;
    /**
     * With PAGE_NUM of 6 this gives three rows per page.
     */
    private static final int COLUMN_NUM = 2;
    private ImageButton ibt_prev;
    private ImageButton ibt_next;
    /** pagenum text */
    private MiTextView mtxt_page;
    /**
     * One-based page index, kept between 1 and maxPage by the paging code.
     */
    private int currentPage;
    /**
     * Never below 1, even for an empty group (see filterStoreTB).
     */
    private int maxPage;
    /** animation time */
    private static final int Animation_Time = 50;
    private ImageView showVirl, showReal;
    private GestureDetector mGestureDetector;
    /**
     * Set in onPause and consumed in onResume, so a return from another screen triggers a redraw.
     */
    private boolean isFromBuyDetail;

    /**
     * Within each group of four lists, the same index refers to one store entry, its pet, its
     * thumbnail and its name image. The code allows the pet and picture entries to be null.
     */
    private List<PictureType> picItems = new ArrayList<PictureType>();// 商城全部picture

    private List<PictureType> namePicItems = new ArrayList<PictureType>();// 商城全部namepicture

    private List<TBuddy> buddyItems = new ArrayList<TBuddy>();// 商城全部tbuddy
    private List<Store> storeItems = new ArrayList<Store>();

    /**
     * Filled from stores whose getVirtual() is 1.
     */
    private List<PictureType> virlPicItems = new ArrayList<PictureType>();// 虚拟宠物picture
    private List<PictureType> virlNamePicItems = new ArrayList<PictureType>();// 虚拟宠物namepicture
    private List<TBuddy> virlBuddyItems = new ArrayList<TBuddy>();// 虚拟宠物tbuddy
    private List<Store> virlStoreItems = new ArrayList<Store>();// 虚拟宠物store

    /**
     * Filled from stores whose getVirtual() is 0; stores with any other value appear only in the
     * full lists.
     */
    private List<PictureType> realPicItems = new ArrayList<PictureType>();// 真实宠物picture
    private List<PictureType> realNamePicItems = new ArrayList<PictureType>();// 真实宠物namepicture
    private List<TBuddy> realBuddyItems = new ArrayList<TBuddy>();// 真实宠物tbuddy
    private List<Store> realStoreItems = new ArrayList<Store>();// 真实宠物store

    /**
     * Copied from one of the groups above by filterStoreTB; the grid slices and the item click
     * lookups index into these lists.
     */
    private List<PictureType> currPicItems = new ArrayList<PictureType>();// 当前展示的宠物picture
    private List<PictureType> currNamePicItems = new ArrayList<PictureType>();// 当前展示的宠物namepicture
    private List<TBuddy> currBuddyItems = new ArrayList<TBuddy>();// 当前展示的宠物tbuddy
    private List<Store> currStoreItems = new ArrayList<Store>();// 当前展示的宠物store
    /**
     * Holds every list so clearAllData can empty them all in one loop.
     */
    private List[] listArray = {
            picItems, namePicItems, buddyItems, storeItems,
            virlPicItems, virlNamePicItems, virlBuddyItems, virlStoreItems,
            realPicItems, realNamePicItems, realBuddyItems, realStoreItems,
            currPicItems, currNamePicItems, currBuddyItems, currStoreItems
    };

    /**
     * Set when a fling starts a page change and cleared when the slide-in ends; item taps are
     * ignored while it is true.
     */
    private boolean isScrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingmall);
        // The request is asynchronous, so its response reaches the grid later through the handler,
        // after the views below exist.
        getStoreTbuddy();
        initView();
        initRealVirlChangeBtn();
        // Fed from dispatchTouchEvent; only onFling does anything.
        mGestureDetector = new GestureDetector(this);
        // Selects the virtual tab at start-up. Before the data arrives this filters empty lists
        // and binds an empty first page.
        showVirl.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initRealVirlChangeBtn() {
        // 初始化虚拟与实体按钮
        showVirl = (ImageView) findViewById(R.id.store_btn_virl);
        showReal = (ImageView) findViewById(R.id.store_btn_real);

        showVirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A real switch refilters, resets to page 1 and rebinds; re-clicking the active
                // tab is skipped.
                if (currentShowTBType != TYPE_VIRL_TB) {
                    currentShowTBType = TYPE_VIRL_TB;
                    showReal.setBackgroundResource(R.drawable.selector_store_btn_real);
                    showVirl.setBackgroundResource(R.drawable.doll_virtual_02);
                    updateView(true);
                }
            }
        });

        showReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShowTBType != TYPE_REAL_TB) {
                    currentShowTBType = TYPE_REAL_TB;
                    showReal.setBackgroundResource(R.drawable.doll_real_02);
                    showVirl.setBackgroundResource(R.drawable.selector_store_btn_virl);
                    updateView(true);
                }
            }
        });
    }

    private void initData() {
        // Rebuilds everything from the database, so it first empties every list to avoid duplicate
        // entries.
        clearAllData();
        storeItems = StoreDao.getInstance().getAll();
        int count = 0;
        for (Store store : storeItems) {
            TBuddy tBuddy = TBuddyDao.getInstance().findTbuddyByServiceId(store.getTbuddyId());
            count++;
            PictureType thumPictureType = dbManager.findTbuddyThumUrlByDetailId(store
                    .getTbuddyId());
            List<PictureType> downPicList = new ArrayList<>();
            // A picture with an empty local path has not been downloaded yet, so it is queued.
            // When a download finishes, imageDownloadFinished refreshes the grid.
            if ((thumPictureType != null) && thumPictureType.getLocalPath().equals("")) {
                downPicList.add(thumPictureType);
            }
            PictureType pictureType = dbManager.findTbuddyFontUrlByDetailId(store.getTbuddyId());
            if ((pictureType != null) && pictureType.getLocalPath().equals("")) {
                downPicList.add(pictureType);
            }

            // The full lists get every store, whatever its virtual flag.
            buddyItems.add(tBuddy);
            picItems.add(thumPictureType);
            namePicItems.add(pictureType);
            if (store.getVirtual() == 0) {// 真实
                realBuddyItems.add(tBuddy);
                // 真实宠物列表
                realPicItems.add(thumPictureType);
                realNamePicItems.add(pictureType);
                realStoreItems.add(store);
            } else if (store.getVirtual() == 1) {// 虚拟
                virlBuddyItems.add(tBuddy);
                // 虚拟宠物列表
                virlPicItems.add(thumPictureType);
                virlNamePicItems.add(pictureType);
                virlStoreItems.add(store);
            }
            AsyncImageLoader.DownloadPacket dp = new AsyncImageLoader.DownloadPacket(store.getTbuddyId(), 12,
                    (ArrayList<PictureType>) downPicList);
            // A packet is queued for every store, even when downPicList is empty.
            AsyncImageLoader.getInstance().addDownloadList(dp);
        }
    }

    /**
     * 按类型筛选当前展示的真实或虚拟pet列表
     */
    public void filterStoreTB(int type) {
        // 清空之前的数据
        currBuddyItems.clear();
        currPicItems.clear();
        currNamePicItems.clear();
        currStoreItems.clear();
        // An unknown type matches no case below, so it leaves the curr lists empty and totalCount
        // at 0.
        int totalCount = 0;
        currentPage = 1;
        String currentType = null;
        switch (type) {
            case TYPE_REAL_TB:
                currentType = "TYPE_REAL_TB";
                totalCount = realBuddyItems.size();
                currBuddyItems.addAll(realBuddyItems);
                currPicItems.addAll(realPicItems);
                currNamePicItems.addAll(realNamePicItems);
                currStoreItems.addAll(realStoreItems);
                break;
            case TYPE_VIRL_TB:
                currentType = "TYPE_VIRL_TB";
                totalCount = virlBuddyItems.size();
                currBuddyItems.addAll(virlBuddyItems);
                currPicItems.addAll(virlPicItems);
                currNamePicItems.addAll(virlNamePicItems);
                currStoreItems.addAll(virlStoreItems);
                break;
            case TYPE_ALL_TB:
                currentType = "TYPE_ALL_TB";
                totalCount = buddyItems.size();
                currBuddyItems.addAll(buddyItems);
                currPicItems.addAll(picItems);
                currNamePicItems.addAll(namePicItems);
                currStoreItems.addAll(storeItems);
                break;
        }
        currentPage = 1;
        // Rounds up to whole pages. For example, 13 pets give 12/6+1 = 3 and 12 pets give 11/6+1 =
        // 2. Zero pets give 1, because Java truncates -1/6 to 0.
        maxPage = (totalCount - 1) / PAGE_NUM + 1;
        Log.i("TBPageSize", "currentType: " + currentType + " maxSize: " + totalCount + " max: "
                + maxPage + " current: " + currentPage);
    }

    public void getStoreTbuddy() {
        // The dialog is dismissed when the handler processes GET_STORE.
        showProgressDialog("");
        ShareManager.getInstance(getApplicationContext()).getLastReadStore();
        // The result arrives in StoreTBuddyReceive.dataResponseListener.
        HttpRequestManager.getInstanse().getStoreTBuddy(new StoreTBuddyReceive());
    }

    /**
     * Returns true only when more than 12 hours have passed since time. For example, a time 13
     * hours ago gives true and one 2 hours ago gives false.
     */
    public boolean checkReadData(long time) {
        boolean isReadData = false;
        long curr = System.currentTimeMillis();
        long diff = curr - time;
        if (diff > 12 * 60 * 60 * 1000) {// 12小时
            isReadData = true;
        }

        return isReadData;
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        setRewardVisible(View.VISIBLE);
        ibt_prev = (ImageButton) findViewById(R.id.ibt_prev);
        ibt_next = (ImageButton) findViewById(R.id.ibt_next);
        mtxt_page = (MiTextView) findViewById(R.id.mtxt_page);
        ibt_prev.setOnClickListener(buttonListener);
        ibt_next.setOnClickListener(buttonListener);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(COLUMN_NUM);
        // Vertical gap in pixels between the grid rows.
        gridView.setVerticalSpacing(20);
    }

    /**
     * 根据 currentPage，maxPage等数据设置GridView
     */
    private void initGridView() {
        // Slices the current page out of the curr lists. With 14 pets (maxPage 3), page 2 gives
        // 6..12 and the last page gives 12..14, so the last page can hold fewer than six items.
        int startIndex = (currentPage - 1) * PAGE_NUM;
        int endIndext;
        if ((currentPage - 1) == (maxPage - 1)) { // 最后一页
            endIndext = currStoreItems.size();
        } else {
            endIndext = (currentPage - 1 + 1) * PAGE_NUM;
        }
        Log.i("TBPageSize", "startIndex: " + startIndex + " endIndext: " + endIndext);
        // subList returns views backed by the curr lists, so the adapter reads them directly
        // rather than copies.
        gridView.setAdapter(new TBuddyAdapter(currBuddyItems.subList(startIndex, endIndext),
                currPicItems.subList(startIndex, endIndext), currNamePicItems.subList(startIndex,
                        endIndext)));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isScrolling) {
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    // position is relative to the page, so the page offset is added. For example,
                    // position 1 on page 2 gives index 7.
                    int index = (currentPage - 1) * PAGE_NUM + position;
                    Store store = currStoreItems.get(index);
                    // 跳转到购买界面
                    Intent intent = new Intent(ShoppingMallActivity.this,
                            ShoppingMallBuyActivity.class);
                    // The buy screen receives the pet id and its virtual flag.
                    intent.putExtra("score_tbuddy_id", store.getTbuddyId());
                    intent.putExtra("score_tbuddy_virtual", store.getVirtual());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void updateView(boolean isReadLog) {
        // true refilters and resets to page 1 (tab switch or new data). false keeps the current
        // page and lists (paging, returning from another screen).
        if (isReadLog) {
            filterStoreTB(currentShowTBType);
        }
        initGridView();

        // Shows the page as "current/max", for example "2/3".
        mtxt_page.setText(String.valueOf(currentPage) + "/" + String.valueOf(maxPage));
        mtxt_page.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_prev:
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    // Paging stops at the first and last pages instead of wrapping.
                    if (currentPage > 1) {
                        currentPage--;
                        updateViewWithAnim(0);
                    }
                    break;
                case R.id.ibt_next:
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    if (currentPage < maxPage) {
                        currentPage++;
                        updateViewWithAnim(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Animates in two phases: the grid slides 1000 px out, the page is rebound when that ends,
     * then the grid slides back in from the opposite side. For next (1) it leaves to the left and
     * enters from the right; for prev (0) it does the reverse.
     */
    private void updateViewWithAnim(final int model) { // model为判断方向的参数，0为上一页，1为下一页
        Log.i("ActionKey", "" + model);

        int restX = 0;
        int awayX = -1000;
        if (model == 1) {
            restX = 0;
            awayX = -1000;
        } else {
            restX = 0;
            awayX = 1000;
        }
        Animation slideAnimation = new TranslateAnimation(restX, awayX, 0, 0); // 分别为设置开始位置X，结束位置X，开始位置Y，结束位置Y（由于只是横向，所以Y都设0）
        slideAnimation.setDuration(Animation_Time);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // currentPage was already changed by the caller, so only the new slice is bound
                // here, without refiltering.
                updateView(false);
                int restX = 0;
                int awayX = -1000;
                // model 0 enters from -1000 (the left) and model 1 enters from +1000 (the right),
                // opposite to the exit side.
                if (model == 0) {
                    restX = 0;
                    awayX = -1000;
                } else {
                    restX = 0;
                    awayX = 1000;
                }
                Animation slideAnimation = new TranslateAnimation(awayX, restX, 0, 0); // 分别为设置开始位置X，结束位置X，开始位置Y，结束位置Y（由于只是横向，所以Y都设0）

                slideAnimation.setDuration(Animation_Time);
                slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Taps are accepted again only after the slide-in has finished.
                        isScrolling = false;
                    }
                });
                gridView.startAnimation(slideAnimation);

            }
        });
        gridView.startAnimation(slideAnimation);
    }

    /**
     * 异步线程监听下载图片完成 1.主要是宠物默认图片可能是稍后下载好。 2.适用于界面停留比较久的情况。界面切换时会清除该监听避免下载图片过多
     */
    @Override
    public void imageDownloadFinished(AsyncImageLoader.DownloadPacket downloadPacket) {
        // Posts to handler instead of touching the grid here, so the adapter refresh runs on the
        // thread that owns handler.
        Message message = new Message();
        message.what = DOWNLOAD_COMPLETE;
        handler.sendMessage(message);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Compares the x positions of the start and end of the swipe. A rightward swipe goes back
        // a page, any other goes forward, and either is ignored at the bounds.
        if (e1.getX() < e2.getX()) { // 向右扫，往前翻一页
            if (currentPage > 1) {
                isScrolling = true;
                currentPage--;
                updateViewWithAnim(0);
            }
        } else {// 向左扫，往后翻一页
            if (currentPage < maxPage) {
                isScrolling = true;
                currentPage++;
                updateViewWithAnim(1);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void dataLoaderFinished(int type) {
        // The same rebuild as after the store response: it reloads the lists and binds page 1.
        handler.sendEmptyMessage(GET_STORE);
        super.dataLoaderFinished(type);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws the visible cells so newly downloaded pictures show up.
                case DOWNLOAD_COMPLETE: // 成功下载图片，刷新列表
                    BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case GET_STORE:
                    // The order matters: initData must fill the lists before updateView(true)
                    // filters them and binds page 1.
                    initHashMap();
                    initData();
                    updateView(true);
                    dismissProgressDialog();
                    break;
                // Redraws the current page without refiltering, so the user stays on the same page
                // after returning.
                case UPDATE_USER_DATA:
                    initHashMap();
                    updateView(false);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Binds one page's slices into the grid cells.
     */
    private class TBuddyAdapter extends BaseAdapter {
        private List<TBuddy> buddyItems = new ArrayList<TBuddy>();// 宠物对象列表
        private List<PictureType> picItems = new ArrayList<PictureType>();// 宠物图片列表
        private List<PictureType> namePicItems = new ArrayList<PictureType>();// 宠物名称图片列表

        public TBuddyAdapter(List<TBuddy> buddyItems, List<PictureType> picItems,
                List<PictureType> namePicItems) {
            this.buddyItems = buddyItems;
            this.picItems = picItems;
            this.namePicItems = namePicItems;
        }

        @Override
        public int getCount() {
            // Always reports six cells, so a short last page keeps its layout; positions past the
            // slice are drawn invisible.
            return PAGE_NUM;
        }

        @Override
        public Object getItem(int position) {
            // 如果pet数量少于一页要展示的，在不足的位置显示null
            return position < buddyItems.size() ? buddyItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 将view映射成item
            View v = LayoutInflater.from(ShoppingMallActivity.this).inflate(R.layout.item_tbuddy,
                    null);
            if (position < buddyItems.size()) {

                RelativeLayout layout_shopmall = (RelativeLayout) v
                        .findViewById(R.id.layout_shopmall);
                ImageView img_tbuddybg = (ImageView) v.findViewById(R.id.img_tbuddybg);
                ImageView img_tbuddy = (ImageView) v.findViewById(R.id.img_tbuddy);
                ImageView img_name = (ImageView) v.findViewById(R.id.img_name);
                // 没有解锁，黑框
                if ((buddyItems.get(position) != null) && (tbuddyNumMap != null)
                        && !tbuddyNumMap.containsKey(buddyItems.get(position).getServiceId())) {
                    img_tbuddybg.setImageResource(R.drawable.square_role_frame2);
                } else {
                    img_tbuddybg.setImageResource(R.drawable.square_role_frame1);
                }
                // 宠物图片
                PictureType pic = picItems.get(position);
                String localPathString = null;
                if (pic != null) {
                    localPathString = pic.getLocalPath();
                }
                // Only a downloaded picture is set; otherwise the layout's default stays until a
                // download finish triggers a redraw.
                if (!"".equals(localPathString) && (localPathString != null)) {
                    ImageUtil.getInstance(ShoppingMallActivity.this).setTbuddyView(img_tbuddy,
                            localPathString);
                }
                // 宠物名字图片
                PictureType namePic = namePicItems.get(position);
                if (namePic != null) {
                    String fontLocalString = namePic.getLocalPath();
                    if (!fontLocalString.equals("")) {
                        ImageUtil.getInstance(ShoppingMallActivity.this).setTbuddyView(img_name,
                                fontLocalString);
                    }
                }

                // A null pet still shows its pictures but gets no best-seller check.
                if (buddyItems.get(position) == null) {
                    return v;
                }
                int tbuddyId = buddyItems.get(position).getServiceId();
                Store store = dbManager.findStoreByTbuddyId(tbuddyId);
                int isBestSeller = store.getIsBestSeller();// 是否热卖
                Log.i("shoppingmall", "tbuddyId=" + tbuddyId + ",isBestSeller=" + isBestSeller);
                // A store flagged 1 gets a "hot" image added on top of the cell.
                if (isBestSeller == 1) {
                    ImageView hotView = new ImageView(ShoppingMallActivity.this);
                    hotView.setImageResource(R.drawable.hot);
                    layout_shopmall.addView(hotView);
                }
            } else {
                v.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties all lists once the screen is being finished.
        clearAllData();
    }

    /**
     * 当Activity可见时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Receives download callbacks only while visible; onPause removes the listener.
        AsyncImageLoader.getInstance().setCurrentImageListener(this);
        if (isFromBuyDetail) {
            handler.obtainMessage(UPDATE_USER_DATA).sendToTarget();
            isFromBuyDetail = false;
        }
    }

    /**
     * 当Activity不可见时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen so the next onResume redraws it, for example to show changes made on
        // the buy screen.
        isFromBuyDetail = true;
        // 清除异步下载图片的监听
        AsyncImageLoader.getInstance().setCurrentImageListener(null);
        ImageUtil.getInstance(this).cleanCache();
    }

    /**
     * Touch了滑屏，单击以及双击...
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is given to the detector before the child views handle it, so a fling over
        // the grid is still seen even when the GridView consumes the event.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public class StoreTBuddyReceive extends BaseDataResponseListener {
        @SuppressWarnings("unchecked")
        @Override
        public void dataResponseListener(int status, String msg, Object... objs) {
            // Statuses other than 200 are ignored here; transport errors come through
            // errorResponse.
            if (status == 200) {// 读取成功
                if (objs.length > 0) {
                    Map<String, Object> hashMap = (Map<String, Object>) objs[0];
                    String limit = (String) hashMap.get("limit");
                    String next = (String) hashMap.get("next");
                    String offset = (String) hashMap.get("offset");
                    String previous = (String) hashMap.get("previous");
                    String total_count = (String) hashMap.get("total_count");
                    ArrayList<Store> stores = (ArrayList<Store>) hashMap.get("stores");
                    if (stores != null) {
                        for (Store store : stores) {
                            // Upserts by service id. Copying the local id onto the new record
                            // makes updateStore hit the existing row instead of adding a
                            // duplicate.
                            Store getStore = dbManager.findStoreByServiceId(store.getServiceId());
                            if (getStore != null) {// 已经存在
                                store.setId(getStore.getId());
                                dbManager.updateStore(store);// 更新商店
                            } else {// 不存在
                                dbManager.addStore(store);// 保存新的到商店
                            }
                        }
                        // Records when the store was last read.
                        ShareManager.getInstance(getApplicationContext()).setLastReadStore(
                                System.currentTimeMillis());
                        // 只有tbuddy读完了才加载，更新gridview
                        if (miApplication.isFinishReadTBuddy()) {
                            handler.sendEmptyMessage(GET_STORE);
                        }
                    }
                } else {
                    // A 200 response with no payload repeats the request.
                    getStoreTbuddy();
                }
            }
        }

        @Override
        public void errorResponse(MiException e) {
            super.errorResponse(e);
            // Maps the error code to a message and shows it to the user.
            String errorString = miApplication.getErrorMessage(e.getErrorCode());
            showErrorDialog(errorString);
        }
    }

    public void clearAllData() {
        // Clears the lists in place, so any adapter still holding subList views of the curr lists
        // sees them empty.
        for (int i = 0; i < listArray.length; i++) {
            listArray[i].clear();
        }
    }

}
