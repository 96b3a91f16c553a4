/*
 * Stores the timed steps of a recipe in the recipesStep table of the same RecipesDb helper that
 * RecipesDao uses, linked by recipesContentId. saveStep adds one row of time and temperature per
 * call, findRecipesSteps returns all rows for an id, and deleteStep removes all of them.
 */
package com.galdedex.electriccooker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdedex.electriccooker.db.RecipesDb;
import com.galdedex.electriccooker.domain.ElectricCookerStep;

import java.util.ArrayList;
import java.util.List;

public class RecipesStepDao {
    private RecipesDb db;
    private static final String TABLE = "recipesStep";

    public RecipesStepDao(Context context) {
        db = new RecipesDb(context);
    }

    public void saveStep(String recipesContentId, String time, String temperature) {
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recipesContentId", recipesContentId);
        values.put("time", time);
        values.put("temperature", temperature);
        // Rows for the same id accumulate; nothing replaces earlier steps.
        database.insert(TABLE, null, values);
    }

    /**
     * 删除制作工序步骤
     *
     * @param recipesContentId
     */
    public void deleteStep(String recipesContentId) {
        SQLiteDatabase database = db.getWritableDatabase();
        // The count of deleted rows is ignored; an unknown id deletes nothing.
        database.delete(TABLE, "recipesContentId=?", new String[]{recipesContentId});
    }

    public List<ElectricCookerStep> findRecipesSteps(String id) {
        SQLiteDatabase database = db.getReadableDatabase();
        List<ElectricCookerStep> lists = new ArrayList<>();
        // No ORDER BY is given, so step order follows SQLite's scan of the table.
        Cursor cursor = database.rawQuery("select * from " + TABLE + " Where recipesContentId=?", new String[]{id});
        while (cursor.moveToNext()) {
            // Columns 1 to 3 are id, time and temperature; an id with no steps yields an empty
            // list.
            String contentId = cursor.getString(1);
            String time = cursor.getString(2);
            String temperature = cursor.getString(3);
            ElectricCookerStep info = new ElectricCookerStep();
            info.id = contentId;
            info.timeTotal = time;
            info.temperature = temperature;
            lists.add(info);
        }
        cursor.close();
        return lists;
    }
}
