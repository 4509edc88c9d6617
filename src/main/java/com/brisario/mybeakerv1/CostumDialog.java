package com.brisario.mybeakerv1;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * Asks whether to close the live screen: btn_yes closes it, btn_no stays. The activity sets both
 * listeners.
 */
public class CostumDialog extends Dialog {
    public Activity activity;

    public CostumDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_costum);
    }
}
