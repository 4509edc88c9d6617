/*
 * A dialog with no title bar that shows the dialog_change_user_settings layout and closes when its
 * btn_yes button is pressed. onCreate sets the layout, registers the dialog itself as btn_yes's
 * click listener, and looks up the name, room and errorMessage views.
 */
package com.brisario.mybeakerv1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brisario.mybeakerv1.Activities.UartActivity;
import com.brisario.mybeakerv1.Entities.User;

public class newUserDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = UartActivity.class.getSimpleName();
    public Activity activity;
    public User u;
    public Button btnYes;
    private EditText voornaam, achternaam, tussenvoegsel, kamernummer, fluidRestriction;
    private CheckBox licht;
    private Context context;
    private TextView errorMessage;

    /**
     * Opened during construction, after super(a), from the same prefs file the other dialogs use.
     */
    SharedPreferences prefs = getContext().getSharedPreferences(
            "com.example.app", Context.MODE_PRIVATE);

    public newUserDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_user_settings);
        btnYes = findViewById(R.id.btn_yes);
        // Without this registration, onClick would never be called for btn_yes.
        btnYes.setOnClickListener(this);
        voornaam = findViewById(R.id.voornaam);
        achternaam = findViewById(R.id.achternaam);
        tussenvoegsel = findViewById(R.id.tussenvoegsel);
        kamernummer = findViewById(R.id.kamernummer);
        errorMessage = findViewById(R.id.errorMessage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                break;
            default:
                break;
        }
        // Runs after the switch whatever the id, so any click that reaches this handler closes the
        // dialog, whichever case matched.
        dismiss();
    }

}
