/*
 * Runs a timed cooking sequence: onStartCommand takes parallel lists of minute counts and
 * temperatures from the intent, and a Handler-posted runnable walks them, sending each step's
 * program over Bluetooth and storing it in MainApp's right-side defaults. onCreate must run first,
 * since it publishes the instance and sets up the Bluetooth service and the
 * BleTransformerUtilsImpl that the runnable uses.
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

public class BowRightStartService extends Service {
    /**
     * Set in onCreate and returned by getInstance; null before the service exists.
     */
    private static BowRightStartService rightStartService;
    private BlueToothService service;
    private BleTransformerUtilsImpl ble;
    private int stepIndex=0;
    private List<String> times;
    private List<String> temps;




    public static BowRightStartService getInstance(){
        return rightStartService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rightStartService=this;
        service= BlueToothService.getInstance();
        ble=new BleTransformerUtilsImpl();
    }

    //执行预约操作
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        times=intent.getStringArrayListExtra("times");
        temps=intent.getStringArrayListExtra("temps");
        WzhL.e("nocooker times:"+times);
        WzhL.e("nocooker temps:"+temps);
        // A new start resets the index and drops any pending step before rescheduling.
        stepIndex=0;
        handler.removeCallbacks(runnable);
        if(times==null||temps==null||times.size()==0||temps.size()==0){

        }else{
            // The first wait is entry 0 times 59 seconds, so "5" gives 295,000 ms.
            handler.postDelayed(runnable,Integer.parseInt(times.get(stepIndex))*59*1000);
        }
        // Not restarted after the process dies: the schedule came only with the start intent.
        return START_NOT_STICKY;
    }


    /**
     * Each run increments stepIndex first, so entry 0 only sets the first delay. Scheduling stops
     * once stepIndex reaches times.size(); temps must be at least that long.
     */
    Runnable runnable =new Runnable() {
        @Override
        public void run() {
            stepIndex++;
            if (stepIndex<times.size()){
                int time=Integer.parseInt(times.get(stepIndex));
                // Entries are minutes, split into hours and minutes: 90 becomes 1 and 30.
                int hour=time/60;
                int min=time%60;
                WzhL.e("hour:"+hour);
                WzhL.e("minute:"+min);
                WzhL.e("time:"+Integer.parseInt(times.get(stepIndex))*60*1000);
                changeSendData(true, Integer.parseInt(temps.get(stepIndex)),hour,min);
                // The next wait is this entry plus one, at 59 seconds each: 90 gives 91 × 59,000 =
                // 5,369,000 ms.
                handler.postDelayed(this,(Integer.parseInt(times.get(stepIndex))+1)*59*1000);
            }else{
                handler.removeCallbacks(this);
            }

        }
    };

    private Handler handler=new Handler();

    //设置默认数据
    private void changeSendData(boolean keep_warm, int temperature, int hour, int min){
        // The minute is sent and stored one higher, so 90 is shown as 1:31.
        List<byte[]> datas = ble.changeProgramWhenCooking(1, hour, min+1, temperature, keep_warm).getList();
        //发送数据
        service.sendBluetoothData(datas);
        MainApp.defaultRightTemp =temperature+"°";
        MainApp.defaultRightTime=hour+":"+(min+1);
    }

    @Override
    public void onDestroy() {
        // Dropping the callback keeps a pending step from firing after destruction.
        super.onDestroy();
        if (runnable!=null){
            handler.removeCallbacks(runnable);
            runnable=null;
            handler=null;
        }
    }
}
