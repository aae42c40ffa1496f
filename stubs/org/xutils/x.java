/*
 * Stand-in for org.xutils.x of xUtils 3, which no package registry serves. Written from the app's
 * calls: x.http() for the HTTP requests and x.Ext.init(Application) at start-up.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;

public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static Application app;

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {

        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }
}
