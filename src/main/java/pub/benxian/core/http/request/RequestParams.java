package pub.benxian.core.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form or query parameters, kept in the order they were put; a null value is left out.
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
