/*
 * Carries what readStreamHeader reads from one stream list: the LIST size, the strh chunk size and
 * the stream type fourcc.
 */
package app.media.avi;

/**
 * Values read from the LIST/strl/strh header of one stream.
 */
public class StreamHeader {


    public int listLen;
    /**
     * Holds the strh chunk size, used as the header length.
     */
    public int rate;
    public String type;

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getListLen() {
        return listLen;
    }

    public void setListLen(int listLen) {
        this.listLen = listLen;
    }

}
