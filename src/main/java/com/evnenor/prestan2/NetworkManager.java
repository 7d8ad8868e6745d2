package com.evnenor.prestan2;

public interface NetworkManager {

    /**
     * Told of every connectivity change, with true when online.
     */
    interface NetworkHandler {
        void onNetworkUpdate(boolean isOnline);
    }
}
