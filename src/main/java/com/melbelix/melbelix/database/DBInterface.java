/*
 * A contract for keeping a short, ordered history of name strings, with lookup, reinsertion,
 * removal of the oldest entry and a size check.
 */
package com.melbelix.melbelix.database;

import java.util.ArrayList;

public interface DBInterface {
    void insert(String string);//添加数据进入数据库

    void update(String string);//更改数据库中的信息

    boolean queryExist(String string);//查询表格一个字段是否存在

    ArrayList<String> query(String string);//按名称精确查询记录

    void delete(String string);//删除最早添加的一条数据

    ArrayList<String> querAll();//查询表格中的所有记录

    boolean hasFive();//根据结果判断此数据库表格中是否已经存在了5条记录，以添加删除操作
}
