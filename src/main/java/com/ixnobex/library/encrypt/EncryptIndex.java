/*
 * Holds the metadata for one encrypted media file: lengths of its video, audio, cover and ad
 * sections, the lengths added to the ad, cover and index sections, media properties such as
 * duration, size, rotation and MIME types, storage paths, and the app and encryption versions that
 * produced it. Callers fill it through the public fields or the plain setters and read it back the
 * same way. No method computes or checks anything. Instances can be written and restored with Java
 * object serialization, and toString dumps the whole state for logging.
 */
package com.ixnobex.library.encrypt;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field therefore changes that ID, and instances serialized earlier fail to
 * deserialize.
 */
public class EncryptIndex implements Serializable {
    /**
     * 加密纯视频部分长度
     */
    public int encryptVideoLen;

    /**
     * 视频部分长度
     */
    public long videoLen;

    /**
     * 音频时部分长度
     */
    public int audioLen;

    /**
     * 文件封面部分长度
     */
    public int thumbnailLen;
    /**
     * 广告部分长度
     */
    public int adLen;

    /**
     * 广告加密文件尾部添加长度
     */
    public int adAddLen;

    /**
     * 缩略图加密文件尾部添加长度
     */
    public int thumbnailAddLen;

    /**
     * 视频时长
     */
    public int videoDuration;

    /**
     * 音频时长
     */
    public int audioDuration;

    /**
     * 视频宽度
     */
    public int videoWidth;

    /**
     * 视频高度
     */
    public int videoHeight;

    /**
     * 视频的媒体文件Meta元数据
     */
    public String metaData;

    /**
     * This class gives it no meaning; it starts at 0 and is the first entry toString prints.
     */
    public int state;

    /**
     * 索引添加的长度
     */
    public int indexAddLen;

    /**
     * img封面图片
     */
    public String imgUrl;

    /**
     * 广告存储路径
     */
    public String adPath;

    /**
     * 加密文件存储路径
     */
    public String videoPath;
    /**
     * Starts as null, and toString prints it as the text null until it is set.
     */
    public String videoSource;

    /**
     * 音频存储路径
     */
    public String audioPath;

    /**
     * 视频格式
     */
    public String videoMimeType;

    /**
     * 音频格式
     */
    public String audioMimeType;

    /**
     * 视频角度
     */
    public int videoDegree;

    /**
     * 加密时间
     */
    public String encryptTime;

    /**
     * 加密版本号
     */
    public int encryptVersion;
    /**
     * 加密时APP版本号
     */
    public String appVersion;

    /**
     * 加密时APP渠道
     */
    public String appChannel;

    /**
     * 加密时APP包名
     */
    public String appName;

    /**
     * 原始存储路径
     */
    public String originalPath;

    public String videoId;

    /**
     * This and decryptVersionFit start true, so an index that was never checked reports success.
     * Only setVerifySuccess, setDecryptVersionFit or a direct field write turns them false.
     */
    public boolean verifySuccess = true;
    public boolean decryptVersionFit = true;
    /**
     * A long duration kept apart from the int videoDuration and audioDuration; nothing in this
     * class keeps the three in step.
     */
    public long duration;
    public boolean modifyDuration;
    public long currFileLength;
    /**
     * Leaves every field at its Java default (0, null or false) except verifySuccess and
     * decryptVersionFit, which their initializers set to true.
     */
    public EncryptIndex() {
    }

    /**
     * Each setter only assigns and validates nothing, and because the fields are public, direct
     * writes bypass the setters anyway. Only encryptVideoLen, videoLen and audioLen have getters.
     */
    public void setVideoLen(long videoLen) {
        this.videoLen = videoLen;
    }

    public int getEncryptVideoLen() {
        return encryptVideoLen;
    }

    public long getVideoLen() {
        return videoLen;
    }

    public void setEncryptVideoLen(int encryptVideoLen) {
        this.encryptVideoLen = encryptVideoLen;
    }

    public void setThumbnailAddLen(int thumbnailAddLen) {
        this.thumbnailAddLen = thumbnailAddLen;
    }

    public void setVideoDegree(int videoDegree) {
        this.videoDegree = videoDegree;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Builds one name=value pair per line inside square brackets. Null strings print as null, and
     * the two flags are labelled isVerifySuccess and isDecryptVersionFit. For a freshly
     * constructed instance the text starts with "[state=0", then a line "imgUrl=null", and it
     * later contains "isVerifySuccess=true".
     */
    @Override
    public String toString() {
        return "[" +
                "state=" + state +
                "\nimgUrl=" + imgUrl +
                "\nadPath=" + adPath +
                "\nvideoPath=" + videoPath +
                "\naudioPath=" + audioPath +
                "\noriginalPath=" + originalPath +
                "\nencryptVideoLen=" + encryptVideoLen +
                "\nvideoLen=" + videoLen +
                "\naudioLen=" + audioLen +
                "\nthumbnailLen=" + thumbnailLen +
                "\nadLen=" + adLen +
                "\nadAddLen=" + adAddLen +
                "\nthumbnailAddLen=" + thumbnailAddLen +
                "\nvideoDuration=" + videoDuration +
                "\naudioDuration=" + audioDuration +
                "\nvideoWidth=" + videoWidth +
                "\nvideoHeight=" + videoHeight +
                "\nvideoDegree=" + videoDegree +
                "\nmetaData=" + metaData +
                "\nindexAddLen=" + indexAddLen +
                "\nvideoMimeType=" + videoMimeType +
                "\naudioMimeType=" + audioMimeType +

                "\nencryptVersion=" + encryptVersion +
                "\nappVersion=" + appVersion +
                "\nappChannel=" + appChannel +
                "\nappName=" + appName +
                    
                "\nvideoSource=" + videoSource +
                "\nvideoId=" + videoId +
                "\nencryptTime=" + encryptTime +
                "\nisVerifySuccess=" + verifySuccess +
                "\nisDecryptVersionFit=" + decryptVersionFit +
                "\nduration=" + duration +
                "\nmodifyDuration=" + modifyDuration +
                  "\ncurrFileLength=" + currFileLength +
                "\n]";
    }

    public int getAudioLen() {
        return audioLen;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setEncryptVersion(int encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

    public void setEncryptTime(String encryptTime) {
        this.encryptTime = encryptTime;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoMimeType(String videoMimeType) {
        this.videoMimeType = videoMimeType;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setVerifySuccess(boolean verifySuccess) {
        this.verifySuccess = verifySuccess;
    }

    public void setDecryptVersionFit(boolean decryptVersionFit) {
        this.decryptVersionFit = decryptVersionFit;
    }
}
