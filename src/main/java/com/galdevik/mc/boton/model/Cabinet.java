/*
 * Persists Record objects into one SQLite table and also sends SOAP requests over HTTPS. save and
 * delete build their WHERE clause from the bound Condition entries in conditions. The "?"
 * placeholders in that clause are filled in order by the record's getPrimaryKey values, so the two
 * must agree in count and order. The database comes from AppState's helper unless save is given
 * one. callService is static and shares no state with the table code.
 */
package com.galdevik.mc.boton.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdevik.mc.boton.libreria.tls.TlsContext;
import com.galdevik.mc.boton.util.LogBuffer;
import com.galdevik.mc.boton.store.AppState;
import com.galdevik.mc.boton.store.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public class Cabinet implements Storable {
    private String tableName;
    /**
     * Holds Condition objects under the String keys "1", "2", ... up to its size; buildWhereClause
     * looks them up by those keys, so Integer keys or gaps in the numbering leave conditions out
     * of the clause.
     */
    public final Hashtable conditions;
    /**
     * Row id from insert or row count from update in the latest save call; it is reset to 0 before
     * each attempt.
     */
    private long affectedRows;

    public Cabinet(String tableName) {
        this.tableName = tableName;
        this.conditions = new Hashtable();
    }

    /**
     * Inserts when the record reports isActive (the Record default) and updates otherwise. Returns
     * true only when the insert row id or the updated row count is above 0, and false when the
     * database is closed or an exception is caught and logged.
     */
    public final boolean save(Record record, SQLiteDatabase database) {
        boolean aux=false;
        SQLiteDatabase writeDb = database;
        if(database==null )
            writeDb = AppState.getDatabaseHelper().getWritableDb();

        affectedRows = 0L;
        try {
            if (writeDb.isOpen()) {
                if (record.isActive()) {
                    affectedRows = writeDb.insert(tableName, null, record.getContentValues());
                } else {
                    // The WHERE clause has one "?" per bound condition, each bound from
                    // getPrimaryKey in the same order.
                    affectedRows = writeDb.update(tableName, record.getContentValues(), buildWhereClause(null), record.getPrimaryKey());
                }

                aux=affectedRows > 0L;
            }

        } catch (Exception e) {
            Logger.write("Cabinet.save:" + e.getMessage()+" alias:"+tableName);
        }

        return aux;
    }

    public final boolean delete(Record record) {
        SQLiteDatabase writeDb = null;
        boolean aux= false;
        writeDb= AppState.getDatabaseHelper().getWritableDb();
        try {
            if (writeDb.isOpen()) {
                String sqlString = "DELETE FROM " + tableName;
                // With no bound condition the statement has no WHERE and removes every row of the
                // table.
                sqlString = sqlString + (com.galdevik.mc.boton.util.Logger.isNullOrBlank(buildWhereClause(null)) ? "" : (" WHERE " + buildWhereClause(null)));
                writeDb.execSQL(sqlString, record.getPrimaryKey());

                // True means the statement ran without an exception, not that a row was removed.
                aux= true;

            }
        } catch (Exception e) {
            Logger.write( "Cabinet.delete:" + e.getMessage());
        }

        return aux;
    }


    /**
     * Returns the row count of the table, or 0 when the database is closed, the cursor has no row
     * or the query fails.
     */
    public final int count() {

        int result = 0;
        Cursor cursor = null;
        SQLiteDatabase readDb = null;

        try {

            readDb = AppState.getDatabaseHelper().getReadableDb();
            if (readDb.isOpen()) {
                // The CASE adds 1 per row, so the sum equals the number of rows.
                String countQuery = "SELECT SUM(CASE WHEN (" + 1 + "=1) THEN 1 ELSE 0 END) TOTAL FROM " + tableName;
                cursor = readDb.rawQuery(countQuery, null);

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }

            }

        } catch (Exception e) {
            Logger.write("Cabinet.totalRecords:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return result;
    }


    /**
     * Joins "column = ?" for each bound condition with " AND ", prefixing "alias." when an alias
     * is given. Example: keys "1" (id, bound) and "2" (code, bound) give "id = ? AND code = ?",
     * and with alias "t" they give "t.id = ? AND t.code = ?". An unbound or absent entry is
     * skipped, and an empty string means no condition applies.
     */
    private String buildWhereClause(String tableAlias) {
        String result = "";
        String idx;
        Condition condition;

        for (int i = 1; i <= this.conditions.size(); i++) {
            idx = String.valueOf(i);
            condition = (Condition) this.conditions.get(idx);

            if ((condition != null) && (condition.isBound())) {
                if (result.length() > 0) {
                    result = result + " AND ";
                }

                result = result + (tableAlias != null ? tableAlias + "." : "") + condition.getColumn() + " = ?";
            }
        }

        return result;
    }


    public final String getAlias() {
        return tableName;
    }

    /**
     * Wraps xml in a SOAP envelope naming metodo as the operation, posts it to URL over HTTPS and
     * returns the response body with its lines joined without line breaks. Any failure, including
     * a status other than 200, is logged to standard error. It is then rethrown as a plain
     * Exception carrying only the message, even though the signature declares none.
     */
    public static LogBuffer callService(String URL, String metodo, String xml, boolean debug){

        URL url;
        LogBuffer buffer= new LogBuffer();

        try {

            String inputStr=   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "  xmlns:ns1=\"http://tempuri.org/\"> " +
                    " <SOAP-ENV:Body> "+
                    "  <ns1:#METODO> "+
                    "    <ns1:xml>#CONTENIDO</ns1:xml> "+
                    "  </ns1:#METODO> " +
                    "</SOAP-ENV:Body>" +
                    "</SOAP-ENV:Envelope>";


            // replace swaps every occurrence, so both the opening and closing operation tags get
            // metodo; the xml content is inserted as given, with no escaping.
            inputStr=inputStr.replace("#METODO", metodo);
            inputStr=inputStr.replace("#CONTENIDO", xml);

            // Content-Length must count the UTF-8 bytes, not the characters, since characters
            // beyond ASCII take several bytes.
            byte[] buffer1 = inputStr.getBytes("UTF-8");

            TlsContext tlsContext = new TlsContext();
            tlsContext.load();
            tlsContext.init("TLS");

            AppState.getTransactionData().sendToHandler("Call service "+URL+" Metodo:"+metodo);

            url = new URL(URL);

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // When the TLS context yields no socket factory, the connection keeps its default one.
            if (tlsContext.getSocketFactory()!=null)
                conn.setSSLSocketFactory(tlsContext.getSocketFactory());

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // Only reading the response is bounded, to 30 seconds.
            conn.setReadTimeout(30000); /* milliseconds */

            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(buffer1.length));
            // The SOAPAction header repeats metodo under the service's namespace path.
            conn.setRequestProperty("SOAPAction", "http://tempuri.org/IService/"+metodo);

            DataOutputStream wr = new DataOutputStream (conn.getOutputStream());

            wr.write(buffer1);
            wr.flush();
            wr.close();

            // Get the response
            int responseCode = conn.getResponseCode();

            AppState.getTransactionData().sendToHandler("HTTP response code:"+responseCode);

            if(responseCode==200){
                BufferedReader br = null;
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                br.close();

            }else
                throw new Exception("HTTP codigo retorno: "+responseCode);

        } catch (Exception e) {
            System.err.println("Error callGET "+URL+"  - "+e.getMessage());
            // sneakyThrow itself throws; the throw keyword here only lets the compiler see that
            // the catch block does not fall through.
            throw sneakyThrow(new Exception(e.getMessage()));
        }

        return buffer;
    }

    // Rethrows a checked exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time and T is inferred as RuntimeException at the call site,
        // so a checked exception passes through unchanged.
        throw (T) thrown;
    }
}
