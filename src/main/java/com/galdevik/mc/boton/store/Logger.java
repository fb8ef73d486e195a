/*
 * Appends timestamped lines with normalized spacing to system.log in the log_files folder under
 * AppState's data directory. openLogFile must run first; until it does, or after a failed open,
 * every write is silently dropped. Each line is wrapped in a CuotaE entry, then its text is
 * printed and flushed at once. Errors go to the util package's Logger, a separate class with the
 * same simple name.
 */
package com.galdevik.mc.boton.store;

import com.galdevik.mc.boton.entidades.CuotaE;
import com.galdevik.mc.boton.libreria.DateUtil;
import com.galdevik.mc.boton.libreria.FileUtils;
import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.model.Storable;

import java.io.PrintWriter;

public final class Logger implements Storable
{

	/**
	 * Opened once by openLogFile in append mode with auto-flush; nothing here closes it.
	 */
	private static PrintWriter writer = null;

	private static boolean logEnabled = false;

	// apertura de archivo de log
	public static void openLogFile() {
		String logDir = AppState.getDataDirectory() + FileUtils.separator +
				"log_files/" + FileUtils.separator;
    	try {
    		// Repeated calls return early, so the file is opened only once per process.
    		if (writer != null) {
    			return;
    		}
    		String fPath = logDir + "system.log";
    		FileUtils.ensureFile(fPath);
    		// Passing true to openTemplateStream opens the file for appending, so earlier log
    		// lines are kept across runs.
    		writer = new PrintWriter(FileUtils.openTemplateStream(fPath, true), true);
    	}
    	catch (Exception e) {
            com.galdevik.mc.boton.util.Logger.logError("Apertura de Archivos de Log", e);
    	}
    }

	// registro de una linea
	public static void log(String line) {
        write(line);
    }

	// registro de una linea con detalle adicional
	public static void logWithDetail(String line, String details) {
        // se crea la nueva linea con el detalle de la linea
        write(line+" "+details);
    }

	// registro actual de funcionamiento
	public static void write(String line) {
        // se crea el buffer con la linea de detalles y se normalizan los espacios
        StringBuffer text = new StringBuffer(line);
        // Spacing is normalized before the timestamp is inserted, so the timestamp and its
        // separator keep their own spacing.
        StringUtils.normalizeWhitespace(text);
        // se inserta la estampilla de tiempo al inicio del buffer
        text.insert(0, DateUtil.getCurrentDateTime()+" | ");
        // se crea la informacion de registro (log)
        CuotaE entry = new CuotaE(CuotaE.defaultCuotas, text.toString());
        // se guarda la información en archivo
        writeEntry(entry);
    }

	/**
	 * Drops any entry whose cuotas number is not the default; entries built by write always use
	 * the default, so they pass this check. The line text is read back through getCurrency.
	 */
	private static void writeEntry(CuotaE entry)
	{
        try {
        	if (entry.getCuotasNumber() != CuotaE.defaultCuotas) {
        		return;
        	}
        	if (writer == null) {
        		return;
        	}
       		writer.println(entry.getCurrency());
       		// Flushing after each line means everything written so far is already in the file if
       		// the process dies.
       		writer.flush();
        }
        catch (Exception e) {
    		// los errores de escritura se envian al registro de depuracion
        	com.galdevik.mc.boton.util.Logger.logDebug(e.getMessage());
        }
	}

}
