/*
 * Static helpers that give hex MD5 digests of a file or byte array, a Base64 HMAC-SHA1 of a
 * string, and a 15-digit number derived from a hex token.
 */
package com.galdevik.mc.boton.libreria;

import com.galdevik.mc.boton.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CheckSum {
	/**
	 * Each byte becomes exactly two lowercase hex digits, so 0x0A becomes "0a" and a 16-byte MD5
	 * gives 32 characters.
	 */
	private static String bytesToHex(byte[] bytes){
		String hex="";
		for (byte b:bytes)
			if (Integer.toHexString(b&0xFF).length()==1)
				hex+="0"+Integer.toHexString(b&0xFF);
			else
				hex+=Integer.toHexString(b&0xFF);
		return hex;
	}
	
	public static String getMD5Checksum(File file){
		String res=null;
		// The file is read in 1024-byte chunks and the stream is closed by try-with-resources; an
		// I/O error or a missing algorithm makes the method return null.
		try (InputStream fis=new FileInputStream(file)) {
			byte[] buffer=new byte[1024];
			MessageDigest complete=MessageDigest.getInstance("MD5");
			int numRead;
			while((numRead=fis.read(buffer))>0)
				complete.update(buffer,0,numRead);
			byte[] bytes=complete.digest();
			res=bytesToHex(bytes);
		} catch (NoSuchAlgorithmException|IOException e) {
		}
		return res;
	}

	public static String getMD5Checksum(byte[] buffer){
		String res=null;
		try {
			MessageDigest complete=MessageDigest.getInstance("MD5");
			complete.update(buffer,0,buffer.length);
			byte[] bytes=complete.digest();
			res=bytesToHex(bytes);
		} catch (NoSuchAlgorithmException e) {
		}
		return res;
	}

	public static String getSHA1Checksum(String buffer,String key){
		byte[] res=null;
		try {
			// Key and message are both encoded as UTF-8 before signing.
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			res = mac.doFinal(buffer.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
		}
		// Callers get an empty string, not null, when signing fails.
		if (res!=null)
			return new String(Base64.encode(res));
		else return "";
	}

	public static String getSubToken(String token){
		long lres=0;
		try{
			// Doubling the token lets the 14-character window run past the end of the original
			// token.
			String f=token+token;
			// The token's last hex digit times two is the start offset, so a token ending in "f"
			// reads from index 30.
			int subpos=StringUtils.parseIntSafe(f.charAt(f.length()-1)+"",16)<<1;
			lres=Long.parseLong(f.substring(subpos,subpos+14),16);
			// Fourteen hex digits can exceed 10^15, so the remainder keeps the result to at most
			// 15 decimal digits.
			lres%=1000000000000000L;
		}catch(Exception e){
			Logger.logDebug("CheckSum.getSubToken:"+e.getMessage());
			lres=0;
		}
		// Any exception, such as a token too short for the window, gives 0, which pads to fifteen
		// zeros.
		return StringUtils.padLeft(String.valueOf(lres),15,"0");
	}
}
