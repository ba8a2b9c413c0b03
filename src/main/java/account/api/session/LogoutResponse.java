/*
 * Logout result carrying only the status inherited from StatusResponse.
 */
package account.api.session;

import app.crypto.model.StatusResponse;

public class LogoutResponse extends StatusResponse {
}
