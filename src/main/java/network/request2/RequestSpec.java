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
}
