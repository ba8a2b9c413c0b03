/*
 * Holds endpoint path strings for app lists, recommendations and download addresses as non-final
 * public static fields.
 */
package app.net.request;

public class ApiPaths {

    public static String listBySpecialPath = "/app.listBySpecial";

    public static String downloadAddressPath = "/app/downloadAddress";

    public static String personalRecommendPath = "/app.personalRecommend";

    public static String editRecommendPath = "/app.editRecommend";

    public static String smartTagAppsPath = "/app.smartTagApps";

}
