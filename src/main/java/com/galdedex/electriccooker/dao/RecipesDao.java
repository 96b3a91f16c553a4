/*
 * Keeps recipes in the phoneRecipes table of a RecipesDb helper, keyed by recipesContentId.
 * saveRecipes inserts one row of ten text columns, findSame tests whether an id is present, and
 * deleteRecipes removes it. Of the two read methods, the paged findRecipes fills only id and
 * menuName. The full one fills every RecipesMsgInfo field from column indexes 1 to 10, which must
 * follow the table's column order. Each method opens its own database from the helper.
 */
package com.galdedex.electriccooker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdedex.electriccooker.db.RecipesDb;
import com.galdedex.electriccooker.domain.RecipesMsgInfo;

import java.util.ArrayList;
import java.util.List;

public class RecipesDao {
    private RecipesDb db;
    /**
     * Concatenated into every statement, while values go in as bound arguments.
     */
    private static final String TABLE = "phoneRecipes";



    public RecipesDao(Context context) {
        db = new RecipesDb(context);
    }

    /**
     * No duplicate check is made, so saving the same id twice yields two rows, which findSame and
     * deleteRecipes then treat together.
     */
    public void saveRecipes(String id, String recipesName, String timeNum, String description, String descriptionStep,
                            String enRecipesName, String enDescription, String enDescriptionStep, String image, String dImg) {
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recipesContentId", id);
        values.put("recipesName", recipesName);
        values.put("allTime", timeNum);
        values.put("description", description);
        values.put("mDescriptionStep", descriptionStep);
        values.put("enRecipesName", enRecipesName);
        values.put("enDescription", enDescription);
        values.put("enDescriptionStep", enDescriptionStep);
        values.put("image", image);
        values.put("descriptionImg", dImg);
        // The insert result is not checked.
        database.insert(TABLE, null, values);
    }

    /**
     * 查找食谱是否已经维护了,根据食谱制作步骤工序内容ID查询
     *
     * @param id
     * @return
     */
    public boolean findSame(String id) {
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE + " where recipesContentId=?", new String[]{id});
        boolean isSame = cursor.moveToFirst();
        cursor.close();
        return isSame;
    }

    /**
     * 食谱删除
     *
     * @param id
     */
    public void deleteRecipes(String id) {
        SQLiteDatabase database = db.getWritableDatabase();
        // Only the recipe row goes; its step rows live in recipesStep and are removed through
        // RecipesStepDao.deleteStep.
        database.execSQL("delete from " + TABLE + " where recipesContentId=?", new String[]{id});
    }

    /**
     * 分页查询,获取食谱的ID和名称
     *
     * @param startIndex
     * @param maxCount
     * @return
     */
    public List<RecipesMsgInfo> findRecipes(int startIndex, int maxCount) {
        SQLiteDatabase database = db.getReadableDatabase();
        List<RecipesMsgInfo> recipesMsgInfos = new ArrayList<>();
        // Offset then count: startIndex 0 and maxCount 20 return at most the first twenty rows.
        Cursor cursor = database.rawQuery("select * from " + TABLE + " limit ?,?", new String[]{startIndex + "", maxCount + ""});
        while (cursor.moveToNext()) {
            // Index 1 is the content id and 2 the name. Other fields, enMenuName included, stay at
            // their defaults, so PhoneRecipesRecyclerAdapter in English mode shows that default
            // for these entries.
            String id = cursor.getString(1);
            String name = cursor.getString(2);

            RecipesMsgInfo info = new RecipesMsgInfo();
            info.id = id;
            info.menuName = name;
            recipesMsgInfos.add(info);
        }
        cursor.close();

        return recipesMsgInfos;
    }

    /**
     * 查询,获取全部食谱的信息
     *
     * @return
     */
    public List<RecipesMsgInfo> findRecipes() {
        SQLiteDatabase database = db.getReadableDatabase();
        List<RecipesMsgInfo> recipesMsgInfos = new ArrayList<>();
        // Returns every row, with no paging or ordering.
        Cursor cursor = database.rawQuery("select * from " + TABLE, new String[]{});
        while (cursor.moveToNext()) {
            String id = cursor.getString(1);
            String name = cursor.getString(2);
            String time = cursor.getString(3);
            String description = cursor.getString(4);
            // Column 5 holds the step text and feeds info.step, while the English step from column
            // 8 goes to info.enStep.
            String descriptionStep = cursor.getString(5);
            String enRecipesName = cursor.getString(6);
            String enRecipesDescription = cursor.getString(7);
            String enRecipesDescriptionStep = cursor.getString(8);
            String image = cursor.getString(9);
            String dImg = cursor.getString(10);

            RecipesMsgInfo info = new RecipesMsgInfo();
            info.id = id;
            info.menuName = name;
            info.timeNum = time;
            info.description = description;
            info.enMenuName = enRecipesName;
            info.enDescription = enRecipesDescription;
            info.enStep = enRecipesDescriptionStep;
            info.step = descriptionStep;
            info.image = image;
            info.dImg = dImg;
            recipesMsgInfos.add(info);
        }
        cursor.close();

        return recipesMsgInfos;
    }
}
