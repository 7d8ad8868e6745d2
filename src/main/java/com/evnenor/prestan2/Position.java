package com.evnenor.prestan2;

import java.util.Map;

/**
 * One location fix as TrackingController2 builds it and FirebaseServices sends it.
 */
public class Position {

    /**
     * Only latitude and longitude have getters. The other fields are set by TrackingController2
     * and only read back in toString.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private double accuracy;
    private double speed;
    private double battery;
    /**
     * A map of strings, not a number, so callers supply the timestamp already in that form.
     */
    private Map<String, String> timestamp;
    private int senal;
    private String imei;
    private int id;
    private String dispositivo;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBattery(double battery) {
        this.battery = battery;
    }

    public void setTimestamp(Map<String, String> timestamp) {
        this.timestamp = timestamp;
    }

    public void setSenal(int senal) {
        this.senal = senal;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }

    @Override
    public String toString() {
        return "Position{latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude
                + ", accuracy=" + accuracy + ", speed=" + speed + ", battery=" + battery
                + ", timestamp=" + timestamp + ", senal=" + senal + ", imei=" + imei
                + ", id=" + id + ", dispositivo=" + dispositivo + "}";
    }
}
