/*
 * Shows one recipe passed in through the intent and sends its cooking steps to a two-bowl cooker
 * over Bluetooth. initView reads the recipe and its step list from the intent and picks English or
 * default text from the "english" preference. initData fills the header, image and description
 * views, and onResume mirrors the shared bowl flags in MainApp onto the bottom bowl bar. Clicks
 * drive five flows: switching between step and ingredient tabs, fetching and ticking ingredients,
 * posting ticked ids to a shopping list, saving the recipe locally with a timed progress dialog,
 * and sending steps. Steps go out as staged Bluetooth packets chained through the handler at 200
 * ms intervals.
 */
package com.galdedex.electriccooker.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.pribenia.ricecooker.StepMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseAdapter;
import com.galdedex.electriccooker.dao.RecipesDao;
import com.galdedex.electriccooker.dao.RecipesStepDao;
import com.galdedex.electriccooker.domain.ElectricCookerStep;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.domain.RecipesComponentInfo;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;
import com.galdedex.electriccooker.domain.RecipesWithStepInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.WzhL;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.JustifyTextView;
import com.galdedex.electriccooker.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜谱详情
 */
public class RecipesDetailActivity extends BaseActivity implements View.OnClickListener, OnReceiverDataListener {
    @ViewInject(R.id.iv_recipes_detail)
    private ImageView iv_recipes_detail;
    @ViewInject(R.id.tv_recipes_name)
    private TextView tv_recipes_name;
    @ViewInject(R.id.tv_recipes_time)
    private TextView tv_recipes_time;
    @ViewInject(R.id.btn_recipes_step)
    private Button btn_recipes_step;
    @ViewInject(R.id.btn_recipes_component)
    private Button btn_recipes_component;
    @ViewInject(R.id.btn_recipes_start)
    private Button btn_recipes_start;
    @ViewInject(R.id.ll_step_ready)
    private LinearLayout ll_step_ready;
    @ViewInject(R.id.tv_step_title)
    private JustifyTextView tv_step_title;
    @ViewInject(R.id.ll_step_content)
    private LinearLayout ll_step_content;
    @ViewInject(R.id.tv_step_content)
    private JustifyTextView tv_step_content;
    /**
     * Step list taken from the "step" intent extra in initView; it is the source for both local
     * saving and the Bluetooth step packets, and its size decides how many packet stages
     * sendDiyStep uses.
     */
    private List<ElectricCookerStep> mElectricCookerSteps = new ArrayList<>();

    //组件部分
    private IndexComponentAdapter componentAdapter;
    private MaterialAdapter materialAdapter;
    @ViewInject(R.id.btn_shoplist)
    private Button btn_shoplist;
    @ViewInject(R.id.ll_step_detail)
    private LinearLayout ll_step_detail;
    @ViewInject(R.id.ll_component_detail)
    private LinearLayout ll_component_detail;
    @ViewInject(R.id.ll_component_index)
    private LinearLayout ll_component_index;
    @ViewInject(R.id.ll_component_bc)
    private LinearLayout ll_component_bc;
    @ViewInject(R.id.lv_recipes_component)
    private ListViewForScrollView lv_recipes_component;
    @ViewInject(R.id.lv_recipes_material)
    private ListViewForScrollView lv_recipes_material;
    @ViewInject(R.id.cb_component_all)
    private CheckBox cb_component_all;
    @ViewInject(R.id.cb_bccl_all)
    private CheckBox cb_bccl_all;
    /**
     * Select-all flags read by each adapter's getView, so notifyDataSetChanged after a header
     * checkbox click re-ticks or clears every bound row.
     */
    private boolean isComponentAll;
    private boolean isBcclAll;

    /**
     * Both lists are filled from the same server response by setComponentData: type "1" rows go to
     * componentLists and type "2" rows to materialLists. The adapters keep these same list
     * instances, so they are cleared and refilled rather than replaced.
     */
    private List<RecipesComponentInfo.Content> componentLists = new ArrayList<>();
    private List<RecipesComponentInfo.Content> materialLists = new ArrayList<>();
    private String id;
    private String recipesDescription;
    private ImageLoader imageLoader;
    private String mDescriptionStep;
    private String description;
    private String name;
    private String enName;
    private String enDescription;
    private String enStep;
    private String recipesStep;
    private String recipesName;
    private String time;
    private RecipesDao mRecipesDao;
    private String image;
    @ViewInject(R.id.tv_error_recipes_bow1)
    private TextView tv_error_recipes_bow1;
    @ViewInject(R.id.tv_error_recipes_bow2)
    private TextView tv_error_recipes_bow2;
    @ViewInject(R.id.tv_bow1_name)
    private TextView tv_bow1_name;
    @ViewInject(R.id.tv_bow1_temp)
    private TextView tv_bow1_temp;
    @ViewInject(R.id.tv_bow1_time2)
    private TextView tv_bow1_time2;
    @ViewInject(R.id.tv_bow2_name)
    private TextView tv_bow2_name;
    @ViewInject(R.id.tv_bow2_temp)
    private TextView tv_bow2_temp;
    @ViewInject(R.id.tv_bow2_time2)
    private TextView tv_bow2_time2;
    @ViewInject(R.id.btn_bow1_start)
    private ImageView btn_bow1_start;
    @ViewInject(R.id.btn_bow2_start)
    private ImageView btn_bow2_start;
    @ViewInject(R.id.ll_recipes_detail_bow1)
    private LinearLayout ll_recipes_detail_bow1;
    @ViewInject(R.id.ll_recipes_detail_bow2)
    private LinearLayout ll_recipes_detail_bow2;
    private BlueToothService service;
    private RecipesStepDao stepDao;
    private AlertDialog downLoadRecipesDialog;
    private String recipesContentId;
    private ProgressBar pb_downlode;
    /**
     * Ids of every ticked row from both adapters, added on check and removed on uncheck;
     * addShopListData joins them into the materialIds parameter.
     */
    private List<String> mIDs = new ArrayList<>();
    /**
     * Comma-joined form of mIDs built inside addShopListData; every checkbox change resets it to
     * "" and so does each call to addShopListData.
     */
    private String clId = "";
    private BleTransformerUtilsImpl ble;
    /**
     * Step messages built by getDiyStepMsgs and kept in a field because handler messages sent
     * later read it for the third packet stage and for the first step's temperature.
     */
    private List<StepMsg> mStepMsgs;
    private String mDescriptionImg;
    /**
     * Bowl index (0 left, 1 right) kept between handler messages, because the SEND_MIDDLE5_STEP
     * and SEND_LAST_STEP messages carry only packet data and no bowl.
     */
    private int bowId;
    /**
     * Read once in initView from the "english" preference; it picks the recipe text there and the
     * material name and unit fields in both ingredient adapters.
     */
    private boolean mIsEnglish;

    @Override
    protected int layoutRes() {
        return R.layout.activity_recipes_detail;
    }

    /**
     * Removing every callback and message stops pending progress ticks and queued Bluetooth step
     * stages from running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs before initData, which relies on the fields set here: recipe id, localized text, time,
     * image URLs and the step list.
     */
    @Override
    protected void initView() {
        ViewUtils.inject(this, this);

        service = BlueToothService.getInstance(this);
        ble = new BleTransformerUtilsImpl();
        imageLoader = ImageLoader.getInstance();
        // The preference is read once, so switching language needs the activity to be opened
        // again.
        mIsEnglish = WzhSpUtil.getSp().getBoolean("english", false);

        // Both language variants are kept because downLodeRecipes saves all of them locally; only
        // the recipesName, recipesDescription and recipesStep copies are shown on screen.
        RecipesMsgInfo recipesMsgInfo = (RecipesMsgInfo) getIntent().getSerializableExtra("recipesMsg");
        recipesContentId = recipesMsgInfo.id;
        enName = recipesMsgInfo.enMenuName;
        enDescription = recipesMsgInfo.enDescription;
        enStep = recipesMsgInfo.enStep;
        name = recipesMsgInfo.menuName;
        description = recipesMsgInfo.description;
        mDescriptionStep = recipesMsgInfo.step;
        if (mIsEnglish) {
            recipesName = enName;
            recipesDescription = enDescription;
            recipesStep = enStep;
        } else {
            recipesName = name;
            recipesDescription = description;
            recipesStep = mDescriptionStep;
        }
        time = recipesMsgInfo.timeNum;
        image = recipesMsgInfo.image;
        mDescriptionImg = recipesMsgInfo.dImg;

        // Replaces the empty list set at the field; sendDiyStep and downLodeRecipes call size() on
        // it, so the intent has to carry a "step" extra.
        mElectricCookerSteps = (List<ElectricCookerStep>) getIntent().getSerializableExtra("step");

        // When the chosen language has no name, the title falls back to the generic recipes
        // string; recipesName is then the fallback for the header text as well.
        if (TextUtils.isEmpty(recipesName)) {
            recipesName = getString(R.string.recipes);
        }
        setTitle(recipesName);

        isShowLeft(false);
        isShowRight(true);

        tv_function.setBackgroundResource(R.drawable.iconfont_download);
        // The step tab starts selected to match the step panel shown first; step() and component()
        // keep the two tab buttons opposite.
        btn_recipes_step.setSelected(true);

    }

    /**
     * id is copied from recipesContentId here; getComponentData, addShopListData and the local
     * step save all use this copy.
     */
    @Override
    protected void initData() {

        id = recipesContentId;
        tv_recipes_name.setText(recipesName);
        // Builds the time line by plain concatenation, e.g. time "30" gives need + "30" + minute
        // with whatever spacing the two strings hold.
        tv_recipes_time.setText(getString(R.string.need) + time + getString(R.string.minute));
        imageLoader.displayImage(image, iv_recipes_detail);
        // The description image gets a listener so it can be resized to the screen width once
        // loaded.
        imageLoader.displayImage(mDescriptionImg, iv_step_img, mImageLoadingListener);

        setTextViewFormat(ll_step_ready, tv_step_title, recipesDescription);
        setTextViewFormat(ll_step_content, tv_step_content, recipesStep);

        setListener();

    }

    /**
     * Turns multi-line text into one row per line, each row with a number view and a content view,
     * e.g. "1.Wash rice\n2.Cook" gives rows "1." | "Wash rice" and "2." | "Cook". Empty or null
     * content leaves both views as they are.
     */
    private void setTextViewFormat(LinearLayout layout, TextView textView, String content) {
        if (!TextUtils.isEmpty(content)) {
            // The regex "\\n" splits on real newline characters in the text.
            String[] strings = content.split("\\n");
            try {
                for (int i = 0; i < strings.length; i++) {
                    // The limit of 2 splits only at the first period, so "1.Add 0.5 cup" gives "1"
                    // and "Add 0.5 cup". A line with no period yields one element, and split[1]
                    // then throws into the catch below.
                    String[] split = strings[i].split("\\.", 2);
                    //行布局
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.NO_GRAVITY);
                    linearLayout.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                    //步骤数目
                    JustifyTextView textView1 = new JustifyTextView(this);
                    textView1.setTextSize(18);
                    textView1.setTextColor(Color.parseColor("#666666"));
                    textView1.setLineSpacing(5, 1.2f);

                    //步骤内容
                    JustifyTextView textView2 = new JustifyTextView(this);
                    textView2.setTextSize(18);
                    textView2.setTextColor(Color.parseColor("#666666"));
                    textView2.setLineSpacing(5, 1.2f);

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = 10;
                    textView2.setLayoutParams(layoutParams2);

                    // The row container replaces the single text view as soon as a row is built.
                    layout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(split[0])) {
                        textView1.setText(split[0] + ".");
                    }
                    // Reading split[1] is what throws when a line has no period, which sends
                    // control to the catch that shows the raw content instead.
                    if (!TextUtils.isEmpty(split[1])) {
                        textView2.setText(split[1]);
                    }
                    linearLayout.addView(textView1);
                    linearLayout.addView(textView2);

                    layout.addView(linearLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Fallback for text that does not fit the "number.content" pattern: the row layout
                // is hidden and the whole unsplit text goes into the plain text view.
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(content);
            }

        }
    }

    /**
     * One activity-wide listener serves every control; onClick tells them apart by view id.
     */
    private void setListener() {
        btn_recipes_component.setOnClickListener(this);
        btn_recipes_start.setOnClickListener(this);
        btn_recipes_step.setOnClickListener(this);
        btn_shoplist.setOnClickListener(this);
        tv_function.setOnClickListener(this);

        cb_component_all.setOnClickListener(this);
        cb_bccl_all.setOnClickListener(this);
        btn_bow1_start.setOnClickListener(this);
        btn_bow2_start.setOnClickListener(this);
        ll_recipes_detail_bow1.setOnClickListener(this);
        ll_recipes_detail_bow2.setOnClickListener(this);

        tv_error_recipes_bow1.setOnClickListener(this);
        tv_error_recipes_bow2.setOnClickListener(this);
    }

    /**
     * Rebuilds the bowl bar on each return to this screen because other screens change the shared
     * MainApp flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The service is fetched again on resume as well as in initView.
        service = BlueToothService.getInstance(this);

        btn_bow1_start.setSelected(MainApp.isLeftSelected);
        ll_recipes_detail_bow1.setSelected(MainApp.isLeftSelected);
        tv_error_recipes_bow1.setSelected(MainApp.isLeftSelected);
        btn_bow2_start.setSelected(MainApp.isRightSelected);
        ll_recipes_detail_bow2.setSelected(MainApp.isRightSelected);
        tv_error_recipes_bow2.setSelected(MainApp.isRightSelected);
        // With neither bowl selected the left one is made the default, so startRecipes always has
        // a selected bowl to act on.
        if (!MainApp.isLeftSelected && !MainApp.isRightSelected) {
            MainApp.isLeftSelected = true;
            btn_bow1_start.setSelected(true);
            btn_bow2_start.setSelected(false);
            ll_recipes_detail_bow1.setSelected(true);
        }

        // Each bowl shows one of three views: the start button when idle, the running panel when
        // running, or the error text holding the cook state when running with any of the E1 to E3
        // flags set.
        if (MainApp.isBowLeftRun) {
            if (MainApp.isLeftErrorE1 || MainApp.isLeftErrorE2 || MainApp.isLeftErrorE3) {
                btn_bow1_start.setVisibility(View.GONE);
                ll_recipes_detail_bow1.setVisibility(View.GONE);
                tv_error_recipes_bow1.setVisibility(View.VISIBLE);
                tv_error_recipes_bow1.setText(MainApp.leftCookState);
            } else {
                btn_bow1_start.setVisibility(View.GONE);
                ll_recipes_detail_bow1.setVisibility(View.VISIBLE);
                tv_error_recipes_bow1.setVisibility(View.GONE);
            }
        } else {
            tv_error_recipes_bow1.setVisibility(View.GONE);
            ll_recipes_detail_bow1.setVisibility(View.GONE);
            btn_bow1_start.setVisibility(View.VISIBLE);
        }

        if (MainApp.isBowRightRun) {
            if (MainApp.isRightErrorE1 || MainApp.isRightErrorE2 || MainApp.isRightErrorE3) {
                btn_bow2_start.setVisibility(View.GONE);
                ll_recipes_detail_bow2.setVisibility(View.GONE);
                tv_error_recipes_bow2.setVisibility(View.VISIBLE);
                tv_error_recipes_bow2.setText(MainApp.rightCookState);
            } else {
                btn_bow2_start.setVisibility(View.GONE);
                ll_recipes_detail_bow2.setVisibility(View.VISIBLE);
                tv_error_recipes_bow2.setVisibility(View.GONE);
            }
        } else {
            tv_error_recipes_bow2.setVisibility(View.GONE);
            ll_recipes_detail_bow2.setVisibility(View.GONE);
            btn_bow2_start.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility update so the running panels shown above get the current
        // program name, state and time.
        setBottomValue();

    }

    /**
     * Only running bowls are updated; an idle bowl keeps whatever text its views already had.
     */
    private void setBottomValue() {
        if (MainApp.isBowLeftRun) {
            tv_bow1_name.setText(MainApp.programNameLeft);
            tv_bow1_temp.setText(MainApp.leftCookState);
            tv_bow1_time2.setText(MainApp.defaultLeftTime);
        }

        if (MainApp.isBowRightRun) {
            tv_bow2_name.setText(MainApp.programNameRight);
            tv_bow2_temp.setText(MainApp.rightCookState);
            tv_bow2_time2.setText(MainApp.defaultRightTime);
        }
    }

    /**
     * The download, shopping list and start actions need the "isLogin" preference and send the
     * user to LoginActivity otherwise. Bowl clicks update both the selection highlight and the
     * shared MainApp selection flags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_function:
                //下载菜谱，保存数据库
                if (!WzhSpUtil.getSp().getBoolean("isLogin", false)) {
                    WzhT.show(getString(R.string.login_str));
                    startPager(LoginActivity.class);
                    return;
                }
                downLodeRecipes();
                break;
            // Selecting an idle bowl only marks it; the steps are sent later from the start button
            // through startRecipes.
            case R.id.btn_bow1_start:
                bowStatus(true, false, false, false, false, false);
                MainApp.isLeftSelected = true;
                MainApp.isRightSelected = false;
                break;
            case R.id.btn_bow2_start:
                bowStatus(false, true, false, false, false, false);
                MainApp.isLeftSelected = false;
                MainApp.isRightSelected = true;
                break;
            case R.id.btn_shoplist:
                if (!WzhSpUtil.getSp().getBoolean("isLogin", false)) {
                    WzhT.show(getString(R.string.login_str));
                    startPager(LoginActivity.class);
                    return;
                }
                //加入购物车操作
                addShopListData();
                break;
            // Tapping a running bowl's panel opens the cooking screen, but only while Bluetooth is
            // connected.
            case R.id.ll_recipes_detail_bow1:
                if (MainApp.isBlueConnect) {
                    bowStatus(false, false, true, false, false, false);
                    MainApp.isLeftSelected = true;
                    MainApp.isRightSelected = false;
                    startPager(FitCookerNoCookerActivity.class);
                } else {
                    showNoConnToast();
                }
                break;
            // Tapping the error text selects that bowl without opening any screen.
            case R.id.tv_error_recipes_bow1:
                bowStatus(false, false, false, false, true, false);
                MainApp.isLeftSelected = true;
                MainApp.isRightSelected = false;
                break;
            case R.id.ll_recipes_detail_bow2:
                if (MainApp.isBlueConnect) {
                    bowStatus(false, false, false, true, false, false);
                    MainApp.isLeftSelected = false;
                    MainApp.isRightSelected = true;
                    startPager(FitCookerNoCookerActivity.class);
                } else {
                    showNoConnToast();
                }
                break;
            case R.id.tv_error_recipes_bow2:
                bowStatus(false, false, false, false, false, true);
                MainApp.isLeftSelected = false;
                MainApp.isRightSelected = true;
                break;
            case R.id.btn_recipes_step:
                step();
                break;
            case R.id.btn_recipes_component:
                component();
                break;
            case R.id.btn_recipes_start:
                if (!WzhSpUtil.getSp().getBoolean("isLogin", false)) {
                    WzhT.show(getString(R.string.login_str));
                    startPager(LoginActivity.class);
                    return;
                }
                //开始工作
                startRecipes();
                break;
            // Clicking the master box sets the flag every row reads; notifyDataSetChanged rebinds
            // the visible rows so each one takes that checked state.
            case R.id.cb_component_all:
                if (cb_component_all.isChecked()) {
                    isComponentAll = true;
                } else {
                    isComponentAll = false;
                }
                // componentAdapter is set only after setComponentData finds type "1" rows, so the
                // box is only meant to be used once the ingredient tab has loaded.
                componentAdapter.notifyDataSetChanged();
                break;
            case R.id.cb_bccl_all:
                if (cb_bccl_all.isChecked()) {
                    isBcclAll = true;
                } else {
                    isBcclAll = false;
                }
                materialAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sets the selected state of all six bowl views at once so just one of them is highlighted for
     * each click.
     */
    private void bowStatus(boolean bow1Start, boolean bow2Start, boolean bow1Run, boolean bow2Run, boolean bow1Error, boolean bow2Error) {
        btn_bow1_start.setSelected(bow1Start);
        btn_bow2_start.setSelected(bow2Start);
        ll_recipes_detail_bow1.setSelected(bow1Run);
        ll_recipes_detail_bow2.setSelected(bow2Run);
        tv_error_recipes_bow1.setSelected(bow1Error);
        tv_error_recipes_bow2.setSelected(bow2Error);
    }

    /**
     * Checks run in order: Bluetooth connected, device read done, non-empty time not equal to "0",
     * then the selected bowl's state. An idle selected bowl gets the steps (0 left, 1 right) and a
     * running one only gets a message. The left flag is checked before the right.
     */
    private void startRecipes() {
        if (!MainApp.isBlueConnect) {
            showNoConnToast();
        } else if (!MainApp.isBlueReadSuccess) {
            WzhT.show(getString(R.string.read_failed));
        } else if (TextUtils.isEmpty(time) || "0".equals(time)) {
            WzhT.show(getString(R.string.no_time));
        } else {
            //根据所选锅的状态发送自定义步骤或提示正在工作

            if (MainApp.isLeftSelected && !MainApp.isBowLeftRun) {
                //自定义模式,左
                sendDiyStep(0);
            } else if (MainApp.isLeftSelected && MainApp.isBowLeftRun) {
                //左缸工作啊
                WzhT.show(getString(R.string.left_run));
            } else if (MainApp.isRightSelected && !MainApp.isBowRightRun) {
                //自定义模式,右
                sendDiyStep(1);
            } else if (MainApp.isRightSelected && MainApp.isBowRightRun) {
                //右缸工作啊
                WzhT.show(getString(R.string.right_run));
            }
        }
    }

    private void showNoConnToast() {
        WzhT.show(getString(R.string.connect_bow));
    }

    /**
     * Saves the recipe and its steps to the local database once; if findSame reports the id
     * already stored, only a message is shown.
     */
    private void downLodeRecipes() {

        // The DAOs are built lazily on first download and reused afterwards.
        if (mRecipesDao == null) {
            mRecipesDao = new RecipesDao(this);
        }
        if (stepDao == null) {
            stepDao = new RecipesStepDao(this);
        }

        //判断本地是否存在该id
        boolean isContain = mRecipesDao.findSame(recipesContentId);
        if (isContain) {
            WzhT.show(getString(R.string.recipes_load_already));
        } else {
            // The dialog is built and shown once; later downloads reuse it, and setContentView is
            // called again so pb_downlode points at the current progress bar.
            if (downLoadRecipesDialog == null) {
                downLoadRecipesDialog = new AlertDialog.Builder(this).show();
            }
            downLoadRecipesDialog.getWindow().setContentView(R.layout.dialog_downlode);
            pb_downlode = (ProgressBar) downLoadRecipesDialog.getWindow().findViewById(R.id.pb_downlode);

            // Database writes run on a new thread so the UI thread only drives the progress
            // dialog.
            new Thread() {
                public void run() {
                    super.run();
                    //入库操作在子线程中执行
                    mRecipesDao.saveRecipes(recipesContentId, name, time, description, mDescriptionStep, enName, enDescription, enStep, image, mDescriptionImg);
                    // Every step row is stored under id, which initData set equal to
                    // recipesContentId, so the steps match the saved recipe.
                    for (int i = 0; i < mElectricCookerSteps.size(); i++) {
                        WzhL.e("step:" + i + "  " + id + "   " + mElectricCookerSteps.get(i).timeTotal + "   " + mElectricCookerSteps.get(i).temperature);
                        stepDao.saveStep(id, mElectricCookerSteps.get(i).timeTotal, mElectricCookerSteps.get(i).temperature);
                    }

                }
            }.start();

            // Starts the progress timer, which runs on its own schedule apart from the save
            // thread.
            handler.postDelayed(runnable, 500);

        }
    }

    private int progressNum=0;
    /**
     * Ticks every 500 ms and adds 25 each time: 0, 25, 50, 75, 100 over four ticks, then the fifth
     * tick sees 100, shows the finished message, resets the counter to 0 and dismisses the dialog,
     * about 2.5 s in all.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressNum >= 100 && downLoadRecipesDialog != null) {
                WzhT.show(getString(R.string.recipes_load_finish));
                progressNum = 0;
                downLoadRecipesDialog.dismiss();
                handler.removeCallbacks(runnable);
            } else {
                progressNum += 25;
                handler.postDelayed(runnable, 500);
            }
            // Runs on every tick, including the final one, where it sets the bar back to 0 after
            // the reset.
            pb_downlode.setProgress(progressNum);
        }
    };


    /**
     * Sends the ticked ingredient ids for this recipe to the shopping list endpoint; with nothing
     * ticked it shows the select message instead.
     */
    private void addShopListData() {

        if ((mIDs != null && mIDs.size() > 0) && (clId == "")) {
            map = new HashMap<>();
            // The stored "mac" preference value is sent as the token parameter.
            map.put("token", WzhSpUtil.getSp().getString("mac", ""));
            map.put("menuId", id);

            // Joins the ids with a trailing comma that is then cut off, e.g. ids "3" and "7" give
            // "3,7,", then "3,7".
            for (int i = 0; i < mIDs.size(); i++) {
                clId = clId + mIDs.get(i) + ",";
            }
            clId = clId.substring(0, clId.length() - 1);

            map.put("materialIds", clId);
            // On a successful post a confirmation is shown and the activity finishes.
            requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/addShopList", new AccessNetWork() {
                @Override
                public void doPost(ResponseModel rm, String json) {
                    WzhT.show(getString(R.string.shop_list_add_sc));
                    finish();
                }
            });
        } else {
            WzhT.show(getString(R.string.select_cl));
        }

        // Resets the joined string after every attempt, so the next call builds it again from
        // mIDs.
        clId = "";
    }

    /**
     * Shows the step panel and bowl bar and hides the ingredient panel and shopping list button;
     * component() does the opposite.
     */
    private void step() {
        btn_recipes_component.setSelected(false);
        btn_recipes_step.setSelected(true);

        ll_step_detail.setVisibility(View.VISIBLE);
        ll_component_detail.setVisibility(View.GONE);
        ll_step_bow_state.setVisibility(View.VISIBLE);
        btn_shoplist.setVisibility(View.GONE);

    }


    /**
     * Each switch to the ingredient tab fetches the ingredient list again.
     */
    private void component() {
        btn_recipes_component.setSelected(true);
        btn_recipes_step.setSelected(false);

        ll_step_detail.setVisibility(View.GONE);
        ll_component_detail.setVisibility(View.VISIBLE);
        ll_step_bow_state.setVisibility(View.GONE);
        btn_shoplist.setVisibility(View.VISIBLE);

        getComponentData(id);
    }

    /**
     * Posts the recipe id and splits the response into ingredient lists; an empty or missing
     * response list hides both ingredient sections.
     */
    private void getComponentData(String id) {
        map = new HashMap<>();
        map.put("id", id);
        requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/showMenuMaterial", false, new AccessNetWork() {
            @Override
            public void doPost(ResponseModel rm, String json) {
                RecipesComponentInfo info = WzhGson.wzhfromJson(json, RecipesComponentInfo.class);
                List<RecipesComponentInfo.Content> data = info.response;
                // recipesLists is cleared before refilling so a repeated fetch does not double the
                // rows.
                recipesLists.clear();
                if (data != null && data.size() > 0) {
                    recipesLists.addAll(data);
                    setComponentData(recipesLists);
                } else {
                    ll_component_index.setVisibility(View.GONE);
                    ll_component_bc.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the last fetched response rows before setComponentData sorts them by type.
     */
    private List<RecipesComponentInfo.Content> recipesLists = new ArrayList<>();

    /**
     * Rows whose type is neither "1" nor "2" are dropped. Only type "1" rows have their check
     * state reset here. Sections with no rows keep their current visibility.
     */
    private void setComponentData(List<RecipesComponentInfo.Content> data) {
        componentLists.clear();
        materialLists.clear();
        for (RecipesComponentInfo.Content info : data) {
            if (info.type.equals("1")) {
                info.setIsCheck(false);
                componentLists.add(info);
            } else if (info.type.equals("2")) {
                materialLists.add(info);
            }
        }

        if (componentLists.size() > 0) {
            ll_component_index.setVisibility(View.VISIBLE);
            // Adapters are created on the first fetch only; later fetches refill the same list
            // objects, so notifyDataSetChanged is enough.
            if (componentAdapter == null) {
                componentAdapter = new IndexComponentAdapter(componentLists);
                lv_recipes_component.setAdapter(componentAdapter);
            } else {
                componentAdapter.notifyDataSetChanged();
            }
        }

        if (materialLists.size() > 0) {
            ll_component_bc.setVisibility(View.VISIBLE);
            if (materialAdapter == null) {
                materialAdapter = new MaterialAdapter(materialLists);
                lv_recipes_material.setAdapter(materialAdapter);
            } else {
                materialAdapter.notifyDataSetChanged();
            }
        }

    }

    // 适配器布局
    private static class ViewHolder {
        /**
         * Holder shared by all three adapters; each one fills only the fields of its own row
         * layout.
         */
        private TextView tv_item_step_num;
        private ImageView iv_item_step;
        private TextView tv_item_step;

        private TextView tv_component_name;
        private TextView tv_component_num;
        private CheckBox cb_component_1;
    }

    /**
     * Binds step name, step text and step image into rows inflated from item_shop.
     */
    private class StepAdapter extends WzhBaseAdapter {
        public StepAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are cast to RecipesWithStepInfo.ElectricCookerStep, so this adapter expects a
            // list of that type.
            RecipesWithStepInfo.ElectricCookerStep info = (RecipesWithStepInfo.ElectricCookerStep) getItem(position);
            ViewHolder holder = null;
            View view;
            // A recycled row reuses the holder stored in its tag, which avoids looking its child
            // views up again.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(RecipesDetailActivity.this, R.layout.item_shop, null);
                holder.tv_item_step = (TextView) view.findViewById(R.id.tv_item_step);
                holder.iv_item_step = (ImageView) view.findViewById(R.id.iv_item_step);
                holder.tv_item_step_num = (TextView) view.findViewById(R.id.tv_item_step_num);

                view.setTag(holder);
            }

            holder.tv_item_step_num.setText(info.stepName);
            holder.tv_item_step.setText(info.particular);
            imageLoader.displayImage(info.imageUrl, holder.iv_item_step);
            return view;

        }
    }

    /**
     * 索引组件的适配器
     */
    private class IndexComponentAdapter extends WzhBaseAdapter {

        public IndexComponentAdapter(List data) {
            super(data);
        }

        /**
         * Row text is trimmed and the amount is shown as count joined to unit, e.g. "2 " and "
         * pcs" give "2pcs".
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RecipesComponentInfo.Content info = (RecipesComponentInfo.Content) getItem(position);
            View view;
            ViewHolder holder = null;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(RecipesDetailActivity.this, R.layout.item_recipes_component, null);
                holder.tv_component_name = (TextView) view.findViewById(R.id.tv_component_name);
                holder.tv_component_num = (TextView) view.findViewById(R.id.tv_component_num);
                holder.cb_component_1 = (CheckBox) view.findViewById(R.id.cb_component_1);

                view.setTag(holder);
            }
            if (mIsEnglish) {
                holder.tv_component_name.setText(info.enMaterialName.trim());
                holder.tv_component_num.setText(info.materialCount.trim() + info.enMaterialUnit.trim());
            } else {
                holder.tv_component_name.setText(info.materialName.trim());
                holder.tv_component_num.setText(info.materialCount.trim() + info.materialUnit.trim());
            }

            // Each rebind sets the box from the master flag alone, so per-row choices are replaced
            // on every notifyDataSetChanged.
            if (isComponentAll) {
                holder.cb_component_1.setChecked(true);
            } else {
                holder.cb_component_1.setChecked(false);
            }
            // position is captured as final so the listener updates the row it was bound for.
            holder.cb_component_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any tick change clears the joined id string, so addShopListData builds it
                    // again from mIDs.
                    clId = "";
                    if (isChecked) {
                        mIDs.add(componentLists.get(position).id);
                        componentLists.get(position).setIsCheck(true);
                    } else {
                        mIDs.remove(componentLists.get(position).id);
                        componentLists.get(position).setIsCheck(false);
                    }

                    // Syncs the master box: the first unticked row clears it and stops the loop,
                    // and reaching the last row with all ticked sets it. setChecked does not run
                    // the master box's click listener, so isComponentAll stays as the last click
                    // left it.
                    for (int i = 0; i < componentLists.size(); i++) {
                        if (!componentLists.get(i).isCheck()) {
                            cb_component_all.setChecked(false);
                            break;
                        }
                        if ((i + 1) == componentLists.size() && componentLists.get(i).isCheck()) {
                            cb_component_all.setChecked(true);
                        }
                    }

                }
            });
            return view;

        }
    }

    /**
     * 材料清单的适配器
     */
    private class MaterialAdapter extends WzhBaseAdapter {

        /**
         * Same binding and tick logic as IndexComponentAdapter, but for materialLists, cb_bccl_all
         * and isBcclAll; ticked ids go into the same mIDs list.
         */
        public MaterialAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RecipesComponentInfo.Content info = (RecipesComponentInfo.Content) getItem(position);
            ViewHolder holder = null;
            View view;
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(RecipesDetailActivity.this, R.layout.item_recipes_component, null);
                holder.tv_component_name = (TextView) view.findViewById(R.id.tv_component_name);
                holder.tv_component_num = (TextView) view.findViewById(R.id.tv_component_num);
                holder.cb_component_1 = (CheckBox) view.findViewById(R.id.cb_component_1);

                view.setTag(holder);
            }
            if (mIsEnglish) {
                holder.tv_component_name.setText(info.enMaterialName.trim());
                holder.tv_component_num.setText(info.materialCount.trim() + info.enMaterialUnit.trim());
            } else {
                holder.tv_component_name.setText(info.materialName.trim());
                holder.tv_component_num.setText(info.materialCount.trim() + info.materialUnit.trim());
            }

            if (isBcclAll) {
                holder.cb_component_1.setChecked(true);
            } else {
                holder.cb_component_1.setChecked(false);
            }

            holder.cb_component_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    clId = "";
                    if (isChecked) {
                        mIDs.add(materialLists.get(position).id);
                        materialLists.get(position).setIsCheck(true);
                    } else {
                        mIDs.remove(materialLists.get(position).id);
                        materialLists.get(position).setIsCheck(false);
                    }

                    // Same master-box sync as the component adapter, here for cb_bccl_all over
                    // materialLists.
                    for (int i = 0; i < materialLists.size(); i++) {
                        if (!materialLists.get(i).isCheck()) {
                            cb_bccl_all.setChecked(false);
                            break;
                        }
                        if ((i + 1) == materialLists.size() && materialLists.get(i).isCheck()) {
                            cb_bccl_all.setChecked(true);
                        }
                    }

                }
            });
            return view;

        }
    }

    /**
     * Parses the incoming JSON and moves to the UI thread because the handling changes view
     * visibility.
     */
    @Override
    public void getBlueToothData(String result) {

        final ReceiveBlueDataInfo info = WzhGson.wzhfromJson(result, ReceiveBlueDataInfo.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only message id 15 is acted on: a finished bowl's running panel is hidden and
                // its start button shown again.
                switch (info.id) {
                    case 15:
                        if (MainApp.isFinishLeft) {
                            ll_recipes_detail_bow1.setVisibility(View.GONE);
                            btn_bow1_start.setVisibility(View.VISIBLE);
                        }
                        if (MainApp.isFinishRight) {
                            ll_recipes_detail_bow2.setVisibility(View.GONE);
                            btn_bow2_start.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /***自定义模式的工作模式***/
    private void sendDiyStep(final int leftOrRight) {
        // The step count picks the packet plan: 0 shows a no-step message, 1 to 5 uses one packet
        // stage, 6 to 15 start with the middle sender, and over 15 shows the maximum-step message
        // without sending.
        int stepSize = mElectricCookerSteps.size();

        if (stepSize == 0) {
            //表示该菜谱没有步骤
            WzhT.show(getString(R.string.no_step));
        } else {
            // Built before the size check, so mStepMsgs is set even when the count is over 15.
            mStepMsgs = getDiyStepMsgs(stepSize);
            for (int i = 0; i < mStepMsgs.size(); i++) {
                System.out.println("time:" + mStepMsgs.get(i).getTime() + "  temp:" + mStepMsgs.get(i).getTemp());
            }

            // The 6 to 10 and 11 to 15 branches call the same method; the handler checks the list
            // size later to decide whether a third stage follows.
            if (stepSize <= 15) {
                //发送步骤，步骤最多为15
                if (stepSize <= 5) {
                    sendDiyFirst5Step(leftOrRight, mStepMsgs);
                } else if (stepSize > 5 && stepSize <= 10) {
                    sendDiyMiddle5Step(leftOrRight, mStepMsgs);
                } else if (stepSize > 10 && stepSize <= 15) {
                    sendDiyMiddle5Step(leftOrRight, mStepMsgs);
                }
            } else {
                WzhT.show(getString(R.string.recipes_max_step));
            }


        }
    }

    /**
     * Third stage for 11 to 15 steps: sends steps from index 10 to the end, e.g. 12 steps send
     * indexes 10 and 11, then queues the start command.
     */
    private void sendDiyLast5Step(final int leftOrRight, List<StepMsg> msgs) {
        List<StepMsg> stepMsgs = msgs.subList(10, mStepMsgs.size());
        List<byte[]> data = ble.send5StepThirdPart(leftOrRight, stepMsgs).getList();
        service.sendBluetoothData(data);
        sendStartDiyStep(leftOrRight);
    }

    /**
     * Sends steps 0 to 4 at once and queues the second stage 200 ms later: up to index 10, e.g. 7
     * steps send 5 and 6, and 13 steps send 5 to 9.
     */
    private void sendDiyMiddle5Step(final int leftOrRight, List<StepMsg> msgs) {
        List<StepMsg> stepMsgs1 = msgs.subList(0, 5);
        final List<StepMsg> stepMsgs2;
        if (msgs.size() <= 10) {
            stepMsgs2 = msgs.subList(5, msgs.size());
        } else if (msgs.size() > 10) {
            stepMsgs2 = msgs.subList(5, 10);
        } else {
            stepMsgs2 = null;
        }

        // The first stage is written straight away; the handler then spaces the second stage and
        // any later ones 200 ms apart.
        List<byte[]> data = ble.send5StepFirstPart(leftOrRight, stepMsgs1).getList();
        service.sendBluetoothData(data);
        final List<byte[]> data2 = ble.send5StepSecondPart(leftOrRight, stepMsgs2).getList();
        // Saved so the handler can send later stages to the same bowl.
        bowId = leftOrRight;
        Message m1 = Message.obtain();
        m1.obj = data2;
        m1.what = SEND_MIDDLE5_STEP;
        handler.sendMessageDelayed(m1, 200);
    }

    /**
     * Path for 1 to 5 steps: every step goes in one first-part packet, then the start command
     * follows 200 ms later.
     */
    private void sendDiyFirst5Step(int leftOrRight, List<StepMsg> msgs) {
        List<byte[]> data = ble.send5StepFirstPart(leftOrRight, msgs).getList();
        service.sendBluetoothData(data);
        sendStartDiyStep(leftOrRight);
    }

    /**
     * Builds the start command with the total step count and posts it 200 ms later, after the last
     * step packet.
     */
    private void sendStartDiyStep(final int leftOrRight) {
        List<byte[]> data2 = ble.sendStartDIY(leftOrRight, mElectricCookerSteps.size()).getList();
        Message m0 = Message.obtain();
        m0.obj = data2;
        m0.what = SEND_START_DIY_STEP;
        handler.sendMessageDelayed(m0, 200);
    }

    /**
     * Runs each Bluetooth stage in turn on the main thread. A 12-step recipe goes: first part now,
     * SEND_MIDDLE5_STEP at 200 ms, SEND_LAST_STEP at 400 ms (third part plus queueing the start),
     * SEND_START_DIY_STEP at 600 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After the start command the selected bowl is marked running and shows the first
                // step's temperature with a degree sign, then the cooking screen opens.
                case SEND_START_DIY_STEP:
                    List<byte[]> startDiyStep = (List<byte[]>) msg.obj;
                    service.sendBluetoothData(startDiyStep);
                    if (MainApp.isLeftSelected) {
                        MainApp.defaultLeftTemp = mStepMsgs.get(0).getTemp() + "°";
                        MainApp.isBowLeftRun = true;
                    } else if (MainApp.isRightSelected) {
                        MainApp.defaultRightTemp = mStepMsgs.get(0).getTemp() + "°";
                        MainApp.isBowRightRun = true;
                    }
                    //变换页面
                    startPager(FitCookerNoCookerActivity.class);
                    break;
                case SEND_MIDDLE5_STEP:
                    List<byte[]> data = (List<byte[]>) msg.obj;
                    service.sendBluetoothData(data);
                    // More than 10 steps needs a third stage; otherwise the start command comes
                    // next.
                    if (mStepMsgs.size() > 10) {
                        handler.sendEmptyMessageDelayed(SEND_LAST_STEP, 200);
                    } else {
                        sendStartDiyStep(bowId);
                    }
                    break;
                case SEND_LAST_STEP:
                    sendDiyLast5Step(bowId, mStepMsgs);
                    break;
            }
        }
    };

    /**
     * Message codes for the handler's three stages; bowId and mStepMsgs carry the data they need.
     */
    private static final int SEND_START_DIY_STEP = 0;
    private static final int SEND_MIDDLE5_STEP = 1;
    private static final int SEND_LAST_STEP = 2;

    /**
     * Turns each step's time and temperature strings into integers with condition 1, e.g. "10" and
     * "95" give time 10 and temp 95. A non-numeric string throws NumberFormatException, and an
     * empty step list returns null.
     */
    private List<StepMsg> getDiyStepMsgs(int stepSize) {
        List<StepMsg> stepMsgs = null;
        if (mElectricCookerSteps.size() > 0) {
            stepMsgs = new ArrayList<>();
            for (int i = 0; i < stepSize; i++) {
                String timeTotal = mElectricCookerSteps.get(i).timeTotal;//时间
                String temperature = mElectricCookerSteps.get(i).temperature;//温度

                StepMsg stepMsg = new StepMsg();
                stepMsg.setCondition(1);
                stepMsg.setTemp(Integer.parseInt(temperature));
                stepMsg.setTime(Integer.parseInt(timeTotal));
                stepMsgs.add(stepMsg);
            }
        }
        return stepMsgs;
    }

    /**
     * Only the completion callback does anything; it resizes the description image after it has
     * loaded.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        // Images narrower than the screen are scaled to full width with the aspect ratio kept,
        // e.g. 360x200 on a 1080-wide screen gives scale 3.0 and 1080x600. Images at least as wide
        // as the screen keep their layout.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            //获取图片的宽高

            int width = iv_step_img.getDrawable().getIntrinsicWidth();
            int height = iv_step_img.getDrawable().getIntrinsicHeight();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            int screenW = defaultDisplay.getWidth();

            if (width < screenW) {
                float scale = screenW * 1.0f / width;
                int imgHeight = (int) (height * scale);

                //按屏幕宽度等比放大图片
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenW, imgHeight);
                iv_step_img.setLayoutParams(layoutParams);
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Declared down here but injected together with the other fields by ViewUtils.inject in
     * initView; initData and the image listener use it.
     */
    @ViewInject(R.id.iv_step_img)
    private ImageView iv_step_img;

    /**
     * Bowl bar container, shown with the step tab and hidden with the ingredient tab.
     */
    @ViewInject(R.id.ll_step_bow_state)
    private LinearLayout ll_step_bow_state;
}
