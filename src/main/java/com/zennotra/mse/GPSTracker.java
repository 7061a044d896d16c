package com.zennotra.mse;

/**
 * Held by AppConfig.gps; the screens read their position from AppConfig.currentLat/currentLng.
 */
public class GPSTracker {
}
