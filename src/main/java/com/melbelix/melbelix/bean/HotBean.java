/*
 * A Serializable record with an integer id, money and intro strings, an image path and post.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*首页轮播图bean*/
public class HotBean implements Serializable{
    public int id;
    public String money;
    public String intro;
    /*图片路径*/
    public String imgpath;
    public String post;
}
