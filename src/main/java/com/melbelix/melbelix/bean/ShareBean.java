/*
 * A Serializable pairing of a name string with an integer icon value.
 */
package com.melbelix.melbelix.bean;

import java.io.Serializable;

/*分享bean*/
public class ShareBean implements Serializable{
    public String name;
    public int icon;

}
