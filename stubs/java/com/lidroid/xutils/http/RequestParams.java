// Stand-in for xUtils 2's request parameters (com.lidroid.xutils), which no registry serves.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike xUtils 2, this stub has no query-string or file parameters.
 */
public class RequestParams {
    private final List<Map.Entry<String, String>> headers = new ArrayList<>();
    private final List<Map.Entry<String, String>> bodyParameters = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParameters.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    public List<Map.Entry<String, String>> getBodyParameters() {
        return bodyParameters;
    }
}
