package com.mobile.indiapp.common.process;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base representing a file in /proc/ file system.
 */
public class ProcFile extends File implements Parcelable {
    /** Content of the file. */
    public final String content;

    /**
     * Create a represent for the given /proc/ file.
     * @param file pathname to the file.
     * @throws IOException
     */
    public ProcFile(String file) throws IOException {
        super(file);
        this.content = readFile(file);
    }

    public static String readFile(String file) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder content = new StringBuilder();
            reader = new BufferedReader(new FileReader(file));
            int count=0;
            String line = reader.readLine();
            while (line != null) {
                content.append(count++ == 0 ? "" : "\n").append(line);
                line = reader.readLine();
            }
            return content.toString();
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public long length() {
        return content.length();
    }

    public static final Parcelable.Creator<ProcFile> CREATOR =
            new Creator<ProcFile>() {
                @Override
                public ProcFile[] newArray(int size) {
                    return new ProcFile[size];
                }

                @Override
                public ProcFile createFromParcel(Parcel source) {
                    return new ProcFile(source);
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    public ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }
}
