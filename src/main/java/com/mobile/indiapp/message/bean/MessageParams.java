/*
 * Holds the settings used to configure messaging: a network API, a remote marker, a listener, a
 * stat service and a pull switch. Builder collects them through chained setters, and build copies
 * the current values into a new MessageParams. Any field left unset stays null, except pullOn,
 * which defaults to true.
 */
package com.mobile.indiapp.message.bean;

import ipc.RemoteMarker;
import app.message.api.NetworkApi;
import app.message.api.StatService;
import app.message.listener.MessageListener;

/**
 * 参数体
 */
public class MessageParams {

    /**
     * These fields are public and can also be read through the getters below.
     */
    public boolean pullOn;
    public StatService statService;

    public MessageListener waMessage;

    public NetworkApi network;

    public RemoteMarker preference;


    public boolean isPullOn() {
        return pullOn;
    }

    public StatService getStatService() {
        return statService;
    }

    public MessageListener getWaMessage() {
        return waMessage;
    }

    public NetworkApi getNetwork() {
        return network;
    }

    public RemoteMarker getPreference() {
        return preference;
    }


    public static class Builder {


        public NetworkApi network;

        public RemoteMarker preference;


        /**
         * Defaults to true, so pulling stays on unless pullOn(false) is called.
         */
        public boolean pullOn = true;

        public MessageListener waMessage;

        public StatService statService;


        public Builder() {
        }


        /**
         * Copies the builder's values at the moment of the call. Setters called afterward affect
         * only later builds, not an object already returned.
         */
        public MessageParams build() {
            MessageParams params = new MessageParams();
            params.statService = this.statService;
            params.preference = this.preference;
            params.network = this.network;
            params.waMessage = this.waMessage;
            params.pullOn = this.pullOn;
            return params;
        }

        public Builder network(NetworkApi network) {
            this.network = network;
            return this;
        }


        public Builder preference(RemoteMarker preference) {
            this.preference = preference;
            return this;
        }



        public Builder pullOn(boolean pullOn) {
            this.pullOn = pullOn;
            return this;
        }

        public Builder statService(StatService statService) {
            this.statService = statService;
            return this;
        }


        /**
         * Sets the waMessage listener field; this setter's name differs from the field's name.
         */
        public Builder wa(MessageListener waMessage) {
            this.waMessage = waMessage;
            return this;
        }


    }

}
