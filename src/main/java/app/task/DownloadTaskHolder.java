/*
 * Holds one mutable int status that reads -1 until setStatus stores another value; getStatus
 * returns it as stored.
 */
package app.task;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

public class DownloadTaskHolder {

    public int status = -1;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void bindTaskInfo(DownloadTaskInfo taskInfo){

    }
}
