/*
 * Maps the current network type string to a digit code: 1 to 5 for 2G, 3G, 4G, wifi and no
 * network, otherwise 6. It then logs one statistics event with the caller's position and that code
 * filled into the template, so wifi at position "home" yields "132_home_4_0_0".
 */
package app.util2;

import app.stat2.StatisticsManager;

import com.mobile.indiapp.common.NineAppsApplication;

public class NetworkReporter {
    public static void reportNetworkStat(String pos){
        String network = NetworkUtils.getNetworkType(NineAppsApplication.getContext());
        String networkType = "6";
        if("2G".equalsIgnoreCase(network)){
            networkType = "1";
        }else if("3G".equalsIgnoreCase(network)){
            networkType = "2";
        }else if("4G".equalsIgnoreCase(network)){
            networkType = "3";
        }else if("wifi".equalsIgnoreCase(network)){
            networkType = "4";
        }else if("nonet".equalsIgnoreCase(network)){
            networkType = "5";
        }

        StatisticsManager.getInstance().logEvent("10001",
                "132_{A}_{B}_0_0".replace("{A}",pos).replace("{B}",networkType));
    }
}
