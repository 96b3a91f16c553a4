/*
 * Declares a stateless contract that turns cooker commands and queries into SendPack objects. It
 * also declares two byte helpers: one splits a byte array into a list of chunks, and one parses
 * raw bytes into a CurrentStatus. Most methods take an int leftOrRight selector next to their
 * command values. The interface fixes no order of calls among its methods.
 */
package com.pribenia.ricecooker;

import java.util.List;

public interface BleTransformerUtils {
    SendPack setCookingTime(int leftOrRight,
                            int hour, int minute, boolean blinking);

    SendPack setReservationTime(int leftOrRight,
                                int hour, int minute, boolean enable, boolean blinking);

    SendPack setConsoleMode(boolean mode);

    SendPack setLanguage(int language);

    SendPack setTemp(int leftOrRight, int temp);

    SendPack setVolumn(boolean enable, int rate);

    SendPack switchFm(boolean onOff, boolean showFmMsg);

    SendPack setFmAutoSeek(boolean autoSeek);

    /**
     * Varargs, so a caller may pass zero, one or many FmChannelMsg values, or an array;
     * implementations must cope with the empty case.
     */
    SendPack setFmMessage(FmChannelMsg... messages);

    SendPack startCooking(int leftOrRight);

    SendPack stopCooking(int leftOrRight);

    SendPack selectProgramBeforeRun(int leftOrRight, int programId, int foodId,
                                    int hour, int minute, int temp, boolean keepWarm);


    SendPack changeProgramWhenCooking(int leftOrRight, int hour,
                                      int minute, int temp, boolean keepWarm);

    SendPack sendGetCurrentDIYStep(int leftOrRight);

    /**
     * Each five-step part takes a List<StepMsg>, and this signature sets no size bound on that
     * list.
     */
    SendPack send5StepFirstPart(int leftOrRight, List<StepMsg> messages);

    SendPack send5StepSecondPart(int leftOrRight, List<StepMsg> messages);

    SendPack send5StepThirdPart(int leftOrRight, List<StepMsg> messages);

    SendPack sendStartDIY(int leftOrRight, int stepCount);

    SendPack sendStopDIY(int leftOrRight);

    SendPack sendModifyDeviceName(String newName);

    /**
     * The password arrives as a raw byte array, not a String.
     */
    SendPack sendDevicePassword(byte[] pwd);

    SendPack setText(String text);

    SendPack getAllCookbook();

    SendPack getProgramData(int leftOrRight);

    /**
     * All six date and time parts are separate ints, and the signature enforces no ranges on them.
     */
    SendPack setDateAndTime(int year, int month, int day,
                            int hour, int minute, int second);

    SendPack setProduct(int leftOrRight, int foodId);

    SendPack getCurrentStatus(int leftOrRight);

    SendPack getReservationTimer();

    SendPack getTemp();

    SendPack getDateAndTime();

    SendPack getVolume();

    SendPack getLanguage();

    SendPack getFmData();

    SendPack getCookingStatus();

    SendPack getProgramName();

    SendPack getPairingStatus();

    SendPack getWeight();

    SendPack resetPairingStatus();

    SendPack sendGetDIYFirst5Step(int leftOrRight);

    SendPack sendGetDIYSecond5Step(int leftOrRight);

    SendPack sendGetDIYThird5Step(int leftOrRight);

    SendPack sendSelectLeftOrRight(int leftOrRight);

    /**
     * The int packIndex travels with each content array, so firmware data can be sent as numbered
     * pieces.
     */
    SendPack sendFirmwareRequest(int packIndex, byte[] content);

    SendPack updateFirmwareRequest(int size, int version);

    SendPack implementFirmwareUpdate(byte[] crc32);

    /**
     * Returns raw byte chunks rather than a SendPack.
     */
    List<byte[]> cutData(byte[] data);

    /**
     * Parses a raw byte array into a CurrentStatus instead of building outgoing data.
     */
    CurrentStatus tranform2CurrentStatus(byte[] rawData);

    SendPack getFirmwareVersion();

    SendPack sendUpdatePackHead(byte[] data);

    SendPack sendUpdatePack4Cooker1(byte[] data);

    SendPack sendUpdatePack4Cooker2(byte[] data);

    SendPack sendUpdatePack4Cooker3(byte[] data);

    SendPack sendUpdatePackContent(byte[] data);

    SendPack sendUpdatePackConfirm();

    SendPack sendUpdatePackCheck();
}
