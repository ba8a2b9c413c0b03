package core.lib.app.host.service;

import com.ixnobex.feature.base.host.entity.UserEntity;

/**
 * The signed-in user, as the network layer sees it.
 */
public interface UserService {
    boolean isLoggedIn();

    UserEntity getUser();
}
