package app.crypto.model;

/**
 * The "status" every account server answer carries; 1 means the call succeeded.
 */
public class StatusResponse {

    public int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }
}
