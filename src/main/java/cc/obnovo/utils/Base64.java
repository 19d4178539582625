/*
 * Encodes bytes to padded Base64 text and decodes such text back, using two lookup tables built
 * once in the static initializer. encode turns every 3 input bytes into 4 characters and pads a
 * final 1- or 2-byte group with '='. decode first strips spaces, tabs and line breaks in place,
 * then reverses the mapping four characters at a time, allowing padding only in the last group,
 * and returns null for input it rejects instead of throwing.
 */
package cc.obnovo.utils;

public final class Base64 {
    private static char PAD_CHAR = '=';
    /**
     * Indexed by character code below 128; -1 marks characters outside the alphabet, which
     * isValidBase64Char checks.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE;

    static {
        // Every entry starts as -1 before the loops below assign the standard alphabet: upper-case
        // letters to 0-25, lower-case to 26-51, digits to 52-61, then plus and slash to 62 and 63.
        for (int i = 0; i < 128; ++i) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 90; i >= 65; --i) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (int i = 122; i >= 97; --i) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }

        for (int i = 57; i >= 48; --i) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        // Built as the exact inverse of DECODE_TABLE, so encode and decode use the same alphabet.
        ENCODE_TABLE = new char[64];
        for (int i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) (65 + i);
        }
        int k = 26;
        int i = 0;
        while (k <= 51) {
            ENCODE_TABLE[k] = (char) (97 + i);
            ++k;
            ++i;
        }
        k = 52;
        i = 0;
        while (k <= 61) {
            ENCODE_TABLE[k] = (char) (48 + i);
            ++k;
            ++i;
        }
        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }

    private static boolean isWhitespace(char ch) {
        return ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t'));
    }

    private static boolean isPadding(char ch) {
        return ch == PAD_CHAR;
    }

    private static boolean isValidBase64Char(char ch) {
        // The range check comes first, so characters of 128 and above are rejected without
        // indexing past the table.
        return (ch < '\u0080') && (DECODE_TABLE[ch] != -1);
    }

    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        // Four characters per started 3-byte group; for example 5 bytes are 40 bits, giving one
        // full segment and a remainder of 16, so 8 characters.
        int totalBits = raw.length * 8;
        int nRemainder = (totalBits % 24);
        int nSegments = (totalBits / 24);
        int Base64ByteSize = 4 * (nSegments + (nRemainder != 0 ? 1 : 0));

        char[] base64Bytes = new char[Base64ByteSize];

        int byteIndex = 0;
        int charIndex = 0;

        for (int nSegment = 0; nSegment < nSegments; ++nSegment) {
            byte byte0 = raw[byteIndex++];
            byte byte1 = raw[byteIndex++];
            byte byte2 = raw[byteIndex++];

            byte highFourBits8 = ((byte) (byte1 & 15));
            byte highFourBits6 = ((byte) (byte0 & 3));

            // Java shifts a negative byte with sign extension, so the XOR clears the copied sign
            // bits and keeps the result in 0..63; for byte0 = -1 the shift gives -1, and -1 ^ 192
            // cast to byte is 63, the top six bits of 0xFF. The masks 240 and 252 do the same for
            // shifts of 4 and 6.
            byte byte0FirstChar = (byte0 & 128) == 0 ? (byte) (byte0 >> 2)
                    : (byte) (byte0 >> 2 ^ 192);
            byte byte1FirstChar = (byte1 & 128) == 0 ? (byte) (byte1 >> 4)
                    : (byte) (byte1 >> 4 ^ 240);
            byte byte2FirstChar = (byte2 & 128) == 0 ? (byte) (byte2 >> 6)
                    : (byte) (byte2 >> 6 ^ 252);

            base64Bytes[charIndex++] = ENCODE_TABLE[byte0FirstChar];
            // The second character joins the low 2 bits of byte0, moved up by 4, with the top 4
            // bits of byte1.
            base64Bytes[charIndex++] = ENCODE_TABLE[(byte1FirstChar | highFourBits6 << 4)];
            base64Bytes[charIndex++] = ENCODE_TABLE[(byte2FirstChar | highFourBits8 << 2)];
            base64Bytes[charIndex++] = ENCODE_TABLE[(byte) (byte2 & 63)];
        }

        // One leftover byte gives two characters followed by two padding characters.
        if (nRemainder == 8) {
            byte byte0 = raw[byteIndex];
            byte highFourBits6 = ((byte) (byte0 & 3));
            byte byte0FirstChar = (byte0 & 128) == 0 ? (byte) (byte0 >> 2)
                    : (byte) (byte0 >> 2 ^ 192);
            base64Bytes[(charIndex++)] = ENCODE_TABLE[byte0FirstChar];
            base64Bytes[(charIndex++)] = ENCODE_TABLE[(byte) (highFourBits6 << 4)];
            base64Bytes[(charIndex++)] = PAD_CHAR;
            base64Bytes[(charIndex++)] = PAD_CHAR;
        } else if (nRemainder == 16) {
            byte byte0 = raw[byteIndex];
            byte byte1 = raw[(byteIndex + 1)];
            byte highFourBits8 = ((byte) (byte1 & 15));
            byte highFourBits6 = ((byte) (byte0 & 3));

            byte byte0FirstChar = (byte0 & 128) == 0 ? (byte) (byte0 >> 2)
                    : (byte) (byte0 >> 2 ^ 192);
            byte byte1FirstChar = (byte1 & 128) == 0 ? (byte) (byte1 >> 4)
                    : (byte) (byte1 >> 4 ^ 240);
            base64Bytes[(charIndex++)] = ENCODE_TABLE[byte0FirstChar];
            base64Bytes[(charIndex++)] = ENCODE_TABLE[(byte) (byte1FirstChar | highFourBits6 << 4)];
            base64Bytes[(charIndex++)] = ENCODE_TABLE[(byte) (highFourBits8 << 2)];

            // Two leftover bytes give three characters and one padding character, which fills the
            // last slot of the array.
            base64Bytes[(charIndex)] = PAD_CHAR;
        }

        return new String(base64Bytes);
    }

    public static byte[] decode(String base64Data) {
        if (base64Data == null) {
            return null;
        }

        char[] GETChars = base64Data.toCharArray();

        int GETIndex = 0;
        int encodedIndex = 0;
        // The returned count, not the array length, marks where the valid characters end after
        // whitespace is removed.
        int nextValidGet = stripWhitespace(GETChars);
        if ((nextValidGet % 4) != 0) {
            return null;
        }
        int GETChunks = nextValidGet / 4;
        // Empty or whitespace-only input gives an empty array rather than null.
        if (GETChunks == 0) {
            return new byte[0];
        }

        // Sized for full groups; a padded last group is copied into a shorter array below.
        byte[] decodedBytes = new byte[GETChunks * 3];

        // Every group except the last must be four alphabet characters, so '=' anywhere before the
        // last group is rejected.
        for (int nChunk = 0; nChunk < GETChunks - 1; ++nChunk) {
            char c = GETChars[(GETIndex++)];
            if (!isValidBase64Char(c)) {
                return null;
            }
            char c1 = GETChars[(GETIndex++)];
            if (!isValidBase64Char(c1)) {
                return null;
            }
            char c2 = GETChars[(GETIndex++)];
            if (!isValidBase64Char(c2)) {
                return null;
            }
            char c3 = GETChars[(GETIndex++)];
            if (!isValidBase64Char(c3)) {
                return null;
            }

            byte b0 = DECODE_TABLE[c];
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            decodedBytes[(encodedIndex++)] = ((byte) (b0 << 2 | b1 >> 4));
            decodedBytes[(encodedIndex++)] = ((byte) ((b1 & 15) << 4 | b2 >> 2 & 15));
            decodedBytes[(encodedIndex++)] = ((byte) (b2 << 6 | b3));
        }

        char c = GETChars[(GETIndex++)];
        if (!isValidBase64Char(c)) {
            return null;
        }
        char c1 = GETChars[(GETIndex++)];
        if (!isValidBase64Char(c1)) {
            return null;
        }
        byte b0 = DECODE_TABLE[c];
        byte b1 = DECODE_TABLE[c1];

        c = GETChars[(GETIndex++)];
        c1 = GETChars[(GETIndex++)];
        // In the last group, two padding characters give one byte, a single padding character in
        // the fourth slot gives two bytes, and four alphabet characters give three bytes.
        if ((!isValidBase64Char(c)) || (!isValidBase64Char(c1))) {
            if ((isPadding(c)) && (isPadding(c1))) {
                // Bits of b1 that do not reach the output byte must be zero; for b0 = 16 and b1 =
                // 16 the byte is 16 << 2 | 16 >> 4 = 65 and 16 & 15 is 0, so it is accepted, while
                // b1 = 17 is rejected.
                if ((b1 & 15) != 0)
                    return null;
                byte[] output = new byte[encodedIndex + 1];
                System.arraycopy(decodedBytes, 0, output, 0,
                        encodedIndex);
                output[encodedIndex] = ((byte) (b0 << 2 | b1 >> 4));
                return output;
            }
            if ((isValidBase64Char(c)) && (isPadding(c1))) {
                byte b2 = DECODE_TABLE[c];
                // Likewise the low 2 bits of b2 are unused with one padding character and must be
                // zero.
                if ((b2 & 3) != 0)
                    return null;
                byte[] output = new byte[encodedIndex + 2];
                System.arraycopy(decodedBytes, 0, output, 0,
                        encodedIndex);
                output[encodedIndex] = ((byte) (b0 << 2 | b1 >> 4));
                output[(encodedIndex + 1)] = ((byte) ((b1 & 15) << 4 | b2 >> 2 & 15));
                return output;
            }

            // Any other mix, such as padding only in the third slot or a non-alphabet character,
            // returns null.
            return null;
        }

        byte b2 = DECODE_TABLE[c];
        byte b3 = DECODE_TABLE[c1];

        decodedBytes[(encodedIndex++)] = ((byte) (b0 << 2 | b1 >> 4));
        decodedBytes[(encodedIndex++)] = ((byte) ((b1 & 15) << 4 | b2 >> 2 & 15));
        decodedBytes[(encodedIndex++)] = ((byte) (b2 << 6 | b3));

        return decodedBytes;
    }

    /**
     * Compacts the array in place by shifting non-whitespace characters forward; characters after
     * the returned count are leftovers.
     */
    private static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }

        int put = 0;
        int length = data.length;
        for (int pos = 0; pos < length; ++pos) {
            if (!isWhitespace(data[pos])) {
                data[(put++)] = data[pos];
            }
        }
        return put;
    }
}
