/*
 * A Serializable holder of a name, an icon string and an integer id.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*店铺*/
public class ShopBean implements Serializable{
    public String name;
    public String icon;
    public int id;
}
