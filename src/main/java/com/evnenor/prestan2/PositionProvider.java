package com.evnenor.prestan2;

public interface PositionProvider {

    /**
     * Gets each new fix, or the error that kept one from arriving.
     */
    interface PositionListener {
        void onPositionUpdate(Position position);
        void onPositionError(Throwable error);
    }
}
