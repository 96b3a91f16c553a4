/*
 * Shows two lists on one screen: the cooker's built-in programs and the recipes saved on the
 * phone. Tapping an entry in either list opens ProgramsDetailActivity with that entry's data. Both
 * lists share one touch listener: dragging reorders entries, and swiping deletes only in the phone
 * list. The built-in list loads its order from a saved JSON string, or from the Contact arrays
 * when none is saved. The phone list loads from RecipesDao on a worker thread, and onStop writes
 * both lists back as JSON so their order survives the next visit.
 */
package com.galdedex.electriccooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.adapter.PhoneRecipesRecyclerAdapter;
import com.galdedex.electriccooker.adapter.ReadyInstallRecyclerAdapter;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.callback.RecyclerItemTouchHelperCallBack;
import com.galdedex.electriccooker.dao.RecipesDao;
import com.galdedex.electriccooker.dao.RecipesStepDao;
import com.galdedex.electriccooker.domain.BowProgramsInfo;
import com.galdedex.electriccooker.domain.ElectricCookerStep;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.view.FullyLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramsActivity extends BaseActivity {


    @ViewInject(R.id.lv_ready_install)
    private RecyclerView lv_ready_install;
    @ViewInject(R.id.tv_ready_install)
    private TextView tv_ready_install;
    @ViewInject(R.id.ll_programs_diy)
    private LinearLayout ll_programs_diy;
    @ViewInject(R.id.sv_programs)
    private ScrollView sv_programs;
    @ViewInject(R.id.lv_recipes_phone)
    private RecyclerView lv_recipes_phone;
    @ViewInject(R.id.tv_phone_install)
    private TextView tv_phone_install;
    private ReadyInstallRecyclerAdapter readyInstallAdapter;
    private List<BowProgramsInfo> bowProgramsInfos = new ArrayList<>();
    private PhoneRecipesRecyclerAdapter recipseInstallAdapter;
    private PhoneRecipesRecyclerAdapter phoneInstallAdapter;
    private RecipesDao mRecipesDao;
    private List<RecipesMsgInfo> mRecipesMsgInfos;
    private RecipesStepDao stepDao;
    private Gson mGson;
    private boolean mIsEnglish;
    /**
     * Shared by the touch helpers of both lists. onMove tells the lists apart by the RecyclerView
     * it is passed. onSwiped always acts on the phone recipe list, the only list registered with
     * swipe enabled.
     */
    private RecyclerItemTouchHelperCallBack.OnMoveSwipedListener mOnMoveSwipedListener = new RecyclerItemTouchHelperCallBack.OnMoveSwipedListener() {
        @Override
        public void onSwiped(final int position) {
            if (mRecipesMsgInfos.size() > 0) {
                // The entry is captured here by position, before the worker thread starts, so the
                // delete targets the entry that was swiped.
                final RecipesMsgInfo info = mRecipesMsgInfos.get(position);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The recipe row and its steps are deleted by the same id, off the main
                        // thread.
                        mRecipesDao.deleteRecipes(info.id);
                        stepDao.deleteStep(info.id);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The position is looked up again by object rather than reusing
                                // the swiped position, because a drag can reorder the list while
                                // the delete runs.
                                int index = mRecipesMsgInfos.indexOf(info);
                                mRecipesMsgInfos.remove(index);
                                phoneInstallAdapter.notifyItemRemoved(index);
                                // The header count is rebuilt from the list size after the
                                // removal, for example from "… 5" to "… 4".
                                tv_phone_install.setText(getString(R.string.phone_recipes) + " " + mRecipesMsgInfos
                                        .size());
                            }
                        });
                    }
                }.start();
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, int srcPosition, int targetPosition) {
            // The lists are matched by reference against the two injected RecyclerViews. The
            // backing list and the adapter are swapped together, so click positions keep indexing
            // the right entry.
            if (recyclerView == lv_ready_install) {
                // 更换数据源中的数据Item的位置
                if (bowProgramsInfos != null && bowProgramsInfos.size() > 0) {
                    Collections.swap(bowProgramsInfos, srcPosition, targetPosition);
                    // 更新UI中的Item的位置
                    readyInstallAdapter.notifyItemMoved(srcPosition, targetPosition);
                }
            } else if (recyclerView == lv_recipes_phone) {
                // 更换数据源中的数据Item的位置
                if (mRecipesMsgInfos != null && mRecipesMsgInfos.size() > 0) {
                    Collections.swap(mRecipesMsgInfos, srcPosition, targetPosition);
                    // 更新UI中的Item的位置
                    phoneInstallAdapter.notifyItemMoved(srcPosition, targetPosition);
                }
            }
            // Returns false even when a swap happened; the move has already been applied to the
            // data and the adapter above.
            return false;
        }
    };
    private PhoneRecipesRecyclerAdapter.OnRecyclerItemClickListener mOnRecyclerItemClickListener = new
            PhoneRecipesRecyclerAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(final View v, final int position) {
                    // Runs on a worker thread because the click needs the recipe's steps from the
                    // database before the detail screen can start.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            final RecipesMsgInfo recipesMsgInfo = mRecipesMsgInfos.get(position);
                            final List<ElectricCookerStep> stepInfos = stepDao.findRecipesSteps(recipesMsgInfo.id);
                            final List<String> times = new ArrayList<>();
                            final List<String> temps = new ArrayList<>();
                            // Splits the steps into two parallel lists, so index i of times and
                            // index i of temps both describe step i.
                            for (int i = 0; i < stepInfos.size(); i++) {
                                times.add(stepInfos.get(i).timeTotal);
                                temps.add(stepInfos.get(i).temperature);
                            }
                            Intent intent = new Intent(ProgramsActivity.this, ProgramsDetailActivity.class);
                            if (mIsEnglish) {
                                intent.putExtra("titleName", recipesMsgInfo.enMenuName);
                            } else {
                                intent.putExtra("titleName", recipesMsgInfo.menuName);
                            }
                            // Fixed id 13, the same index that setReadyInstallPrograms leaves out
                            // of the built-in list.
                            intent.putExtra("programsId", 13);
                            intent.putExtra("isFromRecipes", true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("recipesMsg", recipesMsgInfo);
                            intent.putExtras(bundle);
                            // A second bundle adds the step list under its own key, so it does not
                            // overwrite "recipesMsg" when merged into the intent extras.
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("step", (Serializable) stepInfos);
                            intent.putExtras(bundle2);
                            // Uses the first step's values, so a recipe with no steps fails here
                            // with an index error.
                            intent.putExtra("recipesTemperature", stepInfos.get(0).temperature);
                            intent.putExtra("recipesTime", stepInfos.get(0).timeTotal);
                            // These casts succeed only because times and temps were created as
                            // ArrayList above.
                            intent.putStringArrayListExtra("times", (ArrayList<String>) times);
                            intent.putStringArrayListExtra("temps", (ArrayList<String>) temps);
                            startActivity(intent);
                        }
                    }.start();
                }
            };

    @Override
    protected int layoutRes() {
        return R.layout.activity_programs;
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this, this);
        setTitle(getString(R.string.programs));
        isShowLeft(false);
        isShowBack(true);
        isShowRight(false);
        // Read once per screen creation; it decides whether English or native names are sent as
        // titles.
        mIsEnglish = WzhSpUtil.getSp().getBoolean("english", false);
        // Starts the enclosing scroll view at the top.
        sv_programs.smoothScrollTo(0, 0);
    }

    @Override
    protected void initData() {
        mGson = new Gson();
        mRecipesMsgInfos = new ArrayList<>();
        // The DAOs are created only when missing. They must exist before setPhoneRecipesRecycler's
        // worker thread queries them, which is why this comes first.
        if (mRecipesDao == null) {
            mRecipesDao = new RecipesDao(this);
        }
        if (stepDao == null) {
            stepDao = new RecipesStepDao(this);
        }
        setReadyRecycler();
        setPhoneRecipesRecycler();
        setListener();
    }

    /**
     * Builds the default built-in list from indices 2 up to length minus 3, skipping 13. Every
     * field comes from the same index of the parallel Contact arrays. Example: with 18 names, i
     * runs from 2 to 15, 13 is skipped, and 13 entries result.
     */
    private void setReadyInstallPrograms() {
        for (int i = 2; i < Contact.PROGRAM_NAMES.length - 2; i++) {
            if (i != 13) {
                BowProgramsInfo bowProgramsInfo = new BowProgramsInfo();
                bowProgramsInfo.setProgramsId(i);
                bowProgramsInfo.setProgramsName(Contact.PROGRAM_NAMES[i]);
                bowProgramsInfo.setEnProgramsName(Contact.PROGRAM_NAMES_EN[i]);
                bowProgramsInfo.setDefaultTime(Contact.PROGRAM_TIMES[i]);
                bowProgramsInfo.setDefaultTemp(Contact.PROGRAM_TEMP[i]);
                bowProgramsInfo.setMinTime(Contact.PROGRAM_MIN_TIMES_INTERVAL[i]);
                bowProgramsInfo.setMaxTime(Contact.PROGRAM_MAX_TIMES_INTERVAL[i]);
                bowProgramsInfos.add(bowProgramsInfo);
            }
        }
    }

    private void setReadyRecycler() {
        // A saved order takes precedence; the defaults are built only when nothing is stored. The
        // JSON is written by Gson in onStop and read back here with fastjson, so both must map
        // BowProgramsInfo fields the same way.
        String bowProgramsJson = WzhSpUtil.getSp().getString("bowProgramsJson", "");
        if (TextUtils.isEmpty(bowProgramsJson)) {
            setReadyInstallPrograms();
        } else {
            // Replaces the list object itself; the onMove callback and click lookups always read
            // the field, so they see the new list.
            bowProgramsInfos = JSON.parseArray(bowProgramsJson, BowProgramsInfo.class);
        }
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        lv_ready_install.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the enclosing ScrollView handles scrolling of the
        // whole screen.
        lv_ready_install.setNestedScrollingEnabled(false);
        // The count is appended with no separating space, unlike the phone-recipe header.
        tv_ready_install.setText(getString(R.string.install_recipes) + bowProgramsInfos.size());
        readyInstallAdapter = new ReadyInstallRecyclerAdapter();
        lv_ready_install.setAdapter(readyInstallAdapter);
        readyInstallAdapter.notifyAdapterData(bowProgramsInfos);
        readyInstallAdapter.setOnRecyclerItemClickListener(new ReadyInstallRecyclerAdapter.OnRecyclerItemClickListener
                () {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes bowProgramsInfos directly, which stays valid because drags
                // swap the list and the adapter together.
                BowProgramsInfo bowProgramsInfo = bowProgramsInfos.get(position);
                Intent intent = new Intent(ProgramsActivity.this, ProgramsDetailActivity.class);
                if (mIsEnglish) {
                    intent.putExtra("titleName", bowProgramsInfo.getEnProgramsName());
                } else {
                    intent.putExtra("titleName", bowProgramsInfo.getProgramsName());
                }
                intent.putExtra("programsId", bowProgramsInfo.getProgramsId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("bowProgramsInfo", bowProgramsInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Each list gets its own callback and helper, but both use the shared listener.
        RecyclerItemTouchHelperCallBack recyclerItemTouchHelperCallBack = new RecyclerItemTouchHelperCallBack();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerItemTouchHelperCallBack);
        itemTouchHelper.attachToRecyclerView(lv_ready_install);
        // 设置滑动删除或拖拽的回调监听
        recyclerItemTouchHelperCallBack.setOnMoveSwipedListener(mOnMoveSwipedListener);
        // Swipe is disabled here, so built-in programs can only be reordered, never deleted.
        recyclerItemTouchHelperCallBack.setIsSwipeEnabled(false);
    }


    @Override
    protected void onStop() {
        super.onStop();
        String bowProgramsJson = mGson.toJson(bowProgramsInfos);
        WzhSpUtil.putSp("bowProgramsJson", bowProgramsJson);
        String phoneRecipesJson = mGson.toJson(mRecipesMsgInfos);
        WzhSpUtil.putSp("phoneRecipesJson", phoneRecipesJson);
    }

    private void setListener() {
        ll_programs_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPager(DiyActivity.class);
            }
        });
    }


    /**
     * 手机上的菜谱
     */

    private void setPhoneRecipesRecycler() {
        // The layout manager is set up at once, but the adapter arrives later from the worker
        // thread below.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        lv_recipes_phone.setLayoutManager(linearLayoutManager);
        lv_recipes_phone.setItemAnimator(new DefaultItemAnimator());
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The database is read off the main thread, and the adapter is built afterwards on
                // the UI thread.
                String phoneRecipesJson = WzhSpUtil.getSp().getString("phoneRecipesJson", "");
                mRecipesMsgInfos = mRecipesDao.findRecipes();
                // The saved JSON replaces the database result only when the database has recipes
                // and the counts match. Example: 5 in the database and 5 saved gives the saved
                // order. After a sixth recipe is added, 6 against 5 falls back to database order.
                if (mRecipesMsgInfos.size() > 0 && !TextUtils.isEmpty(phoneRecipesJson)) {
                    List<RecipesMsgInfo> jsonArray = JSON.parseArray(phoneRecipesJson, RecipesMsgInfo.class);
                    if (mRecipesMsgInfos.size() == jsonArray.size()) {
                        mRecipesMsgInfos = jsonArray;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the only place phoneInstallAdapter is assigned, so the swipe and
                        // drag handlers that use it can only act once this has run.
                        phoneInstallAdapter = new PhoneRecipesRecyclerAdapter();
                        lv_recipes_phone.setAdapter(phoneInstallAdapter);
                        tv_phone_install.setText(getString(R.string.phone_recipes) + " " + mRecipesMsgInfos
                                .size());
                        phoneInstallAdapter.notifyAdapterData(mRecipesMsgInfos);
                        phoneInstallAdapter.setOnRecyclerItemClickListener(mOnRecyclerItemClickListener);
                        RecyclerItemTouchHelperCallBack recyclerItemTouchHelperCallBack = new
                                RecyclerItemTouchHelperCallBack();
                        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerItemTouchHelperCallBack);
                        itemTouchHelper.attachToRecyclerView(lv_recipes_phone);
                        // 设置滑动删除或拖拽的回调监听
                        recyclerItemTouchHelperCallBack.setOnMoveSwipedListener(mOnMoveSwipedListener);
                        // Swipe is enabled only for this list, which routes swipes to onSwiped and
                        // its deletion.
                        recyclerItemTouchHelperCallBack.setIsSwipeEnabled(true);
                    }
                });
            }
        }.start();
    }

}
