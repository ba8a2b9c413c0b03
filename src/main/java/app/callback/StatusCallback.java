package app.callback;

/**
 * Hears of network changes from ChannelManager: a lost network, or a connected one with its type.
 */
public interface StatusCallback{

	void onNetworkLost();
	void onNetworkConnected(String networkType);
}
