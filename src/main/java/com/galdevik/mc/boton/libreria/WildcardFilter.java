/*
 * A file-name filter that compares a name against a mask, where "?" stands for any one character
 * and a "*" stops checking for the rest of the mask.
 */
package com.galdevik.mc.boton.libreria;

import java.io.File;
import java.io.FilenameFilter;

public final class WildcardFilter implements FilenameFilter{
	private String mask;
	
	public WildcardFilter(String mask){
		this.mask=mask;
	}
	
	@Override
	public final boolean accept(File file,String name){
		// Two fixed masks: "." accepts only an empty name and "*.*" accepts any non-empty name.
		if(mask.equals(".")&&name.length()==0)return(true);
		if(mask.equals("*.*")&&name.length()>0)return(true);
		boolean ok=true;
		int currentLength=mask.length();
		boolean starFound=false;
		for (int i=0;i<currentLength;i++){
			// A name that ends before a star has been seen fails; once a star is found the name
			// may end anywhere.
			if (i==name.length()){
				if (!starFound){
					ok=false;
				}
				break;
			}
			boolean anyChar=false;
			char currentChar = mask.charAt(i);
			if (currentChar=='?'){
				anyChar=true;
			}
			if (currentChar=='*'){
				starFound=true;
			}
			// Characters are compared by position, so mask "log?.txt" accepts "log1.txt" and
			// rejects "logs.csv".
			if (!starFound&&!anyChar){
				if (currentChar!=name.charAt(i)){
					ok=false;
					break;
				}
			}
		}
		return(ok);
	}
}
