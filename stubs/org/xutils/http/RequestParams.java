/*
 * Stand-in for org.xutils.http.RequestParams of xUtils 3, which no package registry serves.
 * Written from the app's calls: new RequestParams(url), addParameter(String, Object),
 * addBodyParameter(String, File) (a file makes the POST multipart/form-data) and
 * setConnectTimeout(int). HttpManager sends what is collected here.
 */
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final String uri;
    final List<String[]> params = new ArrayList<>();
    final List<String> fileNames = new ArrayList<>();
    final List<File> files = new ArrayList<>();
    int connectTimeout = 15 * 1000;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /**
     * Values are sent as text (String.valueOf); a null value is left out.
     */
    public void addParameter(String name, Object value) {
        if (value != null) {
            params.add(new String[]{name, String.valueOf(value)});
        }
    }

    public void addBodyParameter(String name, File value) {
        fileNames.add(name);
        files.add(value);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
