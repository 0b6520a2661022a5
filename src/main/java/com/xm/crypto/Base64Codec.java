/*
 * Converts bytes to and from standard Base64 text using the A–Z, a–z, 0–9, +, / alphabet with =
 * padding. Two lookup tables, filled once in the static block, drive both directions: encode maps
 * each 6-bit group to a character, and decode maps characters back and marks every other character
 * as invalid. decode first squeezes out spaces, tabs, CR and LF in place, then checks length,
 * characters and padding, and returns null for malformed or null input. encode returns null for
 * null and an empty string for an empty array.
 */
package com.xm.crypto;

public final class Base64Codec {
    private static final int ASCII_SIZE = 128;
    private static final int SIXTY_FOUR = 64;
    private static final int BITS_PER_TRIPLET = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int NIBBLE_SIZE = 16;
    private static final int SEXTET_BITS = 4;
    private static final int HIGH_BIT_MASK = -128;
    private static final char PAD_CHAR = '=';
    private static final boolean FLAG = false;

    /**
     * Indexed by character code below 128; characters outside the alphabet hold (byte) 0xFF.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    private static final char[] ENCODE_TABLE = new char[SIXTY_FOUR];

    static {
        for (int i = 0; i < ASCII_SIZE; i++) {
            // (byte) 0xFF equals -1, the value isBase64Char treats as outside the alphabet, so =
            // and whitespace stay invalid.
            DECODE_TABLE[i] = (byte) 0xFF;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    private static boolean isPadding(char ch) {
        return ch == PAD_CHAR;
    }

    private static boolean isBase64Char(char ch) {
        // The ch < 128 test comes first, so characters beyond ASCII never index past the table.
        return ch < ASCII_SIZE && DECODE_TABLE[ch] != -1;
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // numBits is eight per byte, so remainder can only be 0, 8 or 16, meaning zero, one or two
        // bytes left after the full groups of three.
        int numBits = data.length << 3;
        if (numBits == 0) {
            return "";
        }
        int remainder = numBits % BITS_PER_TRIPLET;
        int numTriplets = numBits / BITS_PER_TRIPLET;
        // Output is four characters per full or partial group; 5 bytes give 40 bits, one triplet,
        // remainder 16 and an 8-character result.
        char[] result = new char[(remainder != 0) ?
                (numTriplets + 1) << 2 : numTriplets << 2];
        int resultIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numTriplets; i++) {
            byte b1 = data[dataIndex++];
            byte b2 = data[dataIndex++];
            byte b3 = data[dataIndex++];
            byte highNibble2 = (byte) (b2 & 0x0f);
            byte lowBits1 = (byte) (b1 & 0x03);
            // Bytes are signed, so >> sign-extends negatives; the XOR clears the two copied sign
            // bits in the low byte and the cast drops the rest. For 0x80 (-128), b1 >> 2 is -32,
            // and XOR 0xc0 leaves 0x20 = 32, its top six bits.
            byte high1 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) :
                    (byte) ((b1 >> 2) ^ 0xc0);
            byte high2 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4) :
                    (byte) ((b2 >> 4) ^ 0xf0);
            byte high3 = (b3 & ~0x7f) == 0 ? (byte) (b3 >> 6) :
                    (byte) ((b3 >> 6) ^ 0xfc);
            // For "Man" (0x4D 0x61 0x6E) the four indices are 19, 22, 5 and 46, giving "TWFu".
            result[resultIndex++] = ENCODE_TABLE[high1];
            result[resultIndex++] = ENCODE_TABLE[lowBits1 << 4 | high2];
            result[resultIndex++] = ENCODE_TABLE[highNibble2 << 2 | high3];
            result[resultIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }
        // One leftover byte yields two characters and two pads: "M" gives indices 19 and 1 << 4 =
        // 16, so "TQ==".
        if (remainder == BITS_PER_BYTE) {
            byte b1 = data[dataIndex];
            byte lowBits = (byte) (b1 & 0x03);
            byte high = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) :
                    (byte) ((b1 >> 2) ^ 0xc0);
            result[resultIndex++] = ENCODE_TABLE[high];
            result[resultIndex++] = ENCODE_TABLE[lowBits << 4];
            result[resultIndex++] = PAD_CHAR;
            result[resultIndex] = PAD_CHAR;
        } else if (remainder == NIBBLE_SIZE) {
            byte b1 = data[dataIndex];
            byte b2 = data[dataIndex + 1];
            byte nibble2 = (byte) (b2 & 0x0f);
            byte lowBits1 = (byte) (b1 & 0x03);
            byte high1 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2) :
                    (byte) ((b1 >> 2) ^ 0xc0);
            byte high2 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4) :
                    (byte) ((b2 >> 4) ^ 0xf0);
            result[resultIndex++] = ENCODE_TABLE[high1];
            result[resultIndex++] = ENCODE_TABLE[lowBits1 << 4 | high2];
            result[resultIndex++] = ENCODE_TABLE[nibble2 << 2];
            result[resultIndex] = PAD_CHAR;
        }
        return new String(result);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] data = encoded.toCharArray();
        // Whitespace is removed in place first, so the length check counts only the remaining
        // characters.
        int len = compactWhitespace(data);
        // Lengths that are not a multiple of four are rejected, while empty or whitespace-only
        // text passes with zero quads and gives an empty array.
        if (len % 4 != 0) {
            return null;
        }
        int numQuads = len / 4;
        if (numQuads == 0) {
            return new byte[0];
        }
        // Sized for a final quad without padding; the padded branches copy into a shorter array.
        byte[] result = new byte[numQuads * 3];
        int dataIndex = 0;
        int resultIndex = 0;
        byte b1, b2, b3, b4;
        // All quads but the last must be four alphabet characters, so an = anywhere before the
        // final quad makes the result null.
        for (int i = 0; i < numQuads - 1; i++) {
            char c1 = data[dataIndex++];
            char c2 = data[dataIndex++];
            char c3 = data[dataIndex++];
            char c4 = data[dataIndex++];
            if (!isBase64Char(c1) || !isBase64Char(c2) ||
                    !isBase64Char(c3) || !isBase64Char(c4)) {
                return null;
            }
            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            // Four 6-bit values pack into three bytes: b1 with the top 2 bits of b2, the low 4 of
            // b2 with the top 4 of b3, then the low 2 of b3 with b4; the byte casts drop the
            // higher bits.
            result[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            result[resultIndex++] = (byte) (((b2 & 0xf) << 4) |
                    ((b3 >> 2) & 0xf));
            result[resultIndex++] = (byte) ((b3 << 6) | b4);
        }
        char c1 = data[dataIndex++];
        char c2 = data[dataIndex++];
        if (!isBase64Char(c1) || !isBase64Char(c2)) {
            return null;
        }
        b1 = DECODE_TABLE[c1];
        b2 = DECODE_TABLE[c2];
        char c3 = data[dataIndex++];
        char c4 = data[dataIndex++];
        // In the final quad only the last two characters may be =, either both or just the fourth;
        // = followed by an alphabet character returns null.
        if (!isBase64Char(c3) || !isBase64Char(c4)) {
            if (isPadding(c3) && isPadding(c4)) {
                // With == the low four bits of b2 carry no data and must be zero: in "TQ==", b2 is
                // 16 and 16 & 0xf is 0, so the single byte is 19 << 2 | 1 = 77, 'M'.
                if ((b2 & 0xf) != 0) {
                    return null;
                }
                // Copies the bytes of all earlier quads; resultIndex already equals numQuads * 3 -
                // 3, the first free slot.
                byte[] tmp = new byte[numQuads * 3 - 2];
                System.arraycopy(result, 0, tmp, 0, numQuads * 3 - 3);
                tmp[resultIndex] = (byte) ((b1 << 2) | (b2 >> 4));
                return tmp;
            } else if (isBase64Char(c3) && isPadding(c4)) {
                b3 = DECODE_TABLE[c3];
                // With one = the low two bits of b3 must be zero: in "TWE=", b3 is 4, and the
                // bytes are 77 and (6 << 4) | 1 = 97, "Ma".
                if ((b3 & 0x3) != 0) {
                    return null;
                }
                byte[] tmp = new byte[numQuads * 3 - 1];
                System.arraycopy(result, 0, tmp, 0, numQuads * 3 - 3);
                tmp[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                tmp[resultIndex] = (byte) (((b2 & 0xf) << 4) |
                        ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;
            }
        } else {
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            result[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            result[resultIndex++] = (byte) (((b2 & 0xf) << 4) |
                    ((b3 >> 2) & 0xf));
            result[resultIndex] = (byte) ((b3 << 6) | b4);
            return result;
        }
    }

    private static int compactWhitespace(char[] data) {
        // Moves each kept character down to the next free slot of the same array, so the input
        // copy is overwritten and entries past the returned length are leftovers.
        int newSize = 0;
        if (data == null) {
            return newSize;
        }
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }
}
