package com.evnenor.prestan2.conexion;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import com.evnenor.prestan2.db.DB;
import com.evnenor.prestan2.db.Dispositivo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps one RFCOMM link to a paired device: pick it with seleccionarDispositivo, then abrir,
 * enviarData, cerrar.
 */
public class Bluetooth {

    private Activity main;
    private BluetoothAdapter mBluetoothAdapter;
    private Intent enableBluetooth;
    private Set<BluetoothDevice> pairedDevices;
    private ArrayList<Dispositivo> dispositivos;
    private BluetoothDevice mmDevice;
    private BluetoothSocket mmSocket;
    private OutputStream mmOutputStream;
    private UUID tempUUID;
    private DB db;

    public Bluetooth(Activity activity){
        main = activity;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    
    /**
     * Starting the enable request does not wait for it, so the return is usually still false on
     * the first call.
     */
    public boolean isDisponible(){

        if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            main.startActivityForResult(enableBluetooth, 0);
        }
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns an empty list, never null, when nothing is paired or the lookup fails.
     */
    public ArrayList<Dispositivo> buscarDispositivo(){
        dispositivos = new ArrayList<>();
        try {
            pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    dispositivos.add(new Dispositivo(device.getName(), device.getAddress()));

                }
            }
        }catch (NullPointerException ex){
            Log.e("ErrorDispo",""+ex.getMessage());
        }catch (Exception ex){
            Log.e("ErrorDispo2",""+ex.getMessage());
        }

        return  dispositivos;
    }

    /**
     * Leaves mmDevice unchanged when the address is empty or matches no paired device.
     */
    public void seleccionarDispositivo(String direccion) {
        try {
            if (!direccion.equals("")) {
                pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        if (device.getAddress().equals(direccion)) {
                            mmDevice = device;
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
            Log.e("OKkk",""+ex.getMessage());
        }

    }

    /**
     * True if already connected. A fresh connect uses the standard SPP UUID unless setTempUUID was
     * called; then it looks for an advertised UUID starting with 00001101, keeping the set value
     * if none matches.
     */
    public boolean abrir(){
        UUID uuid = null;
        boolean conectado = true;
        if(mmSocket == null || !mmSocket.isConnected()){
            try{
                uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                if(tempUUID != null){
                    for (ParcelUuid uu : mmDevice.getUuids()) {
                        Log.e("UUIIDD",""+uu.getUuid().toString().substring(0,8));
                        if(uu.getUuid().toString().substring(0,8).equals("00001101")){
                            tempUUID = uu.getUuid();
                            break;
                        }

                    }
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(tempUUID);
                }else {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                }
                // A blocking call; run it off the UI thread.
                mmSocket.connect();

                if(mmSocket.isConnected()){
                    mmOutputStream = mmSocket.getOutputStream();
                }else{
                    conectado = false;
                }

            }catch (Exception ex){
                Log.e("EstadoBlueToothInterno",""+ex.getMessage());
                conectado = false;
                try {
                    if (mmSocket != null) mmSocket.close();
                } catch (Exception e) {
                }
            }
        }

        return conectado;
    }

    /**
     * Write failures are only logged, so the caller cannot tell if data reached the printer.
     */
    public void enviarData(byte[] data){
        try {
            mmOutputStream.write(data);
        }catch (Exception ex){
            Log.e("Escribiendo",""+ex.getMessage());
        }
    }

    /**
     * Always resets both fields, so the next abrir opens a fresh socket.
     */
    public void cerrar(){
        try{
            mmSocket.getRemoteDevice();
        }catch (Exception ex){
            Log.e("BT error",""+ex.getMessage());
        }
        try{
            if (mmOutputStream != null) mmOutputStream.close();
            mmSocket.close();
        }catch (Exception ex){
            Log.e("BT error2",""+ex.getMessage());
        }

        mmSocket = null;
        mmOutputStream = null;
    }

    public void setTempUUID(UUID tempUUID) {
        this.tempUUID = tempUUID;
    }
}
