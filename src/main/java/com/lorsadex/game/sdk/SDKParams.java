package com.lorsadex.game.sdk;

import java.util.Properties;

/**
 * The game's assets/chitu_config.properties; a missing key reads as false.
 */
public class SDKParams extends Properties {
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }
}
