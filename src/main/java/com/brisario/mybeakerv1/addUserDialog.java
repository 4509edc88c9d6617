/*
 * A dialog with no title bar that keeps a User given by its caller and shows the
 * dialog_change_user_settings layout. onCreate sets the layout, then looks up btn_yes and the four
 * name and room EditTexts. These fields stay null until onCreate has run. Both listener setters
 * pass straight through to Dialog.
 */
package com.brisario.mybeakerv1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brisario.mybeakerv1.Activities.UartActivity;
import com.brisario.mybeakerv1.Entities.User;

public class addUserDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = UartActivity.class.getSimpleName();
    public Activity activity;
    public User u;
    public Button btnYes;
    private EditText voornaam, achternaam, tussenvoegsel, kamernummer, fluidRestriction;
    private CheckBox licht;
    private Context context;
    /**
     * This initializer runs just after super(a) returns, when the dialog's context already exists.
     * It opens the prefs file shared with the other dialogs.
     */
    SharedPreferences prefs = getContext().getSharedPreferences(
            "com.example.app", Context.MODE_PRIVATE);


    public addUserDialog(User u, Activity a) {
        super(a);
        this.u = u;
        this.activity = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_user_settings);
        // findViewById only finds these ids once setContentView has inflated the layout, so these
        // lookups must come after it.
        btnYes = findViewById(R.id.btn_yes);
        voornaam = findViewById(R.id.voornaam);
        achternaam = findViewById(R.id.achternaam);
        tussenvoegsel = findViewById(R.id.tussenvoegsel);
        kamernummer = findViewById(R.id.kamernummer);

    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Adds nothing to Dialog's behaviour; the listener is handed on unchanged.
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }
}
