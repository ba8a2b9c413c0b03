package network;

import java.util.Map;

/**
 * Rewrites a request's parameters before they are sent. Returns true when it has handled them, so
 * later filters are skipped.
 */
public interface ParamFilter {
    boolean filter(String url, Map<String, String> params);
}
