package app.browser;

import android.content.pm.PackageManager;

import com.prinerel.pkgpretend.PackageInterceptor;

/**
 * The package manager handed to the classes that PackageInterceptor pretends to (see BrowserBlocklist): every call
 * goes to the real package manager; a package or application lookup of the pretended package name is answered for
 * this app's own package, so those classes find the package they were told about.
 */
public class PackageManagerWrapper extends PackageManager {

    public final PackageManager pm;
    public final String packageName;

    public PackageManagerWrapper(PackageManager pm, String packageName) {
        this.pm = pm;
        this.packageName = packageName;
    }

    public final String realName(String name) {
        if (name != null && name.equals(PackageInterceptor.Companion.getInstance().getPackageName())) {
            return packageName;
        }
        return name;
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfo(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfo(realName(packageName), flags);
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfo(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfo(realName(packageName), flags);
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfo(android.content.pm.VersionedPackage versionedPackage, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfo(versionedPackage, flags);
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfo(android.content.pm.VersionedPackage versionedPackage, android.content.pm.PackageManager.PackageInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfo(versionedPackage, flags);
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfoAsUser(packageName, flags, userId);
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageInfoAsUser(packageName, flags, userId);
    }

    @Override
    public java.lang.String[] currentToCanonicalPackageNames(java.lang.String[] names) {
        return pm.currentToCanonicalPackageNames(names);
    }

    @Override
    public java.lang.String[] canonicalToCurrentPackageNames(java.lang.String[] names) {
        return pm.canonicalToCurrentPackageNames(names);
    }

    @Override
    public android.content.Intent getLaunchIntentForPackage(java.lang.String packageName) {
        return pm.getLaunchIntentForPackage(packageName);
    }

    @Override
    public android.content.Intent getLeanbackLaunchIntentForPackage(java.lang.String packageName) {
        return pm.getLeanbackLaunchIntentForPackage(packageName);
    }

    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String packageName) {
        return pm.getCarLaunchIntentForPackage(packageName);
    }

    @Override
    public int[] getPackageGids(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageGids(packageName);
    }

    @Override
    public int[] getPackageGids(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageGids(packageName, flags);
    }

    @Override
    public int[] getPackageGids(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageGids(packageName, flags);
    }

    @Override
    public int getPackageUid(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageUid(packageName, flags);
    }

    @Override
    public int getPackageUid(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageUid(packageName, flags);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageUidAsUser(packageName, userId);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageUidAsUser(packageName, flags, userId);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPackageUidAsUser(packageName, flags, userId);
    }

    @Override
    public android.content.pm.PermissionInfo getPermissionInfo(java.lang.String permName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPermissionInfo(permName, flags);
    }

    @Override
    public java.util.List<android.content.pm.PermissionInfo> queryPermissionsByGroup(java.lang.String groupName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.queryPermissionsByGroup(groupName, flags);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return pm.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return pm.isWirelessConsentModeEnabled();
    }

    @Override
    public android.content.pm.PermissionGroupInfo getPermissionGroupInfo(java.lang.String groupName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getPermissionGroupInfo(groupName, flags);
    }

    @Override
    public java.util.List<android.content.pm.PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return pm.getAllPermissionGroups(flags);
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfo(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationInfo(realName(packageName), flags);
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfo(java.lang.String packageName, android.content.pm.PackageManager.ApplicationInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationInfo(realName(packageName), flags);
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationInfoAsUser(packageName, flags, userId);
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String packageName, android.content.pm.PackageManager.ApplicationInfoFlags flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationInfoAsUser(packageName, flags, userId);
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String packageName, android.content.pm.PackageManager.ApplicationInfoFlags flags, android.os.UserHandle user) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationInfoAsUser(packageName, flags, user);
    }

    @Override
    public android.content.pm.ActivityInfo getActivityInfo(android.content.ComponentName componentName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ActivityInfo getActivityInfo(android.content.ComponentName componentName, android.content.pm.PackageManager.ComponentInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ActivityInfo getReceiverInfo(android.content.ComponentName componentName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getReceiverInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ActivityInfo getReceiverInfo(android.content.ComponentName componentName, android.content.pm.PackageManager.ComponentInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getReceiverInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ServiceInfo getServiceInfo(android.content.ComponentName componentName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getServiceInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ServiceInfo getServiceInfo(android.content.ComponentName componentName, android.content.pm.PackageManager.ComponentInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getServiceInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ProviderInfo getProviderInfo(android.content.ComponentName componentName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getProviderInfo(componentName, flags);
    }

    @Override
    public android.content.pm.ProviderInfo getProviderInfo(android.content.ComponentName componentName, android.content.pm.PackageManager.ComponentInfoFlags flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getProviderInfo(componentName, flags);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackages(int flags) {
        return pm.getInstalledPackages(flags);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackages(android.content.pm.PackageManager.PackageInfoFlags flags) {
        return pm.getInstalledPackages(flags);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getPackagesHoldingPermissions(java.lang.String[] permissions, int flags) {
        return pm.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getPackagesHoldingPermissions(java.lang.String[] permissions, android.content.pm.PackageManager.PackageInfoFlags flags) {
        return pm.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return pm.getInstalledPackagesAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(android.content.pm.PackageManager.PackageInfoFlags flags, int userId) {
        return pm.getInstalledPackagesAsUser(flags, userId);
    }

    @Override
    public int checkPermission(java.lang.String permName, java.lang.String packageName) {
        return pm.checkPermission(permName, packageName);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(java.lang.String permName, java.lang.String packageName) {
        return pm.isPermissionRevokedByPolicy(permName, packageName);
    }

    @Override
    public boolean addPermission(android.content.pm.PermissionInfo info) {
        return pm.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(android.content.pm.PermissionInfo info) {
        return pm.addPermissionAsync(info);
    }

    @Override
    public void removePermission(java.lang.String name) {
        pm.removePermission(name);
    }

    @Override
    public void grantRuntimePermission(java.lang.String packageName, java.lang.String permName, android.os.UserHandle user) {
        pm.grantRuntimePermission(packageName, permName, user);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String packageName, java.lang.String permName, android.os.UserHandle user) {
        pm.revokeRuntimePermission(packageName, permName, user);
    }

    @Override
    public int getPermissionFlags(java.lang.String permName, java.lang.String packageName, android.os.UserHandle user) {
        return pm.getPermissionFlags(permName, packageName, user);
    }

    @Override
    public void updatePermissionFlags(java.lang.String permName, java.lang.String packageName, int flagMask, int flagValues, android.os.UserHandle user) {
        pm.updatePermissionFlags(permName, packageName, flagMask, flagValues, user);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String permName) {
        return pm.shouldShowRequestPermissionRationale(permName);
    }

    @Override
    public int checkSignatures(java.lang.String pkg1, java.lang.String pkg2) {
        return pm.checkSignatures(pkg1, pkg2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return pm.checkSignatures(uid1, uid2);
    }

    @Override
    public java.lang.String[] getPackagesForUid(int uid) {
        return pm.getPackagesForUid(uid);
    }

    @Override
    public java.lang.String getNameForUid(int uid) {
        return pm.getNameForUid(uid);
    }

    @Override
    public java.lang.String[] getNamesForUids(int[] uids) {
        return pm.getNamesForUids(uids);
    }

    @Override
    public int getUidForSharedUser(java.lang.String sharedUserName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getUidForSharedUser(sharedUserName);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplications(int flags) {
        return pm.getInstalledApplications(flags);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplications(android.content.pm.PackageManager.ApplicationInfoFlags flags) {
        return pm.getInstalledApplications(flags);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return pm.getInstalledApplicationsAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(android.content.pm.PackageManager.ApplicationInfoFlags flags, int userId) {
        return pm.getInstalledApplicationsAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return pm.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String packageName) {
        return pm.getInstantAppIcon(packageName);
    }

    @Override
    public boolean isInstantApp() {
        return pm.isInstantApp();
    }

    @Override
    public boolean isInstantApp(java.lang.String packageName) {
        return pm.isInstantApp(packageName);
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return pm.getInstantAppCookieMaxBytes();
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return pm.getInstantAppCookieMaxSize();
    }

    @Override
    public byte[] getInstantAppCookie() {
        return pm.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        pm.clearInstantAppCookie();
    }

    @Override
    public void updateInstantAppCookie(byte[] cookie) {
        pm.updateInstantAppCookie(cookie);
    }

    @Override
    public boolean setInstantAppCookie(byte[] cookie) {
        return pm.setInstantAppCookie(cookie);
    }

    @Override
    public java.lang.String[] getSystemSharedLibraryNames() {
        return pm.getSystemSharedLibraryNames();
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibraries(int flags) {
        return pm.getSharedLibraries(flags);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibraries(android.content.pm.PackageManager.PackageInfoFlags flags) {
        return pm.getSharedLibraries(flags);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int flags, int userId) {
        return pm.getSharedLibrariesAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(android.content.pm.PackageManager.PackageInfoFlags flags, int userId) {
        return pm.getSharedLibrariesAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getDeclaredSharedLibraries(java.lang.String packageName, android.content.pm.PackageManager.PackageInfoFlags flags) {
        return pm.getDeclaredSharedLibraries(packageName, flags);
    }

    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return pm.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return pm.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public android.content.pm.ChangedPackages getChangedPackages(int sequenceNumber) {
        return pm.getChangedPackages(sequenceNumber);
    }

    @Override
    public android.content.pm.FeatureInfo[] getSystemAvailableFeatures() {
        return pm.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(java.lang.String name) {
        return pm.hasSystemFeature(name);
    }

    @Override
    public boolean hasSystemFeature(java.lang.String name, int version) {
        return pm.hasSystemFeature(name, version);
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivity(android.content.Intent intent, int flags) {
        return pm.resolveActivity(intent, flags);
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivity(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.resolveActivity(intent, flags);
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.resolveActivityAsUser(intent, flags, userId);
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, int userId) {
        return pm.resolveActivityAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivities(android.content.Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivities(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, int userId) {
        return pm.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, android.os.UserHandle user) {
        return pm.queryIntentActivitiesAsUser(intent, flags, user);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivityOptions(android.content.ComponentName caller, android.content.Intent[] specifics, android.content.Intent intent, int flags) {
        return pm.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivityOptions(android.content.ComponentName caller, java.util.List<android.content.Intent> specifics, android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceivers(android.content.Intent intent, int flags) {
        return pm.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceivers(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, android.os.UserHandle user) {
        return pm.queryBroadcastReceiversAsUser(intent, flags, user);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.queryBroadcastReceiversAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, int userId) {
        return pm.queryBroadcastReceiversAsUser(intent, flags, userId);
    }

    @Override
    public android.content.pm.ResolveInfo resolveService(android.content.Intent intent, int flags) {
        return pm.resolveService(intent, flags);
    }

    @Override
    public android.content.pm.ResolveInfo resolveService(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.resolveService(intent, flags);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.resolveServiceAsUser(intent, flags, userId);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, int userId) {
        return pm.resolveServiceAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServices(android.content.Intent intent, int flags) {
        return pm.queryIntentServices(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServices(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.queryIntentServices(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.queryIntentServicesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, int userId) {
        return pm.queryIntentServicesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, android.os.UserHandle user) {
        return pm.queryIntentServicesAsUser(intent, flags, user);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent intent, int flags, int userId) {
        return pm.queryIntentContentProvidersAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags, android.os.UserHandle user) {
        return pm.queryIntentContentProvidersAsUser(intent, flags, user);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProviders(android.content.Intent intent, int flags) {
        return pm.queryIntentContentProviders(intent, flags);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProviders(android.content.Intent intent, android.content.pm.PackageManager.ResolveInfoFlags flags) {
        return pm.queryIntentContentProviders(intent, flags);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProvider(java.lang.String name, int flags) {
        return pm.resolveContentProvider(name, flags);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProvider(java.lang.String name, android.content.pm.PackageManager.ComponentInfoFlags flags) {
        return pm.resolveContentProvider(name, flags);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String name, int flags, int userId) {
        return pm.resolveContentProviderAsUser(name, flags, userId);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String name, android.content.pm.PackageManager.ComponentInfoFlags flags, int userId) {
        return pm.resolveContentProviderAsUser(name, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ProviderInfo> queryContentProviders(java.lang.String processName, int uid, int flags) {
        return pm.queryContentProviders(processName, uid, flags);
    }

    @Override
    public java.util.List<android.content.pm.ProviderInfo> queryContentProviders(java.lang.String processName, int uid, android.content.pm.PackageManager.ComponentInfoFlags flags) {
        return pm.queryContentProviders(processName, uid, flags);
    }

    @Override
    public java.util.List<android.content.pm.ProviderInfo> queryContentProviders(java.lang.String processName, int uid, android.content.pm.PackageManager.ComponentInfoFlags flags, java.lang.String metaDataKey) {
        return pm.queryContentProviders(processName, uid, flags, metaDataKey);
    }

    @Override
    public android.content.pm.InstrumentationInfo getInstrumentationInfo(android.content.ComponentName componentName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getInstrumentationInfo(componentName, flags);
    }

    @Override
    public java.util.List<android.content.pm.InstrumentationInfo> queryInstrumentation(java.lang.String targetPackage, int flags) {
        return pm.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public android.graphics.drawable.Drawable getDrawable(java.lang.String packageName, int resId, android.content.pm.ApplicationInfo appInfo) {
        return pm.getDrawable(packageName, resId, appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityIcon(android.content.ComponentName componentName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityIcon(componentName);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityIcon(android.content.Intent intent) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityIcon(intent);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityBanner(android.content.ComponentName componentName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityBanner(componentName);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityBanner(android.content.Intent intent) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityBanner(intent);
    }

    @Override
    public android.graphics.drawable.Drawable getDefaultActivityIcon() {
        return pm.getDefaultActivityIcon();
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationIcon(android.content.pm.ApplicationInfo appInfo) {
        return pm.getApplicationIcon(appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationIcon(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationIcon(packageName);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationBanner(android.content.pm.ApplicationInfo appInfo) {
        return pm.getApplicationBanner(appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationBanner(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationBanner(packageName);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityLogo(android.content.ComponentName componentName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityLogo(componentName);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityLogo(android.content.Intent intent) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getActivityLogo(intent);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationLogo(android.content.pm.ApplicationInfo appInfo) {
        return pm.getApplicationLogo(appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationLogo(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getApplicationLogo(packageName);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgedIcon(android.graphics.drawable.Drawable icon, android.os.UserHandle user) {
        return pm.getUserBadgedIcon(icon, user);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgedDrawableForDensity(android.graphics.drawable.Drawable drawable, android.os.UserHandle user, android.graphics.Rect badgeLocation, int badgeDensity) {
        return pm.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle user, int density) {
        return pm.getUserBadgeForDensity(user, density);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle user, int density) {
        return pm.getUserBadgeForDensityNoBackground(user, density);
    }

    @Override
    public java.lang.CharSequence getUserBadgedLabel(java.lang.CharSequence label, android.os.UserHandle user) {
        return pm.getUserBadgedLabel(label, user);
    }

    @Override
    public java.lang.CharSequence getText(java.lang.String packageName, int resId, android.content.pm.ApplicationInfo appInfo) {
        return pm.getText(packageName, resId, appInfo);
    }

    @Override
    public android.content.res.XmlResourceParser getXml(java.lang.String packageName, int resId, android.content.pm.ApplicationInfo appInfo) {
        return pm.getXml(packageName, resId, appInfo);
    }

    @Override
    public java.lang.CharSequence getApplicationLabel(android.content.pm.ApplicationInfo appInfo) {
        return pm.getApplicationLabel(appInfo);
    }

    @Override
    public android.content.res.Resources getResourcesForActivity(android.content.ComponentName componentName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getResourcesForActivity(componentName);
    }

    @Override
    public android.content.res.Resources getResourcesForApplication(android.content.pm.ApplicationInfo appInfo) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getResourcesForApplication(appInfo);
    }

    @Override
    public android.content.res.Resources getResourcesForApplication(java.lang.String appPackageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getResourcesForApplication(appPackageName);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String appPackageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.getResourcesForApplicationAsUser(appPackageName, userId);
    }

    @Override
    public android.content.pm.PackageInfo getPackageArchiveInfo(java.lang.String archiveFilePath, android.content.pm.PackageManager.PackageInfoFlags flags) {
        return pm.getPackageArchiveInfo(archiveFilePath, flags);
    }

    @Override
    public int installExistingPackage(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.installExistingPackage(packageName);
    }

    @Override
    public int installExistingPackage(java.lang.String packageName, int installReason) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.installExistingPackage(packageName, installReason);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return pm.installExistingPackageAsUser(packageName, userId);
    }

    @Override
    public void verifyPendingInstall(int id, int response) {
        pm.verifyPendingInstall(id, response);
    }

    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        pm.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public void verifyIntentFilter(int id, int verificationCode, java.util.List<java.lang.String> failedDomains) {
        pm.verifyIntentFilter(id, verificationCode, failedDomains);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String packageName, int userId) {
        return pm.getIntentVerificationStatusAsUser(packageName, userId);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String packageName, int status, int userId) {
        return pm.updateIntentVerificationStatusAsUser(packageName, status, userId);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String packageName) {
        return pm.getIntentFilterVerifications(packageName);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String packageName) {
        return pm.getAllIntentFilters(packageName);
    }

    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int userId) {
        return pm.getDefaultBrowserPackageNameAsUser(userId);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String packageName, int userId) {
        return pm.setDefaultBrowserPackageNameAsUser(packageName, userId);
    }

    @Override
    public void setInstallerPackageName(java.lang.String targetPackage, java.lang.String installerPackageName) {
        pm.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public void setUpdateAvailable(java.lang.String packageName, boolean updateAvailable) {
        pm.setUpdateAvailable(packageName, updateAvailable);
    }

    @Override
    public void deletePackage(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags) {
        pm.deletePackage(packageName, observer, flags);
    }

    @Override
    public void deletePackageAsUser(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags, int userId) {
        pm.deletePackageAsUser(packageName, observer, flags, userId);
    }

    @Override
    public java.lang.String getInstallerPackageName(java.lang.String packageName) {
        return pm.getInstallerPackageName(packageName);
    }

    @Override
    public void clearApplicationUserData(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) {
        pm.clearApplicationUserData(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) {
        pm.deleteApplicationCacheFiles(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String packageName, int userId, android.content.pm.IPackageDataObserver observer) {
        pm.deleteApplicationCacheFilesAsUser(packageName, userId, observer);
    }

    @Override
    public void freeStorageAndNotify(java.lang.String volumeUuid, long idealStorageSize, android.content.pm.IPackageDataObserver observer) {
        pm.freeStorageAndNotify(volumeUuid, idealStorageSize, observer);
    }

    @Override
    public void freeStorage(java.lang.String volumeUuid, long freeStorageSize, android.content.IntentSender intentSender) {
        pm.freeStorage(volumeUuid, freeStorageSize, intentSender);
    }

    @Override
    public void getPackageSizeInfoAsUser(java.lang.String packageName, int userId, android.content.pm.IPackageStatsObserver observer) {
        pm.getPackageSizeInfoAsUser(packageName, userId, observer);
    }

    @Override
    public void addPackageToPreferred(java.lang.String packageName) {
        pm.addPackageToPreferred(packageName);
    }

    @Override
    public void removePackageFromPreferred(java.lang.String packageName) {
        pm.removePackageFromPreferred(packageName);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getPreferredPackages(int flags) {
        return pm.getPreferredPackages(flags);
    }

    @Override
    public void addPreferredActivity(android.content.IntentFilter filter, int match, android.content.ComponentName[] set, android.content.ComponentName activity) {
        pm.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter filter, int match, android.content.ComponentName[] set, android.content.ComponentName activity) {
        pm.replacePreferredActivity(filter, match, set, activity);
    }

    @Override
    public void clearPackagePreferredActivities(java.lang.String packageName) {
        pm.clearPackagePreferredActivities(packageName);
    }

    @Override
    public int getPreferredActivities(java.util.List<android.content.IntentFilter> outFilters, java.util.List<android.content.ComponentName> outActivities, java.lang.String packageName) {
        return pm.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> outActivities) {
        return pm.getHomeActivities(outActivities);
    }

    @Override
    public void setComponentEnabledSetting(android.content.ComponentName componentName, int newState, int flags) {
        pm.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(android.content.ComponentName componentName) {
        return pm.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(java.lang.String packageName, int newState, int flags) {
        pm.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(java.lang.String packageName) {
        return pm.getApplicationEnabledSetting(packageName);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int userId) {
        pm.flushPackageRestrictionsAsUser(userId);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String packageName, boolean hidden, android.os.UserHandle user) {
        return pm.setApplicationHiddenSettingAsUser(packageName, hidden, user);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String packageName, android.os.UserHandle user) {
        return pm.getApplicationHiddenSettingAsUser(packageName, user);
    }

    @Override
    public boolean isSafeMode() {
        return pm.isSafeMode();
    }

    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) {
        pm.addOnPermissionsChangeListener(listener);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) {
        pm.removeOnPermissionsChangeListener(listener);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String packageName, java.lang.String alias) {
        return pm.getKeySetByAlias(packageName, alias);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String packageName) {
        return pm.getSigningKeySet(packageName);
    }

    @Override
    public boolean isSignedBy(java.lang.String packageName, android.content.pm.KeySet keySet) {
        return pm.isSignedBy(packageName, keySet);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String packageName, android.content.pm.KeySet keySet) {
        return pm.isSignedByExactly(packageName, keySet);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String packageName, int userId) {
        return pm.isPackageSuspendedForUser(packageName, userId);
    }

    @Override
    public void setApplicationCategoryHint(java.lang.String packageName, int categoryHint) {
        pm.setApplicationCategoryHint(packageName, categoryHint);
    }

    @Override
    public int getMoveStatus(int moveId) {
        return pm.getMoveStatus(moveId);
    }

    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback callback, android.os.Handler handler) {
        pm.registerMoveCallback(callback, handler);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback callback) {
        pm.unregisterMoveCallback(callback);
    }

    @Override
    public int movePackage(java.lang.String packageName, android.os.storage.VolumeInfo volume) {
        return pm.movePackage(packageName, volume);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo appInfo) {
        return pm.getPackageCurrentVolume(appInfo);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo appInfo) {
        return pm.getPackageCandidateVolumes(appInfo);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo volume) {
        return pm.movePrimaryStorage(volume);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return pm.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return pm.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return pm.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return pm.isUpgrade();
    }

    @Override
    public android.content.pm.PackageInstaller getPackageInstaller() {
        return pm.getPackageInstaller();
    }

    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter filter, int sourceUserId, int targetUserId, int flags) {
        pm.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags);
    }

    @Override
    public void clearCrossProfileIntentFilters(int sourceUserId) {
        pm.clearCrossProfileIntentFilters(sourceUserId);
    }

    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) {
        return pm.loadItemIcon(itemInfo, appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) {
        return pm.loadUnbadgedItemIcon(itemInfo, appInfo);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String packageName) {
        return pm.isPackageAvailable(packageName);
    }

    @Override
    public int getInstallReason(java.lang.String packageName, android.os.UserHandle user) {
        return pm.getInstallReason(packageName, user);
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return pm.canRequestPackageInstalls();
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return pm.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return pm.getInstantAppInstallerComponent();
    }

    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String packageName, android.os.UserHandle user) {
        return pm.getInstantAppAndroidId(packageName, user);
    }

    @Override
    public void registerDexModule(java.lang.String dexModule, android.content.pm.PackageManager.DexModuleRegisterCallback callback) {
        pm.registerDexModule(dexModule, callback);
    }
}
