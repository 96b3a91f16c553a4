/*
 * Builds the byte commands an app sends to a rice cooker over BLE, and splits them into
 * radio-sized chunks. Each command method fills a small payload array and passes it, with the head
 * byte APP_TO_DEVICE and a one-byte command code, to toFormatBaseData. That method adds a head
 * byte, a two-byte total length and the code. cutPack then slices the frame into chunks of at most
 * 20 bytes held in a SendPack. cutData separately splits a firmware image into numbered 512-byte
 * blocks, which a caller can feed one at a time to the firmware-sending methods. The class holds
 * only static constants, so calls share no state and need no order among themselves.
 */
package com.pribenia.ricecooker;

import java.util.ArrayList;
import java.util.List;

public class BleTransformerUtilsImpl implements BleTransformerUtils,FormatUtil {

    /**
     * These command codes are used only by the sendUpdatePackHead, Content, Check and Confirm
     * methods, whose payloads come from the caller unchanged.
     */
    private final static byte UPDATE_ORDER_HEAD = 0x21;
    private final static byte UPDATE_ORDER_CONTENT = 0x22;
    private final static byte UPDATE_ORDER_CHECK = 0x23;
    private final static byte UPDATE_ORDER_CONFIRM = 0x24;
    /**
     * These carry the same values as UpdateFirmwareRequest, SendFirmwareRequest and
     * ImplementFirmwareUpdate. sendUpdatePack4Cooker1 to 3 therefore emit the same command bytes
     * as those builders, but with raw caller payloads instead of built ones.
     */
    public final static byte UPDATE_ORDER_REQUEST = 0x10;
    public final static byte UPDATE_ORDER_TRANSMITS = 0x11;
    public final static byte UPDATE_ORDER_UPDATE = 0x12;

    /**
     * START_DIY is the one command code behind every DIY request below; the second payload byte
     * selects the action. PART1 to PART3 each carry one group of up to five steps.
     */
    private final static byte START_DIY = 0x30;
    private final static byte PART1 = 0x31;
    private final static byte PART2 = 0x32;
    private final static byte PART3 = 0x33;
    private final static byte MODIFY_NAME = (byte) 0xff;
    private final static byte SEND_PWD = (byte) 0xfe;


    /**
     * First byte of every frame built here. cutPack escapes this value, 0xBE and 0xEB when one of
     * them would open a later chunk.
     */
    private final static byte APP_TO_DEVICE = (byte) 0xac;






    //General
    private final static byte GeneralAnswer = (byte) 0xa5;
    private final static byte SpecialAnswer = (byte) 0x5a;
    //Setting
    private final static byte DateAndTime = 0x01;
    private final static byte ProgramBeforeRun = 0x02;
    private final static byte ChangeProgramWhenCooking = 0x03;
    private final static byte ReservationTime = 0x04;
    private final static byte StartCooking = 0x05;
    private final static byte StopCooking = 0x06;
    private final static byte FmMessage = 0x07;
    private final static byte SwitchFm = 0x08;
    private final static byte Volume = 0x09;
    private final static byte Language = 0x0A;
    private final static byte ConsoleMode = 0x0B;
    private final static byte SetText = 0x0C;
    private final static byte SetProduct = 0x0D;
    private final static byte CookingTime = 0x0E;
    //0x0F：温度设定值
    private final static byte SetTemp = 0x0F;



    //0x10：发送固件升级请求
    private final static byte UpdateFirmwareRequest = 0x10;
    //0x11：发送固件数据包
    private final static byte SendFirmwareRequest = 0X11;
    //0x12：实现固件升级
    private final static byte ImplementFirmwareUpdate = 0x12;
    //0x13：重设配对状态
    private final static byte ResetPairingStatus = 0x13;
    //0x14：设置FM自动寻台
    private final static byte SetFmAutoSeek = 0x14;

    //终端
    //1- 设定日期和时间的设定值
    //2- 电饭煲预约烹饪的设定值
    //3- 烹饪过程中更改时的设定值
    //4- 预约时间的设定值
    //5- 开始烹饪的设定值
    //6- 停止烹饪的设定值
    //7- FM显示消息的设定值
    //8- FM电动开关界面开关的设定值
    //9- 音量调节的设定值
    //A- 语言切换的设定值
    //B- 终端转换的设定值
    //C- 设置显示文字的设定值
    //D- 菜式切换的设定值
    //E- 烹饪时间设置的设定值
    //F- 温度调节的设定值
    //10- 发送固件升级请求的设定值
    //11- 发送固件包的设定值
    //12- 执行固件升级的设定值
    //13- 重设配对状态的设定值
    //14- 用于FM自动寻台的设定值


    //动作的设定值
    //0x00：left
    //0x01：right
    //获取电饭煲数据的命令
    //0x80：获取日期和时间
    private final static byte GetTimeAndDate = (byte) 0x80;
    //0x81：获取程序数据
    private final static byte GetProgramData = (byte) 0x81;
    //0x82：获取温度
    private final static byte GetTemp = (byte) 0x82;
    //0x83：获取 FM 数据
    private final static byte GetFmData = (byte) 0x83;
    //0x84：获取预约定时器
    private final static byte GetReservationTimer = (byte) 0x84;
    //0xA5：通用回复数据包
    //0x5A：特殊回复的数据包
    //0x85：获取烹饪状态
    private final static byte GetCookingStatus = (byte) 0x85;
    //0x86：获取当前语言
    private final static byte GetLanguage = (byte) 0x86;
    //0x87：获取当前程序的名称
    private final static byte GetProgramName = (byte) 0x87;
    //0x88：获取当前终端的固件版本
    private final static byte GetFirmwareVersion = (byte) 0x88;
    //0x89：获取当前电饭煲的装配重量
    private final static byte GetWeight = (byte) 0x89;
    //0x8A：获取当前音量
    private final static byte GetVolume = (byte) 0x8A;
    //0x8B：获取当前电饭煲配对的状态
    private final static byte GetPairingStatus = (byte) 0x8B;

    @Override
    public SendPack setDateAndTime(int year,int month,int day,int hour,int minute,int second){
        // Multi-byte values go high byte first, so the year keeps only its low 16 bits; each other
        // field keeps only its low 8 bits. The 7-byte payload makes an 11-byte frame, which fits
        // in one chunk.
        int index = 0;
        byte[] data = new byte[7];
        data[index++] = (byte) (year>>8);
        data[index++] = (byte) (year&0xff);
        data[index++] = (byte) month;
        data[index++] = (byte) day;
        data[index++] = (byte) hour;
        data[index++] = (byte) minute;
        data[index++] = (byte) second;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,DateAndTime,data));
    }

    @Override
    public SendPack selectProgramBeforeRun(int leftOrRight,int programId,int foodId,int hour,int minute,int temp,boolean keepWarm){
        // The payload is seven bytes: side, program, food, hour, minute, temperature and keep-warm
        // flag (1 or 0). Each int is cut to its low 8 bits.
        int index = 0;
        byte[] data = new byte[7];
        data[index++] = (byte) leftOrRight;
        data[index++] = (byte) programId;
        data[index++] = (byte) foodId;
        data[index++] = (byte) hour;
        data[index++] = (byte) minute;
        data[index++] = (byte) temp;
        data[index++] = keepWarm ? (byte) 0x01 : (byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,ProgramBeforeRun,data));
    }

    @Override
    public SendPack changeProgramWhenCooking(int leftOrRight,int hour,int minute,int temp,boolean keepWarm){
        int index = 0;
        byte[] data = new byte[7];
        data[index++] = (byte) leftOrRight;
        // Program and food are sent as zero so the payload keeps the same seven-byte layout as
        // selectProgramBeforeRun.
        data[index++] = 0;
        data[index++] = 0;
        data[index++] = (byte) hour;
        data[index++] = (byte) minute;
        data[index++] = (byte) temp;
        data[index++] = keepWarm ? (byte) 0x01 : (byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,ChangeProgramWhenCooking,data));
    }

    @Override
    public SendPack setReservationTime(int leftOrRight,int hour,int minute,boolean enable,boolean blinking){
        int index = 0;
        byte[] data = new byte[5];
        data[index++] = (byte) leftOrRight;
        data[index++] = (byte) hour;
        data[index++] = (byte) minute;
        data[index++] = enable ?(byte) 0x01:(byte) 0x00;
        data[index++] = blinking ?(byte) 0x01:(byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,ReservationTime,data));
    }

    @Override
    public SendPack startCooking(int leftOrRight){
        int index = 0;
        byte[] data = new byte[1];
        data[index++] = (byte) leftOrRight;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,StartCooking,data));
    }

    @Override
    public SendPack stopCooking(int leftOrRight){
        int index = 0;
        byte[] data = new byte[1];
        data[index++] = (byte) leftOrRight;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,StopCooking,data));
    }

    @Override
    public SendPack setFmMessage(FmChannelMsg... params){
        // The first payload byte is the channel count, followed by two bytes per channel. With no
        // arguments the payload is a single 0. The count byte wraps for more than 255 channels,
        // while the array still holds every channel.
        int index = 0;
        byte[] data = new byte[2*params.length+1];
        data[index++] = (byte) params.length;
        for (FmChannelMsg fcm:params){
            data[index++]=fcm.getUpperChannel();
            data[index++]=fcm.getLowerChannel();
        }

        return cutPack(toFormatBaseData(APP_TO_DEVICE,FmMessage,data));
    }

    @Override
    public SendPack switchFm(boolean onOff,boolean showFmMsg){
        int index = 0;
        byte[] data = new byte[2];
        data[index++] = onOff ?(byte) 0x01:(byte) 0x00;
        data[index++] = showFmMsg ?(byte) 0x01:(byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,SwitchFm,data));
    }

    @Override
    public SendPack setVolumn(boolean enable,int rate){
        int index = 0;
        byte[] data = new byte[2];
        data[index++] = enable?(byte) 0x01:(byte) 0x00;
        data[index++] = (byte) rate;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,Volume,data));
    }

    @Override
    public SendPack setLanguage(int language){
        int index = 0;
        byte[] data = new byte[1];
        data[index++] = (byte) language;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,Language,data));
    }

    @Override
    public SendPack setConsoleMode(boolean enable){
        int index = 0;
        byte[] data = new byte[1];
        // Here true maps to 0x00 and false to 0x01, the reverse of the other boolean flags in this
        // class.
        data[index++] = enable?(byte) 0x00:(byte) 0x01;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,ConsoleMode,data));
    }

    @Override
    public SendPack setText(String text){
        return new SendPack();
    }

    @Override
    public SendPack setProduct(int leftOrRight,int foodId){
        int index = 0;
        byte[] data = new byte[2];
        data[index++] = (byte) leftOrRight;
        data[index++] = (byte) foodId;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,SetProduct,data));
    }

    @Override
    public SendPack setCookingTime(int leftOrRight,int hour,int minute,boolean blinking){
        int index = 0;
        byte[] data = new byte[4];
        data[index++] = (byte) leftOrRight;
        data[index++] = (byte) hour;
        data[index++] = (byte) minute;
        data[index++] = blinking?(byte) 0x01:(byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,CookingTime,data));
    }

    @Override
    public SendPack setTemp(int leftOrRight,int temp){
        int index = 0;
        byte[] data = new byte[2];
        data[index++] = (byte) leftOrRight;
        data[index++] = (byte) temp;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,SetTemp,data));
    }

    @Override
    public SendPack updateFirmwareRequest(int size,int version){
        // Size and version are each sent as two bytes, high first, so only their low 16 bits reach
        // the device. For example, a size of 70000 (0x11170) is sent as 0x11, 0x70.
        int index = 0;
        byte[] data = new byte[4];
        data[index++] = (byte) (size>>8);
        data[index++] = (byte) (size&0xff);
        data[index++] = (byte) (version>>8);
        data[index++] = (byte) (version&0xff);

        return cutPack(toFormatBaseData(APP_TO_DEVICE,UpdateFirmwareRequest,data));
    }

    /**
     * Payload is the 16-bit big-endian pack index followed by content unchanged.
     */
    @Override
    public SendPack sendFirmwareRequest(int packIndex,byte[] content){
        // The frame length is content.length + 6. A full 516-byte block from cutData gives a
        // 522-byte frame, about 27 chunks. That is close to the 28-chunk cap in cutPack, so larger
        // content is not fully emitted.
        int index = 0;
        byte[] data = new byte[2+content.length];
        data[index++] = (byte) (packIndex>>8);
        data[index++] = (byte) (packIndex&0xff);
        System.arraycopy(content,0,data,index,content.length);

        return cutPack(toFormatBaseData(APP_TO_DEVICE,SendFirmwareRequest,data));
    }

    @Override
    public SendPack implementFirmwareUpdate(byte[] crc32){
        int index = 0;
        // The bytes are copied as given, whatever their length.
        byte[] data = new byte[crc32.length];
        System.arraycopy(crc32,0,data,index,crc32.length);

        return cutPack(toFormatBaseData(APP_TO_DEVICE,ImplementFirmwareUpdate,data));
    }

    @Override
    public SendPack resetPairingStatus(){
        // With no payload arrays, the varargs are empty and the frame is just the 4-byte header.
        return cutPack(toFormatBaseData(APP_TO_DEVICE,ResetPairingStatus));
    }

    @Override
    public SendPack setFmAutoSeek(boolean enable){
        int index = 0;
        byte[] data = new byte[1];
        data[index++] = enable?(byte) 0x01:(byte) 0x00;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,SetFmAutoSeek,data));
    }



    @Override
    public byte[] toFormatBaseData(byte order1,byte order2, byte[]... params){
        int len = 0;
        int point = 0;
        //计算出data总长度
        for(byte[] data : params){
            len += data.length;
        }
        //总长加上两个头字节和两个长度字节
        len = len+2+2;
        byte[] tbuf = new byte[len];
        //order
        tbuf[point++] = order1;
        //包总长度的高位
        tbuf[point++] = (byte) (len>>8);
		/*包总长度的低位*/
        tbuf[point++] = (byte) (len&0xff);

        // The second code sits after the length bytes, so a frame reader must parse the length
        // before the command code.
        tbuf[point++] = order2;



        // Several payload arrays are joined in argument order. The length field already counts all
        // of them.
        for(byte[] data : params){
            len = data.length;
            System.arraycopy(data,0,tbuf,point,len);
            point+=len;
        }


        return tbuf;
    }

    @Override
    public SendPack cutPack(byte[] data){
        SendPack spk = new SendPack();
        int index = 0,in;
        byte[] b;
        List<byte[]> list = new ArrayList<>();

        boolean finish = false;
        final int SEND_LENGTH = 20;
        for(int i=0;i<28;i++){
            b = new byte[SEND_LENGTH];
            in=0;
            //后续分包若以特殊字节开头，则先插入0xEB
            if((index>0) && (((data[index]==(byte)0xBE) | (data[index]==(byte)0xAC) | (data[index]==(byte)0xEB)))){
                b[in++]=(byte)0xEB;
                for (int j=0;j<SEND_LENGTH-1;j++){
                    b[in++] = data[index++];
                    // finish is set right after the last byte is copied, so the outer loop stops
                    // without making an empty chunk.
                    if(index>=data.length){
                        finish=true;
                        break;
                    }
                }
            }else{
                for (int j=0;j<SEND_LENGTH;j++){
                    b[in++] = data[index++];
                    if(index>=data.length){
                        finish=true;
                        break;
                    }
                }
            }
            // Only a chunk that ran out of data is shorter than its buffer. It is trimmed to the
            // bytes filled, while full chunks keep their 20-byte array.
            if(b.length>in){
                byte[] bb = new byte[in];
                System.arraycopy(b,0,bb,0,in);
                in=0;
                b = new byte[bb.length];
                System.arraycopy(bb,0,b,0,bb.length);
            }
            list.add(b);
            if(finish){
                break;
            }
        }

        spk.setList(list);
        return spk;
    }

    @Override
    public long bytes2LongH(byte[] byteNum) {
        long num = 0;
        for (int ix = 0; ix < byteNum.length; ++ix) {
            num <<= 8;
            num |= byteNum[ix] & 0xff;
        }
        return num;
    }


    @Override
    public SendPack getAllCookbook(){
        return new SendPack();
    }

    @Override
    public SendPack getCurrentStatus(int leftOrRight){

        return new SendPack();
    }

    @Override
    public CurrentStatus tranform2CurrentStatus(byte[] content){
        CurrentStatus cs = new CurrentStatus();

        return cs;
    }

    @Override
    public SendPack getDateAndTime(){
        // The frame is 0xAC 0x00 0x04 0x80, a single 4-byte chunk.
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetTimeAndDate));
    }

    @Override
    public SendPack getProgramData(int leftOrRight){
        // The only payload byte is the side selector, cut to 8 bits.
        int index = 0;
        byte[] data = new byte[1];
        data[index++] = (byte) leftOrRight;

        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetProgramData,data));
    }

    @Override
    public SendPack getTemp(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetTemp));
    }

    @Override
    public SendPack getFmData(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetFmData));
    }

    @Override
    public SendPack getReservationTimer(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetReservationTimer));
    }

    @Override
    public SendPack getCookingStatus(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetCookingStatus));
    }

    @Override
    public SendPack getLanguage(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetLanguage));
    }

    @Override
    public SendPack getProgramName(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetProgramName));
    }

    @Override
    public SendPack getFirmwareVersion(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetFirmwareVersion));
    }

    @Override
    public SendPack getWeight(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetWeight));
    }

    @Override
    public SendPack getVolume(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetVolume));
    }

    @Override
    public SendPack getPairingStatus(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,GetPairingStatus));
    }

    @Override
    public List<byte[]> cutData(byte[] data){
        List<byte[]> fileDataList = new ArrayList<>();
        final int PACK_LENGTH = 512;
        int index = 0,pack_num=0;
        int len = data.length;
        pack_num = len/PACK_LENGTH;
        //分包
        //前4个字节表示该包的信息：第0-1个字节表示包的序号；第2-3个字节为保留位
        for(int i=0;i<pack_num;i++){
            byte[] b = new byte[PACK_LENGTH+4];
            //包的序号
            b[0] = (byte) (i>>8);
            b[1] = (byte) (i&0xff);
            //保留位
            b[2] = 0;
            b[3] = 0;
            //拷贝PACK_LENGTH字节
            System.arraycopy(data,index,b,4,PACK_LENGTH);
            index += PACK_LENGTH;
            fileDataList.add(b);
        }
        // When the length is an exact multiple of 512, no trailing block is added, so the last
        // block is always non-empty.
        int remainder = len%PACK_LENGTH;
        if(remainder>0){
            byte[] b = new byte[remainder+4];
            //包的序号
            b[0] = (byte) (pack_num>>8);
            b[1] = (byte) (pack_num&0xff);
            //保留位
            b[2] = 0;
            b[3] = 0;
            //拷贝剩余字节
            System.arraycopy(data,index,b,4,remainder);
            fileDataList.add(b);
        }

        return fileDataList;
    }

    @Override
    public SendPack sendUpdatePackHead(byte[] data){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_HEAD,data));
    }

    @Override
    public SendPack sendUpdatePackContent(byte[] data){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_CONTENT,data));
    }

    @Override
    public SendPack sendUpdatePackCheck(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_CHECK));
    }

    @Override
    public SendPack sendUpdatePackConfirm(){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_CONFIRM));
    }

    @Override
    public SendPack send5StepFirstPart(int leftOrRight, List<StepMsg> list){
        // The 16-byte payload is the side byte plus five steps of three bytes (condition,
        // temperature, time), each cut to 8 bits. With fewer than five steps the unused bytes stay
        // 0. A sixth step would write past index 15 and throw ArrayIndexOutOfBoundsException.
        int index = 0;
        byte[] data = new byte[16];
        data[index++] = (byte) leftOrRight;
        for(int i=0;i<list.size();i++){
            StepMsg sm = list.get(i);
            data[index++]=(byte) sm.getCondition();
            data[index++]=(byte) sm.getTemp();
            data[index++]=(byte) sm.getTime();
        }
        return cutPack(toFormatBaseData(APP_TO_DEVICE,PART1,data));
    }

    @Override
    public SendPack send5StepSecondPart(int leftOrRight, List<StepMsg> list){
        // The layout and limits match send5StepFirstPart; only the command code PART2 differs.
        int index = 0;
        byte[] data = new byte[16];
        data[index++] = (byte) leftOrRight;
        for(int i=0;i<list.size();i++){
            StepMsg sm = list.get(i);
            data[index++]=(byte) sm.getCondition();
            data[index++]=(byte) sm.getTemp();
            data[index++]=(byte) sm.getTime();
        }
        return cutPack(toFormatBaseData(APP_TO_DEVICE,PART2,data));
    }

    @Override
    public SendPack send5StepThirdPart(int leftOrRight, List<StepMsg> list){
        // The layout and limits match send5StepFirstPart; only the command code PART3 differs.
        int index = 0;
        byte[] data = new byte[16];
        data[index++] = (byte) leftOrRight;
        for(int i=0;i<list.size();i++){
            StepMsg sm = list.get(i);
            data[index++]=(byte) sm.getCondition();
            data[index++]=(byte) sm.getTemp();
            data[index++]=(byte) sm.getTime();
        }
        return cutPack(toFormatBaseData(APP_TO_DEVICE,PART3,data));
    }

    /**
     * The step count shares the second byte with the sub-codes used below, so step counts 0x00 and
     * 0x10 to 0x14 produce the same bytes as those requests.
     */
    @Override
    public SendPack sendStartDIY(int leftOrRight,int stepCount){
        // The frame is six bytes: 0xAC, 0x00, 0x06, 0x30, then the side and the step count.
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) stepCount;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendStopDIY(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x00;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendGetCurrentDIYStep(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x10;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendGetDIYFirst5Step(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x11;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendGetDIYSecond5Step(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x12;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendGetDIYThird5Step(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x13;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendModifyDeviceName(String name){
        // String.getBytes() with no charset uses the platform default charset, so the bytes sent
        // depend on the JVM. The length is not limited before framing.
        byte[] data = name.getBytes();
        return cutPack(toFormatBaseData(APP_TO_DEVICE,MODIFY_NAME,data));
    }

    @Override
    public SendPack sendSelectLeftOrRight(int leftOrRight){
        byte[] data = new byte[2];
        data[0] = (byte) leftOrRight;
        data[1] = (byte) 0x14;
        return cutPack(toFormatBaseData(APP_TO_DEVICE,START_DIY,data));
    }

    @Override
    public SendPack sendUpdatePack4Cooker1(byte[] data){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_REQUEST,data));
    }

    @Override
    public SendPack sendUpdatePack4Cooker2(byte[] data){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_TRANSMITS,data));
    }

    @Override
    public SendPack sendUpdatePack4Cooker3(byte[] data){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,UPDATE_ORDER_UPDATE,data));
    }



    @Override
    public SendPack sendDevicePassword(byte[] password){
        return cutPack(toFormatBaseData(APP_TO_DEVICE,SEND_PWD,password));
    }


}
