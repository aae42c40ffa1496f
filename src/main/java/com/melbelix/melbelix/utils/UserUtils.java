/*
 * Holds one shared UserInfo in a static field, null until code assigns it.
 */
package com.melbelix.melbelix.utils;

import com.melbelix.melbelix.gson.UserInfo;

public class UserUtils {
    /**用户信息*/
    public static UserInfo userInfo;

}
