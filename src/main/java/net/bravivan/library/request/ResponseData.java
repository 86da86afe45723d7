package net.bravivan.library.request;

/**
 * A response's body text and, when the request asked to save it, its Set-Cookie header.
 */
public class ResponseData {
    private String content;
    private String cookie;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
