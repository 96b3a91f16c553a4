/*
 * Creates and opens a local SQLite file with two tables. phoneRecipes holds each recipe's names,
 * total time, Chinese and English descriptions, step text and images. recipesStep holds the time
 * and temperature of its steps. Rows in the two tables are tied only by an equal recipesContentId
 * value.
 */
package com.galdedex.electriccooker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecipesDb extends SQLiteOpenHelper
{
    public RecipesDb(Context context)
    {
        // Schema version 1: onCreate runs only when this file does not exist yet, so a change to
        // either table reaches existing installs only if this number rises.
        super(context, "WzhRecipes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("create table phoneRecipes (");
        builder.append("recipesId Integer primary key autoincrement,");
        // recipesContentId is the join key to recipesStep. It is not a declared key, so SQLite
        // neither enforces it nor keeps it unique.
        builder.append("recipesContentId,");
        builder.append("recipesName,");
        builder.append("allTime,");//总时间
        builder.append("description,");//描述（用于表示推荐菜谱）
        builder.append("mDescriptionStep,");//描述（用于表示详细步骤)
        builder.append("enRecipesName,");
        builder.append("enDescription,");//描述（用于表示英文推荐菜谱）
        builder.append("enDescriptionStep,");//描述（用于表示英文详细步骤)
        builder.append("image,");
        builder.append("descriptionImg null)");
        db.execSQL(builder.toString());

        // Each recipe may have many rows here. They share its recipesContentId, and their order
        // comes only from stepId.
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("create table recipesStep (");
        mBuilder.append("stepId Integer primary key autoincrement,");
        mBuilder.append("recipesContentId,");
        mBuilder.append("time,");
        // time and temperature have no declared type, so callers must agree on the form in which
        // they store them.
        mBuilder.append("temperature)");
        db.execSQL(mBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }
}
