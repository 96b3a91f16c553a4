/*
 * Drives the cooker side panel: renaming the paired cooker, switching its beep and its connection,
 * checking for newer firmware and sending that firmware to the cooker over Bluetooth. A version
 * check fills a panel that takes the place of the scroll view. Its OK button either reuses a
 * firmware file already on external storage or downloads it, and onDownFinish picks up once the
 * download reports 100. requestUpdateFirmware sends a header built from the file's first bytes;
 * after that, each Bluetooth reply with content "2" sends the next 16-byte packet and other
 * replies resend the last one. A watchdog thread also resends when no new packet goes out in 500
 * ms, and after the last packet the fragment sends a final command, closes the activity and
 * deletes the file.
 */
package com.galdedex.electriccooker.fragment;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytetor.model.ResponseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pribenia.ricecooker.BleTransformerUtilsImpl;
import com.galdedex.electriccooker.MainApp;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.activity.FitCookerNoCookerActivity;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.base.WzhBaseFragment;
import com.galdedex.electriccooker.dao.BlueToothDao;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.domain.VersionMsgInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.service.BlueToothService;
import com.galdedex.electriccooker.service.OnReceiverDataListener;
import com.galdedex.electriccooker.utils.FileUtil;
import com.galdedex.electriccooker.utils.WzhL;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;
import com.galdedex.electriccooker.view.WzhDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightFragment extends WzhBaseFragment implements View.OnClickListener, OnReceiverDataListener, FileUtil.OnDownLoadFinishListener {

    @ViewInject(R.id.cb_cooker_sound)
    private CheckBox cb_cooker_sound;
    @ViewInject(R.id.cb_cooker_status)
    private CheckBox cb_cooker_status;
    @ViewInject(R.id.tv_cooker_name)
    private TextView tv_cooker_name;
    @ViewInject(R.id.tv_cooker_link)
    private TextView tv_cooker_link;
    @ViewInject(R.id.btn_cooker_update_name)
    private Button btn_cooker_update_name;
    @ViewInject(R.id.rl_cooker_check_version)
    private RelativeLayout rl_cooker_check_version;
    @ViewInject(R.id.tv_right_version_content)
    private TextView tv_right_version_content;
    @ViewInject(R.id.tv_right_version_new)
    private TextView tv_right_version_new;
    @ViewInject(R.id.btn_right_version_canel)
    private Button btn_right_version_canel;
    @ViewInject(R.id.btn_right_version_ok)
    private Button btn_right_version_ok;
    @ViewInject(R.id.tv_cooker_version)
    public TextView tv_cooker_version;
    @ViewInject(R.id.sv_right)
    private ScrollView sv_right;
    @ViewInject(R.id.ll_right_version)
    private LinearLayout ll_right_version;
    private BlueToothDao mBlueToothDao;
    private String contents;
    /**
     * The host must be a FitCookerNoCookerActivity; initView casts to it, and checkVersion uses
     * its requestUrl.
     */
    private FitCookerNoCookerActivity mActivity;
    private VersionMsgInfo mVersionInfo;
    private BleTransformerUtilsImpl ble;
    private BlueToothService service;
    private InputStream in;
    private FileUtil mFileUtil;
    private ProgressDialog mFilePd, mByteDialog;
    private String mPathName;
    /**
     * Firmware bytes per packet; the hex-string arithmetic in sendUpdateByte uses twice this
     * value.
     */
    private int chunkLength = 16;
    /**
     * Index of the packet most recently sent; the watchdog compares it across its sleep, and
     * non-"2" replies resend it.
     */
    private int tempIndex;
    private byte[] mContents, mCommandByte;
    /**
     * The watchdog's snapshot of tempIndex taken before each 500 ms sleep.
     */
    private int dieIndex = 0;
    /*循环条件*/
    private boolean isSend = true, isRequest = true;
    /**
     * num is 0 until sendUpdateByte has computed the packet count; index is the next packet a "2"
     * reply will send.
     */
    private int num = 0, packCount, remainderHexLength, index = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_right_menu;
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this, rootView);
        mActivity = (FitCookerNoCookerActivity) getActivity();
        mFileUtil = new FileUtil();
        mFileUtil.setOnDownLoadFinishListener(this);
        mByteDialog = new ProgressDialog(getActivity());
    }

    @Override
    protected void initData() {
        mBlueToothDao = new BlueToothDao(context);
        ble = new BleTransformerUtilsImpl();
        service = BlueToothService.getInstance();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name shown is the one stored for the current Bluetooth address, which may be a
        // user-given alias.
        String blueToothOtherName = mBlueToothDao.findThisBlueToothName(MainApp.getInstance().blueAddress);
        tv_cooker_name.setText(blueToothOtherName);
        boolean isBowSound = WzhSpUtil.getSp().getBoolean("isBowSound", true);
        // Because the listener is already set in initData, a changed value here also saves the
        // preference and sends a volume command.
        cb_cooker_sound.setChecked(isBowSound);
    }

    private void setListener() {
        btn_cooker_update_name.setOnClickListener(this);
        rl_cooker_check_version.setOnClickListener(this);
        btn_right_version_canel.setOnClickListener(this);
        btn_right_version_ok.setOnClickListener(this);
        cb_cooker_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WzhSpUtil.putSp("isBowSound", isChecked);
                // Saves the choice first, then sends the cooker a volume command with the checked
                // state and a fixed level of 15.
                service.sendBluetoothData(ble.setVolumn(isChecked, 15).getList());
            }
        });
        cb_cooker_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box only updates the label; unchecking it also disconnects and
                // closes the cooker's GATT connection and clears the global connected flag.
                if (isChecked) {
                    tv_cooker_link.setText(getResources().getString(R.string.already_connect));
                } else {
                    tv_cooker_link.setText(getResources().getString(R.string.no_connect));
                    service = BlueToothService.getInstance();
                    service.cookGatt.disconnect();
                    service.cookGatt.close();
                    MainApp.isBlueConnect = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cooker_update_name:
                updateBowName();
                break;
            case R.id.rl_cooker_check_version:
                checkVersion();
                break;
            case R.id.btn_right_version_canel:
                // Cancel clears the global update flag and swaps the version panel back out for
                // the scroll view.
                MainApp.isUpdateBow = false;
                sv_right.setVisibility(View.VISIBLE);
                ll_right_version.setVisibility(View.GONE);
                break;
            case R.id.btn_right_version_ok:
                firmwareUpdate();
                break;
        }
    }

    private void firmwareUpdate() {
        String versionBow = WzhSpUtil.getSp().getString("versionBow", "");
        // An update needs the cooker's own version, stored as "versionBow", and a server version
        // reply; without either it only shows a message.
        if (TextUtils.isEmpty(versionBow)) {
            WzhT.show(context.getString(R.string.no_get_version));
        } else if (mVersionInfo == null || mVersionInfo.response == null) {
            WzhT.show(context.getString(R.string.no_get_version_msg));
        } else {
            WzhL.e("" + Integer.parseInt(mVersionInfo.response.versionCode));
            // Both versions are compared as integers, so a server code of 12 against a stored 9
            // goes on to update, while 9 against 9 reports the latest version.
            if (Integer.parseInt(mVersionInfo.response.versionCode) <= Integer.parseInt(versionBow)) {
                WzhT.show(context.getString(R.string.last_version));
            } else {
                final String mFileUrl = mVersionInfo.response.url;
                if (TextUtils.isEmpty(mFileUrl)) {
                    WzhT.show(context.getString(R.string.no_find_file));
                } else if (!FileUtil.hasSDCard()) {
                    WzhT.show(context.getString(R.string.check_sd));
                } else {
                    // The local file name is the part of the URL after the last slash, for example
                    // "fw.bin" from a URL ending in "/fw.bin".
                    final String fileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
                    mPathName = FileUtil.versionFile(mFileUrl, context);
                    if (mPathName != null) {
                        File file = new File(mPathName);
                        if (file.exists()) {
                            in = readBowFile();
                            try {
                                // A file already on disk is read whole into mContents and sent
                                // right away, with no download.
                                mContents = FileUtil.readStream(in);
                                WzhT.show(context.getString(R.string.file_exit));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            requestUpdateFirmware();
                            return;
                        }
                    }
                    // Otherwise the download runs on a worker thread, and progress comes back
                    // through onDownFinish.
                    showDownFileDialog();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            mFileUtil.downLoadFile(mFileUrl, fileName);
                        }
                    }.start();
                }
            }
        }
    }

    private void showDownFileDialog() {
        mFilePd = new ProgressDialog(getActivity());
        mFilePd.setTitle(context.getString(R.string.down_gj));
        mFilePd.setIcon(R.drawable.qd_icon);
        mFilePd.setMax(100);
        mFilePd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mFilePd.show();
    }

    /**
     * Opens the file at mPathName only when external storage is mounted; in every other case it
     * shows a message and returns null.
     */
    private InputStream readBowFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                return new FileInputStream(mPathName);
            } catch (Exception e) {
                WzhT.show(context.getString(R.string.read_file_fail));
            }
        } else {
            WzhT.show(context.getString(R.string.fail_sd));
        }
        return null;
    }

    /**
     * Shows the packet progress dialog from the thread that created the fragment's handler, since
     * getBlueToothData may not run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mByteDialog.setTitle(context.getString(R.string.update_gj));
            mByteDialog.setIcon(R.drawable.qd_icon);
            mByteDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mByteDialog.setCancelable(false);/*判断dialog是否可以取消*/
            mByteDialog.show();
        }
    };

    /*每500ms检查一次,发送序号未变化时重发当前包*/
    private void checkDieThread() {
        // Loops until isSend is false. If tempIndex has not moved during a 500 ms sleep and packet
        // sending has started, the same packet is sent again, so a lost reply does not stall the
        // transfer.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isSend) {
                    dieIndex = tempIndex;
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (tempIndex == dieIndex && !isRequest) {
                        sendUpdateByte(tempIndex);
                    }
                }
            }
        }.start();
    }

    /**
     * The dialog opens with the current name. OK saves a non-empty trimmed name to the view and to
     * the database under the current address; an empty name shows a message and keeps the dialog
     * open.
     */
    private void updateBowName() {
        final WzhDialog dialog = new WzhDialog();
        dialog.showDialog(context, context.getString(R.string.update_bow_name), true, tv_cooker_name.getText().toString().trim(),
                new WzhDialog.WzhDialogOp() {
                    @Override
                    public void setOk() {
                        contents = dialog.content.getText().toString().trim();
                        if (!TextUtils.isEmpty(contents)) {
                            tv_cooker_name.setText(contents);
                            BlueToothDao dao = new BlueToothDao(context);
                            dao.updateOtherBlueToothName(MainApp.getInstance().blueAddress, tv_cooker_name.getText().toString());
                            dialog.dismissDialog();
                        } else {
                            WzhT.show(context.getString(R.string.name_null));
                        }
                    }

                    @Override
                    public void setCancel() {
                    }
                });
    }

    public void checkVersion() {
        Map map = new HashMap<>();
        map.put("type", "2");
        map.put("passageway", "1000");
        // The reply is parsed into VersionMsgInfo; its name and description fill the version panel
        // before getNewVersion decides whether to show it.
        mActivity.requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerMenu/getVersion", true, new BaseActivity.AccessNetWork() {
            @Override
            public void doPost(ResponseModel rm, String json) {
                VersionMsgInfo versionMsgInfo = WzhGson.wzhfromJson(json, VersionMsgInfo.class);
                if (versionMsgInfo != null) {
                    if (versionMsgInfo.response != null) {
                        tv_right_version_new.setText(versionMsgInfo.response.versionName);
                        tv_right_version_content.setText(versionMsgInfo.response.versionIntro);
                    }
                    getNewVersion(versionMsgInfo);
                }
            }
        });
    }

    private void getNewVersion(VersionMsgInfo versionMsgInfo) {
        // The parsed reply is kept so that firmwareUpdate can read the server version code and
        // file URL later.
        mVersionInfo = versionMsgInfo;
        if (mVersionInfo == null || mVersionInfo.response == null) {
            WzhT.show(context.getString(R.string.no_get_version_msg));
        } else {
            String frameVersion = WzhSpUtil.getSp().getString("versionBow", "");
            // Here the versions are compared as strings, and the panel opens only when they
            // differ.
            if (frameVersion.equals(mVersionInfo.response.versionCode)) {
                WzhT.show(context.getString(R.string.last_version));
            } else {
                sv_right.setVisibility(View.GONE);
                ll_right_version.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestUpdateFirmware() {
        // Sets the global update flag; the service is fetched with this fragment as argument so
        // that cooker replies reach getBlueToothData.
        MainApp.isUpdateBow = true;
        service = BlueToothService.getInstance(this);
        // The file's first two bytes hold its size and the next two its version, each read as a
        // big-endian hex pair. For example, if byte2String gives two hex digits per byte, 0x01 and
        // 0x2C give size 300.
        byte[] firstByte = getContentByte(0, 0, false);//获取固件大小和版本
        String s1 = FileUtil.byte2String(firstByte[0]);
        String s2 = FileUtil.byte2String(firstByte[1]);
        String s3 = FileUtil.byte2String(firstByte[2]);
        String s4 = FileUtil.byte2String(firstByte[3]);
        int size = Integer.parseInt(s1 + s2, 16);
        int version = Integer.parseInt(s3 + s4, 16);
        WzhL.e("size:" + size);
        WzhL.e("version:" + version);
        service.sendBluetoothData(ble.updateFirmwareRequest(size, version).getList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the watchdog loop and clears the update flag so the transfer does not go on after
        // the fragment is gone.
        isSend = false;
        MainApp.isUpdateBow = false;
        if (mByteDialog != null) {
            if (mByteDialog.isShowing()) {
                mByteDialog.dismiss();
            }
        }
    }

    /**
     * @return 转变字节 16进制 一位补零
     */
    private String contentData() {
        // Turns mContents into two hex digits per byte; for example 0x05 becomes "05" and byte -1
        // becomes "ff".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mContents.length; i++) {
            String hex = Integer.toHexString(mContents[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            stringBuilder = stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    private String updateContent;

    /**
     * The first call also sets isRequest false, which lets the watchdog and the resend path act
     * from then on.
     */
    private void sendUpdateByte(int index) {
        isRequest = false;
        WzhL.e("len:" + mContents.length);
        try {
            // The packet count is computed only once, on the first call. For example, 100 bytes
            // give 200 hex characters, which is 6 full packets of 32 characters with 8 left over,
            // so packCount is 7.
            if (num == 0) {
                updateContent = contentData();
                packCount = updateContent.length() / (chunkLength * 2);//分包
                remainderHexLength = updateContent.length() % (chunkLength * 2);
                if (remainderHexLength != 0) {
                    packCount = packCount + 1;
                }
                WzhL.e("packCount:" + packCount);
                WzhL.e("remainderHexLength:" + remainderHexLength);
                mByteDialog.setMax(packCount);
                num = 1;
            }
            // Only the final packet is short when there are leftover characters; every other
            // packet takes a full 16 bytes.
            if (remainderHexLength == 0) {
                mCommandByte = getContentByte(index, remainderHexLength, false);
            } else {
                if (index < packCount - 1) {
                    mCommandByte = getContentByte(index, remainderHexLength, false);
                } else if (index == packCount - 1) {
                    mCommandByte = getContentByte(index, remainderHexLength, true);
                }
            }
            // Indexes up to packCount - 1 send a data packet. An index one past the end ends the
            // transfer: it stops the watchdog, sends bytes 4 to 7 of the file as the final
            // command, closes the activity and deletes the file.
            if (index <= (packCount - 1)) {
                tempIndex = index;
                service.sendBluetoothData(ble.sendFirmwareRequest(index, mCommandByte).getList());
                WzhL.e("index:" + index);
            } else {
                isSend = false;
                byte[] firstByte = getContentByte(0, 0, false);//获取固件大小和版本
                byte[] bytes = new byte[]{firstByte[4], firstByte[5], firstByte[6], firstByte[7]};
                if (mByteDialog.isShowing()) {
                    mByteDialog.dismiss();
                }
                service.sendBluetoothData(ble.implementFirmwareUpdate(bytes).getList());//当实现全部升级时
                getActivity().finish();//销毁更新页面
                FileUtil.deleteUpdateFile(new File(mPathName));//当实现全部升级时删除文件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] getContentByte(int index, int remainderHexLength, boolean isLast) {
        byte[] bytes;
        if (!isLast) {
            // A full packet copies 16 bytes from index * 16; for example, index 2 covers bytes 32
            // to 47. Arrays.copyOfRange pads with zeros if the range runs past the end.
            bytes = Arrays.copyOfRange(mContents, chunkLength * index, chunkLength * (index + 1));
        } else {
            // The short last packet holds half of the leftover hex length in bytes; with 8
            // leftover characters at index 6, it copies bytes 96 to 99.
            bytes = Arrays.copyOfRange(mContents, chunkLength * index, chunkLength * index + remainderHexLength / 2);
        }
        return bytes;
    }

    @Override
    public void getBlueToothData(String json) {
        if (!TextUtils.isEmpty(json)) {
            ReceiveBlueDataInfo info = WzhGson.wzhfromJson(json, ReceiveBlueDataInfo.class);
            // A reply with content "2" accepts the previous step. The first such reply arrives
            // while isRequest is still true, so it also shows the progress dialog and starts the
            // watchdog.
            if ("2".equals(info.content)) {
                if (isRequest) {
                    handler.sendEmptyMessage(0);
                    checkDieThread();
                }
                // Progress shows the index of the packet being sent, and index is only advanced
                // afterwards, so the next "2" reply sends the following packet.
                mByteDialog.setProgress(index);
                sendUpdateByte(index);
                index++;
            } else {
                // Before the first packet has been sent, other replies are ignored; after that
                // they resend the packet in tempIndex.
                if (!isRequest) {
                    // index已指向下一包，重发的是刚发出的那一包
                    sendUpdateByte(tempIndex);
                }
            }
        }
    }

    @Override
    public void onDownFinish(int total) {
        mFilePd.setProgress(total);
        // Firmware is read and the update request sent only once the download reports 100; smaller
        // totals only move the progress bar.
        if (total == 100) {
            mFilePd.dismiss();
            in = readBowFile();
            try {
                mContents = FileUtil.readStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            requestUpdateFirmware();
        }
    }
}
