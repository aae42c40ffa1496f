/*
 * A Serializable message with title, content, an integer id and a dateStr string.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*消息bean*/
public class NoticeMessageBean implements Serializable{
    public String title;
    public String content;
    public int id;
    public String dateStr;
}
