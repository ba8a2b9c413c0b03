/*
 * Callback that receives an AppNetConfig.
 */
package network.request;

import com.ixnobex.feature.network.publish.config.AppNetConfig;

public interface NetConfigListener {
    void onConfigReceived(AppNetConfig netConfig);
}
