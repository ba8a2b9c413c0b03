/*
 * Callback pair reporting either a loaded user profile or a failed load.
 */
package app.album.callback;

import com.mobile.indiapp.biz.album.bean.UserProfile;

public interface ProfileCallback {

  void onProfileLoaded(UserProfile profile);

  void onProfileFailed();
}
