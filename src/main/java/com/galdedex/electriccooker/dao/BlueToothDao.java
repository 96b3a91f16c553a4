/*
 * Reads and writes bound Bluetooth device records through a BlueToothDb SQLite helper. Each method
 * gets a database from the helper and runs one statement on the bluetooth table. When reading
 * whole rows, it maps columns by index: 1 name, 2 address, 3 alias, 4 password, so these positions
 * must match the table's column order. save does not check for an existing address; find can test
 * first. delete and updateOtherBlueToothName act on every row that shares the address.
 */
package com.galdedex.electriccooker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdedex.electriccooker.db.BlueToothDb;
import com.galdedex.electriccooker.domain.DevicesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores bound Bluetooth devices in the "bluetooth" table of BlueToothDb. Every lookup here is
 * done by address, except deleteById.
 */
public class BlueToothDao {
    /**
     * Overwritten at the start of every method; no method relies on a value left by an earlier
     * call.
     */
    private SQLiteDatabase database;
    private   BlueToothDb db;
    public    BlueToothDao(Context context)
    {
        // Only builds the helper; no database is opened until the first method call.
        db= new BlueToothDb(context);
    }

    /**
     * 保存绑定的蓝牙的信息
     * @param blueToothName
     * @param blueToothAddress
     * @param blueToothOtherName
     * @param pwd
     */
    public void save(String blueToothName, String blueToothAddress, String blueToothOtherName,String pwd)
    {
        database=db.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("blueToothName",blueToothName);
        values.put("blueToothAddress",blueToothAddress);
        values.put("blueToothOtherName", blueToothOtherName);
        values.put("bluetoothPwd", pwd);
        // The row id or -1 returned by insert is ignored, so a failed insert goes unnoticed here.
        database.insert("bluetooth",null,values);
    }

    /**
     * 查找绑定的蓝牙是否已经存在,根据蓝牙地址查询
     * @param blueToothAddress
     * @return
     */
    public boolean find(String blueToothAddress)
    {
        database=db.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from bluetooth where blueToothAddress=?",new String[]{blueToothAddress});
        // moveToFirst is true only when at least one row has that address.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * 根据蓝牙地址查询绑定的蓝牙的密码,没有记录时返回空字符串
     * @param blueToothAddress
     * @return
     */
    public String findLinkBluetoothPwd(String blueToothAddress)
    {
        database=db.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from bluetooth where blueToothAddress=?",new String[]{blueToothAddress});
        try {
            if (cursor.moveToFirst())
            {
                // Column 4 is the password; with duplicate addresses, the first row found wins.
                return cursor.getString(4);
            }else {
                return "";
            }
        } finally {
            // The finally block closes the cursor on both return paths.
            cursor.close();
        }

    }


    /**
     * 根据蓝牙地址清除绑定的蓝牙的信息
     * @param blueToothAddress
     */
    public void delete(String blueToothAddress)
    {
        database=db.getWritableDatabase();
        // Removes every row with that address, duplicates included.
        database.execSQL("delete from bluetooth where blueToothAddress=?",new Object[]{blueToothAddress});
    }


    /**
     * 根据ID清除绑定的蓝牙的信息
     * @param bluetToothId
     */
    public void deleteById(int bluetToothId)
    {
        database=db.getWritableDatabase();
        database.execSQL("delete from bluetooth where bluetToothId=?",new Object[]{bluetToothId});
    }

    /**
     * 分页查询,获取绑定的蓝牙的信息
     * @param startIndex
     * @param maxCount
     * @return
     */
    public List<DevicesInfo> findDeviceInfos(int startIndex,int maxCount)
    {
        List<DevicesInfo> blueToothInfos=new ArrayList<DevicesInfo>();
        database=db.getReadableDatabase();
        // SQLite reads LIMIT a,b as offset a and count b, so startIndex 10 and maxCount 5 give at
        // most rows 11 to 15. With no ORDER BY, which rows those are follows the table's scan
        // order.
        Cursor cursor=database.rawQuery("select * from bluetooth limit ?,?",new String[]{startIndex + "", maxCount + ""});
        while (cursor.moveToNext())
        {
            // Column 0 is not read.
            String blueToothName=cursor.getString(1);
            String blueToothAddress=cursor.getString(2);
            String blueToothOtherName=cursor.getString(3);
            String pwd=cursor.getString(4);
            DevicesInfo blueToothInfo=new DevicesInfo();
            blueToothInfo.setBlueName(blueToothName);
            blueToothInfo.setBlueAddress(blueToothAddress);
            blueToothInfo.setBlueOtherName(blueToothOtherName);
            blueToothInfo.setBluetoothPwd(pwd);
            blueToothInfos.add(blueToothInfo);
        }
        cursor.close();
        return blueToothInfos;
    }

    /**
     * 查询,获取绑定的蓝牙的信息
     * @return
     */
    public List<DevicesInfo> findDeviceInfos()
    {
        List<DevicesInfo> blueToothInfos=new ArrayList<DevicesInfo>();
        database=db.getReadableDatabase();
        // Returns an empty list when the table has no rows.
        Cursor cursor=database.rawQuery("select * from bluetooth",new String[]{});
        while (cursor.moveToNext())
        {
            String blueToothName=cursor.getString(1);
            String blueToothAddress=cursor.getString(2);
            String blueToothOtherName=cursor.getString(3);
            String bluetoothPwd=cursor.getString(4);
            DevicesInfo blueToothInfo=new DevicesInfo();
            blueToothInfo.setBlueName(blueToothName);
            blueToothInfo.setBlueAddress(blueToothAddress);
            blueToothInfo.setBlueOtherName(blueToothOtherName);
            blueToothInfo.setBluetoothPwd(bluetoothPwd);
            blueToothInfos.add(blueToothInfo);
        }
        cursor.close();
        return blueToothInfos;
    }

    /**
     * 根据蓝牙地址修改蓝牙别名
     * @param blueToothAddress
     * @param blueToothOtherName
     */
    public void updateOtherBlueToothName(String blueToothAddress,String blueToothOtherName)
    {
        database=db.getWritableDatabase();
        // SQLite table names ignore case, so blueTooth names the same table as bluetooth. Every
        // row with the address is updated.
        database.execSQL("update blueTooth set blueToothOtherName=? where blueToothAddress=?", new Object[]{blueToothOtherName, blueToothAddress});
    }

    /**
     * 根据蓝牙地址获取蓝牙别名
     * @param blueToothAddress
     * @return
     */
    public String findThisBlueToothName(String blueToothAddress)
    {
        database=db.getReadableDatabase();
        Cursor cursor=database.rawQuery("select blueToothOtherName from blueTooth where blueToothAddress=?",new String[]{blueToothAddress});
        try {
            if (cursor.moveToFirst())
            {
                // Only one column is selected, so index 0 is the alias here.
                return cursor.getString(0);
            }
            // Null for an unknown address, unlike findLinkBluetoothPwd, which gives an empty
            // string.
            return null;
        } finally {
            cursor.close();
        }
    }
}
