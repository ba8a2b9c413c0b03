package com.prinerel.model.home;

import java.util.List;

/**
 * The backup hosts the server names: api hosts and log hosts, in the order they are tried.
 */
public class ConfigUrl {
    public List<String> api;
    public List<String> log;

    public List<String> getApi() {
        return api;
    }

    public List<String> getLog() {
        return log;
    }
}
