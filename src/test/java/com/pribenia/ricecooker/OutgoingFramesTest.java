/*
 * Checks the frames that BleTransformerUtilsImpl builds for writing to the cooker. A frame is
 * 0xAC, a two-byte big-endian total length, the command, then its data. Builders return a holder
 * whose getList gives the frame cut into chunks of at most 20 bytes, where a continuation chunk
 * may lead with an added 0xEB. cutData splits a firmware image into indexed blocks of up to 512
 * bytes.
 */
package com.pribenia.ricecooker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

public class OutgoingFramesTest {

    private final BleTransformerUtilsImpl ble = new BleTransformerUtilsImpl();

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void headerCarriesTotalLengthAndCommand() {
        // Length 7 counts the 4 header bytes plus the 3 data bytes, and the arrays follow in
        // argument order.
        assertArrayEquals(b(0xAC, 0x00, 0x07, 0x10, 1, 2, 3),
                ble.toFormatBaseData((byte) 0xAC, (byte) 0x10, b(1, 2), b(3)));
        List<byte[]> poll = ble.getProgramData(1).getList();
        assertEquals(1, poll.size());
        assertArrayEquals(b(0xAC, 0x00, 0x05, 0x81, 0x01), poll.get(0));
        assertArrayEquals(b(0xAC, 0x00, 0x04, 0x85), ble.getCookingStatus().getList().get(0));
        // The arguments map byte for byte after command 02: 0, 13, 4, 0, 30 = 0x1E, 50 = 0x32, and
        // true as 1, for a total length of 11.
        assertArrayEquals(b(0xAC, 0x00, 0x0B, 0x02, 0x00, 0x0D, 0x04, 0x00, 0x1E, 0x32, 0x01),
                ble.selectProgramBeforeRun(0, 13, 4, 0, 30, 50, true).getList().get(0));
    }

    @Test
    public void longFramesAreCutInto20ByteChunksWithContinuationEscape() {
        byte[] data = new byte[16];
        data[14] = (byte) 0xEB;
        data[15] = 7;
        // 16 data bytes give a 22-byte frame, so 2 bytes sit before the data; bytes 20 and 21
        // spill into a second chunk without an escape because they are 0.
        List<byte[]> plain = ble.sendFirmwareRequest(1, new byte[16]).getList();
        assertEquals(2, plain.size());
        assertEquals(20, plain.get(0).length);
        assertArrayEquals(b(0, 0), plain.get(1));

        // frame byte 20 is 0xEB, so the second chunk starts with an added 0xEB
        List<byte[]> escaped = ble.sendFirmwareRequest(1, data).getList();
        assertArrayEquals(b(0xEB, 0xEB, 7), escaped.get(1));

        // a 45-byte frame: escaped chunk carries 19 frame bytes, rest in a third chunk
        byte[] frame = new byte[45];
        frame[0] = (byte) 0xAC;
        frame[20] = (byte) 0xBE;
        // A 0xBE at frame byte 20 is escaped as well, so the second chunk holds EB plus frame
        // bytes 20..38 and the third holds the last 6, bytes 39..44.
        List<byte[]> chunks = ble.cutPack(frame).getList();
        assertEquals(3, chunks.size());
        assertEquals(20, chunks.get(1).length);
        assertEquals((byte) 0xEB, chunks.get(1)[0]);
        assertEquals(6, chunks.get(2).length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Dropping a leading 0xEB from every chunk after the first must rebuild the frame exactly.
        for (int i = 0; i < chunks.size(); i++) {
            byte[] c = chunks.get(i);
            int from = i > 0 && c[0] == (byte) 0xEB ? 1 : 0;
            joined.write(c, from, c.length - from);
        }
        assertArrayEquals(frame, joined.toByteArray());
    }

    @Test
    public void cutDataMakes512ByteBlocksWithBigEndianIndex() {
        byte[] image = new byte[512 * 256 + 3];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i / 512);
        // 131075 bytes give 256 full blocks and one block of 3 bytes. Each image byte holds its
        // block number, so the data bytes of block 256 are (byte) 256 = 0.
        List<byte[]> blocks = ble.cutData(image);
        assertEquals(257, blocks.size());
        // Each block starts with its index as two big-endian bytes followed by two zero bytes,
        // then up to 512 data bytes; block 1 begins 00 01 00 00 and is 516 bytes long.
        assertArrayEquals(b(0, 1, 0, 0), java.util.Arrays.copyOf(blocks.get(1), 4));
        assertEquals(516, blocks.get(1).length);
        assertEquals(1, blocks.get(1)[4]);
        byte[] last = blocks.get(256);
        // The last block is not padded: index 0x0100 as 01 00, two zeros, then its 3 data bytes.
        assertArrayEquals(b(1, 0, 0, 0, 0, 0, 0), last);
    }
}
