package app.storage.prefs;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class AndroidUtils {

	/**
	 * Only a live Activity passes; an application context or null gives false.
	 */
	public static boolean isActivityAlive(Context context) {
		return context != null && context instanceof Activity && !((Activity) context).isFinishing();
	}
	
	/**
	 * Determine the current version number is not less than 21
	 */
	public static boolean isLollipopOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Determine the current version number is not less than 19
	 */
	public static boolean isKitKatOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Fragment是否可用
	 *
	 * @param fragment 给定的Fragment，如果isDetached、isRemoving()、getActivity()任一不可用的话就返回false
	 */
	public static boolean isFragmentAlive(Fragment fragment) {

		// Requires an attached activity and neither a detached nor a removing state.
		return fragment != null && fragment.getActivity() != null && !fragment.isDetached() && !fragment.isRemoving()
				;
	}
}
