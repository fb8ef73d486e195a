/*
 * Static helpers for writing string lists to files, reading lines back from every file that
 * matches a wildcard name, creating and deleting files, and opening an output stream whose name is
 * filled in with the current date and time. writeLines and openTemplateStream both go through
 * prepareFile, which creates missing parent folders and the file itself. readLines uses
 * listMatchingFiles and WildcardFilter, so a plain name reads that one file and a masked name
 * reads every matching file.
 */
package com.galdevik.mc.boton.libreria;

import android.os.Environment;

import com.galdevik.mc.boton.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

public final class FileUtils{
	public static final String separator;
	public static final byte[] newlineBytes;

	static{
		separator=File.separator;
		// Carriage return and line feed, written after each line by writeLines.
		newlineBytes=new byte[]{13,10};
	}

	public static String getExternalPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean writeLines(Vector arr,String filename){
		return writeLinesInternal(arr,filename,false);
	}
	
	private static boolean writeLinesInternal(Vector arr,String filename,boolean crlf){
    	boolean local_ok = false;
    	FileOutputStream os=null;

    	// A null vector returns false without touching the file; otherwise prepareFile deletes any
    	// existing file and creates an empty one.
    	if((arr != null)&&(local_ok = prepareFile(filename,true)))
    	{
    		// All bytes are gathered in memory first, so the file is opened only once every line
    		// has been encoded.
    		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
	    	try
	    	{
	    		for (Iterator iter = arr.iterator();iter.hasNext();)
	    		{
	    			// Each element must be a String; any other type throws ClassCastException,
	    			// which is not caught here.
	    			buffer.write(((String)iter.next()).getBytes());
	    			buffer.write(newlineBytes);
	    		}
	    		os=new FileOutputStream(filename,false);
	    		buffer.writeTo(os);
	    	}
	    	catch (IOException e)
	    	{
	    		Logger.info("Archivo.vector2TXT:"+e.toString());
	    		// The file was already emptied by prepareFile, so a failed write can leave it
	    		// empty.
	    		local_ok=false;
	    	}
	    	finally
	    	{
	    		try
	    		{
	    			buffer.close();
		    		if(os!=null)os.close();
	    		}
	    		catch (IOException e){}
	    	}
    	}
    	return(local_ok);
    }

	public static Vector readLines(String filename) {
		return(readLinesFrom(filename,1));
	}

	private static Vector readLinesFrom(String filename,int fromLine) {
		Vector vec=new Vector();
		// The name is used as a wildcard mask, and only regular files with data are returned.
		File[] files=listMatchingFiles(filename);

    	CharArrayWriter caw=new CharArrayWriter();
		BufferedReader br=null;
    	for(int i=0;i<files.length;i++){
    		File file2=files[i];
    		// The buffer is cleared per file so one file's text does not carry into the next.
    		caw.reset();
	    	try{
	    		br=new BufferedReader(new InputStreamReader(new FileInputStream(file2),"UTF-8"),8192);
		    	char[] buf=new char[8192];
		    	int rd;
	    		while((rd=br.read(buf))!=-1) caw.write(buf,0,rd);
	    		br.close();
	    		br=null;
	    		br=new BufferedReader(new CharArrayReader(caw.toCharArray()),8192);
		    	int currentLine=1;
		    	String line;
				// readLine drops the CR LF endings, so lines written by writeLines read back as
				// the original strings.
				while((line=br.readLine())!=null){
					if (currentLine>0){
						vec.add(line);
					}
					currentLine++;
				}
				br.close();
	    		br=null;
	    	}
	    	catch (IOException e){
	    		// An error on one file is logged and the loop goes on to the next, keeping the
	    		// lines already added.
	    		Logger.info("Archivo.vector2TXT:"+e);
			}
	    	finally {
	    		try {
	        		if(br!=null){
	        			br.close();
	        			br=null;
	        		}
				} catch (IOException e) {}
			}
    	}
    	return(vec);
	}

	public static boolean ensureFile(String filename){
		return prepareFile(filename,false);
	}

	/**
	 * Missing parent folders are created first; the result is false only when creating the file
	 * throws.
	 */
	private static boolean prepareFile(String filename,boolean eraseOnExist) {
    	// preparar directorio
    	// crear si se ocupa
    	File file=new File(filename);
    	String foldername=file.getParent();
    	if(foldername!=null){
	    	File folder=new File(foldername);
	    	if (!folder.exists()){
	    		try{
	    			Logger.logDebug("Creando carpeta "+foldername);
	    			folder.mkdirs();
	    		} catch(SecurityException e){
	    			Logger.info("Archivo.crearCarpeta:"+e.getMessage());
	    		}
	    	}
    	}
    	// preparar file
    	if (eraseOnExist&&file.exists()){
    		file.delete();
    	}
    	if (!file.exists()){
        	try {
				file.createNewFile();
			} catch (IOException e) {
	    		Logger.info("Archivo.crearArchivo:"+e.getMessage());
	    		return false;
			}
    	}
    	return true;
    }

	// The stream appends to the file when append is true, and overwrites it otherwise.
	public static FileOutputStream openTemplateStream(String filename,boolean append){
		FileOutputStream fos=null;
		String date=DateUtil.getShortDate();
		String time=DateUtil.getTimeHHmmss();
		// The date and time are read once, so <FECHAHORA> is the same date and time used for
		// <FECHA> and <HORA>.
		filename=StringUtils.replace(filename,"<FECHA>",date);
		filename=StringUtils.replace(filename,"<HORA>",time);
		filename=StringUtils.replace(filename,"<FECHAHORA>",date+time);
		filename=StringUtils.replace(filename,"<ID>",DateUtil.getCompactTimestamp());
		if(prepareFile(filename,false)){
	    	try{
				fos=new FileOutputStream(filename,append);
			}catch(IOException e){
	    		System.err.println("Archivo.streamArchivo(String) "+e);
			}
		}
		// Null when the file could not be prepared or opened.
		return(fos);
	}

	public static boolean deleteFile(String filename){
		boolean ok=false;
		File file=new File(filename);
		// True means the file existed and delete did not throw; a missing file gives false.
		if (file.exists()){
			try{
				file.delete();
				ok=true;
			}catch (Exception e){
				Logger.info("Archivo.eliminarFile:"+e.getMessage());
			}
		}
		return ok;
	}

	private static File[] listMatchingFiles(String filename) {
		File[] fileNames=null;
		fileNames=new File[0];
		File file1=new File(filename);
    	String folderName=file1.getParent();
    	// A name with no folder part is looked up in the root folder.
    	if(folderName==null)folderName=separator;
    	String fileName=file1.getName();
    	File folder=new File(folderName);
    	File[] fullList=folder.listFiles(new WildcardFilter(fileName));
    	// listFiles returns null when the folder is missing or unreadable, which leaves the empty
    	// array.
    	if(fullList!=null){
	    	// The first pass counts the matches so the second can fill an array of exactly that
	    	// size.
	    	int numValid=0;
	    	for(int i=0;i<fullList.length;i++){
	    		File file=fullList[i];
	    		if(file.isFile()&&file.length()>0)numValid++;
	    	}
	    	fileNames=new File[numValid];
	    	numValid=0;
	    	for(int i=0;i<fullList.length;i++){
	    		File file=fullList[i];
	    		if(file.isFile()&&file.length()>0)fileNames[numValid++]=file;
	    	}
    	}
    	return(fileNames);
	}
}
