/*
 * Holds a table's name, its id column and an ordered Column array, and that array drives each
 * conversion: Cursor rows to ContentValues, JSON objects to ContentValues, models to JSON, and the
 * CREATE TABLE statement. Every conversion switches on Column.Type, and an unhandled type raises
 * TypeNotSupportedException. Subclasses turn the ContentValues from buildValuesFromCursor into
 * models in buildListFromCursor and buildSingleFromCursor. DataSource calls those methods and uses
 * tableName, idColumnName and getAllColumnNames to build its queries.
 */
package com.calvenor.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a table's columns and converts records between Cursor, ContentValues and JSON,
 * and generates the SQL for creating and dropping the table.
 */
public abstract class BaseModelHelper<T extends BaseModel> {

    /**
     * Public because DataSource reads both fields directly to build its SQL.
     */
    public String tableName;
    public String idColumnName;
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    /**
     * TIME columns are stored as INTEGER epoch milliseconds, matching the getLong reads below and
     * BaseModel.getAsDate.
     */
    private static final String TIME_TYPE = " INTEGER";
    /**
     * In SQLite, INTEGER PRIMARY KEY makes the column an alias of the rowid, so an insert without
     * it gets a generated value.
     */
    private static final String ID_TYPE = " INTEGER PRIMARY KEY";
    private static final String UNIQUE_CONSTRAINT = " UNIQUE";
    private static final String COMMA_SEP = ",";
    /**
     * The array order sets both the order of declarations in CREATE TABLE and the projection
     * order.
     */
    private final Column[] columns;
    private static final String TAG = "BaseModelHelper";

    public BaseModelHelper(String tableName, String idColumnName, Column[] columns) {
        this.tableName = tableName;
        this.idColumnName = idColumnName;
        this.columns = columns;
    }

    /**
     * Produces one ContentValues per cursor row, and a null cursor yields an empty array.
     */
    protected ContentValues[] buildValuesFromCursor(Cursor c) throws TypeNotSupportedException {
        ContentValues[] values;
        if (c == null) {
            values = new ContentValues[]{};
        } else {
            // The array is sized from getCount, and the loop starts with moveToNext, so a fresh
            // cursor at position -1 fills index 0 from the first row.
            values = new ContentValues[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                ContentValues cv = new ContentValues();
                values[i] = cv;
                for (Column column : columns) {
                    String columnName = column.name;
                    int columnIndex = c.getColumnIndex(columnName);
                    // NULL cells are left out of the record instead of being put as null, so the
                    // BaseModel getters later see the key as absent.
                    if (!c.isNull(columnIndex)) {
                        switch (column.type) {
                            // ID and TIME are read as long, just like LONG, and URI is read as a
                            // string, just like STRING.
                            case ID:
                                cv.put(columnName, c.getLong(columnIndex));
                                break;
                            case INT:
                                cv.put(columnName, c.getInt(columnIndex));
                                break;
                            case LONG:
                                cv.put(columnName, c.getLong(columnIndex));
                                break;
                            case STRING:
                                cv.put(columnName, c.getString(columnIndex));
                                break;
                            case URI:
                                cv.put(columnName, c.getString(columnIndex));
                                break;
                            case TIME:
                                cv.put(columnName, c.getLong(columnIndex));
                                break;
                            default:
                                throw new TypeNotSupportedException(column.type.name());
                        }
                    }
                }
                i++;
            }
        }
        return values;
    }

    public abstract <T> List<T> buildListFromCursor(Cursor c)
            throws TypeNotSupportedException;

    public abstract T buildSingleFromCursor(Cursor c) throws TypeNotSupportedException;

    /**
     * Only keys present in the JSON object are copied, and a value that cannot be converted to the
     * column's type raises JSONException.
     */
    public ContentValues buildValuesFromJSON(JSONObject c)
            throws JSONException, TypeNotSupportedException {
        ContentValues values = new ContentValues();
        for (Column column : columns) {
            String columnName = column.name;
            if (c.has(columnName)) {
                Log.v(TAG, "makeJSON.columnName:" + columnName);
                switch (column.type) {
                    case ID:
                        values.put(columnName, c.getLong(columnName));
                        break;
                    case INT:
                        values.put(columnName, c.getInt(columnName));
                        break;
                    case LONG:
                        values.put(columnName, c.getLong(columnName));
                        break;
                    case STRING:
                        values.put(columnName, c.getString(columnName));
                        break;
                    case URI:
                        values.put(columnName, c.getString(columnName));
                        break;
                    case TIME:
                        values.put(columnName, c.getLong(columnName));
                        break;
                    default:
                        throw new TypeNotSupportedException(column.type.name());
                }
            }
        }
        return values;
    }

    /**
     * Writes every column; a key missing from the record yields a null, and JSONObject.put with
     * null removes the key, so absent columns are left out of the object.
     */
    private JSONObject makeJSON(T model) throws TypeNotSupportedException, JSONException {
        JSONObject values = new JSONObject();
        ContentValues c = model.values;
        for (Column column : columns) {
            String columnName = column.name;
            Log.v(TAG, "makeJSON.columnName:" + columnName);
            switch (column.type) {
                case ID:
                    values.put(columnName, c.getAsLong(columnName));
                    break;
                case INT:
                    values.put(columnName, c.getAsInteger(columnName));
                    break;
                case LONG:
                    values.put(columnName, c.getAsLong(columnName));
                    break;
                case STRING:
                    values.put(columnName, c.getAsString(columnName));
                    break;
                case URI:
                    values.put(columnName, c.getAsString(columnName));
                    break;
                case TIME:
                    values.put(columnName, c.getAsLong(columnName));
                    break;
                default:
                    throw new TypeNotSupportedException(column.type.name());
            }
        }
        return values;
    }

    /**
     * Elements follow the list order, and an empty list gives an empty JSONArray.
     */
    public JSONArray makeJSON(List<T> modelList)
            throws JSONException, TypeNotSupportedException {
        JSONArray j = new JSONArray();
        for (T model : modelList) {
            j.put(makeJSON(model));
        }
        return j;
    }

    /**
     * Example: columns (_id, ID) and (title, STRING, unique) on table t give "CREATE TABLE t (_id
     * INTEGER PRIMARY KEY,title TEXT UNIQUE )". Each type constant supplies its own leading space,
     * while COMMA_SEP has none.
     */
    public String getCreateSQL() throws TypeNotSupportedException {
        String[] columnDeclarations = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            Column column = columns[i];
            columnDeclarations[i] = column.name;
            switch (column.type) {
                case ID:
                    columnDeclarations[i] += ID_TYPE;
                    break;
                case INT:
                case LONG:
                    columnDeclarations[i] += INTEGER_TYPE;
                    break;
                case STRING:
                case URI:
                    columnDeclarations[i] += TEXT_TYPE;
                    break;
                case TIME:
                    columnDeclarations[i] += TIME_TYPE;
                    break;
                default:
                    throw new TypeNotSupportedException(column.type.name());
            }
            // UNIQUE is appended after the type, so it follows PRIMARY KEY for an ID column.
            if (column.hasUniqueConstraint()) {
                columnDeclarations[i] += UNIQUE_CONSTRAINT;
            }
        }
        return "CREATE TABLE " + tableName + " (" +
                TextUtils.join(COMMA_SEP, columnDeclarations) +
                " )";
    }

    /**
     * IF EXISTS makes the drop succeed even when the table was never created.
     */
    public String getDeleteSQL() {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * Names come back in column order, and DataSource.findSingle uses them as its projection.
     */
    public String[] getAllColumnNames() {
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columnNames[i] = columns[i].name;
        }
        return columnNames;
    }
}
