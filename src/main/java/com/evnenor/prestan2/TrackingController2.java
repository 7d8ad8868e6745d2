package com.evnenor.prestan2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.evnenor.prestan2.db.DB;
import com.evnenor.prestan2.modelo.PerTipo;
import com.evnenor.prestan2.servidor.FirebaseServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest fix as a Position, hands it to registered listeners and pushes it to Firebase.
 * Android location callbacks arrive on the main looper, so everything here runs on the UI thread.
 */
public class TrackingController2 implements PositionProvider.PositionListener, NetworkManager.NetworkHandler {
	/**
	 * With a minimum distance of 0, both providers may report every 2 seconds while moving or not,
	 * so sends run at about that rate per provider.
	 */
	private static final long MIN_TIME_BETWEEN_UPDATES = 1000 * 2; // 2 segundos
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // metros
	private DatabaseReference referenciaFirebase;
	private FirebaseDatabase databaseFirebase;
	private List<LocationUpdateListener> listeners;
	/**
	 * Static, so the last constructed controller's context is what the static helpers
	 * getDeviceImei and the rest see, whatever context they are passed.
	 */
	private static Context context;
	private TrackingController2 trackingController;
	private Handler handler;
	private static final int RETRY_DELAY = 30000;
	private DB db;
	private static final String TAG = TrackingController2.class.getSimpleName();
	private LocationListener locationListener;
	private LocationManager locationManager;
	private Position position;
	private boolean isServiceRunning;
	private PerTipo perTipo;

	public TrackingController2(Context context) {
		listeners = new ArrayList<>();
		// Assigns the static field through this, so a second controller replaces the context for
		// every instance.
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Inicializar referencias a Firebase
		try {
			databaseFirebase = FirebaseDatabase.getInstance();
			referenciaFirebase = databaseFirebase.getReference("coordenadas");
		} catch (Exception e) {
			Log.e(TAG, "Error al inicializar Firebase: " + e.getMessage());
		}
	}

	public void addLocationListener(LocationUpdateListener listener) {
		Log.d(TAG, "Listener agregado: " + listener.hashCode());
		listeners.add(listener);
	}

	public void removeLocationListener(LocationUpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The isServiceRunning guard stops a second start from registering the same listener twice or
	 * starting the service again.
	 */
	public void startTracking() {
		if (!isServiceRunning) {
			isServiceRunning = true;
			startForegroundService();
			startLocationUpdates();
		}
	}

	/**
	 * Clears every listener as well, so callers must register again after a restart.
	 */
	public void stopTracking() {
		isServiceRunning = false;
		stopForegroundService();
		stopLocationUpdates();
		listeners.clear();
	}

	/**
	 * Without ACCESS_FINE_LOCATION this returns before any listener is registered and clears
	 * isServiceRunning, so a later startTracking tries again.
	 */
	private void startLocationUpdates() {
		Log.i(TAG,"Iniciando actualizaciones de ubicación...");
		// Verificar permisos
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG,"Permisos de ubicación no concedidos.");
			isServiceRunning = false;
			return;
		}

		// Obtener la última ubicación conocida
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			Log.i(TAG,"Última ubicación conocida: " + location);
			updatePosition(location);
			sendDataToFirebase(location);
		}

		// Solicitar actualizaciones de ubicación
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Log.i(TAG,"Nueva ubicación recibida: " + location);
				updatePosition(location);
				sendDataToFirebase(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// Método obligatorio, pero puede estar vacío si no se necesita implementación
			}

			@Override
			public void onProviderEnabled(String provider) {
				// Método obligatorio, pero puede estar vacío si no se necesita implementación
			}

			@Override
			public void onProviderDisabled(String provider) {
				// Método obligatorio, pero puede estar vacío si no se necesita implementación
			}
		};
		// Solicitar actualizaciones para el proveedor de red y GPS
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
	}


	@Override
	public void onPositionUpdate(Position position) {
		Log.i(TAG,"Actualizando ubicación: " + position);
	}

	@Override
	public void onPositionError(Throwable error) {
	}

	@Override
	public void onNetworkUpdate(boolean isOnline) {
	}

	/**
	 * Nulling the listener after removal keeps repeat calls harmless.
	 */
	private void stopLocationUpdates() {
		// Detener las actualizaciones de ubicación
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}

	/**
	 * Below API 26 no service is started at all; only location updates run.
	 */
	private void startForegroundService() {
		Intent serviceIntent = new Intent(context, TrackingService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(serviceIntent);
		}
	}

	private void stopForegroundService() {
		Intent serviceIntent = new Intent(context, TrackingService.class);
		context.stopService(serviceIntent);
	}

	public interface LocationUpdateListener {
		void onLocationUpdated(Position position);
		void onLocationError(String errorMessage);
	}

	/**
	 * The dBm is only logged. With several cells the last entry in the list wins. 0 means no
	 * telephony manager, no cell list or an exception.
	 */
	private static int getSignalLevel(Context context) {
		int dbm = -1;
		int signal = 0;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) return 0;
			List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
			if (cellInfoList != null) {
				for (final CellInfo info : cellInfoList) {
					if (info instanceof CellInfoGsm) {
						Log.i("CELL_INFO", "ES GSM");
						final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
						dbm = gsm.getDbm();
						signal = gsm.getLevel();

					} else if (info instanceof CellInfoCdma) {
						Log.i("CELL_INFO", "ES CDMA");
						final CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
						dbm = cdma.getDbm();
						signal = cdma.getLevel();

					} else if (info instanceof CellInfoLte) {
						Log.i("CELL_INFO", "ES LTE");

						final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
						dbm = lte.getDbm();
						signal = lte.getLevel();

					} else if (info instanceof CellInfoWcdma) {
						final CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
						dbm = wcdma.getDbm();
						signal = wcdma.getLevel();

					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		Log.i("CELL_INFO", "LEVEL: " + signal);
		Log.i("CELL_INFO", "DBM: " + dbm);

		return signal;
	}

	/**
	 * Percentage from level and scale; level 45 with scale 50 gives 90.0. Returns 0.0 when no
	 * sticky battery broadcast exists.
	 */
	protected static double getBatteryLevel(Context context) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
			return level * 100.0 / scale;
		}
		return 0.00;
	}

	/**
	 * Reads the static context, not ctx. From API 29 on it always returns ANDROID_ID; below that
	 * the IMEI, or ANDROID_ID when the IMEI is null.
	 */
	public static String getDeviceImei(Context ctx) {

		String imei = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephony.getImei() != null) {
				imei = mTelephony.getImei();
			} else {
				imei = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		}
		return imei;
	}

	public Position getCurrentPosition() {
		return position;
	}

	/**
	 * Always replaces position, even for a null location, which leaves an empty Position with
	 * nothing notified.
	 */
	private void updatePosition(Location location) {
		Log.i(TAG,"Actualizando ubicación: " + location);
		position = new Position();
		if (location != null) {
			Log.d(TAG, "Notificando a " + listeners.size() + " listeners");

			position.setLatitude(location.getLatitude());
			position.setLongitude(location.getLongitude());
			position.setAltitude(location.getAltitude());
			position.setAccuracy(location.getAccuracy());
			position.setSpeed((int) (location.getSpeed() * 3600 / 1000));
			position.setBattery(getBatteryLevel(context));
			// A server-side placeholder; Firebase fills in the real time on write.
			position.setTimestamp(ServerValue.TIMESTAMP);
			position.setSenal(getSignalLevel(context));
			try {
				position.setImei(getDeviceImei(context));
			} catch (Exception e) {
				Log.e("IMEI_ERROR", "" + e.getMessage());
			}
			try {
				// Opens the local DB on every fix; the finally block closes it even when reading
				// perTipo fails.
				db = new DB(context);
				db.abrir();
				perTipo = db.getPerTipo();
				if (perTipo != null) {
					position.setId(perTipo.getIdRemote());
					position.setDispositivo(perTipo.getNombre());
				}
			} catch (Exception e) {
				Log.e(TAG, "Error al obtener datos de la base de datos local", e);
			} finally {
				try {
					if (db != null) {
						db.cerrar();
					}
				} catch (Exception e) {
					Log.e(TAG, "Error al cerrar la base de datos local", e);
				}
			}
			// Notificar a los listeners
			for (LocationUpdateListener listener : listeners) {
				Log.i(TAG,"Listener ubicación: " + location);
				listener.onLocationUpdated(position);
			}
		}
	}

	private void sendDataToFirebase(Location location) {
		// Nothing is sent until one fix has loaded a PerTipo from the local DB.
		if (position != null && perTipo != null) {
			try {
				FirebaseServices.enviarCoordenadas(position, perTipo);
			} catch (Exception e) {
				Log.e(TAG, "Error al enviar coordenadas a Firebase", e);
			}
		}
	}
}
