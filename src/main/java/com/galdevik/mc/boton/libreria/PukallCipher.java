/*
 * Encodes text with a Pukall-style stream cipher whose output letters are 'a' to 'p'. encryptText
 * splits the input into lines and sends each one to cryptChars, which resets every working field,
 * loads the key through setKey and then runs advanceState eight times per input byte to derive a
 * 16-bit chain value. That value masks the byte, and the key bytes are XORed with each plain byte,
 * so later output depends on earlier input. All working values are instance fields, so one
 * instance must not run two cryptChars calls at once. The static length and offset helpers stand
 * apart from the cipher.
 */
package com.galdevik.mc.boton.libreria;

import com.galdevik.mc.boton.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PukallCipher {
    private char tempD;
    private char tempA;
    private char mulConst;
    private char tempC;
    private char tempE;
    private char tempF;
    private char prevD;
    private char keyStream;
    private char index;
    private char chain;
    private char highByte;
    private char lowByte;
    private char loopIndex;
    private byte[] key = new byte[17];
    private char[] state = new char[8];
    private short currentByte;

    /**
     * Runs one mixing step on state slot index, using 16-bit char arithmetic that wraps mod 65536.
     * tempE and prevD carry over between calls, while tempF only serves as a swap register. The
     * new slot value and keyStream, its XOR with tempD, are stored, and index moves on to the next
     * slot.
     */
    private void advanceState() {
        this.tempD = (char) (this.prevD + this.index);
        this.tempA = this.state[this.index];
        this.tempC = 0x015a;
        this.mulConst = 0x4E35;

        this.tempF = this.tempA;
        this.tempA = this.tempE;
        this.tempE = this.tempF;
        this.tempF = this.tempA;
        this.tempA = this.tempD;
        this.tempD = this.tempF;

        // A multiplication is skipped when its operand is zero; in the second case tempC then
        // keeps the value swapped into it.
        boolean cond = (this.tempA != 0x0000);
        if (cond) {
            this.tempA *= this.mulConst;
        }

        this.tempF = this.tempA;
        this.tempA = this.tempC;
        this.tempC = this.tempF;

        cond = (this.tempA != 0x0000);
        if (cond) {
            this.tempA *= this.tempE;
            this.tempC = (char) (this.tempA + this.tempC);
        }

        this.tempF = this.tempA;
        this.tempA = this.tempE;
        this.tempE = this.tempF;

        this.tempA *= this.mulConst;
        this.tempD = (char) (this.tempC + this.tempD);
        this.tempA++;

        this.prevD = this.tempD;
        this.state[this.index] = this.tempA;
        this.keyStream = (char) (this.tempA ^ this.tempD);
        this.index++;
    }

    /**
     * Returns the encoded chars for one line. A key that setKey rejects leaves the key bytes as
     * zeroed below.
     */
    private char[] cryptChars(char[] clearText, String key, boolean forceLegacy) {
        int length = clearText.length;
        int midSubstanceChars = length;
        int messageOffset = 0;
        int inputLength = clearText.length;

        if (inputLength == 0) {
            return new char[0];
        }

        if (messageOffset + midSubstanceChars > inputLength) {
            midSubstanceChars = inputLength - messageOffset;
        }

        // In legacy mode every char becomes two letters (5 chars give 10). Otherwise the first two
        // pass through unchanged and the rest double, so 5 chars give (5-2)*2+2 = 8, and 1 char
        // gives 1.
        int cipherLength = forceLegacy ? midSubstanceChars << 1
                : midSubstanceChars < 2 ? midSubstanceChars : (midSubstanceChars - 2 << 1) + 2;
        if (cipherLength == 0) {
            return new char[0];
        }

        char[] retour = new char[cipherLength];
        int messageIndex = messageOffset;
        int cipherIndex = 0;

        // The reset makes each call independent of earlier lines, even though encryptText already
        // set the key once.
        for (int i = 0; i <= 16; i++) this.key[i] = 0;
        for (int i = 0; i < 8; i++) this.state[i] = 0;

        this.tempA = 0;
        this.mulConst = 0;
        this.tempC = 0;
        this.tempD = 0;
        this.tempE = 0;
        this.tempF = 0;
        this.prevD = 0;
        this.keyStream = 0;
        this.index = 0;
        this.chain = 0;
        this.highByte = 0;
        this.lowByte = 0;
        this.loopIndex = 0;
        this.currentByte = 0;

        setKey(key);

        for (int remaining = midSubstanceChars; remaining > 0; remaining--, messageIndex++) {
            // Only the low 8 bits of each char are used, so chars above 0xFF lose their high byte.
            int byteVal = 0x00FF & clearText[messageIndex];

            this.currentByte = (short) byteVal;

            // In non-legacy mode, positions 0 and 1 are copied raw and do not update the key or
            // the cipher state.
            if (forceLegacy || messageIndex >= 2) {
                this.state[0] = (char) ((this.key[0] << 8) + this.key[1]);
                advanceState();
                this.chain = this.keyStream;

                // Each slot is seeded from the previous slot XORed with the next pair of key
                // bytes, and the keystream from each step folds into chain.
                this.state[1] = (char) (this.state[0] ^ (this.key[2] << 8) + this.key[3]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[2] = (char) (this.state[1] ^ (this.key[4] << 8) + this.key[5]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[3] = (char) (this.state[2] ^ (this.key[6] << 8) + this.key[7]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[4] = (char) (this.state[3] ^ (this.key[8] << 8) + this.key[9]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[5] = (char) (this.state[4] ^ (this.key[10] << 8) + this.key[11]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[6] = (char) (this.state[5] ^ (this.key[12] << 8) + this.key[13]);
                advanceState();
                this.chain ^= this.keyStream;

                this.state[7] = (char) (this.state[6] ^ (this.key[14] << 8) + this.key[15]);
                advanceState();
                this.chain ^= this.keyStream;

                // index returns to 0 so the next byte walks slots 0 to 7 again.
                this.index = 0;
                this.highByte = (char) (this.chain >> 8);
                this.lowByte = (char) (this.chain & 0xFF);

                for (this.loopIndex = 0; this.loopIndex <= 15; this.loopIndex++) {
                    // Key feedback uses the plain byte before masking.
                    this.key[this.loopIndex] ^= this.currentByte;
                }

                // Both halves of chain are at most 0xFF, so the masked byte stays in 0 to 255. The
                // nibbles map to letters; for example 0x3C gives 'd' then 'm'.
                this.currentByte ^= this.highByte ^ this.lowByte;
                char highNibble = (char) (this.currentByte >> 4);
                char lowNibble = (char) (this.currentByte & 0x0f);

                retour[cipherIndex++] = (char) (highNibble + 'a');
                retour[cipherIndex++] = (char) (lowNibble + 'a');
            } else {
                retour[cipherIndex++] = (char) this.currentByte;
            }
        }

        return retour;
    }

    private void setKey(String keyStr) {
        // Only a key of exactly 16 chars is loaded; getBytes uses the platform charset, and the
        // first 16 bytes are copied.
        if (keyStr == null || keyStr.length() != 16) return;
        byte[] bytes = keyStr.getBytes();
        System.arraycopy(bytes, 0, key, 0, Math.min(16, keyStr.length()));
    }

    /**
     * Lines are read with the platform charset and encoded separately. FileUtils.newlineBytes goes
     * between lines and once after the last, only if output is non-empty, so leading empty lines
     * vanish and empty input yields an empty array. On IOException the error is logged and the
     * partial output is returned.
     */
    public static byte[] encryptText(byte[] raw, String key, boolean forceLegacy) {
        byte[] retour = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(raw)));
        PukallCipher cipher = new PukallCipher();
        cipher.setKey(key);

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (buffer.size() > 0) {
                    buffer.write(FileUtils.newlineBytes);
                }

                char[] encrypted = cipher.cryptChars(line.toCharArray(), key, false);
                buffer.write(new String(encrypted).getBytes());
            }
        } catch (IOException e) {
            Logger.logError("Cipher.crypPukall", e);
        } finally {
            try {
                if (buffer.size() > 0) {
                    buffer.write(FileUtils.newlineBytes);
                }
            } catch (Exception ignored) {}

            retour = buffer.toByteArray();
            try {
                buffer.close();
            } catch (IOException ignored) {}
        }

        return retour;
    }

    /**
     * Types below 4 give 0, types 4 to 9 give 1 to 6, and types from 10 give type minus 6, so 9
     * gives 6 but 10 gives 4.
     */
    public static int getOffset(int type) {
        if (type < 4) return 0;
        return (type < 10) ? type - 3 : type - 6;
    }

    public static int getLengthB(int multiple) {
        return (multiple < 7) ? 7 : 10;
    }

    public static int getLengthC(int checksumIndex) {
        return (checksumIndex < 7) ? 8 : 11;
    }

    public static int getLengthD(int length) {
        return (length < 7) ? 9 : 11;
    }

    public static boolean isShortLength(int substanceLength) {
        return (substanceLength < 7);
    }

    /**
     * Subtracts 2 and caps the result at 3: 4 gives 2, 10 gives 3, and 1 gives -1.
     */
    public static int getClampedLength(int messageLength) {
        int mv = messageLength - 2;
        return (mv < 4) ? mv : 3;
    }

    /**
     * %02x turns a Byte into its unsigned value, so -1 gives "ff". The hex text is also printed to
     * standard output.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        System.out.println(sb.toString());
        return sb.toString();
    }
}
