package com.brisario.mybeakerv1.Activities;

/**
 * One block of UART data; mode 0 is sent, 1 is received.
 */
public class UartDataChunk {
    private final long mTimestamp;
    private final int mMode;
    private final byte[] mData;

    public UartDataChunk(long timestamp, int mode, byte[] data) {
        mTimestamp = timestamp;
        mMode = mode;
        mData = data;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
