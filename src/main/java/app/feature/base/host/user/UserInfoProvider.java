package app.feature.base.host.user;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * The signed-in user as the host's features see it.
 */
public interface UserInfoProvider {

    boolean isLoggedIn();

    @Deprecated
    UserEntity getUserEntity();
}
