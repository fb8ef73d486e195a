/*
 * Base64 encoder with the standard alphabet and "=" padding; the lookup tables are built once,
 * when the class loads.
 */
package com.galdevik.mc.boton.libreria;

public final class Base64{
	
	private static final char[] encodeTable;
	private static final byte[] decodeTable;
	
	static{
		int idx=0;
		encodeTable = new char[64];
		// The order A-Z, a-z, 0-9, '+', '/' gives the standard values 0 to 63.
		for(char c='A';c<='Z';c++) encodeTable[idx++] = c;
		for(char c='a';c<='z';c++) encodeTable[idx++] = c;
		for(char c='0';c<='9';c++) encodeTable[idx++] = c;
		encodeTable[idx++] = '+';
		encodeTable[idx  ] = '/';
		decodeTable = new byte[128];
		for(int i=0;i<128;i++) decodeTable[i] = -1;
		// Maps ASCII back to 6-bit values. Characters outside the alphabet map to -1.
		for(int i=0;i<64;i++) decodeTable[encodeTable[i]] = (byte)i;
	}

	/**
	 * Returns characters without line breaks; an empty array gives an empty result.
	 */
	public static char[] encode(byte[] data){
		
		int len = data.length;
		// number of output characters without padding
		int dataLen = ((len << 2) + 2) / 3;
		// Every started 3-byte group gives 4 characters. For example, 1 byte gives "xx==" and 2
		// bytes give "xxx=".
		char[] out = new char[((len + 2) / 3) * 4];
		
		int i = 0, n = len;
		int o = 0;
		
		// Each pass consumes up to three bytes and always writes four characters.
		while (i < n) {
			
			// read 3 bytes
			
			int i0 = data[i++] & 0xff;
			// Missing bytes in the final group count as zero.
			int i1 = i < n ? data[i++] & 0xff : 0;
			int i2 = i < n ? data[i++] & 0xff : 0;
			
			// split into 4 6-bit sections
			
			int o0 = i0 >>> 2;
			// For "Man" (0x4D 0x61 0x6E) the four values are 19, 22, 5 and 46, which encode as
			// "TWFu".
			int o1 = ((i0 &   3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			
			// encode
			
			out[o++] = encodeTable[o0];
			out[o++] = encodeTable[o1];
			// Only positions past dataLen get '=', so padding appears only in the last group.
			out[o]   = (o < dataLen) ? encodeTable[o2] : '='; o++;
			out[o]   = (o < dataLen) ? encodeTable[o3] : '='; o++;
		}
		return(out);
	}
}
