/*
 * Gives insert, find and update operations on one table. An SQLiteOpenHelper supplies the
 * database, and a BaseModelHelper supplies the table name, id column, projection and row-to-model
 * conversion. Read results are models built by the helper; a TypeNotSupportedException during
 * conversion is printed and turns the result into null. insert writes the new row id back under
 * _id, and updateRecord later uses that key to select the row.
 */
package com.calvenor.core.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class DataSource<T extends BaseModel> {

    private BaseModelHelper<T> modelHelper;
    private SQLiteOpenHelper dbHelper;
    private final String TAG = "DataSource";

    public DataSource(SQLiteOpenHelper dbHelper, BaseModelHelper<T> modelHelper) {
        this.dbHelper = dbHelper;
        this.modelHelper = modelHelper;
    }

    /**
     * Returns the same object it was given, now holding its new row id.
     */
    public T insert(T entryToInsert) {
        Log.v(TAG, String.format("%s.insert(%s)", modelHelper.tableName, entryToInsert.values.toString()));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insert returns -1 on failure; then nothing is saved and null is returned.
        long newRowId = db.insert(
                modelHelper.tableName,
                null,
                entryToInsert.values);
        if (newRowId == -1) {
            return null;
        }
        // Storing the id lets getId and updateRecord work on the returned model.
        entryToInsert.values.put(BaseColumns._ID, newRowId);
        Log.v(TAG, String.format("%s.insert(): new row id %s", modelHelper.tableName, newRowId));
        return entryToInsert;
    }

    /**
     * This method should be used with extreme caution, since whereClause is not parameterized,
     * leaving room for SQL injection
     *
     * @param whereClause in SQL format "column = value"
     */
    public List<T> findAll(String whereClause) {
        Log.v(TAG, String.format("%s.findAll()", modelHelper.tableName));
        // An empty argument array is passed, so any values must already be written into the
        // clause.
        return findByQuery(String.format("SELECT * FROM %s WHERE %s", modelHelper.tableName,
                whereClause), new String[]{});
    }

    public T findById(long id) {
        Log.v(TAG, String.format("%s.findById(%s)", modelHelper.tableName, id));
        // This query matches on the helper's idColumnName, while updateRecord matches on
        // BaseColumns._ID; the two select the same row only when idColumnName is "_id".
        String selection = modelHelper.idColumnName + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return findSingle(selection, selectionArgs, null);
    }

    /**
     * The SQL runs as given, with selectionArgs bound to its ? placeholders. A conversion failure
     * yields null rather than an empty list.
     */
    public List<T> findByQuery(String sql, String[] selectionArgs) {
        Log.v(TAG, String.format("%s.findAll()", modelHelper.tableName));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);
        List<T> list = null;
        try {
            list = modelHelper.buildListFromCursor(c);
        } catch (TypeNotSupportedException e) {
            e.printStackTrace();
        }
        return list;
    }

    public T findSingle(String selection, String[] selectionArgs, String orderClause) {
        Log.v(TAG, String.format("%s.findSingle(%s, %s)", modelHelper.tableName, selection,
                Arrays.toString(selectionArgs)));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = modelHelper.getAllColumnNames();
        // The projection is every helper column, and a null orderClause leaves the row order to
        // SQLite; buildSingleFromCursor decides which row becomes the result.
        Cursor c = db.query(modelHelper.tableName, projection, selection, selectionArgs,
                null, null, orderClause);
        T single = null;
        try {
            single = modelHelper.buildSingleFromCursor(c);
        } catch (TypeNotSupportedException e) {
            e.printStackTrace();
        }
        return single;
    }

    public void updateRecord(T elementToUpdate) {
        Log.v(TAG, String.format("%s.updateRecord(%s)", modelHelper.tableName,
                elementToUpdate.values.toString()));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // which row to update, based on the ID
        String selection = BaseColumns._ID + " = ?";
        // getId unboxes "_id", so a model that has neither been inserted nor loaded with its id
        // throws before any update runs.
        String[] selectionArgs = {String.valueOf(elementToUpdate.getId())};
        // Every key in the model's values is written, including _id itself.
        db.update(modelHelper.tableName, elementToUpdate.values, selection, selectionArgs);
    }

}
