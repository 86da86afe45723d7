/*
 * Listener whose convert passes the response text through unchanged.
 */
package net.bravivan.library.request;

public abstract class StringRequestListener implements BaseRequestListener<String>{

    @Override
    public String convert(String responseText) {
        return responseText;
    }
}
