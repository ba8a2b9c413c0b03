/*
 * Holds the key name for the share entrance parameter.
 */
package app.share.constant;

public class ShareConstants {
    /**
     * 分享入口的参数
     */
    public static  String shareEntranceParam =  "param_share_entrance";

}
