/*
 * Reflective table mapper for one Model subclass. The constructor scans the public @Persistence
 * fields, builds columns in the same order and creates the table; this also opens the Database's
 * helper, which select and persist use later. find and refresh read rows into result, while
 * remove, save and saveRecord write changes, inside one transaction when useTransactions is set.
 * When an adapter is bound, each save and refresh refills it through UiRefreshTask.
 */
package com.d.property;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.widget.ArrayAdapter;

import com.database.property.Database;
import com.database.property.Model;
import com.datastore.property.ErrorReporter;
import com.d.property.annotation.Entity;
import com.d.property.annotation.Persistence;
import com.d.property.exception.DataModelException;
import com.d.property.exception.InaccessibleFieldException;
import com.d.property.exception.MappingException;
import com.d.property.exception.WrappedException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps an @Entity class to its table: one _id column from Model.id and one text column per
 * @Persistence field, named by its description. Queries fill result; saves follow each record's
 * status (see Model).
 */
public class FavoriteDao<T extends Model> {
    public static final String ID_COLUMN = "_id";

    public Class<T> modelClass;
    public Database config;
    public String tableName;
    /**
     * _id first, then the column of each entry of fields, in the same order.
     */
    public String[] columns;
    /**
     * WHERE clause and ? arguments that select uses; find sets them and refresh reuses the last
     * pair, so null means every row.
     */
    public String filter;
    public String[] filterArgs;
    public List<T> result;
    ArrayAdapter<T> adapter;
    /**
     * Field i's column is columns[i + 1]; both lists are filled in the same loop, so they stay
     * aligned.
     */
    private final List<Field> fields = new ArrayList<Field>();
    /**
     * Records taken out by remove, waiting for the next save() to delete their rows.
     */
    private final List<T> removed = new ArrayList<T>();

    public FavoriteDao(Class<T> modelClass, Database db) throws MappingException {
        this.modelClass = modelClass;
        this.config = db;
        this.tableName = modelClass.getAnnotation(Entity.class).value();
        List<String> names = new ArrayList<String>();
        names.add(ID_COLUMN);
        // For example, @Entity("fav") with one field described "title" yields CREATE TABLE IF NOT
        // EXISTS fav (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT).
        StringBuilder script = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : modelClass.getFields()) {
            Persistence persistence = field.getAnnotation(Persistence.class);
            if (persistence != null) {
                fields.add(field);
                names.add(persistence.description());
                script.append(", ").append(persistence.description()).append(" TEXT");
            }
        }
        this.columns = names.toArray(new String[names.size()]);
        script.append(")");
        try {
            // open() here makes the openHelper that select and persist rely on. IF NOT EXISTS
            // leaves an existing table as it is, so a field added later has no column there, and
            // select skips that field because getColumnIndex gives -1.
            db.open().getWritableDatabase().execSQL(script.toString());
        } catch (Exception e) {
            throw new DataModelException(tableName, script.toString(), e.getMessage(), e);
        }
    }

    /**
     * Loads the rows of table that match filter into result. A null db opens (and closes) one of
     * the configured store.
     */
    public void select(SQLiteDatabase db, String table, String[] columns, Boolean distinct, String groupBy, String having, String orderBy, String limit, CancellationSignal signal) throws MappingException {
        SQLiteDatabase database = db != null ? db : config.openHelper.getReadableDatabase();
        List<T> rows = new ArrayList<T>();
        try {
            // distinct is unboxed, so it must not be null.
            Cursor cursor = database.query(distinct.booleanValue(), table, columns, filter, filterArgs, groupBy, having, orderBy, limit, signal);
            try {
                while (cursor.moveToNext()) {
                    T record = modelClass.newInstance();
                    // _id must be among the selected columns, or reading the row fails.
                    record.id = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
                    for (int i = 0; i < fields.size(); i++) {
                        int index = cursor.getColumnIndex(this.columns[i + 1]);
                        if (index >= 0)
                            setValue(record, fields.get(i), cursor.getString(index));
                    }
                    rows.add(record);
                }
            } finally {
                cursor.close();
            }
        } catch (MappingException e) {
            throw e;
        } catch (Exception e) {
            throw new WrappedException(e);
        } finally {
            if (db == null)
                database.close();
        }
        // result is replaced only after all rows are read; on failure it keeps the previous list.
        result = rows;
    }

    /**
     * select over this entity's table and columns, with selection kept as the filter.
     */
    public void find(SQLiteDatabase db, String selection, String[] selectionArgs, Boolean distinct, String groupBy, String having, String orderBy, String limit, CancellationSignal signal) throws MappingException {
        filter = selection;
        filterArgs = selectionArgs;
        select(db, tableName, columns, distinct, groupBy, having, orderBy, limit, signal);
    }

    public void refresh() throws MappingException {
        select(null, tableName, columns, Boolean.FALSE, null, null, null, null, null);
        // Runs the refill on the calling thread, whereas persist posts it to the UI thread.
        if (shouldNotifyUi())
            new UiRefreshTask(this).run();
    }

    /**
     * Shows result in adapter now and after each later save or refresh.
     */
    public void bindAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
        new UiRefreshTask(this).run();
    }

    public boolean shouldNotifyUi() {
        return adapter != null;
    }

    /**
     * Writes record as its status says, with extra values (may be null) added to the row.
     */
    public void saveRecord(SQLiteDatabase db, T record, ContentValues extra) throws MappingException {
        // A null status counts as 0: nothing is written, and status is still set to 0 below.
        int status = record.status == null ? 0 : record.status.intValue();
        String[] byId = new String[] {String.valueOf(record.id)};
        if (status == 3) {
            db.delete(tableName, ID_COLUMN + " = ?", byId);
        } else if (status == 1 || status == 2) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                Object value = getValue(record, fields.get(i));
                // Values are stored as their toString text, and null as SQL NULL; select hands the
                // text back, so a field or its setter must accept a String.
                values.put(columns[i + 1], value == null ? null : value.toString());
            }
            // extra goes in last, so its keys override a field's value for the same column.
            if (extra != null)
                values.putAll(extra);
            if (status == 1)
                record.id = db.insertOrThrow(tableName, null, values);
            else
                db.update(tableName, values, ID_COLUMN + " = ?", byId);
        }
        // Resetting here means a record listed twice in one save is written only once, for example
        // after remove was called on it twice.
        record.status = Integer.valueOf(0);
    }

    public void save(T record) throws MappingException {
        persist(Collections.singletonList(record));
    }

    /**
     * Saves the removed records and every record of result that has a pending status.
     */
    public void save() throws MappingException {
        // Removed records go first; a record in result with a null or 0 status is not written.
        List<T> changed = new ArrayList<T>(removed);
        if (result != null)
            for (T record : result)
                if (record.status != null && record.status.intValue() != 0)
                    changed.add(record);
        persist(changed);
        // Reached only when persist returns normally; after a failure the removed records stay
        // queued.
        removed.clear();
    }

    /**
     * Takes record out of result; the next save() deletes its row.
     */
    public void remove(T record) {
        if (result != null)
            result.remove(record);
        record.setStatus(Integer.valueOf(3));
        removed.add(record);
    }

    private void persist(List<T> records) throws MappingException {
        SQLiteDatabase database = null;
        try {
            // One connection serves all records; with useTransactions they commit together, or
            // endTransaction rolls them all back on error.
            database = config.openHelper.getWritableDatabase();
            if (config.useTransactions)
                database.beginTransaction();
            for (T record : records)
                saveRecord(database, record, null);
            if (config.useTransactions)
                database.setTransactionSuccessful();
        } catch (Exception e) {
            // report always throws, so the finally block ends the transaction, closes the database
            // and refreshes the adapter before the error reaches the caller.
            ErrorReporter.report(this, e);
        } finally {
            if (database != null) {
                if (config.useTransactions && database.inTransaction())
                    database.endTransaction();
                if (database.isOpen())
                    database.close();
            }
            if (shouldNotifyUi())
                ((Activity) config.context).runOnUiThread(new UiRefreshTask(this));
        }
    }

    private Object getValue(T record, Field field) throws MappingException {
        Method getter = PropertyAccessors.findGetter(modelClass, field);
        try {
            return getter != null ? getter.invoke(record) : field.get(record);
        } catch (Exception e) {
            throw new InaccessibleFieldException(modelClass.getSimpleName(), field.getName(), getter == null ? null : getter.getName());
        }
    }

    private void setValue(T record, Field field, String value) throws MappingException {
        Method setter = PropertyAccessors.findSetter(modelClass, field);
        try {
            if (setter != null)
                setter.invoke(record, value);
            else
                field.set(record, value);
        } catch (Exception e) {
            throw new InaccessibleFieldException(modelClass.getSimpleName(), field.getName(), setter == null ? null : setter.getName());
        }
    }
}
