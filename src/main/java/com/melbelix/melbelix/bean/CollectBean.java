/*
 * A Serializable holder of image and intro strings, a price string and an integer id.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*收藏bean*/
public class CollectBean implements Serializable{
    public String img;
    public String intro;
    public String price;
    public int id;
}
