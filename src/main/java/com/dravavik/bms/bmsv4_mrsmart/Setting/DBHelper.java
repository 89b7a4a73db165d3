/*
 * Stores saved gateway connection settings in a local SQLite file with a single gateway table.
 * SQLiteOpenHelper opens the file on the first getReadableDatabase or getWritableDatabase call. It
 * runs onCreate for a new file and onUpgrade when the version given to the constructor is higher
 * than the stored one. The insert, update and delete helpers each work on one row, and
 * getAllGateway maps every row into a Model_Gateway list.
 */
package com.dravavik.bms.bmsv4_mrsmart.Setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "bmsv4.db";
    public static final String GATEWAY_TABLE_NAME = "gateway";
    private HashMap hp;

    public DBHelper(Context context)
    {
        // Version 1; raising it runs onUpgrade, which drops the table and every saved gateway
        // before recreating it.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert because insertGateway
        // supplies none.
        db.execSQL(
                "create table IF NOT EXISTS gateway (id integer primary key, name varchar,local_ip varchar,p2p_ip varchar, localport varchar,ptpport varchar,conmode int)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS gateway");
        onCreate(db);
    }

    public boolean insertGateway (String name, String local_ip,String p2p_ip,String localport,String ptpport,int conmode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("local_ip", local_ip);
        contentValues.put("p2p_ip", p2p_ip);
        contentValues.put("localport", localport);
        contentValues.put("ptpport", ptpport);
        contentValues.put("conmode", conmode);
        // The row id returned by insert is not used; the method returns true on every path that
        // reaches the return.
        db.insert("gateway", null, contentValues);
        return true;
    }

    /**
     * Returns an open cursor positioned before the first row; the caller must move it before
     * reading and close it afterwards.
     */
    public Cursor getData(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from gateway where id="+id+"", null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a COUNT(*) over the whole table.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, GATEWAY_TABLE_NAME);
        return numRows;
    }

    public boolean updateGateway (Integer id, String name, String local_ip,String p2p_ip,String localport,String ptpport,int conmode)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("local_ip", local_ip);
        contentValues.put("p2p_ip", p2p_ip);
        contentValues.put("localport", localport);
        contentValues.put("ptpport", ptpport);
        contentValues.put("conmode", conmode);
        // Rewrites every column of the row whose id matches, with the id bound as a selection
        // argument.
        db.update("gateway", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    public Integer deleteGateway (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, 1 if the id existed and 0 otherwise, since id is the
        // primary key.
        return db.delete("gateway",
                "id = ? ",
                new String[]{Integer.toString(id)});
    }

    public ArrayList<Model_Gateway> getAllGateway()
    {
        ArrayList<Model_Gateway> array_list = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from gateway", null );
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while(!res.isAfterLast()){
            Model_Gateway gtw=new Model_Gateway();
            // The id column is read as text and parsed back into an Integer.
            gtw.id = Integer.valueOf(res.getString(res.getColumnIndex("id")));
            gtw.name=res.getString(res.getColumnIndex("name"));
            gtw.local_ip=res.getString(res.getColumnIndex("local_ip"));
            gtw.p2p_ip=res.getString(res.getColumnIndex("p2p_ip"));
            gtw.localport=res.getString(res.getColumnIndex("localport"));
            gtw.ptpport=res.getString(res.getColumnIndex("ptpport"));
            gtw.conmode= res.getInt(res.getColumnIndex("conmode"));
            array_list.add(gtw);
            res.moveToNext();
        }
        return array_list;
    }
}
