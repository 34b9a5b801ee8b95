/*
 * Shows a full-screen location search dialog backed by AMap input tips. Typing requests
 * asynchronous suggestions for the current city and swaps the history list and saved-place buttons
 * for a result list; clearing the text brings them back. Picking a tip either puts its name back
 * in the box, when it lacks a district or point, or passes it to the OnSearchResult callback. Six
 * saved places (home, company and four custom ones) are read from preferences into three parallel
 * arrays indexed 0 to 5: a click navigates to the place and a long click opens MapActivity.
 * setCity must supply a location before any navigation can start, and resume re-reads the saved
 * places.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.List;

import org.valleria.app.activity.BaiduNavi.MapActivity;
import org.valleria.app.activity.common.WelcomeAct;
import org.valleria.app.activity.gaodenavi.EmulatorActivity;
import org.valleria.util.DisplayUtil;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ShortCutUtils;
import org.valleria.util.T;

/**
 * 搜索对话框
 */

public class SearchDialogU implements PoiSearch.OnPoiSearchListener,
        Inputtips.InputtipsListener, View.OnClickListener, OnClickGo, View.OnLongClickListener {


    /**
     * Host activity, used to inflate views, read window metrics, start activities and post tip
     * results back with runOnUiThread.
     */
    private Activity ctx;
    private EditText etContent;
    private TextView tvSearch;
    private ImageView ivClear;
    private ListView lvRecords, lvResult;
    private RelativeLayout rlPlaces, llHome, llOffice;
    private TextView btnHome, btnOffice;
    private Button btnPlace1, btnPlace2, btnPlace3, btnPlace4;

    /**
     * Backs mTipAdapter, and onGetInputtips refills it in place, so the reference must not be
     * swapped for a new list or the adapter would keep showing the old one.
     */
    private List<Tip> mTipData;
    private LocationSearchTipAdapter mTipAdapter;

    private String strSearchContent;
    /**
     * Replaced on each setSearchRecordsView call; onRecordsClick indexes into it by list position.
     */
    private List<Tip> mRecordsData;
    private LocationSearchTipAdapter mRecordsAdapter;

    private Dialog mDialog;

    private OnSearchResult result;
    private SearchRecordsUtils mRecordUtils;

    /**
     * Null until setCity is called: whileSearch then queries with an empty city, and both
     * navigation paths show a toast and return.
     */
    private AMapLocation mLocation;

    private SpannableString homeStyledText, companyStyledText;
    private static final String HOME = "回家";
    private static final String COMPANY = "公司";
    /**
     * Parallel arrays indexed by place position (0 home, 1 company, 2 to 5 custom), filled by
     * initPlacesValue; coordinates stay as strings and are empty for a place that is not set.
     */
    private String[] name = new String[6];
    private String[] longitudes = new String[6];
    private String[] latitudes = new String[6];

    public SearchDialogU(Activity ctx,
                         OnSearchResult result) {
        this.ctx = ctx;
        this.result = result;
        // Must be created before initDialog, because initViews ends in setSearchRecordsView, which
        // reads the stored history.
        mRecordUtils = new SearchRecordsUtils(ctx);
        initDialog();
    }

    private void initDialog() {
        // Field initializers such as onDismissListener and the click listeners have already run
        // before the constructor body, so they are non-null when used here and in initViews.
        mDialog = new Dialog(ctx, R.style.dialog_setting);
        View mView = LayoutInflater.from(ctx).inflate(
                R.layout.dialog_location_search, null);
        mDialog.setContentView(mView);
        WindowManager.LayoutParams lay = mDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = ctx.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Height is the screen height minus the top of the visible frame, so the dialog fills the
        // space below the status bar; for example 1920 - 72 = 1848 px.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
        mDialog.setOnDismissListener(onDismissListener);
        mDialog.getWindow().setAttributes(lay);
        // Must follow setContentView so that findViewById on the inflated view finds every widget.
        initViews(mView);
    }

    /**
     * 设置桌面快捷
     */
    private void setTabIcon(int position) {
        // Only positions 0 and 1 have a shortcut; any other position returns before an intent is
        // built.
        String name = null;
        int icon = 0;
        switch (position) {
            case 0:
                name = "护航在线-回家";
                icon = R.mipmap.icon_home;
                break;
            case 1:
                name = "护航在线-公司";
                icon = R.mipmap.icon_office;
                break;
            default:
                return;
        }
        Intent carryIntent = new Intent(Intent.ACTION_MAIN);
        // setAction replaces the ACTION_MAIN passed to the constructor, so the shortcut fires with
        // the "START_FROM_SHORT_CUT" action, and WelcomeAct receives the position as "type".
        carryIntent.setAction("START_FROM_SHORT_CUT");
        carryIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        carryIntent.setPackage(ctx.getPackageName());
        carryIntent.setClass(ctx.getApplicationContext(), WelcomeAct.class);
        carryIntent.putExtra("type", position);
        carryIntent.putExtra("name", name);
        carryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // The icon bitmap is decoded from the mipmap chosen in the switch above.
        ShortCutUtils.addShortcut(ctx, name,
                BitmapFactory.decodeResource(ctx.getResources(), icon),
                carryIntent);
    }

    /**
     * Keeps the whole location, not just its city: the city feeds the tip query and the
     * coordinates become the navigation start point.
     */
    public void setCity(AMapLocation mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * Builds the dialog exactly as initDialog does if none exists, which also rebinds every view
     * field, then shows it.
     */
    public void showSearchDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(ctx, R.style.dialog_setting);
            View mView = LayoutInflater.from(ctx).inflate(
                    R.layout.dialog_location_search, null);
            mDialog.setContentView(mView);
            WindowManager.LayoutParams lay = mDialog.getWindow()
                    .getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            View view = ctx.getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            lay.height = dm.heightPixels - rect.top;
            lay.width = dm.widthPixels;
            mDialog.setOnDismissListener(onDismissListener);
            mDialog.getWindow().setAttributes(lay);
            initViews(mView);

        }
        mDialog.show();

    }

    private void whileSearch(String searchContent) {
        // An empty city is used while no location has been set.
        InputtipsQuery inputQuery = new InputtipsQuery(searchContent, mLocation == null ? "" : mLocation.getCity());
        Inputtips inputTips = new Inputtips(ctx, inputQuery);
        inputTips.setInputtipsListener(this);
        // The answer arrives in onGetInputtips, which moves the list update onto the UI thread.
        inputTips.requestInputtipsAsyn();
    }

    private void initViews(View mView) {
        llHome = (RelativeLayout) mView.findViewById(R.id.btn_home);
        llOffice = (RelativeLayout) mView.findViewById(R.id.btn_office);
        lvRecords = (ListView) mView.findViewById(R.id.lv_search_records);
        lvResult = (ListView) mView.findViewById(R.id.lv_search_result);
        rlPlaces = (RelativeLayout) mView.findViewById(R.id._rl_places);
        etContent = (EditText) mView.findViewById(R.id.et_search_content);
        btnHome = (TextView) mView.findViewById(R.id.tv_home);
        btnOffice = (TextView) mView.findViewById(R.id.tv_office);
        btnPlace1 = (Button) mView.findViewById(R.id.btn_place1);
        btnPlace2 = (Button) mView.findViewById(R.id.btn_place2);
        btnPlace3 = (Button) mView.findViewById(R.id.btn_place3);
        btnPlace4 = (Button) mView.findViewById(R.id.btn_place4);
        ivClear = (ImageView) mView.findViewById(R.id.iv_clear);
        tvSearch = (TextView) mView.findViewById(R.id.tv_search);
        // The divider next to the search button; whileTextChanged shows it only while the box
        // holds text.
        lineRight = mView.findViewById(R.id.v_line_search_left);

        // Footer row for clearing history; it takes lvRecords' own id so that onClick's
        // lv_search_records case recognises a tap on it.
        TextView tvRecordsBottom = new TextView(ctx);
        tvRecordsBottom.setGravity(Gravity.CENTER);
        // setTextSize(float) reads its value as sp, so the pixel dimension is converted first.
        tvRecordsBottom.setTextSize(DisplayUtil.px2sp(ctx, ctx.getResources()
                .getDimension(R.dimen.x40)));
        tvRecordsBottom.setText("清空搜索记录");
        int padding = (int) ctx.getResources().getDimension(R.dimen.x30);
        tvRecordsBottom.setPadding(padding, padding, padding, padding);
        tvRecordsBottom.setId(lvRecords.getId());
        tvRecordsBottom.setOnClickListener(this);
        // The footer is added before setSearchRecordsView sets the adapter; older Android versions
        // reject addFooterView after setAdapter. Its own click listener handles taps, so
        // onRecordsClick never sees the footer.
        lvRecords.addFooterView(tvRecordsBottom);
        mTipData = new ArrayList<Tip>();
        // Passing this as OnClickGo lets the row buttons call back into onClick(Tip) and
        // onClickEmulator(Tip).
        mTipAdapter = new LocationSearchTipAdapter(ctx, mTipData, this);
        lvResult.setAdapter(mTipAdapter);

        // Needs the button fields assigned above, since it writes their labels.
        setPlacesView();

        lvResult.setOnItemClickListener(onResultClick);
        tvSearch.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llOffice.setOnClickListener(this);
        btnPlace1.setOnClickListener(this);
        btnPlace2.setOnClickListener(this);
        btnPlace3.setOnClickListener(this);
        btnPlace4.setOnClickListener(this);

        // Long clicks on the six place buttons open MapActivity to set the place, through
        // onLongClick.
        llHome.setOnLongClickListener(this);
        llOffice.setOnLongClickListener(this);
        btnPlace1.setOnLongClickListener(this);
        btnPlace2.setOnLongClickListener(this);
        btnPlace3.setOnLongClickListener(this);
        btnPlace4.setOnLongClickListener(this);

        mView.findViewById(R.id.icon_home).setOnClickListener(onCreateShortCut);
        mView.findViewById(R.id.icon_office).setOnClickListener(
                onCreateShortCut);

        ivClear.setOnClickListener(this);
        // The watcher is attached after the initial layout is set up, so only later edits switch
        // between the history and result views.
        etContent.addTextChangedListener(tWatcher);
        setSearchRecordsView();
    }

    /**
     * Re-reads the stored history each time it runs: on init, when the box is emptied, and after
     * clearing. An empty history hides the list.
     */
    private void setSearchRecordsView() {
        mRecordsData = mRecordUtils.getSearchRecords();
        L.e("mRecordsData.size:" + mRecordsData.size());
        mRecordsAdapter = new LocationSearchTipAdapter(ctx, mRecordsData, this);
        mRecordsAdapter.setType(LocationSearchTipAdapter.TYPE_RECORDS);
        lvRecords.setAdapter(mRecordsAdapter);
        lvRecords.setOnItemClickListener(onRecordsClick);
        if (mRecordsData.size() <= 0) {
            lvRecords.setVisibility(View.GONE);
        } else {
            lvRecords.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Non-empty text shows the results, hides the history and places, and requests tips. Empty
     * text shows the places and reloads history, which then decides whether the history list is
     * visible.
     */
    private void whileTextChanged(String content) {
        if (content.length() > 0) {
            lvResult.setVisibility(View.VISIBLE);
            lvRecords.setVisibility(View.GONE);
            rlPlaces.setVisibility(View.GONE);
            whileSearch(content.toString());
            lineRight.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.VISIBLE);
            // The adapter gets the current box text on every change.
            mTipAdapter.setSearchContent(etContent.getText().toString());
        } else {
            lvResult.setVisibility(View.GONE);
            rlPlaces.setVisibility(View.VISIBLE);
            lineRight.setVisibility(View.GONE);
            tvSearch.setVisibility(View.GONE);
            setSearchRecordsView();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onGetInputtips(final List<Tip> list, int rCode) {
        // Only rCode 1000 is applied; any other code leaves the previously shown suggestions in
        // place.
        if (rCode == 1000) {
            ctx.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The list is cleared and refilled on the UI thread because it backs the
                    // adapter that the ListView reads.
                    mTipData.clear();
                    mTipData.addAll(list);
                    mTipAdapter.notifyDataSetChanged();

                }
            });
        }
    }


    /**
     * Every edit, including setText calls from clicks and clearing, goes through onTextChanged
     * into whileTextChanged, so programmatic changes also switch the views.
     */
    private TextWatcher tWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            L.e("onTextChanged" + s.toString());
            whileTextChanged(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            L.e("beforeTextChanged" + s.toString());
        }

        public void afterTextChanged(Editable s) {
            L.e("afterTextChanged" + s.toString());

        }
    };

    ;
    private View lineRight;

    @Override
    public void onClick(View v) {
        // The records footer shares lvRecords' id, so the first case handles taps on the footer.
        switch (v.getId()) {
            case R.id.lv_search_records:
                showClearRecordsDialog();
                break;
            case R.id.iv_clear:
                // The clear icon also closes the dialog: an empty box dismisses it, otherwise the
                // text is cleared and the watcher brings back the history view.
                if (etContent.getText().toString().isEmpty()) {
                    mDialog.dismiss();
                } else {
                    etContent.setText("");
                }
                break;
            case R.id.tv_search:
                // The raw text goes to the callback. The saved record has only a name, so tapping
                // it later in history just refills the box.
                result.onDoSearch(etContent.getText().toString());
                Tip tip = new Tip();
                tip.setName(etContent.getText().toString());
                mRecordUtils.saveSearchHistory(tip);
                mDialog.dismiss();
                break;
            case R.id.btn_home:
                // A short click navigates to the saved place, or shows a hint if its coordinates
                // are empty.
                doPlacesEvent(0,false);
                break;
            case R.id.btn_office:
                doPlacesEvent(1,false);
                break;
            case R.id.btn_place1:
                doPlacesEvent(2,false);
                break;
            case R.id.btn_place2:
                doPlacesEvent(3,false);
                break;
            case R.id.btn_place3:
                doPlacesEvent(4,false);
                break;
            case R.id.btn_place4:
                doPlacesEvent(5,false);
                break;
        }
    }

    /**
     * The local builder shadows the mDialog field. On confirm, the storage is cleared first, then
     * reloaded, which hides the now empty list.
     */
    private void showClearRecordsDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(ctx);
        mDialog.setTitle("清除");
        mDialog.setMessage("确认清除搜索记录吗？");
        mDialog.setNegativeButton("取消", null);
        mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRecordUtils.clearRecords();
                setSearchRecordsView();

            }
        });
        mDialog.show();
    }

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    };
    /**
     * A record with no district or no point is typed back into the box, which starts a new tip
     * search; a complete one goes to the callback and closes the dialog. Records are not saved
     * again here.
     */
    private AdapterView.OnItemClickListener onRecordsClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Tip tip = mRecordsData.get(position);
            if (tip.getDistrict() == null || tip.getDistrict().equals("")
                    || tip.getPoint() == null) {
                etContent.setText(tip.getName());
            } else {// 经过了搜索的内容
                result.onClickTip(tip);
                mDialog.dismiss();
            }
        }
    };
    /**
     * Same branching as onRecordsClick, but the tapped tip is saved to history in both branches.
     */
    private AdapterView.OnItemClickListener onResultClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Tip tip = mTipData.get(position);
            if (tip.getDistrict() == null || tip.getDistrict().equals("")
                    || tip.getPoint() == null) {
                etContent.setText(tip.getName());
            } else {// 经过了搜索的内容
                result.onClickTip(tip);
                mDialog.dismiss();
            }
            mRecordUtils.saveSearchHistory(tip);
        }
    };

    private View.OnClickListener onCreateShortCut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position;
            // icon_office maps to 1; any other view maps to 0 (home).
            if (v.getId() == R.id.icon_office) {
                position = 1;
            } else {
                position = 0;
            }
            setTabIcon(position);
        }
    };

    /**
     * Called from the adapter's row button; tip.getPoint() must be non-null. The tip is saved and
     * the dialog dismissed even when turnNavigationAct returned early for lack of a location.
     */
    @Override
    public void onClick(Tip tip) {
        turnNavigationAct(tip.getPoint().getLatitude(), tip.getPoint()
                .getLongitude());
        mRecordUtils.saveSearchHistory(tip);
        mDialog.dismiss();
    }

    @Override
    public void onClickEmulator(Tip tip) {
        // Unlike onClick(Tip), a missing location returns before saving history or dismissing.
        if (mLocation == null) {
            T.showShort(ctx, "未定位成功，不能导航");
            return;
        }
        NaviLatLng endLocation = new NaviLatLng(tip.getPoint().getLatitude(), tip.getPoint()
                .getLongitude());
        NaviLatLng startLocation = new NaviLatLng(mLocation.getLatitude(),
                mLocation.getLongitude());
        Intent intent = new Intent();
        intent.setClass(ctx, EmulatorActivity.class);
        // true here marks simulated navigation; turnNavigationAct sends false to the same
        // activity.
        intent.putExtra("isEmulatorNavi", true);
        intent.putExtra("end", endLocation);
        intent.putExtra("start", startLocation);
        ctx.startActivity(intent);
        mRecordUtils.saveSearchHistory(tip);
        mDialog.dismiss();
    }

    private void turnNavigationAct(double lat, double lng) {
        // Start is the current location and end the given point; this method does not dismiss the
        // dialog.
        if (mLocation == null) {
            T.showShort(ctx, "未定位成功，不能导航");
            return;
        }
        NaviLatLng endLocation = new NaviLatLng(lat, lng);
        NaviLatLng startLocation = new NaviLatLng(mLocation.getLatitude(),
                mLocation.getLongitude());
        Intent intent = new Intent();
        intent.setClass(ctx, EmulatorActivity.class);
        intent.putExtra("isEmulatorNavi", false);
        intent.putExtra("end", endLocation);
        intent.putExtra("start", startLocation);
        ctx.startActivity(intent);
    }

    /**
     * @param position 0：Home,1:office,2:place1,3:place2,4:place3,5:place4
     */
    public void doPlacesEvent(int position, boolean isSet) {
        // With isSet false it navigates only if both coordinates are stored, else it shows a hint
        // to long-press. parseDouble throws on a stored value that is not numeric. With isSet true
        // it opens MapActivity with the index and current name. A position outside 0 to 5
        // overflows the arrays.
        if (!isSet) {
            if (TextUtils.isEmpty(latitudes[position])
                    || TextUtils.isEmpty(longitudes[position])) {
                T.showShort(ctx, "长按设置位置!");
            }else {
            double lat = Double.parseDouble(latitudes[position]);
            double lng = Double.parseDouble(longitudes[position]);
            turnNavigationAct(lat, lng);
            }
        } else {
            Intent intent = new Intent(ctx, MapActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("map_name",name[position]);
            ctx.startActivity(intent);
        }
    }

    /**
     * Re-reads names and coordinates from preferences, for example after MapActivity has saved a
     * new place.
     */
    public void resume() {
        if (mDialog != null)
            setPlacesView();
    }

    private void setPlacesView() {
        // Must run first, since it builds the styled texts and fills the name array used below.
        initPlacesValue();
        btnHome.setText(homeStyledText);
        btnOffice.setText(companyStyledText);
        btnPlace1.setText(name[2]);
        btnPlace2.setText(name[3]);
        btnPlace3.setText(name[4]);
        btnPlace4.setText(name[5]);
    }

    private void initPlacesValue() {
        String home = PreferenceUtils.getPrefString(ctx, "home_name", HOME);
        String company = PreferenceUtils.getPrefString(ctx, "company_name", COMPANY);
        String homeDetail ;
        String companyDetail;
        // A stored name equal to the default shows the plain label. Otherwise it is appended in
        // brackets and cut to 6 characters: "ABCDEFGH" gives "回家(ABCDEF)".
        if (home.equals(HOME)) {
            homeDetail = HOME;
        }else {
            homeDetail = "回家(" + (home.length() > 6 ? home.substring(0, 6) : home) + ")";
        }
        if (company.equals(COMPANY)) {
            companyDetail = COMPANY;
        }else {
            companyDetail = "公司(" + (company.length() > 6 ? company.substring(0, 6) : company) + ")";
        }
        homeStyledText = new SpannableString(homeDetail);
        // The first HOME.length() characters (2) get the small style and the rest up to the end
        // gets the smaller style, so the label and the place name look different.
        if (!homeDetail.equals(HOME)){
            homeStyledText.setSpan(
                new TextAppearanceSpan(ctx, R.style.style1_searchDialog_small_text), 0,
                HOME.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            homeStyledText.setSpan(
                    new TextAppearanceSpan(ctx, R.style.style1_searchDialog_smaller_text), HOME.length(),
                    homeDetail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            L.e("----!homeDetail.equals(HOME)");
        }
        companyStyledText = new SpannableString(companyDetail);
        if (!companyDetail.equals(COMPANY)) {
            companyStyledText.setSpan(
                    new TextAppearanceSpan(ctx, R.style.style1_searchDialog_small_text), 0,
                    COMPANY.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            companyStyledText.setSpan(
                    new TextAppearanceSpan(ctx, R.style.style1_searchDialog_smaller_text), COMPANY.length(),
                    companyDetail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // These hold the full, untruncated names, which doPlacesEvent passes to MapActivity.
        name[0] = home;
        name[1] = company;
        name[2] = PreferenceUtils.getPrefString(ctx, "place1_name", "自定义1");
        name[3] = PreferenceUtils.getPrefString(ctx, "place2_name", "自定义2");
        name[4] = PreferenceUtils.getPrefString(ctx, "place3_name", "自定义3");
        name[5] = PreferenceUtils.getPrefString(ctx, "place4_name", "自定义4");

        // An empty default marks an unset place; doPlacesEvent checks it with TextUtils.isEmpty.
        latitudes[0] = PreferenceUtils.getPrefString(ctx, "home_latitude", "");
        latitudes[1] = PreferenceUtils.getPrefString(ctx, "company_latitude", "");
        latitudes[2] = PreferenceUtils.getPrefString(ctx, "place1_latitude", "");
        latitudes[3] = PreferenceUtils.getPrefString(ctx, "place2_latitude", "");
        latitudes[4] = PreferenceUtils.getPrefString(ctx, "place3_latitude", "");
        latitudes[5] = PreferenceUtils.getPrefString(ctx, "place4_latitude", "");

        longitudes[0] = PreferenceUtils.getPrefString(ctx, "home_longitude", "");
        longitudes[1] = PreferenceUtils.getPrefString(ctx, "company_longitude", "");
        longitudes[2] = PreferenceUtils.getPrefString(ctx, "place1_longitude", "");
        longitudes[3] = PreferenceUtils.getPrefString(ctx, "place2_longitude", "");
        longitudes[4] = PreferenceUtils.getPrefString(ctx, "place3_longitude", "");
        longitudes[5] = PreferenceUtils.getPrefString(ctx, "place4_longitude", "");

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                doPlacesEvent(0,true);
                break;
            case R.id.btn_office:
                doPlacesEvent(1,true);
                break;
            case R.id.btn_place1:
                doPlacesEvent(2,true);
                break;
            case R.id.btn_place2:
                doPlacesEvent(3,true);
                break;
            case R.id.btn_place3:
                doPlacesEvent(4,true);
                break;
            case R.id.btn_place4:
                doPlacesEvent(5,true);
                break;
        }
        // Returning true consumes the long press, so no short click fires after it. Views with
        // other ids are consumed too.
        return true;
    }
}
