/*
 * Accumulates text and raw bytes in memory as one growing byte sequence, then returns it as bytes,
 * UTF-8 text, HTML-unescaped text or an MD5 checksum. Text is written as UTF-8, and write errors
 * are ignored, so nothing is added on failure.
 */
package com.galdevik.mc.boton.util;

import com.galdevik.mc.boton.libreria.CheckSum;
import com.galdevik.mc.boton.libreria.StringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public final class LogBuffer {

    ByteArrayOutputStream buffer;

    public LogBuffer() {
        buffer = new ByteArrayOutputStream(6144);
    }

    public final void append(String string) {
        // Null appends nothing rather than the characters "null".
        if (string == null) {
            string = "";
        }
        try {
            buffer.write(string.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
        }
    }

    public final void appendBytes(byte[] bytes) {
        try {
            // A null array makes write throw, which is swallowed, so nothing is added.
            buffer.write(bytes);
        } catch (Exception e) {
        }
    }

    public final byte[] getBytes() {
        return buffer.toByteArray();
    }

    @Override
    public final String toString() {
        final byte[] b = this.buffer.toByteArray();
        return Logger.decodeUtf8(b, 0, this.buffer.size());
    }

    public final String toEncodedString() {
        try {
            // Returns null instead of throwing when unescaping fails.
            return StringUtils.unescapeHtml(toString());
        } catch (Exception e) {
        }
        return null;
    }

    public final int size() {
        return this.buffer.size();
    }

    public final String getMd5Checksum() {
        return CheckSum.getMD5Checksum(this.buffer.toByteArray());
    }
}
