/*
 * Player contract: start a URL at a position for a given service type.
 */
package com.youku.multiscreen;

public interface IMediaPlayer {
    enum ServiceType {
        NONE,
        AIRPLAY,
        DLNA
    };

    ServiceType getServiceType();

    void onStart(String url, float position, ServiceType serviceType);
}
