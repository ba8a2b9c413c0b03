package com.mobile.indiapp.common.process;

import java.io.IOException;

/**
 * A running process: its pid and the name in /proc/[pid]/cmdline.
 */
public class AndroidProcess {

    public final String name;

    public final int pid;

    public AndroidProcess(int pid) throws IOException {
        this.pid = pid;
        String cmdline = ProcFile.readFile(String.format("/proc/%d/cmdline", pid));
        int end = cmdline.indexOf('\0');
        this.name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }
}
