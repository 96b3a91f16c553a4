package com.pribenia.ricecooker;

import java.util.List;

/**
 * Every method except cutData and tranform2CurrentStatus returns a SendPack, so callers can handle
 * all outgoing commands through one type.
 */
public interface BleTransformerUtils {
    SendPack setCookingTime(int time,
                            int modificationValue, int startDelay, boolean offsetFactorFrigdeTime);

    SendPack setReservationTime(int time,
                                int modificationValue, int startDelay, boolean reservation, boolean offsetFactorFrigdeTime);

    SendPack setConsoleMode(boolean mode);

    SendPack setLanguage(int language);

    SendPack setTemp(int temp, int offsetTemp);

    SendPack setVolumn(boolean up, int vol);

    SendPack switchFm(boolean on, boolean follow);

    SendPack setFmAutoSeek(boolean autoSeek);

    /**
     * Because this is varargs, calling it with no arguments passes an empty array. Passing an
     * explicit null array passes null, so implementations see both cases.
     */
    SendPack setFmMessage(FmChannelMsg... messages);

    SendPack startCooking(int modificationName);

    SendPack stopCooking(int modificationName);

    SendPack selectProgramBeforeRun(int modificationName, int program, int modificationValue,
                                    int startDelay, int reservationType, int finishTime, boolean offsetFactorFrigdeTime);


    SendPack changeProgramWhenCooking(int program, int modificationValue,
                                      int startDelay, int finishTime, boolean earlyCompleteOrCook);

    SendPack sendGetCurrentDIYStep(int currentStep);

    SendPack send5StepFirstPart(int program, List<StepMsg> messages);

    SendPack send5StepSecondPart(int program, List<StepMsg> messages);

    SendPack send5StepThirdPart(int program, List<StepMsg> messages);

    SendPack sendStartDIY(int program, int offsetTime);

    SendPack sendStopDIY(int program);

    SendPack sendModifyDeviceName(String newName);

    SendPack sendDevicePassword(byte[] pwd);

    SendPack setText(String text);

    SendPack getAllCookbook();

    SendPack getProgramData(int programId);

    SendPack setDateAndTime(int year, int month, int day,
                            int hour, int minute, int second);

    SendPack setProduct(int h1, int h2);

    SendPack getCurrentStatus(int identifier);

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

    SendPack sendGetDIYFirst5Step(int identifier);

    SendPack sendGetDIYSecond5Step(int identifier);

    SendPack sendGetDIYThird5Step(int identifier);

    SendPack sendSelectLeftOrRight(int hands);

    SendPack sendFirmwareRequest(int request, byte[] reqData);

    SendPack updateFirmwareRequest(int type, int packLength);

    SendPack implementFirmwareUpdate(byte[] data);

    List<byte[]> cutData(byte[] data);

    /**
     * This is the only method here that turns incoming bytes into a model object. All other
     * methods build outgoing packs from typed arguments.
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
