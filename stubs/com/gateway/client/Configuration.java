package com.gateway.client;

/** Stand-in for an outside stream-gateway client SDK's configuration (not available here): default settings. */
public class Configuration {
}
