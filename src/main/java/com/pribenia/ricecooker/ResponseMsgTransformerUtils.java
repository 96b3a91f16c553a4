/*
 * Turns one reply frame from the cooker into a JSON string: the first byte selects a family, the
 * second selects the kind, and the fields after them are read at fixed offsets into a data object.
 * The data object is serialised to JSON and stored as the content of a ResponseMsg, whose id names
 * the kind; that ResponseMsg is then serialised again, so the content arrives as a JSON string
 * inside JSON. Acknowledgement frames get their reply code from normalResponse. No length is
 * checked, so each frame must be at least as long as its kind reads, or array indexing throws.
 */
package com.pribenia.ricecooker;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复指令转换工具类
 */

public class ResponseMsgTransformerUtils {

    /**
     * 获取整机信息
     * @return content
     */
    public String transformerMsg(byte[] msg){
        // index marks the last byte read and every field uses ++index, so the head is at offset 0,
        // the kind at 1 and the first field at 2. The reads inside each case must stay in frame
        // order.
        int index = 0;
        // Stays empty when the head or kind matches no case, so callers get an empty string rather
        // than null for unknown frames.
        String content = "";
        // One ResponseMsg per call; each branch sets its id and content before serialising it.
        ResponseMsg rm = new ResponseMsg();
        Gson gson = new Gson();
        byte status;
        // The head is a signed byte, so 0xa5 needs the cast: without it the int 165 would be
        // compared against -91 and never match.
        if (msg[index] == (byte)0xa5){
            status = msg[++index];
            // Every acknowledgement kind is handled the same way, with id 1 and the reply code
            // from normalResponse. The kind itself is not recorded, so two acknowledgements with
            // the same code give identical strings.
            switch (status){
                case 0x01://开机
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    // Gson serialises rm after its content is set, so the reply code appears as a
                    // string value in the result.
                    content = gson.toJson(rm);
                    break;
                case 0x02://关机
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x03://设置烹饪锅工作温度
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x04://设置烹饪锅工作时间
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x05://设置选择烹饪菜单
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x06://设置预约锅接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x07://设置预约烹饪时间
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x08://取消预约锅接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x09://设置预热锅接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0A://取消预热锅接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0B://提醒手机
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0C://从保温切换到烹饪工作
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0D://下载程序数据
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0E://升级固件
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x0F://查询当前版本
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x10://设置重量
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;

                case 0x11://手机端第一次上电
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x12://设置蓝牙MAC地址接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x13://进入配对模式指令
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                case 0x14://进入自定义模式指令
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
                // Under the 0xa5 head, 0x5a is the acknowledgement of the date setting and is
                // handled like the other acknowledgements.
                case 0x5a://设置整机日期指令接口
                    rm.setId(1);
                    rm.setContent(normalResponse(msg));
                    content = gson.toJson(rm);
                    break;
            }
        }else if(msg[index] == 0x5a){
            // Data reports use kinds 0x80 and above, which are negative as Java bytes, so each
            // case label below is cast to byte.
            status = msg[++index];
            switch (status){
                case (byte)0x80://整机日期时间数据
                    TimeAndDate timeAndDate = new TimeAndDate();
                    // Java evaluates the left operand first, so the high byte is offset 2. It is
                    // shifted by 8 and masked with 0xFFFF to drop sign-extension bits, then the
                    // low byte, masked to 0 to 255, is added. Bytes 0x01 0x02 give 256 + 2 = 258,
                    // and a high byte of 0x80 gives 32768 instead of -32768.
                    int year = (((msg[++index] << 8) & 0xFFFF) +(msg[++index] & 0xFF));
                    timeAndDate.setYear(year);
                    // Month, day, hour, minute and second are offsets 4 to 8, stored unmasked, so
                    // the frame needs at least 9 bytes.
                    timeAndDate.setMonth(msg[++index]);
                    timeAndDate.setDay(msg[++index]);
                    timeAndDate.setHour(msg[++index]);
                    timeAndDate.setMinute(msg[++index]);
                    timeAndDate.setSecond(msg[++index]);

                    rm.setId(2);
                    rm.setContent(gson.toJson(timeAndDate));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x81://当前程序信息
                    ProgramData pd =new ProgramData();
                    // Fields are read from offsets 2 to 10 in exactly this order; moving one
                    // setter line shifts every later field.
                    pd.setLeftOrRight(msg[++index]);
                    pd.setProgramId(msg[++index]);
                    pd.setFoodId(msg[++index]);
                    pd.setTemp(msg[++index] & 0xFF);
                    pd.setCookHour(msg[++index] & 0xFF);
                    pd.setCookMinute(msg[++index] & 0xFF);
                    pd.setWorkingHour(msg[++index] & 0xFF);
                    pd.setWorkingMinute(msg[++index] & 0xFF);
                    pd.setKeepWarm(msg[++index] > 0);

                    rm.setId(3);
                    rm.setContent(gson.toJson(pd));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x82://当前四路温度信息
                    TempData td = new TempData();
                    // Four temperatures at offsets 2 to 5, masked so that readings above 127 stay
                    // positive.
                    td.setLeftBottom(msg[++index] & 0xFF);
                    td.setLeftTop(msg[++index] & 0xFF);
                    td.setRightBottom(msg[++index] & 0xFF);
                    td.setRightTop(msg[++index] & 0xFF);

                    rm.setId(4);
                    rm.setContent(gson.toJson(td));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x83://当前FM信息
                    FmData fd = new FmData();
                    // Status and channel index are unmasked signed bytes at offsets 2 and 3.
                    fd.setStatus(msg[++index]);
                    fd.setChannelIndex(msg[++index]);

                    List<FmChannelMsg> fmChannelMsgList = new ArrayList<>();
                    // Nine channels of two bytes occupy offsets 4–21, so the frame must be at
                    // least 22 bytes.
                    for (int i = 0;i< 9;i++){
                        FmChannelMsg fm = new FmChannelMsg();
                        fm.setUpperChannel(msg[++index]);
                        fm.setLowerChannel(msg[++index]);
                        fmChannelMsgList.add(fm);
                    }
                    fd.setChannels(fmChannelMsgList);

                    rm.setId(5);
                    rm.setContent(gson.toJson(fd));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x84://预约功能
                    ReservationTimer rt = new ReservationTimer();
                    // Left pot hour and minute are offsets 2 and 3 and right pot hour and minute
                    // are 4 and 5, none of them masked.
                    rt.setLeftHour(msg[++index]);
                    rt.setLeftMinute(msg[++index]);
                    rt.setRightHour(msg[++index]);
                    rt.setRightMinute(msg[++index]);

                    rm.setId(6);
                    rm.setContent(gson.toJson(rt));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x85://重量烹饪手机端提醒界面弹窗信息
                    CookingStatus cs = new CookingStatus();
                    // The two error bytes are copied in frame order into a fresh array, and the
                    // left and right statuses follow at offsets 4 and 5.
                    byte [] errorId = new byte[2];
                    errorId[0] = msg[++index];
                    errorId[1] = msg[++index];
                    cs.setErrorId(errorId);

                    cs.setLeftStatus(msg[++index]);
                    cs.setRightStatus(msg[++index]);

                    rm.setId(7);
                    rm.setContent(gson.toJson(cs));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x86://查询当前语言接口 0x00:中文 0x01:英文
                    LanguageData ld = new LanguageData();
                    ld.setIndex(msg[++index]);

                    rm.setId(8);
                    rm.setContent(gson.toJson(ld));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x87://中文程序信息发送
                    ProgramName pn = new ProgramName();
                    // The name is every byte after the head and kind, decoded as UTF-8. A 2-byte
                    // frame gives an empty name, and a frame shorter than 2 makes the array size
                    // negative, which throws.
                    byte[]buf = new byte[msg.length - 2];
                    System.arraycopy(msg, 2, buf, 0, msg.length - 2);
                    // Remains empty if decoding throws, after the stack trace is printed.
                    String programName = "";
                    try {
                        programName = new String(buf, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    pn.setProgramName(programName);

                    rm.setId(9);
                    rm.setContent(gson.toJson(pn));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x88://查询当前版本
                    FirmwareVersion fv = new FirmwareVersion();
                    // Two-byte fields are high byte first, each byte masked to 0–255. Fields occupy
                    // offsets 2–9, so the frame needs at least 10 bytes.
                    fv.setFrameVersion(((msg[++index] & 0xFF) << 8) + (msg[++index] & 0xFF));
                    // Update status at offset 4 and verify result at offset 7 are single signed
                    // bytes lying between the two-byte fields.
                    fv.setUpdateStatus(msg[++index]);
                    fv.setReceiveFrame(((msg[++index] & 0xFF) << 8) + (msg[++index] & 0xFF));
                    fv.setVerifyResult(msg[++index]);
                    // For example, bytes 0x01 0x2C here give (1 << 8) + 44 = 300.
                    fv.setVersion(((msg[++index] & 0xFF) << 8) + (msg[++index] & 0xFF));

                    rm.setId(10);
                    rm.setContent(gson.toJson(fv));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x89://左右锅重量信息
                    WeightData wd = new WeightData();
                    // Each weight is two bytes, high byte first, each byte masked to 0–255: left at
                    // offsets 2–3, right at 4–5.
                    wd.setLeftWeight(((msg[++index] & 0xFF) << 8) + (msg[++index] & 0xFF));
                    // For example, right-weight bytes 0x03 0xE8 give 768 + 232 = 1000.
                    wd.setRightWeight(((msg[++index] & 0xFF) << 8) + (msg[++index] & 0xFF));

                    rm.setId(11);
                    rm.setContent(gson.toJson(wd));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x8A://音量大小
                    VolumeData vd = new VolumeData();
                    // The buzzer flag is on only for 0x01 to 0x7F at offset 2, and the volume at
                    // offset 3 is kept signed.
                    vd.setBuz(msg[++index] > 0);
                    vd.setVolume(msg[++index]);

                    rm.setId(12);
                    rm.setContent(gson.toJson(vd));
                    content = gson.toJson(rm);
                    break;
                case (byte)0x8B://配对状态查询
                    PairingStatus ps = new PairingStatus();
                    // Both pairing bytes, offsets 2 and 3, are stored as read.
                    ps.setPairing(msg[++index]);
                    ps.setUnpairing(msg[++index]);

                    rm.setId(13);
                    rm.setContent(gson.toJson(ps));
                    content = gson.toJson(rm);
                    break;
                // 0x30 is below 0x80, so it needs no cast. Offset 2 is the pot and offset 3 is a
                // sub-command that decides what follows.
                case (byte)0x30:
                    DIYMsg diyMsg = new DIYMsg();
                    diyMsg.setLeftOrRight(msg[++index]);

                    // One list is shared by the step cases and only the case taken stores it, so
                    // at most one of the three step lists is set.
                    List<StepMsg> stepMsgList = new ArrayList<>();
                    // 0x10 reads the current and total step at offsets 4 and 5. 0x11, 0x12 and
                    // 0x13 each read five steps of three bytes at offsets 4 to 18, so those frames
                    // need 19 bytes. Any other sub-command leaves classify at 0 and still returns
                    // id 14 with only the pot filled.
                    switch (msg[++index]){
                        case (byte)0x10://1
                            diyMsg.setClassify(1);
                            diyMsg.setCurrentStep(msg[++index]);
                            diyMsg.setAllStep(msg[++index]);
                            break;
                        case (byte)0x11://2
                            diyMsg.setClassify(2);
                            for (int i = 0;i < 5 ;i++){
                                StepMsg sm = new StepMsg();
                                // Each step is condition, temperature and time in that order,
                                // unmasked, so a temperature byte above 127 becomes negative.
                                sm.setCondition(msg[++index]);
                                sm.setTemp(msg[++index]);
                                sm.setTime(msg[++index]);
                                stepMsgList.add(sm);
                            }
                            diyMsg.setFirst5Step(stepMsgList);
                            break;
                        case (byte)0x12://3
                            diyMsg.setClassify(3);
                            for (int i = 0;i < 5 ;i++){
                                StepMsg sm = new StepMsg();
                                sm.setCondition(msg[++index]);
                                sm.setTemp(msg[++index]);
                                sm.setTime(msg[++index]);
                                stepMsgList.add(sm);
                            }
                            diyMsg.setSecond5Step(stepMsgList);
                            break;
                        case (byte)0x13://4
                            diyMsg.setClassify(4);
                            for (int i = 0;i < 5 ;i++){
                                StepMsg sm = new StepMsg();
                                sm.setCondition(msg[++index]);
                                sm.setTemp(msg[++index]);
                                sm.setTime(msg[++index]);
                                stepMsgList.add(sm);
                            }
                            diyMsg.setThird5Step(stepMsgList);
                            break;
                    }
                    rm.setId(14);
                    rm.setContent(gson.toJson(diyMsg));
                    content = gson.toJson(rm);
                    break;
            }
        }else if(msg[index] == (byte)0xA9){
            // Calibration result: id 15 with "0" on success or "1" on failure; any other code
            // leaves the result empty.
            status = msg[++index];
            switch (status) {
                case (byte)0x00://重量秤校准成功
                    rm.setId(15);
                    rm.setContent("0");
                    content = gson.toJson(rm);
                    break;
                case (byte)0x01://校准失败
                    rm.setId(15);
                    rm.setContent("1");
                    content = gson.toJson(rm);
                    break;
                }
        }
            return content;
    }

    /** 正常回复 */
    public String normalResponse(byte[] response){
        // Offset 1 holds the command answered; only the reply code at offset 2 is read. Values
        // not listed here map to "0", the same as a normal reply.
        int index = 1;
        // Results are the codes "0" to "4" as strings, so they can go straight into a ResponseMsg
        // content.
        String result;
        // The response must hold at least 3 bytes. 0xF9 and 0xF6 are cast because the byte is
        // signed; for example, a reply code of 0xF6 yields "4".
        switch (response[++index]){
            case 0x00://回复正常
                result = "0";
                break;
            case 0x01://状态错误
                result = "1";
                break;
            case 0x02://协议或帧不正确
                result = "2";
                break;
            case (byte)0xF9:
                result = "3";
                break;
            case (byte)0xF6://帧出错
                result = "4";
                break;
            default:
                result = "0";
        }
        return result;
    }

    /**
     * Returns null for every input.
     */
    public String specialResponse(byte[] response) {
        return null;
    }

    /**
     * Prints the outer JSON shape that transformerMsg returns, built from id 1 and a fixed content
     * string.
     */
    public static void main(String [] args){
            ResponseMsg rm = new ResponseMsg();
            rm.setId(1);
            rm.setContent("14231412");
            Gson gson = new Gson();
            System.out.println(gson.toJson(rm));
    }
}
