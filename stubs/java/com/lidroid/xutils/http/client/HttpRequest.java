// Stand-in for xUtils 2's HttpRequest, written for this app's calls: only the method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
