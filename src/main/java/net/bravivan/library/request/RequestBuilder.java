package net.bravivan.library.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one request for RequestUtil: method ("GET" or "POST"), url, parameters and headers.
 * saveCookie/useCookie name the cookie's site; a non-empty value stores the answer's Set-Cookie or
 * sends the stored cookie.
 */
public class RequestBuilder {
    private final String method;
    private String url;
    private final HashMap<String, String> parameters = new HashMap<>();
    private final HashMap<String, String> headers = new HashMap<>();
    private String saveCookie;
    private String useCookie;

    private RequestBuilder(String method) {
        this.method = method;
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Values are sent as text; null is sent as an empty value.
     */
    public RequestBuilder addParameter(String key, Object value) {
        parameters.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /**
     * A null map adds nothing (the goods search sends its filter map, null once reset).
     */
    public RequestBuilder addParameters(Map<String, String> parameters) {
        if (parameters == null) return this;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            addParameter(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RequestBuilder saveCookie(String site) {
        this.saveCookie = site;
        return this;
    }

    public String saveCookie() {
        return saveCookie;
    }

    public RequestBuilder useCookie(String site) {
        this.useCookie = site;
        return this;
    }

    public String useCookie() {
        return useCookie;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return method + " " + url + " " + parameters;
    }
}
