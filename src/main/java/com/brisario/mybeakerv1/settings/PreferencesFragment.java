package com.brisario.mybeakerv1.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brisario.mybeakerv1.Activities.UartActivity;

/**
 * Reads the app's saved preferences.
 */
public class PreferencesFragment {
    private static final String kPreferences_uartTextMaxPackets = "pref_uarttextmaxpackets";

    /**
     * How many UART packets are painted as text at most.
     */
    public static int getUartTextMaxPackets(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(kPreferences_uartTextMaxPackets, UartActivity.kDefaultMaxPacketsToPaintAsText);
    }
}
