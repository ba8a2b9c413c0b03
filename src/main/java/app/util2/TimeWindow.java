/*
 * Reports true only while less than timeoutMillis, 300 ms by default, has passed since the last
 * markNow; before any mark it reports false.
 */
package app.util2;

public class TimeWindow {
    public long lastTime = 0;
    public long timeoutMillis = 300;

    public boolean isWithinTimeout(){
        return lastTime != 0 && System.currentTimeMillis() - lastTime < timeoutMillis;
    }

    public void markNow(){
        lastTime = System.currentTimeMillis();
    }
}
