package com.evnenor.prestan2.db;

/**
 * A paired Bluetooth printer: the name shown to the user and the address Bluetooth selects.
 */
public class Dispositivo {

    private String nombre;
    private String direccion;

    /**
     * direccion is what DB stores and what Bluetooth.seleccionarDispositivo later gets.
     */
    public Dispositivo(String nombre, String direccion) {
        this.nombre = nombre;
        this.direccion = direccion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }
}
