/*
 * A single result callback with no arguments.
 */
package com.lorsadex.game.sdk;

public interface RealNameListener {
    void onResult();
}
