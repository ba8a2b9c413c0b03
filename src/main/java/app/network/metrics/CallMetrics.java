/*
 * Mutable timing record for one call: the start time is fixed at construction, while the end time
 * and success flag are set later.
 */
package app.network.metrics;

public final class CallMetrics {

    public final long startTime = System.currentTimeMillis();
    public long responseTime;
    public boolean success;

    public final void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Gives zero until responseTime is later than startTime. With a start of 1000 and a response
     * at 1250, it returns 250.
     */
    public final long getDuration() {
        long end = this.responseTime;
        if (end > this.startTime) {
            return end - this.startTime;
        }
        return 0;
    }
}
