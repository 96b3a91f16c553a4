/*
 * Steps the left bowl through a multi-step cooking program on timers. onStartCommand takes
 * parallel lists of times in minutes and temperatures and waits out the first step. Each run of
 * the runnable then sends the next step's temperature and time through BlueToothService and
 * schedules itself for that step's length, and after the last step the timers stop.
 * BlueToothService must already exist when this service is created, because its instance is
 * captured once in onCreate.
 */
package com.galdedex.electriccooker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.utils.WzhL;

import java.util.List;

public class BowLeftStartService extends Service {

    private BleTransformerUtilsImpl ble;
    private BlueToothService service;
    private int stepIndex = 0;
    private List<String> temps;
    private List<String> times;
    private static BowLeftStartService leftStartService;

    public static BowLeftStartService getInstance() {
        return leftStartService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        leftStartService = this;
        service = BlueToothService.getInstance();
        ble = new BleTransformerUtilsImpl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // times and temps are parallel lists of numeric strings; a non-numeric entry throws
        // NumberFormatException when it is parsed.
        times = intent.getStringArrayListExtra("times");
        temps = intent.getStringArrayListExtra("temps");
        WzhL.e("left times1:" + times);
        WzhL.e("left temps1:" + temps);
        stepIndex = 0;
        // A new start cancels any pending step and begins again from step 0.
        handler.removeCallbacks(runnable);
        if (times != null && temps != null && times.size() != 0 && temps.size() != 0) {
            // Step 0 is never sent; only its length is waited out, at 59 seconds per minute, so 30
            // gives 30 * 59 * 1000 = 1,770,000 ms.
            handler.postDelayed(runnable, Integer.parseInt(times.get(stepIndex)) * 59 * 1000);
        }
        // Not restarted after the process dies: the schedule came only with the start intent.
        return START_NOT_STICKY;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            stepIndex++;

            // temps must be at least as long as times, because the same index reads both lists.
            if (stepIndex < times.size()) {

                int time = Integer.parseInt(times.get(stepIndex));
                WzhL.e("hour:" + time / 60);
                WzhL.e("minute:" + time % 60);
                // Splits minutes into hours and a remainder: 75 gives 1 hour and 15 minutes.
                changeSendData(true, Integer.parseInt(temps.get(stepIndex)), time / 60, time % 60);

                // Later steps wait one extra minute, so 75 gives 76 * 59 * 1000 = 4,484,000 ms.
                handler.postDelayed(runnable, (Integer.parseInt(times.get(stepIndex)) + 1) * 59 * 1000);
                WzhL.e("第" + stepIndex + "次的时间:" + Integer.parseInt(times.get(stepIndex)));
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    private void changeSendData(boolean isChecked, int temp, int hour, int minute) {
        // The first argument is 0 in this left-side service. The minute is increased by one, so a
        // 1 h 15 min step goes out and is stored as 1:16.
        List<byte[]> bytes = ble.changeProgramWhenCooking(0, hour, minute + 1, temp, isChecked)
                .getList();
        service.sendBluetoothData(bytes);
        MainApp.defaultLeftTemp = temp + "°";
        MainApp.defaultLeftTime = hour + ":" + (minute + 1);
    }

    /**
     * Created at construction on the service's main thread, so every step runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
