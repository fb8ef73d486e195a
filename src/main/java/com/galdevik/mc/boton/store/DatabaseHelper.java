/*
 * Opens botonProcesos.db through SQLiteOpenHelper and hands schema creation and repair to
 * DatabaseValidator on create, upgrade and downgrade. If that validation fails, it throws
 * SQLiteException so the open is aborted. The first handle obtained is cached and then returned by
 * both getReadableDb and getWritableDb, whichever was called first.
 */
package com.galdevik.mc.boton.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdevik.mc.boton.model.Storable;

public final class DatabaseHelper extends SQLiteOpenHelper implements Storable
{

	private static final String DATABASE_NAME = "botonProcesos.db";
    /**
     * Raising or lowering this number makes the next open run onUpgrade or onDowngrade, and both
     * re-run the same validator.
     */
    private static final int DATABASE_VERSION = 2;

    private SQLiteDatabase database = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
	public final void onCreate(SQLiteDatabase db) {
    	// Caching the handle while it is being created lets the getters reuse it without opening
    	// the database again.
    	this.database = db;
        if (!DatabaseValidator.initialize(db)) {
            // Without all its tables the database is not marked created, so the next open tries again.
            this.database = null;
            throw new SQLiteException("ValidataDB.iniciar");
        }
    }

    @Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DatabaseValidator.initialize(db)) {
            throw new SQLiteException("ValidataDB.iniciar");
        }
    }

    @Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DatabaseValidator.initialize(db)) {
            throw new SQLiteException("ValidataDB.iniciar");
        }
    }

    /**
     * Asks the helper only on first use. A handle that is not read-only is closed and requested
     * once more, and whatever comes back is cached even if it is still writable.
     */
    public final SQLiteDatabase getReadableDb() {
        SQLiteDatabase db = this.database;
        if (db == null) {
            db = getReadableDatabase();
            if (!db.isReadOnly()) {
                db.close();
                db = getReadableDatabase();
            }
            this.database = db;
        }
        return db;
    }

    /**
     * Same caching as getReadableDb: a read-only handle is closed and requested once more, and the
     * result is cached; a cached readable handle is also returned here.
     */
    public final SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = this.database;
        if (db == null) {
            db = getWritableDatabase();
            if (db.isReadOnly()) {
                db.close();
                db = getWritableDatabase();
            }
            this.database = db;
        }
        return db;
    }

}
