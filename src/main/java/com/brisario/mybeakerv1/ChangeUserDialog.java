/*
 * A dialog with no title bar, shown over the given Activity, that puts up the dialog_save_new_user
 * layout when it is created. Its click handler reads the clicked view's id, but btn_yes, btn_no
 * and every other id all reach the same break.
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

public class ChangeUserDialog extends Dialog implements
        View.OnClickListener {
    private static final String TAG = ChangeUserDialog.class.getSimpleName();
    public Activity activity;
    public Button btnYes, btnNo;
    private EditText voornaam, achternaam, tussenvoegsel, kamernummer, fluidRestriction;
    private CheckBox licht;
    private Context context;
    /**
     * Runs after super(a) returns, so getContext() is already set. The other dialogs share this
     * prefs file.
     */
    SharedPreferences prefs = getContext().getSharedPreferences(
            "com.example.app", Context.MODE_PRIVATE);

    public ChangeUserDialog(Activity a) {
        super(a);
        // Keeps the Activity that was also passed to super, so callers can reach it through this
        // public field.
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must stay above
        // the layout line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_new_user);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
            case R.id.btn_no:
            default:
                break;
        }
    }
}
