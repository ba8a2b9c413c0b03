package network.request2;

import java.util.Map;

/**
 * Describes one request as host, path, method, headers and parameters.
 */
public interface RequestSpec {
    String getHost();

    String getPath();

    String getMethod();

    Map<String, String> getHeaders();

    Map<String, String> getParams();

    /** When not empty, these replace every other common parameter. */
    Map<String, String> getFixedParams();

    String getLanguage();

    String getStyle();

    String getRegion();

    /** Added last, over the common parameters. */
    Map<String, String> getExtraParams();
}
