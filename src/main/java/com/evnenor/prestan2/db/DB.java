/*
 * Stores app data in a local SQLite database: one printer record, a queue of QR/invoice pairs and
 * one saved profile row. Callers must call abrir() first, because every read and write uses the
 * connection it opens, and cerrar() when finished. The cursor and ContentValues fields are reused
 * by each call, so an instance should not be used from several threads at once. Schema creation
 * and upgrades both run idempotent "create table if not exists" statements, so an upgrade keeps
 * the data already stored.
 */
package com.evnenor.prestan2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evnenor.prestan2.modelo.PerTipo;

public class DB extends SQLiteOpenHelper {

    private static String nombreDb = "prst2db";
    private static String nombreTabla = "printers";
    private static String tbTipo = "confPerf";
    private static String cola = "cola";
    private String[] columna = {"id", "nombre", "direccion"};

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
     * the database is opened.
     */
    private static int versionDb = 6;

    private SQLiteDatabase db;
    private Cursor cursor;
    private ContentValues stmt;
    private PerTipo perTipo;

    public DB(Context context) {
        super(context, nombreDb, null, versionDb);
    }

    @Override
    public void onCreate(SQLiteDatabase sql) {
        sql.execSQL("create table if not exists " + nombreTabla + " " +
                "(id integer primary key autoincrement," +
                " nombre text not null," +
                " direccion text not null)");

        sql.execSQL("create table if not exists " + cola + " " +
                "(id integer primary key autoincrement," +
                " qr text not null," +
                " factura text not null," +
                " estado integer default 1)");

        sql.execSQL("create table if not exists " + tbTipo +
                "(id integer primary key autoincrement," +
                " emp text," +
                " id_rem integer not null," +
                " nombre text," +
                " tipo integer not null," +
                " gps integer default 0," +
                " estado integer default 1)");
    }

    /**
     * Recreates only the tables that are missing, then adds the gps column to confPerf if an older
     * copy of that table lacks it; tables that already exist keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) {
        sql.execSQL("create table if not exists " + nombreTabla + " " +
                "(id integer primary key autoincrement," +
                " nombre text not null," +
                " direccion text not null)");

        sql.execSQL("create table if not exists " + cola + " " +
                "(id integer primary key autoincrement," +
                " qr text not null," +
                " factura text not null," +
                " estado integer default 1)");

        sql.execSQL("create table if not exists " + tbTipo +
                "(id integer primary key autoincrement," +
                " emp text," +
                "id_rem integer not null," +
                " nombre text," +
                " tipo integer not null," +
                " gps integer default 0," +
                " estado integer default 1)");

        if (!existsColumnInTable(sql, tbTipo, "gps")) {
            sql.execSQL("alter table " + tbTipo + " add column gps integer");
        }
    }

    private Cursor mCursor;
    /**
     * Returns false on any failure, including a missing table, so a caller cannot tell "no such
     * column" apart from "no such table".
     */
    protected boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            return mCursor.getColumnIndex(columnToCheck) != -1;
        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Must run before any other data method, since db stays null until this assigns it.
     */
    public void abrir() {
        db = this.getWritableDatabase();
    }

    /**
     * Scans the whole printers table only to learn whether any row exists. With an empty table the
     * printer is inserted and its new row id is returned; otherwise the row with id 1 is updated
     * and the number of changed rows is returned.
     */
    public long insertar(Dispositivo disp) {
        stmt = new ContentValues();
        stmt.put(columna[1], disp.getNombre());
        stmt.put(columna[2], disp.getDireccion());
        boolean existe = false;

        cursor = db.query(nombreTabla, columna, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            existe = true;
            cursor.moveToNext();
        }
        cursor.close();
        if (!existe) {
            return db.insert(nombreTabla, null, stmt);
        } else {
            return modificar(disp);
        }
    }

    /**
     * Each row overwrites direccion, so the address of the last row read is returned; an empty
     * table gives "".
     */
    public String getDispositivo() {
        String direccion = "";
        cursor = db.query(nombreTabla, columna, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            direccion = cursor.getString(2);
            cursor.moveToNext();
        }
        cursor.close();
        return direccion;
    }

    public int modificar(Dispositivo disp) {
        stmt = new ContentValues();
        stmt.put(columna[1], disp.getNombre());
        stmt.put(columna[2], disp.getDireccion());

        // Updates only the row with id 1 and returns how many rows changed, which is 0 when that
        // row is absent.
        return db.update(nombreTabla, stmt, columna[0] + "=1", null);
    }

    public void insertarFactura(String qr, String factura) {
        stmt = new ContentValues();
        stmt.put("qr", qr);
        stmt.put("factura", factura);
        db.insert(cola, null, stmt);
    }

    public String[] getColas() {
        String[] temp = null;
        // Only rows whose estado is 1 are read, and estado defaults to 1 on insert.
        cursor = db.rawQuery("select qr, factura from " + cola + " where estado = 1", new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each pair replaces the one before, so only the last matching row is returned as {qr,
            // factura}; with no match the result is null.
            temp = new String[]{cursor.getString(0), cursor.getString(1)};
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    public void eliminarColas() {
        // Removes every queued row, whatever its estado.
        db.execSQL("delete from " + cola);
    }

    public void insertarPerTipo(PerTipo perTipo) {
        stmt = new ContentValues();
        stmt.put("emp", perTipo.getEmp());
        stmt.put("id_rem", perTipo.getIdRemote());
        stmt.put("nombre", perTipo.getNombre());
        stmt.put("tipo", perTipo.getTipo());
        stmt.put("gps", perTipo.getGps());
        stmt.put("estado", 1);
        // Upsert on the fixed id 1: the row is updated first, and only when no row changed is the
        // id added and a new row inserted, so the table keeps a single profile.
        int id = db.update(tbTipo, stmt, "id = 1", null);
        if (id == 0) {
            stmt.put("id", 1);
            db.insert(tbTipo, null, stmt);
        }
        Log.e("Inser", "" + perTipo.getNombre());
    }

    public PerTipo getPerTipo() {
        try {
            // Any failure, such as a missing table or a null id_rem, is swallowed by the empty
            // catch.
            cursor = db.rawQuery("select id_rem, emp, tipo, nombre, gps from " + tbTipo + " where id = 1", new String[]{});
            if (cursor.moveToNext()) {
                if (!cursor.getString(0).isEmpty()) {
                    perTipo = new PerTipo();
                    perTipo.setIdRemote(cursor.getInt(0));
                    perTipo.setEmp(cursor.getString(1));
                    perTipo.setTipo(cursor.getInt(2));
                    perTipo.setNombre(cursor.getString(3));
                    perTipo.setGps(cursor.getInt(4));
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        // Returns the field rather than a local, so when no row is found the result is whatever an
        // earlier call stored, or null on the first call.
        return perTipo;
    }

    public void eliminarPerTipo() {
        db.execSQL("delete from " + tbTipo);
    }

    public void cerrar() {
        db.close();
    }
}
