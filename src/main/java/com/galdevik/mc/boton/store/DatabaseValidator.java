/*
 * Creates any missing tables in an SQLite database at startup, from the table definitions AppState
 * supplies. initialize checks each table in turn, builds it from its column conditions when it is
 * absent, and adds indexes only for tables it has just created, so indexes are never made twice.
 * The logon-state table also gets one seed row when first created. An exception stops the
 * remaining steps, is logged, and makes initialize return false.
 */
package com.galdevik.mc.boton.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdevik.mc.boton.data.LogonEstadoTable;
import com.galdevik.mc.boton.entidades.TransactionRecordE;
import com.galdevik.mc.boton.model.Cabinet;
import com.galdevik.mc.boton.model.Condition;
import com.galdevik.mc.boton.model.Storable;

import java.util.Hashtable;

public final class DatabaseValidator implements Storable{

	public static boolean initialize(SQLiteDatabase db){
        boolean result = true;

        try {
            final DatabaseHelper dbHelper = AppState.getDatabaseHelper();

            createTableIfMissing(AppState.getDatalocalTable(), dbHelper, db);

            // Indexes are added only when the table was just made, because CREATE INDEX without IF
            // NOT EXISTS fails once the index already exists.
            if(createTableIfMissing(AppState.getTbLogonTable(), dbHelper, db)){
                db.execSQL(buildCreateIndexSql(AppState.getTbLogonTable().getAlias(), "FLAG", "'flag1'"));
            }

            if (createTableIfMissing(AppState.getLogonEstadoTable(), dbHelper, db)) {
                String tabla = AppState.getLogonEstadoTable().getAlias();
                // The unique index on nrotransaccion makes SQLite reject a second row with the
                // same transaction number.
                db.execSQL("CREATE UNIQUE INDEX '"+tabla+"_IDX' ON '"+tabla+"' ('nrotransaccion')");
                db.execSQL(buildCreateIndexSql(tabla, "FLAG", "'flag1'"));

                // Seeds the new table with one row whose transaction number is 1 and persisted
                // mark is 1.
                TransactionRecordE dat = new TransactionRecordE();
                dat.markPersisted(1);
                dat.setNroTransaccion(1);
                new LogonEstadoTable().save(dat,db);
            }

            createTableIfMissing(AppState.getParametrosTable(), dbHelper, db);
            createTableIfMissing(AppState.getGruposTable(), dbHelper, db);
            createTableIfMissing(AppState.getPosTable(), dbHelper, db);
            createTableIfMissing(AppState.getRangoBinTable(), dbHelper, db);
            createTableIfMissing(AppState.getTabla2Table(), dbHelper, db);
            createTableIfMissing(AppState.getTabla3Table(), dbHelper, db);
            createTableIfMissing(AppState.getTabla4Table(), dbHelper, db);

        }catch (Exception e){
            Logger.write("ValidataDB.iniciar:"+e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Returns true only when it had to create the table; initialize uses this to decide whether to
     * add indexes and seed data.
     */
    private static boolean createTableIfMissing(Cabinet cab, DatabaseHelper dbHelper, SQLiteDatabase db){
        boolean result = false;
        final String tableName = cab.getAlias();

        // Only the lookup falls back to the helper's database; the table is created on the given one
        SQLiteDatabase queryDb = db;
        if(queryDb == null)
        {
            queryDb = dbHelper.getReadableDb();
        }

        // Looks the name up in sqlite_master; any matching row means the name is already known and
        // nothing is created.
        String dbTable = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" +tableName + "'";
        Cursor cursor = queryDb.rawQuery(dbTable, null);
        boolean exist = false;
        // A null cursor leaves exist false, so the table is then created.
        if(cursor != null){
            if(cursor.getCount() >0){
                exist = true;
                cursor.close();
            }else {
                exist = false;
                cursor.close();
            }
        }
        if(!exist) {
            String sql = buildCreateTableSql(tableName, cab.conditions, true);
            Logger.write("CREANDO : "+tableName);
            // Runs on db rather than queryDb, so a null db throws here and initialize turns that
            // into false.
            db.execSQL(sql);
            result = true;
        }

        return result;
    }

    private static String buildCreateTableSql(String alias, Hashtable coditions, boolean isBound){
        String result = "CREATE TABLE '"+alias+"' (";

        Condition cond;
        String values = "";

        // Reads conditions by the string keys "1", "2" and so on up to the table's size, so column
        // order follows those keys; keys above the size are never reached. Example: {"1": id
        // INTEGER bound, "2": name TEXT} gives CREATE TABLE 'T' (  'id' INTEGER PRIMARY KEY NOT
        // NULL,  'name' TEXT ).
        for(int i=1; i<=coditions.size(); i++) {

            cond = (Condition)coditions.get(i+"");

            if(cond != null) {
                if (i > 1) {
                    values += ", ";
                }

                values += " '" + cond.getColumn() + "' " + cond.getValue();
                if (cond.isBound()) {
                    values += " PRIMARY KEY NOT NULL";
                }
            }
        }
        result += values+" )";

        return result;

    }

    /**
     * Names the index alias_name_IDX and pastes columns in unchanged, so callers pass already
     * quoted names such as 'flag1'.
     */
    private static String buildCreateIndexSql(String alias, String name, String columns){
        return "CREATE INDEX '"+alias+"_"+name+"_IDX' ON '"+alias+"' ("+columns+")";
    }
}
