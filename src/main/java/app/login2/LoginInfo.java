/*
 * Declares read access to an account's identity, contact details, locale, tokens, tags and
 * verification flag, plus clearSession; the implementation decides every value.
 */
package app.login2;

import java.util.List;

public interface LoginInfo {
    String getAccountId();

    String getAddress();

    void clearSession();

    String getCountry();

    String getEmail();

    String getLanguage();

    String getNickname();

    String getPhone();

    String getRefreshToken();

    String getRegion();

    String getSessionToken();

    List<String> getTags();

    boolean isVerified();
}
