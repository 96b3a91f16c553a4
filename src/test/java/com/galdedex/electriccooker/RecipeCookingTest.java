/*
 * Runs whole cooking flows against the fake cooker that the tests share. Each test taps through
 * real activities, moves the app's timers with idle and the cooker's clock with tick, then reads
 * the bowls, the app-wide MainApp fields, started intents and toasts. Steps must come in order:
 * pair or connect before a start, log in before a recipe-detail start, and pause and resume a
 * program screen around a bowl-screen visit so it takes the cooker's answers. Side 0 is the left
 * bowl and side 1 the right, matching the Left/Right step services and MainApp fields.
 */
package com.galdedex.electriccooker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galdedex.electriccooker.activity.*;
import com.galdedex.electriccooker.dao.RecipesDao;
import com.galdedex.electriccooker.dao.RecipesStepDao;
import com.galdedex.electriccooker.domain.ElectricCookerStep;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;
import com.galdedex.electriccooker.service.BowLeftStartService;
import com.galdedex.electriccooker.service.BowRightStartService;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubcooker.FakeCooker;

/**
 * Recipes and programs on a cooker paired through the app's own pairing screen: a phone recipe from the
 * program detail (and the step services), DIY, a recipe's steps from the recipe detail; the program
 * screens take the cooker's answers back on resume.
 */
public class RecipeCookingTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openDiy and read again later in the same test to tap the built-in list on that
     * ProgramsActivity.
     */
    private Activity programs;

    /** Pairs, opens the bowl screen until the cooker has answered, then leaves it. */
    private void connect() {
        openBowls().pause().stop().destroy();
    }

    /** Shows the bowl screen (as started), taps a bowl there if given, then leaves it with back. */
    private void visitBowlScreen(Intent started, int bowl) {
        ActivityController<FitCookerNoCookerActivity> c = open(FitCookerNoCookerActivity.class, started);
        // A bowl of 0 means no tap; otherwise it is the view id of a bowl button, such as
        // R.id.btn_bow2.
        if (bowl != 0) c.get().findViewById(bowl).performClick();
        idle(100);
        c.pause().stop().destroy();
    }

    /** A bowl as "program status minutesLeft temp diySteps". */
    private String bowl(int side) {
        FakeCooker.Bowl b = cooker.bowl(side);
        // Read "13 2 40 40 3" as program 13, status 2, 40 minutes left, 40° and three DIY steps.
        return b.program + " " + b.status + " " + b.left + " " + b.temp + " " + b.diySteps;
    }

    private static void assertOpened(Class<?> cls, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The message names the expected class, so a failure shows which screen did not open.
        assertTrue(cls + " not opened", next != null && cls.getName().equals(next.getComponent().getClassName()));
    }

    // a phone recipe from the program detail, and the step services

    /** Keeps a recipe on the phone as the recipe download does; steps as "minutes,temp". */
    private void keep(String id, String name, String... steps) {
        new RecipesDao(app).saveRecipes(id, name, "40", "1.a", "1.b", name, "1.a", "1.b", "", "");
        // Each step is split at the comma, so "10,40" saves time "10" and temperature "40"; a step
        // without a comma throws.
        for (String s : steps) new RecipesStepDao(app).saveStep(id, s.split(",")[0], s.split(",")[1]);
    }

    /** Lays the list out and taps the name of its row at position. */
    private static void tapRow(RecyclerView rv, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out, and without that
        // the lookup below returns null.
        rv.measure(1000, 1000);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_programs_name).performClick();
    }

    /** Programs screen, tap the phone recipe at position: its program detail. */
    private ActivityController<ProgramsDetailActivity> openPhoneRecipe(int position) throws Exception {
        // This local shadows the programs field, which this helper leaves unchanged.
        Activity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        RecyclerView rv = programs.findViewById(R.id.lv_recipes_phone);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        tapRow(rv, position);
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(programs).peekNextStartedActivity() != null);
        return open(ProgramsDetailActivity.class, shadowOf(programs).getNextStartedActivity());
    }

    @Test
    public void phoneRecipeUploadsItsStepsAndRunsThem() throws Exception {
        connect();
        // Three steps totalling 40 minutes (10 + 20 + 10), with 40° first, which gives the bowl
        // reading "13 2 40 40 3" after the start.
        keep("R001", "白米饭", "10,40", "20,100", "10,90");
        ActivityController<ProgramsDetailActivity> c = openPhoneRecipe(0);
        ProgramsDetailActivity detail = c.get();
        assertEquals("白米饭", ((TextView) detail.findViewById(R.id.tv_base_title)).getText().toString());
        detail.findViewById(R.id.ll_recipes_des).performClick();
        Intent des = shadowOf(detail).getNextStartedActivity();
        assertEquals("R001", ((RecipesMsgInfo) des.getSerializableExtra("recipesMsg")).id);
        // The detail is paused while the description screen is shown and resumed after it, as it
        // would be in use.
        c.pause();
        open(RecipesDetailActivity.class, des).pause().stop().destroy();
        c.resume();

        detail.findViewById(R.id.btn_start).performClick();
        idle(500);
        assertOpened(FitCookerNoCookerActivity.class, detail);
        assertEquals("13 2 40 40 3", bowl(0));
        // Advancing the cooker by the first step's 10 minutes leaves 30 minutes and shows the
        // second step's 100°.
        cooker.tick(10);
        assertEquals("13 2 30 100 3", bowl(0));

        // The start also queued the left step service with the step lists, in the order the steps
        // were saved.
        Intent steps = shadowOf(app).getNextStartedService();
        assertEquals(BowLeftStartService.class.getName(), steps.getComponent().getClassName());
        assertEquals(Arrays.asList("10", "20", "10"), steps.getStringArrayListExtra("times"));
        assertEquals(Arrays.asList("40", "100", "90"), steps.getStringArrayListExtra("temps"));
        ServiceController<BowLeftStartService> stepService = Robolectric.buildService(BowLeftStartService.class, steps)
                .create().startCommand(0, 1);
        // After the first step's 10 × 59 s, the service sends step two with one minute added: 20 +
        // 1 = 21 minutes at 100°, which MainApp shows as "0:21". After step two's 21 × 59 s it
        // sends step three: 10 + 1 = 11 minutes at 90°.
        idle(10 * 59000);
        assertEquals(21, cooker.bowl(0).minute);
        assertEquals(100, cooker.bowl(0).temp);
        assertEquals("0:21", MainApp.defaultLeftTime);
        idle(21 * 59000);
        assertEquals(11, cooker.bowl(0).minute);
        assertEquals(90, cooker.bowl(0).temp);

        // the bowl finishes; a second phone recipe on it goes to the step service still running
        cooker.tick(11);
        keep("R002", "粥", "12,70", "4,95");
        // R002 was kept second, so it is the phone row at position 1.
        ActivityController<ProgramsDetailActivity> second = openPhoneRecipe(1);
        second.get().findViewById(R.id.btn_start).performClick();
        idle(500);
        // 12 + 4 = 16 minutes at 70° with two steps.
        assertEquals("13 2 16 70 2", bowl(0));
        // withIntent passes the new step list to the service instance that is still running, under
        // start id 2.
        stepService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // One second before the first step's 12 × 59 s the bowl still holds 70°; once that time is
        // reached the service sends step two, at 95° and 4 + 1 = 5 minutes.
        idle(12 * 59000 - 1000);
        assertEquals(70, cooker.bowl(0).temp);
        idle(1000);
        assertEquals(95, cooker.bowl(0).temp);
        assertEquals(5, cooker.bowl(0).minute);
    }

    @Test
    public void programDetailRefusesMoreThan15Steps() throws Exception {
        connect();
        // Sixteen steps is one more than the start accepts. The refusal sends no steps, opens no
        // bowl screen and starts no service.
        String[] sixteen = new String[16];
        Arrays.fill(sixteen, "5,60");
        keep("R009", "Sixteen", sixteen);
        ProgramsDetailActivity detail = openPhoneRecipe(0).get();
        idle(100);
        detail.findViewById(R.id.btn_start).performClick();
        idle(1000);
        assertEquals(detail.getString(R.string.recipes_max_step), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cooker.bowl(0).diySteps);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Each next step is sent when the one before ends, with one minute added; none after the last. */
    @Test
    public void rightStepServiceSendsEachNextStep() {
        connect();
        // The intent is built here instead of by a detail screen; the right service drives
        // bowl(1).
        Intent steps = new Intent(app, BowRightStartService.class)
                .putStringArrayListExtra("times", new ArrayList<>(Arrays.asList("2", "3", "4")))
                .putStringArrayListExtra("temps", new ArrayList<>(Arrays.asList("50", "60", "70")));
        Robolectric.buildService(BowRightStartService.class, steps).create().startCommand(0, 1);
        idle(2 * 59000 - 1000);
        // Nothing is sent until the first step's 2 × 59 s have passed; then step two goes out at
        // 60° and 3 + 1 = 4 minutes.
        assertEquals(0, cooker.bowl(1).temp);
        idle(1000);
        assertEquals(60, cooker.bowl(1).temp);
        assertEquals(4, cooker.bowl(1).minute);
        assertEquals("0:4", MainApp.defaultRightTime);
        idle(4 * 59000);
        assertEquals(70, cooker.bowl(1).temp);
        assertEquals(5, cooker.bowl(1).minute);
        // The temperature is reset after the last step is sent, so if it is still 0 ten minutes
        // later, nothing more was sent.
        cooker.bowl(1).temp = 0;
        idle(10 * 60000);
        assertEquals(0, cooker.bowl(1).temp);
    }

    // DIY

    private ActivityController<DiyActivity> openDiy() {
        programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        programs.findViewById(R.id.ll_programs_diy).performClick();
        return open(DiyActivity.class, shadowOf(programs).getNextStartedActivity());
    }

    /** Taps a control that opens a popup; returns the popup's view. */
    private static View popup(Activity a, int tap) {
        a.findViewById(tap).performClick();
        // Reads the latest popup from the application shadow, so each call returns the popup that
        // its own tap opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static NumberPicker picker(View popup, int id) {
        return popup.findViewById(id);
    }

    @Test
    public void diyTemperatureAndTimeThenStart() {
        connect();
        DiyActivity diy = openDiy().get();
        idle(100);
        View temp = popup(diy, R.id.tv_adjust_temp);
        picker(temp, R.id.temp_picker).setValue(80);
        temp.findViewById(R.id.tv_adjust_temp_ok).performClick();
        View time = popup(diy, R.id.tv_adjust_time);
        picker(time, R.id.hour_picker).setValue(1);
        picker(time, R.id.minute_picker).setValue(15);
        time.findViewById(R.id.tv_adjust_time_ok).performClick();
        // text is the base class helper for reading a view's text.
        assertEquals("80°", text(diy, R.id.tv_bow1_currtemp));
        assertEquals("01:15", text(diy, R.id.tv_bow1_time));

        diy.findViewById(R.id.btn_bow_start).performClick();
        idle(600);
        assertOpened(FitCookerNoCookerActivity.class, diy);
        // One hour fifteen gives 75 minutes at 80° with no DIY steps, and the bowl's warm flag is
        // set.
        assertEquals("13 2 75 80 0", bowl(0));
        assertTrue(cooker.bowl(0).warm);
        assertEquals("DIY", MainApp.programNameLeft);
        assertEquals("80°", MainApp.defaultLeftTemp);
        assertEquals("01:15", MainApp.defaultLeftTime);
        assertTrue(MainApp.isBowLeftRun);
    }

    @Test
    public void diyWithBothBowlsSelectedMarksOnlyTheRightBowlItStarts() {
        connect();
        // Both bowls are marked selected before the DIY screen opens, so it reads that state when
        // it starts.
        MainApp.isLeftSelected = MainApp.isRightSelected = true;
        DiyActivity diy = openDiy().get();
        idle(100);
        diy.findViewById(R.id.btn_bow_start).performClick();
        idle(600);
        assertOpened(FitCookerNoCookerActivity.class, diy);
        assertEquals(FakeCooker.COOKING, cooker.bowl(1).status);
        assertEquals(FakeCooker.IDLE, cooker.bowl(0).status);
        assertTrue(MainApp.isBowRightRun);
        assertFalse(MainApp.isBowLeftRun);
    }

    @Test
    public void diyLimitsAndStartWithoutAnAnswerFromTheCooker() {
        // Paired without visiting the bowl screen, and the cooker is out of range, so no answer
        // arrives and the start stops at the read_failed toast.
        pair();
        cooker.setInRange(false);
        DiyActivity diy = openDiy().get();
        idle(100);
        diy.findViewById(R.id.btn_bow_start).performClick();
        assertEquals(diy.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertNull(shadowOf(diy).getNextStartedActivity());
        assertEquals(0, cooker.bowl(0).status);

        View pop = popup(diy, R.id.tv_adjust_temp);
        // The temperature picker runs 35 to 100, the hour picker 0 to 12 and the minute picker 5
        // to 59.
        assertEquals(35, picker(pop, R.id.temp_picker).getMinValue());
        assertEquals(100, picker(pop, R.id.temp_picker).getMaxValue());
        pop.findViewById(R.id.tv_adjust_temp_canel).performClick();
        View time = popup(diy, R.id.tv_adjust_time);
        NumberPicker hour = picker(time, R.id.hour_picker), minute = picker(time, R.id.minute_picker);
        assertEquals(0, hour.getMinValue());
        assertEquals(12, hour.getMaxValue());
        assertEquals(5, minute.getMinValue());
        assertEquals(59, minute.getMaxValue());
        hour.setValue(2);
        // Once the hour is 2, the minute floor drops to 0, so the 5-minute floor holds at hour 0
        // but not at hour 2.
        diy.onScrollStateChange(hour, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, minute.getMinValue());
    }

    /** After the bowl screen took the cooker's answers (choosing a bowl there), Start still opens it. */
    @Test
    public void programScreensStartAfterTheBowlScreen() throws Exception {
        connect();
        // The same intent serves both bowl-screen visits below.
        Intent bowls = new Intent(RuntimeEnvironment.getApplication(), FitCookerNoCookerActivity.class);
        ActivityController<DiyActivity> d = openDiy();
        d.pause();
        // Bowl 2 is chosen on the bowl screen while DIY is paused, and after the resume DIY starts
        // the right bowl.
        visitBowlScreen(bowls, R.id.btn_bow2);
        d.resume();
        d.get().findViewById(R.id.btn_bow_start).performClick();
        idle(600);
        assertOpened(FitCookerNoCookerActivity.class, d.get());
        assertEquals(FakeCooker.COOKING, cooker.bowl(1).status);

        // The ProgramsActivity that openDiy left in the field is still alive, so its built-in list
        // can be tapped here.
        RecyclerView rv = programs.findViewById(R.id.lv_ready_install);
        tapRow(rv, 0);
        ActivityController<ProgramsDetailActivity> p = open(ProgramsDetailActivity.class,
                shadowOf(programs).getNextStartedActivity());
        p.pause();
        // Bowl 1 is chosen this time, so the program detail's start cooks the left bowl.
        visitBowlScreen(bowls, R.id.btn_bow1);
        p.resume();
        p.get().findViewById(R.id.btn_start).performClick();
        idle(600);
        assertOpened(FitCookerNoCookerActivity.class, p.get());
        assertEquals(FakeCooker.COOKING, cooker.bowl(0).status);
    }

    // a recipe's steps from the recipe detail

    /** A recipe of the given cooking time with n steps of 5 minutes at 60°. */
    private static ActivityController<RecipesDetailActivity> detail(String time, int n) {
        // Builds the recipe and its steps in memory and passes both as intent extras, so nothing
        // is read from the DAOs.
        RecipesMsgInfo r = new RecipesMsgInfo();
        r.id = "R9";
        r.menuName = "测试";
        r.timeNum = time;
        ArrayList<ElectricCookerStep> steps = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ElectricCookerStep s = new ElectricCookerStep();
            s.timeTotal = "5";
            s.temperature = "60";
            steps.add(s);
        }
        return Robolectric.buildActivity(RecipesDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RecipesDetailActivity.class).putExtra("recipesMsg", r).putExtra("step", steps)).setup();
    }

    /**
     * With a null refusal this only taps and idles, and the caller checks the outcome. Otherwise
     * the toast must match the refusal and no screen may start, which also consumes any queued
     * intent.
     */
    private static void start(RecipesDetailActivity d, String refusal) {
        d.findViewById(R.id.btn_recipes_start).performClick();
        idle(600);
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(d).getNextStartedActivity());
        }
    }

    @Test
    public void recipeStepsRunOnTheChosenBowl() throws Exception {
        logIn("Cook", "13800000006", "secret6");
        connect();
        RecipesActivity list = Robolectric.buildActivity(RecipesActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_recipes)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Taps the first recipe shown in the grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ActivityController<RecipesDetailActivity> c = open(RecipesDetailActivity.class, shadowOf(list).getNextStartedActivity());
        RecipesDetailActivity d = c.get();

        // Bowl 2 is chosen before starting, so bowl(1) cooks and the left bowl stays idle.
        d.findViewById(R.id.btn_bow2_start).performClick();
        start(d, null);
        assertEquals("13 2 40 40 3", bowl(1));
        assertEquals(FakeCooker.IDLE, cooker.bowl(0).status);

        c.pause();
        // Visits the bowl screen through the intent that the start opened, without tapping a bowl.
        visitBowlScreen(shadowOf(d).getNextStartedActivity(), 0);
        c.resume();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_recipes_detail_bow2).getVisibility());
        cooker.tick(40);
        idle(100);
        // When the right bowl's 40 minutes run out, its detail panel hides and its start button
        // shows again.
        assertEquals(View.GONE, d.findViewById(R.id.ll_recipes_detail_bow2).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_bow2_start).getVisibility());
    }

    /** The right bowl chosen while empty, then a recipe started on it: the bowl screen on the left bowl leaves it cooking. */
    @Test
    public void bowlScreenOnTheLeftLeavesTheRecipeOnTheRightCooking() {
        logIn("Cook", "13800000008", "secret8");
        connect();
        visitBowlScreen(new Intent(app, FitCookerNoCookerActivity.class), R.id.btn_bow2);
        RecipesDetailActivity d = detail("40", 3).get();
        d.findViewById(R.id.btn_bow2_start).performClick();
        start(d, null);
        // Three steps of 5 minutes at 60° give 15 minutes, so the bowl's time comes from the steps
        // and not from the recipe's timeNum of "40".
        assertEquals("13 2 15 60 3", bowl(1));
        d.findViewById(R.id.btn_bow1_start).performClick();
        // Choosing bowl 1 on the detail and then visiting the bowl screen without a tap leaves the
        // right bowl's reading unchanged.
        visitBowlScreen(new Intent(app, FitCookerNoCookerActivity.class), 0);
        assertEquals("13 2 15 60 3", bowl(1));
    }

    @Test
    public void eachCheckRefusesWithItsMessage() {
        // The checks fail one at a time and each gives its own toast: login first, then pairing,
        // then the cooker's answer, then time, steps and the step limit.
        ActivityController<RecipesDetailActivity> c = detail("40", 3);
        RecipesDetailActivity d = c.get();
        d.findViewById(R.id.btn_recipes_start).performClick();
        assertEquals(d.getString(R.string.login_str), ShadowToast.getTextOfLatestToast());
        assertOpened(LoginActivity.class, d);
        logIn("Cook", "13800000007", "secret7");
        start(d, d.getString(R.string.connect_bow));
        c.pause();
        pair();
        c.resume();
        start(d, d.getString(R.string.read_failed));
        c.pause();
        visitBowlScreen(new Intent(d, FitCookerNoCookerActivity.class), 0);
        c.resume();
        // Fresh detail screens built after login and pairing share that app-wide state, so only
        // their own recipe data is refused.
        start(detail("0", 3).get(), d.getString(R.string.no_time));
        start(detail("40", 0).get(), d.getString(R.string.no_step));
        start(detail("40", 16).get(), d.getString(R.string.recipes_max_step));
        // None of the refused starts sent steps to the left bowl.
        assertEquals(0, cooker.bowl(0).diySteps);

        start(d, null);
        assertOpened(FitCookerNoCookerActivity.class, d);
        assertEquals(FakeCooker.COOKING, cooker.bowl(0).status);
        // A second start on a bowl that is already cooking is refused with that bowl's running
        // message, left_run here and right_run after bowl 2 is chosen.
        start(d, d.getString(R.string.left_run));
        d.findViewById(R.id.btn_bow2_start).performClick();
        start(d, null);
        assertOpened(FitCookerNoCookerActivity.class, d);
        assertEquals(FakeCooker.COOKING, cooker.bowl(1).status);
        start(d, d.getString(R.string.right_run));
    }
}
