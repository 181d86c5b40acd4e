/*
 * Mutable holder for one request's URL, body and headers, which HttpTask turns into Apache
 * HttpClient objects: toHeaderArray gives one header per map entry, and toHttpEntity encodes the
 * body as UTF-8.
 */
package net.jalvovia;

import com.google.common.base.Charsets;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Holds information required for executing an HTTP request.
 */
public final class HttpRequestData {

    /**
     * Keys are stored case-sensitively, so adding Accept and accept keeps two entries.
     */
    public final HashMap<String, String> headers = new HashMap<>();
    public String body = "";
    public String url = "";

    public String getUrl() {
        return url;
    }

    public HttpEntity toHttpEntity() {
        // Stays null if the constructor throws, and null is then returned.
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(body, Charsets.UTF_8.name());
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return stringEntity;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Scans every entry ignoring case; when two keys differ only by case, the one returned follows
     * HashMap iteration order. Returns null when nothing matches.
     */
    public String getHeader(String key) {
        Map.Entry<String, String> keyValue;
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            keyValue = iterator.next();
            if (keyValue.getKey().equalsIgnoreCase(key)) {
                return keyValue.getValue();
            }
        }

        return null;
    }

    public Header[] toHeaderArray() {
        Header[] headerArray = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            headerArray[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        return headerArray;
    }

}
