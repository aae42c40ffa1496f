/*
 * Implements DBInterface over one SQLite table, scanrecord, that holds a name column and is
 * ordered by _id. insert appends a name, and update re-adds an existing name so that it sorts
 * newest. querAll lists names from the highest _id down. A caller can use hasFive together with
 * delete to keep the history at five entries.
 */
package com.melbelix.melbelix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBInterfaceImp implements DBInterface {

    SQLiteDatabase database;

    public DBInterfaceImp(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void insert(String string) {
        System.out.println("添加数据进入数据库");
        ContentValues values = new ContentValues();
        values.put("name", string);//添加元素
        database.insert("scanrecord", null, values);// 调用insert方法，添加数据
    }

    @Override
    public void update(String string) {
        System.out.println("更新数据库信息");
        ContentValues values = new ContentValues();
        values.put("name", string);
        database.delete("scanrecord", "name=?", new String[]{
                string}); // 删除旧记录
        database.insert("scanrecord", null, values);// 重新添加，_id最大，排在最新

    }

    @Override
    public boolean queryExist(String string) {
        boolean bl = false;//判断此元素是否存在;
        Cursor cusor = database.query("scanrecord", null, "name=?", new String[]{
                string}, null, null, null);// 查询指定名称的数据
        // Any single matching row is enough to set the result to true; duplicates change nothing.
        while (cusor.moveToNext()) {// 有记录即存在
            bl = true;
        }
        cusor.close();
        return bl;
    }

    @Override
    public ArrayList<String> query(String string) {
        ArrayList<String> array = new ArrayList<String>();//存储用于后期返回
        Cursor cursor = database.query("scanrecord", null,
                "name=?", new String[]{
                        string}, null, null,
                null);//按名称精确查询
        // The list holds at most one name, and it is empty when nothing matches.
        if (cursor.moveToNext()) {// 只取第一条记录
            String item_name = cursor.getString(cursor
                    .getColumnIndex("name"));// 获取名称的值
            array.add(item_name);
        }
        cursor.close();
        return array;
    }

    @Override
    public void delete(String string) {
        // The query has no ordering, so "first" is whatever row SQLite returns first.
        Cursor cusor = database.query("scanrecord", null, null, null, null,
                null, null);// 查询所有的信息
        cusor.moveToFirst();
        String itemST = cusor.getString(cusor
                .getColumnIndex("name"));// 获取第一条记录的名称

        // This removes every row with that name, so duplicates of the oldest name all go at once.
        database.delete("scanrecord", "name=?",
                new String[]{
                        itemST});// 删除最顶部数据，即最早的记录
        cusor.close();

    }

    @Override
    public ArrayList<String> querAll() {
        ArrayList<String> array = new ArrayList<String>();//存储用于后期返回
        // With no rows the cursor is empty and an empty list is returned.
        Cursor cusor = database.query("scanrecord", null, null, null, null,
                null, "_id desc");// 查询所有数据，按_id倒序
        while (cusor.moveToNext()) {// 遍历Cursor对象，取出数据
            String itemST = cusor.getString(cusor
                    .getColumnIndex("name"));// 获取名称的值
            array.add(itemST);
        }
        cusor.close();
        return array;
    }

    @Override
    public boolean hasFive() {
        boolean bl = false;//是否已有5条记录
        Cursor cusor = database.query("scanrecord", null, null, null, null,
                null, null);// 查询所有的信息
        // This is true only at a count of exactly five, so a table holding six rows gives false.
        if (cusor.getCount() == 5) {
            bl = true;
        }
        cusor.close();
        return bl;
    }
}
