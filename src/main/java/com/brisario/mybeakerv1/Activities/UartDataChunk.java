package com.brisario.mybeakerv1.Activities;

/**
 * One block of UART data; mode 0 is sent, 1 is received.
 */
public class UartDataChunk {
    private final long mTimestamp;

    public UartDataChunk(long timestamp, int mode, byte[] data) {
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
