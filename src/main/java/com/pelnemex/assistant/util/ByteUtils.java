/*
 * Big-endian packing and unpacking for code-link packets. toBytes(short) followed by appendLong
 * builds the 10-byte header; for example, command 107 with length 1 gives 00 6B 00 00 00 00 00 00
 * 00 01.
 */
package com.pelnemex.assistant.util;

/**
 * Big-endian conversions for the code-link packets: a 2-byte command, an 8-byte content length,
 * then the content.
 */
public class ByteUtils {

    public static short toShort(byte[] bytes, int offset, int length) {
        short value = 0;
        for (int i = offset; i < offset + length; i++) {
            // Each step shifts left and ORs in the next byte, most significant first; for example,
            // 00 6B gives 107. With length above 2, only the last two bytes survive the short
            // cast.
            value = (short) ((value << 8) | (bytes[i] & 0xff));
        }
        return value;
    }

    public static byte[] toBytes(short value) {
        // The high byte comes first, and each cast keeps only the low 8 bits.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] toBytes(byte value) {
        return new byte[]{value};
    }

    public static byte[] appendLong(byte[] head, long value) {
        byte[] result = new byte[head.length + 8];
        System.arraycopy(head, 0, result, 0, head.length);
        for (int i = 0; i < 8; i++) {
            // i = 0 writes bits 56 to 63, so the most significant byte of the long comes right
            // after the head.
            result[head.length + i] = (byte) (value >> (56 - 8 * i));
        }
        return result;
    }
}
