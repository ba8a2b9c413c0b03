/*
 * Shows the user center: an avatar and name that open the login page, and a menu list filled from
 * a remote H5 entry config. The entry request is sent as soon as the views are found in
 * onCreateView, while the MenuAdapter it fills is attached in onActivityCreated. Login results
 * reach the fragment through a listener registered with the LoginHandler between onAttach and
 * onDetach. They are stored as a UserProfile, which onResume reads back to redraw the avatar and
 * nickname. A TaskError event on the EventBus puts the header back into its logged-out look.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.MenuAdapter;
import app.album.local.UserProfileStore;
import app.login2.LoginHandler;
import app.login2.LoginResultListener;
import app.net.BaseRequest;
import app.net.request.H5UserCenterEntryRequest;
import app.base.core.service.locator.ServiceLocator;
import app.task.TaskError;
import app.util2.SystemUtils;

import com.belsanex.login.model.GameCenterUser;
import com.gamefun.apk2v.R;
import com.prinerel.activity.login.LoginPageActivity;
import com.mobile.indiapp.bean.H5UserCenterEntryConfig;
import com.mobile.indiapp.biz.album.bean.UserProfile;
import com.mobile.indiapp.common.NineAppsApplication;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, BaseRequest.Callback {
    public MenuAdapter adapter;
    public ImageView avatar;
    public RecyclerView recyclerView;
    public TextView nameText;
    /**
     * Kept in a field so that the same instance is removed in onDetach. Only the game-center
     * callback acts; the plain result defers to the base listener.
     */
    public LoginResultListener loginListener = new LoginResultListener() {
        @Override
        public void onGameCenterLogin(int resultType, boolean isAutoLogin, GameCenterUser gameCenterUser) {
            UserCenterFragment.handleLoginResult(UserCenterFragment.this, gameCenterUser);
        }

        @Override
        public void onLoginResult(int resultType, boolean isAutoLogin, int loginType, String account) {
            super.onLoginResult(resultType, isAutoLogin, loginType, account);
        }
    };

    /**
     * Static entry point the anonymous listener uses to reach saveUserProfile.
     */
    public static void handleLoginResult(UserCenterFragment userCenterFragment, GameCenterUser gameCenterUser) {
        userCenterFragment.saveUserProfile(gameCenterUser);
    }

    public final void initViews(View view) {
        ImageView iconView = view.findViewById(R.id.user_center_icon_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        nameText = view.findViewById(R.id.name_text);
        avatar = view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        nameText.setOnClickListener(this);
        // The response comes back to onResponseSuccess with this fragment as the callback.
        H5UserCenterEntryRequest.create(this).send();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MenuAdapter(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with removeResultListener in onDetach, so a detached fragment no longer gets
        // login results.
        ServiceLocator.get(LoginHandler.class).setResultListener(loginListener);
    }

    @Override
    public void onClick(View view) {
        // the avatar and the name open the login page (profile and logout, or sign-in)
        LoginPageActivity.start(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onReceiveConfigEvent only receives events while
        // registered.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_user_center, container, false);
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ServiceLocator.get(LoginHandler.class).removeResultListener(loginListener);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onReceiveConfigEvent(TaskError taskError) {
        // Resets name text, name background and avatar to the logged-out defaults, but only while
        // the fragment is alive.
        if (SystemUtils.isFragmentAlive(this)) {
            this.nameText.setText(R.string.log_in);
            this.nameText.setBackgroundResource(R.drawable.bg_login_name);
            this.avatar.setImageResource(R.drawable.ic_user_avatar);
        }
    }

    @Override
    public void onResponseSuccess(Object response, Object requestId, boolean fromCache) {
        // Other response types are ignored. A config adds one menu item built from its icon, name,
        // subscript and jump link, with 0 as the last argument.
        if (SystemUtils.isFragmentAlive(this) && SystemUtils.isActivityAlive(getContext()) && (response instanceof H5UserCenterEntryConfig)) {
            H5UserCenterEntryConfig h5UserCenterEntryConfig = (H5UserCenterEntryConfig) response;
            this.adapter.addMenuItem(h5UserCenterEntryConfig.mIconUrl, h5UserCenterEntryConfig.mName, h5UserCenterEntryConfig.mSubscriptUrl, h5UserCenterEntryConfig.mJumpLink, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a profile stored since the last resume is shown. The name
        // background is cleared because the logged-out style sets one.
        if (UserProfileStore.getInstance().hasProfile(getContext())) {
            UserProfile profile = UserProfileStore.getInstance().getProfile(getContext());
            if (profile != null) {
                com.bumptech.glide.Glide.with(this).asDrawable().apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_user_avatar)).load(profile.getAvatarUrl()).into(this.avatar);
                this.nameText.setText(profile.getNickname());
                this.nameText.setBackground(null);
            }
        }
    }

    public final void saveUserProfile(GameCenterUser gameCenterUser) {
        // A null user skips saving and the view update, but the success toast is still shown.
        if (gameCenterUser != null) {
            // The profile is stored as JSON and the login time is set to now. The avatar and
            // nickname update at once, while the name background stays until the next onResume
            // clears it.
            UserProfile userProfile = new UserProfile(gameCenterUser);
            UserProfileStore.getInstance().saveProfile(userProfile.toJson(), NineAppsApplication.getInstance());
            UserProfile.updateUserLoginTime(System.currentTimeMillis());
            com.bumptech.glide.Glide.with(this).asDrawable().apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_user_avatar)).load(userProfile.getAvatarUrl()).into(this.avatar);
            this.nameText.setText(userProfile.getNickname());
        }
        Toast.makeText(getContext(), R.string.log_in_successed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseFailure(Exception e, Object requestId) {
    }
}
