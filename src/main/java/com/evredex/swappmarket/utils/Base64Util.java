package com.evredex.swappmarket.utils;

/**
 * Standard Base64 with the '+' and '/' alphabet and '=' padding. encode and decode return null for
 * null input, and decode also returns null for any malformed input instead of throwing.
 */
public final class Base64Util {

    // Constants

    /** The size of the ASCII character set. */
    private static final int ASCII_SIZE = 128;

    /** The number of encoded character values. */
    private static final int ALPHABET_SIZE = 64;

    /** The number of bits per group. */
    private static final int BITS_PER_GROUP = 24;

    /** The number of bits per byte. */
    private static final int BITS_PER_BYTE = 8;

    /** The number of bits in two bytes. */
    private static final int NIBBLE_BITS = 16;

    private static final int HALF_BYTE_SHIFT = 4;

    /** Mask of the sign bit of a byte. */
    private static final int SIGN_BIT_MASK = ~Byte.MAX_VALUE;

    private static final char PAD_CHAR = '=';

    private static final boolean URL_SAFE = false;

    // Data

    /** The base64 decode table. */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];

    /**
     * The Base64 encode codes.
     *
     */
    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];
    static {
        // Every entry starts at -1 so that isBase64Char rejects any ASCII char not assigned below,
        // including '='.
        for (int i = 0; i < ASCII_SIZE; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }

        // Decode values: 'A'..'Z' -> 0..25, 'a'..'z' -> 26..51, '0'..'9' -> 52..61, e.g. 'c' ->
        // 28.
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

        // ENCODE_TABLE is the exact inverse of DECODE_TABLE, so a change to one needs the same
        // change to the other.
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

    /**
     * Returns whether or not the <code>octet</code> is whitespace.
     *
     * @param octet
     *            The value to test
     * @return <code>true</code> if the value is a space, carriage return,
     *         line feed or tab, <code>false</code> otherwise.
     */
    private static boolean isWhitespace(char octet) {
        return (octet == ' ' || octet == '\r' || octet == '\n' || octet == '\t');
    }

    private static boolean isPadding(char octet) {
        return (octet == PAD_CHAR);
    }

    /**
     * Returns whether or not the character is in base 64 alphabet.
     *
     * @param c
     *            The value to test
     * @return <code>true</code> if the value is defined in the the base 64
     *         alphabet, <code>false</code> otherwise.
     */
    private static boolean isBase64Char(char c) {
        // The range check must come first because DECODE_TABLE has only 128 entries and a char
        // above 127 would index past it.
        return c < ASCII_SIZE && DECODE_TABLE[c] != -1;
    }

    /**
     * Encode a byte array to a string in Base64.
     *
     * @param imageData
     *            The byte array
     * @return The byte array encoded in Base64
     */
    public static String encode(byte[] imageData) {
        if (imageData == null) {
            return null;
        }

        // Example: 5 bytes = 40 bits gives 1 triplet with a remainder of 16, so 8 chars are
        // output. The remainder is always 0, 8 or 16.
        int dataBits = imageData.length * BITS_PER_BYTE;
        int fewerThan24bits = dataBits % BITS_PER_GROUP;
        int numberTriplets = dataBits / BITS_PER_GROUP;
        char encodedData[] = null;

        int encodedDataLength = numberTriplets * 4;
        if (fewerThan24bits != 0) {
            // data not divisible by 24 bit
            encodedDataLength += 4;
        }

        encodedData = new char[encodedDataLength];

        byte x, y, z, w, u, v;
        int i;
        byte j, k, impact;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (i = 0; i < numberTriplets; i++) {

            x = imageData[dataIndex++];
            y = imageData[dataIndex++];
            z = imageData[dataIndex++];
            w = (byte) (y & 0x0F);
            impact = (byte) (x & 0x03);

            // >> on a negative byte copies the sign bit, and the XOR clears those copied bits so
            // the index stays in 0..63, e.g. x = (byte) 0xFF gives 63.
            byte valueA = ((x & SIGN_BIT_MASK) == 0) ? (byte) (x >> 2)
                    : (byte) ((x) >> 2 ^ 0xc0);

            byte valueB = ((y & SIGN_BIT_MASK) == 0) ? (byte) (y >> 4)
                    : (byte) ((y) >> 4 ^ 0xf0);

            byte valueC = ((z & SIGN_BIT_MASK) == 0) ? (byte) (z >> 6)
                    : (byte) ((z) >> 6 ^ 0xfc);
            // The low 4 bits of y move to bits 2..5 of the third sextet, and the top 2 bits of z
            // fill bits 0..1.
            k = (byte) (w << 2);

            j = (byte) (z & 0x3F);
            encodedData[encodedIndex++] = ENCODE_TABLE[valueA];
            // The second sextet is the low 2 bits of x in bits 4..5 plus the top 4 bits of y.
            encodedData[encodedIndex++] = ENCODE_TABLE[valueB | (impact << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[valueC | (k)];
            encodedData[encodedIndex++] = ENCODE_TABLE[j];
        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == 8) {
            x = imageData[dataIndex];
            // i is reused here as a 2-bit value because the triplet loop is finished with it.
            i = (byte) (x & 0x03);

            byte value0 = ((x & SIGN_BIT_MASK) == 0) ? (byte) (x >> 2)
                    : (byte) ((x) >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = ENCODE_TABLE[value0];
            encodedData[encodedIndex++] = ENCODE_TABLE[(i << 4)];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else if (fewerThan24bits == NIBBLE_BITS) {
            x = imageData[dataIndex++];
            y = imageData[dataIndex];
            w = (byte) (y & 0x0F);
            impact = (byte) (x & 0x03);
            k = (byte) (w << 2);
            byte value0 = ((x & SIGN_BIT_MASK) == 0) ? (byte) (x >> 2)
                    : (byte) ((x) >> 2 ^ 0xc0);
            byte value1 = ((y & SIGN_BIT_MASK) == 0) ? (byte) (y >> 4)
                    : (byte) ((y) >> 4 ^ 0xf0);
            encodedData[encodedIndex++] = ENCODE_TABLE[value0];
            encodedData[encodedIndex++] = ENCODE_TABLE[value1 | (impact << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[k];
            encodedData[encodedIndex++] = PAD_CHAR;
        }

        return new String(encodedData);
    }

    /**
     * 解码base64
     *
     * @param data
     *            The byte array to decode
     * @return The byte array decoded from Base64
     */
    public static byte[] decode(String data) {
        byte[] decodedData = null;

        if (data == null) {
            return null;
        }

        // Whitespace is compacted inside this copy, so the caller's string is not changed.
        char[] base64Data = data.toCharArray();
        // remove white spaces
        int len = removeWhitespace(base64Data);

        // Unpadded input whose length is not a multiple of 4 after whitespace removal returns
        // null.
        if (len % 4 != 0) {
            // should be divisible by four
            return decodedData;
        }

        int numberQuadruple = len / 4;

        // Empty or whitespace-only input decodes to an empty array, not null.
        if (numberQuadruple == 0) {
            decodedData = new byte[0];
            return decodedData;
        }

        // the number of decoded bytes in the byte returned by this method
        int decodedDataLength = 0;

        // the shorter array returned when the last quadruple is padded
        byte[] quadruple = null;

        char d1, d2, d3, d4;

        byte b1, b2, b3, b4;

        int i;
        int encodedIndex = 0;
        int dataIndex = 0;
        // Sized for a full 3 bytes per quadruple, and replaced by a shorter copy when the last
        // quadruple is padded.
        decodedData = new byte[(numberQuadruple) * 3];

        // Every quadruple but the last. '=' fails isBase64Char here, so padding anywhere before
        // the end returns null.
        for (i = 0; i < numberQuadruple - 1; i++) {
            if (!isBase64Char(d1 = base64Data[dataIndex++])
                    || !isBase64Char(d2 = base64Data[dataIndex++])
                    || !isBase64Char(d3 = base64Data[dataIndex++])
                    || !isBase64Char(d4 = base64Data[dataIndex++])) {

                return null;
            } else {

                b1 = DECODE_TABLE[d1];
                b2 = DECODE_TABLE[d2];
                b3 = DECODE_TABLE[d3];
                b4 = DECODE_TABLE[d4];
                decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                // The byte cast keeps only the low 8 bits, so b3 << 6 contributes just b3's low 2
                // bits.
                decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
            }
        }

        // The last quadruple is handled on its own because it is the only one that may carry
        // padding.
        if (!isBase64Char(d1 = base64Data[dataIndex++])
                || !isBase64Char(d2 = base64Data[dataIndex++])) {
            return null;// if found "no valid base-64 character"
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isBase64Char(d3) || !isBase64Char(d4)) {// Check if they are
            // reserved characters
            if (isPadding(d3) && isPadding(d4)) {
                // "xx==" carries only 8 data bits, so the low 4 bits of the second char must be
                // zero. "TR==" therefore returns null.
                if ((b2 & 0xf) != 0)// last 4 bits should be zero
                {
                    return null;
                }

                // After the loop i is numberQuadruple - 1 and encodedIndex is i * 3, e.g.
                // "TWFuTQ==" gives 3 + 1 = 4 bytes.
                decodedDataLength = i * 3 + 1;
                quadruple = new byte[decodedDataLength];
                System.arraycopy(decodedData, 0, quadruple, 0, i * 3);
                decodedData = quadruple;
                decodedData[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);

            } else if (!isPadding(d3) && isPadding(d4)) {
                b3 = DECODE_TABLE[d3];
                // "xxx=" carries 16 data bits, so the low 2 bits of the third char must be zero.
                if ((b3 & 3) != 0)// last 2 bits should be zero
                {
                    return null;
                }

                decodedDataLength = i * 3 + 2;
                quadruple = new byte[decodedDataLength];
                System.arraycopy(decodedData, 0, quadruple, 0, i * 3);
                decodedData = quadruple;
                decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            } else {
                // Any other pattern in the last two positions, such as '=' followed by a data
                // char, returns null.
                return null;
            }
        } else {// No PAD e.g 3cQl
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);

        }

        return decodedData;
    }

    /**
     * Removes whitespace from the char array in place and returns the
     * number of remaining characters.
     *
     */
    private static int removeWhitespace(char[] data) {
        // Compacts in place, and chars past the returned length are stale and must be ignored.
        if (data == null) {
            // nothing to do
            return 0;
        }

        // count characters that's not whitespace
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

}
