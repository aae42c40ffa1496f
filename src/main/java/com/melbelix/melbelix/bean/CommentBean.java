/*
 * A Serializable record of head image, star count, time, content and user strings.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*商品评论实体类*/
public class CommentBean implements Serializable{
    public String headImg;
    public int star;
    public String time;
    public String content;
    public String user;
}
