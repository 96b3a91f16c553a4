/*
 * Feeds raw notification bytes to ResponseMsgTransformerUtils and checks the JSON it builds. Each
 * test writes a frame as ints; decode casts them to bytes, transformerMsg turns them into JSON
 * text, and Gson maps that to ReceiveBlueDataInfo. Its id tells the frame kind, and its content is
 * a second JSON string that is parsed into CurrentTimeInfo, CurrentStatusInfo or VersionInfo, or
 * read as a raw JsonObject. Frames led by 0x5A carry data fields, while those led by 0xA5 and 0xA9
 * carry a single status byte.
 */
package com.pribenia.ricecooker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdedex.electriccooker.domain.CurrentStatusInfo;
import com.galdedex.electriccooker.domain.CurrentTimeInfo;
import com.galdedex.electriccooker.domain.ReceiveBlueDataInfo;
import com.galdedex.electriccooker.domain.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class IncomingFramesTest {

    private final Gson gson = new Gson();

    /**
     * The int-to-byte cast lets frames be written as 0x.. literals; 0xC8 becomes the byte -56, so
     * the decoder has to mask it to read 200.
     */
    private ReceiveBlueDataInfo decode(int... v) {
        byte[] msg = new byte[v.length];
        for (int i = 0; i < v.length; i++) msg[i] = (byte) v[i];
        return gson.fromJson(new ResponseMsgTransformerUtils().transformerMsg(msg), ReceiveBlueDataInfo.class);
    }

    @Test
    public void programDataGivesSideProgramAndRemainingTime() {
        // After the 5A 81 header the bytes read as side 1, program 0x0D = 13, an unchecked byte,
        // temperature 0xC8 = 200, then 0x00 0x1E with 0x1E = 30 as cookMinute, remaining time 1 h
        // 5 min, and keep-warm 1.
        ReceiveBlueDataInfo info = decode(0x5A, 0x81, 0x01, 0x0D, 0x04, 0xC8, 0x00, 0x1E, 0x01, 0x05, 0x01);
        assertEquals(3, info.id);
        CurrentTimeInfo t = gson.fromJson(info.content, CurrentTimeInfo.class);
        assertEquals("1", t.leftOrRight);
        assertEquals("13", t.programId);
        assertEquals("200", t.temp);
        assertEquals("30", t.cookMinute);
        assertEquals("1", t.workingHour);
        assertEquals("5", t.workingMinute);
        assertTrue(t.keepWarm);
    }

    @Test
    public void cookingStatusKeepsRawSignedErrorBytes() {
        ReceiveBlueDataInfo info = decode(0x5A, 0x85, 0x80, 0x0A, 0x00, 0x04);
        assertEquals(7, info.id);
        CurrentStatusInfo s = gson.fromJson(info.content, CurrentStatusInfo.class);
        // 0x80 stays -128 rather than 128: the error bytes come through as signed Java bytes,
        // unlike the status bytes after them, which read 0 and 4.
        assertArrayEquals(new int[] {-128, 10}, s.errorId);
        assertEquals("0", s.leftStatus);
        assertEquals("4", s.rightStatus);
    }

    @Test
    public void firmwareVersionIsHighByteFirst() {
        // The fields sit at fixed offsets, counted from 0x5A at 0, with a skipped byte between
        // them: bytes 2-3 (01 05) give 0x0105 = 261, bytes 5-6 give 2 and bytes 8-9 give 1.
        ReceiveBlueDataInfo info = decode(0x5A, 0x88, 0x01, 0x05, 0x00, 0x00, 0x02, 0x00, 0x00, 0x01);
        assertEquals(10, info.id);
        VersionInfo v = gson.fromJson(info.content, VersionInfo.class);
        assertEquals("261", v.frameVersion);
        assertEquals("2", v.receiveFrame);
        assertEquals("1", v.version);
    }

    @Test
    public void twoByteFieldsAndFmChannelsReadUnsignedAtTheirOffsets() {
        // Large values show that the two-byte fields are read unsigned: 0x0190 = 400 and 0x8001 =
        // 32769, not negative numbers.
        VersionInfo v = gson.fromJson(decode(0x5A, 0x88, 0x00, 0xC8, 0x00, 0x01, 0x90, 0x00, 0x80, 0x01).content, VersionInfo.class);
        assertEquals("200", v.frameVersion);
        assertEquals("400", v.receiveFrame);
        assertEquals("32769", v.version);

        // Two big-endian weights follow the header: 0x00C8 = 200 on the left and 0x012C = 300 on
        // the right.
        JsonObject w = JsonParser.parseString(decode(0x5A, 0x89, 0x00, 0xC8, 0x01, 0x2C).content).getAsJsonObject();
        assertEquals(200, w.get("leftWeight").getAsInt());
        assertEquals(300, w.get("rightWeight").getAsInt());

        // In this 22-byte frame, byte 3 is the channel index and bytes 4..21 form nine upper/lower
        // pairs; filling each byte with its own offset shows that pair 0 starts at byte 4 and pair
        // 8 ends at byte 21.
        int[] fm = new int[22];
        fm[0] = 0x5A;
        fm[1] = 0x83;
        fm[2] = 1;
        fm[3] = 3;
        for (int i = 4; i < 22; i++) fm[i] = i;
        JsonObject f = JsonParser.parseString(decode(fm).content).getAsJsonObject();
        assertEquals(3, f.get("channelIndex").getAsInt());
        JsonArray channels = f.getAsJsonArray("channels");
        assertEquals(4, channels.get(0).getAsJsonObject().get("upperChannel").getAsInt());
        assertEquals(21, channels.get(8).getAsJsonObject().get("lowerChannel").getAsInt());
    }

    @Test
    public void answersAndFinishFrames() {
        ReceiveBlueDataInfo ack = decode(0xA5, 0x05, 0x02);
        assertEquals(1, ack.id);
        assertEquals("2", ack.content);
        assertEquals("1", decode(0xA5, 0x02, 0x01).content);
        assertEquals("0", decode(0xA5, 0x02, 0x00).content);
        // Content is not always the raw status byte: 0xF6 gives "4".
        assertEquals("4", decode(0xA5, 0x11, 0xF6).content);
        // A frame with no status byte gives empty text. It is checked on transformerMsg directly
        // because Gson maps empty text to null, and decode's caller could then read no fields.
        assertEquals("", new ResponseMsgTransformerUtils().transformerMsg(new byte[] {(byte) 0xA5, 0x30}));

        // 0xA9 frames get id 15, and their content is the second byte as text, 0 or 1.
        ReceiveBlueDataInfo left = decode(0xA9, 0x00);
        assertEquals(15, left.id);
        assertEquals("0", left.content);
        assertEquals("1", decode(0xA9, 0x01).content);
    }
}
