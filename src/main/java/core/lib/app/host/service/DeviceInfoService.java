package core.lib.app.host.service;

/**
 * The device ids and channel the host app hands to the network layer for every request.
 */
public interface DeviceInfoService {
    String getSid();

    String getDeviceId();

    String getAndroidId();

    String getGaid();

    String getChannel();

    String getSubChannel();

    String getAbSlot();
}
