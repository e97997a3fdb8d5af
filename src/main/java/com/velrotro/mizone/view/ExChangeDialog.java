/*
 * Shows a full-screen popup that walks the user through redeeming an item in three steps: a result
 * message with a next button, an editable form for recipient details with province, city and area
 * dropdowns, and a read-only confirmation that submits to the server. The two content views sit
 * stacked in one centred container, and the step methods switch between them by visibility and by
 * toggling whether the form can be edited. The province, city and area choices come from a
 * spreadsheet asset that is parsed once into a static list, which the spinner listeners query
 * through findCity and findArea. Progress, success, failure and closing are reported to the caller
 * through the supplied Handler.
 */
package com.velrotro.mizone.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.ShoppingMallBuyActivity;
import com.velrotro.mizone.dao.daocontent.StoreDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.util.CodeTrackUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 兑换物品时显示的弹出框.
 * 
 */
@SuppressWarnings("deprecation")
public class ExChangeDialog implements View.OnClickListener {
    /**
     * The three step codes stored in currentMode: 1 is the result message, 2 the editable form, 3
     * the read-only confirmation.
     */
    private static final int SHOW_EXCHANGE_INFO = 0x01;
    private static final int SHOW_EXCHANGE_INPUT_VIEW = 0x02;
    private static final int SHOW_EXCHANGE_INPUT_INFO = 0x03;
    /** 下拉框内容 **/
    private Spinner provinceSpinner, citySpinner, areaSpinner;
    /**
     * Backing arrays for the three spinners; each listener indexes its array with the selected
     * position, so an array must always be replaced together with the adapter built from it.
     */
    private String[] provinceContents;
    private String[] currnetCityList;
    private String[] currnetAreaList;
    // 两部分内容
    private View showInfoInputContent;
    /** 兑换结果 **/
    private View showExChangeResultView;
    /** 关闭兑换界面 **/
    private Button closeExchangeBtn;
    // 进入了下一步Btn
    private Button nextBtn;
    /** 输入的信息 **/
    private EditText inputNameET, inputPhoneET, inputAddressET, inputMailET;
    // 提交和取消Btn
    private Button submintBtn, cancleBtn, endSubmitBtn;
    // 所在省 市 区
    private String province, city, area;
    /** 兑换的内容 **/
    private TextView showExchangeInfoTV;
    private PopupWindow mPopupWindow;
    // 中间内容的容器
    private RelativeLayout centertLayout;
    /**
     * Stays -1 until initUI sets it to the first step.
     */
    private int currentMode = -1;
    private int tbID;
    /**
     * Either the exact marker FINISHED_EXCHANGE, which unlocks the form, or a message that is
     * displayed as it is.
     */
    private String exchangeContent;
    private Context context;
    private static Map<String, String[]> areaMap;
    /**
     * Static, so the spreadsheet is parsed once per process and shared by every dialog; it stays
     * null until the first initExalContents call.
     */
    private static ArrayList<ExalInfo> exalList;
    // 跟UI线程沟通的Handler
    private Handler uiHandler;

    /**
     * Order matters here: initUI creates the views that stepControl_ShowResult touches, and
     * context must be an Activity because showPupuWindow casts it to reach its content view. The
     * area data is loaded last, and the spinner listeners that read it fire on selection after the
     * views are laid out.
     */
    public ExChangeDialog(Context context, int tbuddyId,
            String exchangeContent, Handler uiHandler) {
        this.context = context;
        this.tbID = tbuddyId;
        this.exchangeContent = exchangeContent;
        this.uiHandler = uiHandler;
        RelativeLayout topView = initUI(context);
        stepControl_ShowResult();
        showPupuWindow(context, topView);
        initExalContents();
    }

    /**
     * UI初始化.
     * 
     * @return 弹出框的根View
     */
    public RelativeLayout initUI(Context context) {
        // Inflated without a parent, so the popup window supplies the outer size.
        RelativeLayout topView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.exchange_dialog, null);
        // UI操作.
        centertLayout = (RelativeLayout) topView
                .findViewById(R.id.centert_content_layout);
        closeExchangeBtn = (Button) topView
                .findViewById(R.id.exchange_dialog_close_btn);
        closeExchangeBtn.setOnClickListener(this);
        currentMode = SHOW_EXCHANGE_INFO;
        // 初始化两部分内容.
        showExChangeResultView = showExChangeResultView();
        showInfoInputContent = showInfoInputContent();
        // One centred LayoutParams serves both children, so they overlap in the same spot and only
        // their visibility decides which one is seen.
        RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centertLayout.addView(showExChangeResultView, layoutParams);
        centertLayout.addView(showInfoInputContent, layoutParams);
        return topView;
    }

    /**
     * 弹出主View.
     * 
     * @param topView要显示的主View.
     */
    public void showPupuWindow(Context context, RelativeLayout topView) {
        // Fills the whole screen and is made focusable so that the form's EditTexts can take
        // keyboard input inside the popup.
        mPopupWindow = new PopupWindow(topView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the popup to the Activity's content view; a context that is not an Activity
        // throws ClassCastException here.
        View parent = ((Activity) context).getWindow().findViewById(
                android.R.id.content);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);
    }

    /**
     * Does nothing when the popup was never created or is already hidden, and any exception thrown
     * while dismissing is swallowed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示第一步.
     */
    private void stepControl_ShowResult() {
        currentMode = SHOW_EXCHANGE_INFO;
        this.showExChangeResultView.setVisibility(View.VISIBLE);
        this.showInfoInputContent.setVisibility(View.GONE);
        Log.i("ExchangeInfo", exchangeContent);
        String showText = exchangeContent;
        // Only the exact marker string swaps in the success text and shows the next button; any
        // other content is shown verbatim with the button INVISIBLE, which keeps its layout space.
        if ("FINISHED_EXCHANGE".equals(exchangeContent)) {
            showText = "达到兑换条件!";
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.INVISIBLE);
        }
        showExchangeInfoTV.setText(showText);
    }

    /**
     * 第二步填写个人信息.
     */
    private void stepControl_InputInfo() {
        // Reached from the next button: the form becomes editable, submit and cancel are shown,
        // and the final submit button is hidden.
        currentMode = SHOW_EXCHANGE_INPUT_VIEW;
        this.showExChangeResultView.setVisibility(View.GONE);
        this.showInfoInputContent.setVisibility(View.VISIBLE);
        changeETReadOnly(false);
        submintBtn.setVisibility(View.VISIBLE);
        cancleBtn.setVisibility(View.VISIBLE);
        endSubmitBtn.setVisibility(View.GONE);
    }

    /**
     * 第三步确认信息.
     */
    private void stepControl_ConfirmInputInfo() {
        // Reached only after checkInput passes; the fields are locked so the user reviews exactly
        // what will be sent, and only the final submit button remains.
        currentMode = SHOW_EXCHANGE_INPUT_INFO;
        this.showExChangeResultView.setVisibility(View.GONE);
        this.showInfoInputContent.setVisibility(View.VISIBLE);
        changeETReadOnly(true);
        submintBtn.setVisibility(View.GONE);
        cancleBtn.setVisibility(View.GONE);
        endSubmitBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 提交信息至服务器.
     */
    private void stepControl_Submit() {
        // Reads the same trimmed values that checkInput validated; province, city and area come
        // from the spinner listeners, and area can be null when the chosen city has no area
        // entries.
        String userName = inputNameET.getText().toString().trim();
        String address = inputAddressET.getText().toString().trim();
        String phoneNumber = inputPhoneET.getText().toString().trim();
        String email = inputMailET.getText().toString().trim();
        String token = ShareManager.getInstance(context).getCurrentToken();
        // The store is looked up by the service id passed to the constructor, and its getTbuddyId
        // value, as a string, is what goes to the server.
        Store store = StoreDao.getInstance().findStoreByServiceId(tbID);
        // 获取到TBuddyID.
        Log.i("ReadToExchange", store.getTbuddyId() + "");
        // 提交到服务器.
        endSubmitBtn.setEnabled(false);
        // Tells the activity that a request is in progress; the outcome arrives in
        // ExChangeActionReceive, which posts success or failure to the same Handler. The final
        // submit button is disabled just before this, so repeated taps cannot send a second
        // request, and nothing shown here enables it again.
        uiHandler.obtainMessage(ShoppingMallBuyActivity.ACTION_EXCHANGE_Process)
                .sendToTarget();
        HttpRequestManager.getInstanse().exChangeRealTBuddyAtStore(token,
                store.getTbuddyId() + "", province, city, area, userName,
                address, phoneNumber, email, null, new ExChangeActionReceive());
    }

    /**
     * 显示兑换结果的View.
     */
    public View showExChangeResultView() {
        // Also assigns showExchangeInfoTV and nextBtn, which stepControl_ShowResult needs, so this
        // must run before that step.
        RelativeLayout resultLayout = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.show_exchange_info_layout, null);
        // 兑换抽屉的显示内容
        showExchangeInfoTV = (TextView) resultLayout
                .findViewById(R.id.show_exchange_info_tv);
        nextBtn = (Button) resultLayout
                .findViewById(R.id.show_exchange_info_next_btn);
        nextBtn.setOnClickListener(this);
        return resultLayout;
    }

    /**
     * 显示输入个人信息的View.
     */
    public View showInfoInputContent() {
        // Also assigns every form field and button that the later steps use, and wires up the
        // three spinners.
        RelativeLayout resultLayout = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.exchange_input_info_layout, null);
        // 拿到EditText.
        inputNameET = (EditText) resultLayout
                .findViewById(R.id.exchange_input_name);
        inputPhoneET = (EditText) resultLayout
                .findViewById(R.id.exchange_input_phone);
        inputAddressET = (EditText) resultLayout
                .findViewById(R.id.exchange_input_address);
        inputMailET = (EditText) resultLayout
                .findViewById(R.id.exchange_input_mail);
        // 拿到Btn
        submintBtn = (Button) resultLayout
                .findViewById(R.id.input_info_submit_btn);
        cancleBtn = (Button) resultLayout
                .findViewById(R.id.input_info_cancle_btn);
        endSubmitBtn = (Button) resultLayout
                .findViewById(R.id.input_info_read_only_submint_btn);
        // 拿到下拉框
        provinceSpinner = (Spinner) resultLayout
                .findViewById(R.id.exchange_add_province);
        citySpinner = (Spinner) resultLayout
                .findViewById(R.id.exchange_add_city);
        areaSpinner = (Spinner) resultLayout
                .findViewById(R.id.exchange_add_area);
        // Province names come from a resource array, while cities and areas come from the
        // spreadsheet; findCity matches them by exact string, so both sources must spell each
        // province identically.
        provinceContents = context.getResources().getStringArray(
                R.array.province_list);
        provinceSpinner.setAdapter(new ArrayAdapter(context,
                R.layout.exchange_spinner_item, provinceContents));
        provinceSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Selecting a province rebuilds the city adapter and pre-fills the area
                        // spinner for the first city, since the new city adapter starts at
                        // position 0.
                        province = provinceContents[position];
                        ArrayList<String> nowCityList = findCity(province);
                        currnetCityList = new String[nowCityList.size()];
                        currnetCityList = nowCityList
                                .toArray(currnetCityList);
                        citySpinner.setAdapter(new ArrayAdapter(context,
                                R.layout.exchange_spinner_item,
                                currnetCityList));
                        // 选择其中一个.
                        area = null;
                        // findArea looks the city up under the province field, so province must
                        // already be stored before this call.
                        ArrayList<String> nowAreaList = findArea(currnetCityList[0]);
                        // null means the city has no area rows in the spreadsheet, so the area
                        // spinner is hidden.
                        if (nowAreaList != null) {
                            currnetAreaList = new String[nowAreaList.size()];
                            currnetAreaList = nowAreaList
                                    .toArray(currnetAreaList);
                            // The area spinner is hidden when the city has no areas, and area stays
                            // cleared; a new adapter selects its first area again.
                            if (currnetAreaList.length == 0) {
                                areaSpinner.setVisibility(View.GONE);
                            } else {
                                areaSpinner.setVisibility(View.VISIBLE);
                                areaSpinner.setAdapter(new ArrayAdapter(context,
                                        R.layout.exchange_spinner_item,
                                        currnetAreaList));
                            }
                        } else {
                            areaSpinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        // Falls back to the first province so that province stays set.
                        provinceSpinner.setSelection(0);
                    }
                });
        citySpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Clearing area first means a city without areas is submitted with a null
                        // area, while a city with areas gets a value again once the new area
                        // adapter's selection fires.
                        city = currnetCityList[position];
                        area = null;
                        ArrayList<String> nowAreaList = findArea(city);
                        if (nowAreaList != null) {
                            currnetAreaList = new String[nowAreaList.size()];
                            currnetAreaList = nowAreaList
                                    .toArray(currnetAreaList);
                            if (currnetAreaList.length == 0) {
                                areaSpinner.setVisibility(View.GONE);
                            } else {
                                areaSpinner.setVisibility(View.VISIBLE);
                                areaSpinner.setAdapter(new ArrayAdapter(context,
                                        R.layout.exchange_spinner_item,
                                        currnetAreaList));
                            }
                        } else {
                            areaSpinner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        areaSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The only place where area receives a non-null value.
                        area = currnetAreaList[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        // 添加监听器.
        submintBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        endSubmitBtn.setOnClickListener(this);
        return resultLayout;
    }

    /**
     * 从本地的Excal文档中读取省市区信息
     */
    private void initExalContents() {
        // Parses the sheet only when the shared list is still null, so later dialogs reuse it.
        if (exalList == null) {
            try {
                // Reads the city.xls asset with the jxl library: column 2 holds the name and
                // column 3 a numeric level, scanning downward from row index 1.
                Workbook workbook = Workbook.getWorkbook(context.getAssets()
                        .open("city.xls"));
                // 获取列表
                Sheet sheet = workbook.getSheet(0);
                exalList = new ArrayList<ExalInfo>();
                ExalInfo provinceInfo = null;
                int nextRow = 1;
                String choosedCity = null;
                // The loop has no bound of its own; it ends either at the first row past the
                // sheet, where getCell throws, or at the first empty name cell, and in both cases
                // the province being built is appended before breaking.
                do {
                    Cell cell;
                    Cell levelCell;
                    try {
                        cell = sheet.getCell(2, nextRow);
                        levelCell = sheet.getCell(3, nextRow);
                    } catch (Exception e) {
                        exalList.add(provinceInfo);
                        break;
                    }
                    if ("".equals(cell.getContents())) {
                        exalList.add(provinceInfo);
                        break;
                    }
                    String contenString = cell.getContents();
                    int level = Integer.parseInt(levelCell.getContents());
                    // Level 2 is a province, 3 a city under it and 4 an area under the last city;
                    // other levels are skipped. For the rows A(2), X(3), p(4), q(4), Y(3), B(2),
                    // the result holds A with cities [X, Y] and map {X=[p, q]}, then B; Y gets no
                    // map entry, so findArea returns null for it.
                    switch (level) {
                        case 2:
                            // 拉取到了省
                            if (provinceInfo == null) {
                                provinceInfo = new ExalInfo();
                            } else {
                                // Consecutive level-2 rows with the same name continue the same
                                // entry instead of starting a duplicate.
                                if (provinceInfo.province.equals(contenString)) {
                                    // 同一个省份
                                } else {
                                    // 2个省份不一样了的话
                                    exalList.add(provinceInfo);
                                    // 创建一个新的显示
                                    provinceInfo = new ExalInfo();
                                }
                            }
                            // Resetting the city means that area rows appearing before any city of
                            // a new province are stored under a null key.
                            choosedCity = null;
                            provinceInfo.province = contenString;
                            break;
                        case 3:
                            // 拉取到了市
                            if (provinceInfo != null) {
                                provinceInfo.cityList.add(contenString);
                                choosedCity = contenString;
                            }
                            break;
                        case 4:
                            // 拉取到了区
                            if (provinceInfo != null) {
                                provinceInfo.areaList.add(contenString);
                                // Areas are grouped per city so that findArea can return just the
                                // chosen city's list.
                                if (!provinceInfo.cityAreaMap
                                        .containsKey(choosedCity)) {
                                    // 不包含了才添加.
                                    ArrayList<String> areaList = new ArrayList<String>();
                                    areaList.add(contenString);
                                    provinceInfo.cityAreaMap.put(choosedCity,
                                            areaList);
                                } else {
                                    ArrayList<String> areaList = provinceInfo.cityAreaMap
                                            .get(choosedCity);
                                    areaList.add(contenString);
                                }
                                Log.i("TempArea", provinceInfo.cityAreaMap
                                        .toString());
                            }
                            break;
                    }
                    nextRow++;
                } while (true);
                // 文档读取完毕
                workbook.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BiffException e) {
                e.printStackTrace();
            }
            Log.i("ReceiveData", exalList.toString());
        }
    }

    /** 改变4个文本的ReadOnly只读模式 **/
    public void changeETReadOnly(boolean isReadOnly) {
        setEditTextReadOnly(inputNameET, isReadOnly);
        setEditTextReadOnly(inputPhoneET, isReadOnly);
        setEditTextReadOnly(inputAddressET, isReadOnly);
        setEditTextReadOnly(inputMailET, isReadOnly);
    }

    /**
     * Only EditText instances are changed; turning off both kinds of focus stops typing while the
     * text stays visible and unchanged.
     */
    public static void setEditTextReadOnly(TextView editText, boolean isReadOnly) {
        if (editText instanceof EditText) {
            editText.setCursorVisible(!isReadOnly);
            editText.setFocusable(!isReadOnly);
            editText.setFocusableInTouchMode(!isReadOnly);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over the close button and the four step buttons; every step button
        // also passes a fixed tracking address to CodeTrackUtil.onClick, while close does not.
        switch (v.getId()) {
            case R.id.exchange_dialog_close_btn:
                // Close notifies the activity before the popup goes away.
                uiHandler.obtainMessage(ShoppingMallBuyActivity.ACTION_EXCHANGE_Close)
                        .sendToTarget();
                dismiss();
                break;
            case R.id.show_exchange_info_next_btn:
                stepControl_InputInfo();
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200278963,c3119,i0,m202,h");
                break;
            case R.id.input_info_cancle_btn:
                // 输入返回
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200278964,c3119,i0,m202,h");
                stepControl_ShowResult();
                break;
            case R.id.input_info_submit_btn:
                // 输入完成.
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200278965,c3119,i0,m202,h");
                // The form moves to the read-only confirmation only when every field is filled;
                // otherwise checkInput has already shown a toast and the form stays editable.
                boolean isPassCheck = checkInput();
                if (isPassCheck) {
                    stepControl_ConfirmInputInfo();
                }
                break;
            case R.id.input_info_read_only_submint_btn:
                // 确认提交
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200278966,c3119,i0,m202,h");
                stepControl_Submit();
                break;
        }
    }

    /**
     * Checks name, phone, address and email in that order after trimming, so a field of only
     * spaces counts as empty; only the first missing field is reported, with one toast.
     */
    private boolean checkInput() {
        boolean result = false;
        String userName = inputNameET.getText().toString().trim();
        String address = inputAddressET.getText().toString().trim();
        String phoneNumber = inputPhoneET.getText().toString().trim();
        String email = inputMailET.getText().toString().trim();
        if (userName.isEmpty()) {
            Toast.makeText(context, "收件人不能为空", Toast.LENGTH_SHORT).show();
        } else if (phoneNumber.isEmpty()) {
            Toast.makeText(context, "联系电话不能为空", Toast.LENGTH_SHORT).show();
        } else if (address.isEmpty()) {
            Toast.makeText(context, "地址不能为空", Toast.LENGTH_SHORT).show();
        } else if (email.isEmpty()) {
            Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 扫描之前加载到内存中的文档
     * 
     * @param provinceName
     *            定位好的省份
     * @return 所在省份的市的列表.
     */
    public ArrayList<String> findCity(String provinceName) {
        // Returns the city list held in the static data itself, not a copy, or null when no
        // province name matches.
        ArrayList<String> result = null;
        for (ExalInfo info : exalList) {
            if (provinceName.equals(info.province)) {
                result = info.cityList;
                break;
            }
        }
        return result;
    }

    /**
     * 扫描之前加载到内存中的文档
     * 
     * @param chooseCity
     *            当前省份中选中的市
     * @return 所在市的区的列表.
     */
    public ArrayList<String> findArea(String chooseCity) {
        // Matches on the province field rather than on a parameter, then reads that province's
        // city map; the result is null when the province is not found or the city has no area
        // rows.
        ArrayList<String> result = null;
        for (ExalInfo info : exalList) {
            if (province.equals(info.province)) {
                result = info.cityAreaMap.get(chooseCity);
                break;
            }
        }
        return result;
    }

    /**
     * 兑换行为的Receiver.
     * 
     */
    private class ExChangeActionReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int code, String msg,
                Object... datas) {
            // Only code 200 with at least one payload is handled: datas[0] is cast to a map of
            // strings, and just its count value travels to the activity with the success message.
            // Any other code posts nothing from here.
            if (code == 200 && (datas.length > 0)) {
                Map<String, String> valueMap = (Map) datas[0];
                String totDiamond = valueMap.get("tot_diamond");
                String totCoin = valueMap.get("tot_coin");
                String diamond = valueMap.get("diamond");
                String coin = valueMap.get("coin");
                String count = valueMap.get("count");
                // 通知UI界面.
                uiHandler.obtainMessage(ShoppingMallBuyActivity.ACTION_EXCHANGE_SUCCESS, count).sendToTarget();
            }
        }

        @Override
        public void errorResponse(MiException e) {
            // Runs the base listener's handling first, then passes the error code on to the
            // activity.
            super.errorResponse(e);
            uiHandler.obtainMessage(ShoppingMallBuyActivity.ACTION_EXCHANGE_FAILED, e.getErrorCode()).sendToTarget();
        }

    }

    /**
     * 一份省市区的信息.
     * 
     */
    public class ExalInfo {
        /**
         * One province as parsed: its cities in sheet order, all of its areas flattened into one
         * list, and its areas grouped by the city row that precedes them.
         */
        public String province;
        public ArrayList<String> cityList = new ArrayList<String>();
        public ArrayList<String> areaList = new ArrayList<String>();
        public Map<String, ArrayList<String>> cityAreaMap = new HashMap<String, ArrayList<String>>();

        /**
         * cityAreaMap is left out of this text.
         */
        @Override
        public String toString() {
            return "ExalInfo [province=" + province + ", cityList=" + cityList
                    + ", areaList=" + areaList + "]";
        }
    }
}
