/*
 * Callbacks for package lookups: found with its info, missing by name, and done.
 */
package app.callback;

import android.content.pm.PackageInfo;

public interface PackageCallback {
	
	void onPackageFound(PackageInfo packageInfo);
	void onPackageMissing(String packageName);
	void onComplete();

}
