package com.evnenor.prestan2.modelo;

/**
 * The user's profile as the page sends it (iuPer) and DB keeps it in confPerf.
 */
public class PerTipo {

    /**
     * Plain holder with no checks. The ints stay 0 and the strings null until set.
     */
    private int idRemote;
    private String nombre;
    private String emp;
    private int tipo;
    private int gps;

    public int getIdRemote() {
        return idRemote;
    }

    public void setIdRemote(int idRemote) {
        this.idRemote = idRemote;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmp() {
        return emp;
    }

    public void setEmp(String emp) {
        this.emp = emp;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }
}
