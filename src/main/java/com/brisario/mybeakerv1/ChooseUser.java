/*
 * A dialog that lists the current day's measurements for the user stored as JSON under the "User"
 * preference key. onCreate reads that preference, inflates choose_user_dialog without attaching
 * it, and calls loadMeasurements. loadMeasurements starts a worker thread that queries the
 * measurement DAO and fills mMeasurements. initRecyclerView then gives that list to a
 * RecyclerViewAdapter on the UI thread, and only at that point makes the inflated view the
 * dialog's content. Until the query finishes, the dialog has no layout of its own.
 */
package com.brisario.mybeakerv1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.Adapters.RecyclerViewAdapter;
import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;

import java.util.ArrayList;

public class ChooseUser extends Dialog implements
        View.OnClickListener {
    public Activity activity;
    SharedPreferences prefs;
    View view;
    Button clickButton;
    private ArrayList<Measurement> mMeasurements = new ArrayList<>();

    public ChooseUser(Activity c) {
        super(c);
        this.activity = c;
        System.out.print("-----------Filling--------------" + "act");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        System.out.print("-----------Filling--------------" + "fddf");
        // Opens the same "com.example.app" file the other dialogs use. Its "User" key holds a User
        // written as Gson JSON.
        prefs = activity.getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        String jsonn = prefs.getString("User", "");
        User user = gsonnTMP.fromJson(jsonn, User.class);
        // The view is inflated with no parent and is not shown yet. It becomes the dialog's
        // content only in initRecyclerView, once the list is ready.
        view = activity.getLayoutInflater().inflate(R.layout.choose_user_dialog, null);
        loadMeasurements();
    }

    private void loadMeasurements() {
        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(activity.getApplication());
        MeasurementDao measurementDao = db.measurementDao();
        // The database queries run on this separate thread, so they never block the UI thread.
        Thread tr = new Thread() {
            @Override
            public void run() {
                Gson gsonnTMP = new Gson();
                String jsonn = prefs.getString("User", "");
                User obje = gsonnTMP.fromJson(jsonn, User.class);
                // The field gets a new list here. It is read later on the UI thread, when
                // initRecyclerView's runnable builds the adapter.
                mMeasurements = new ArrayList<>();
                int count = 0;
                // With no stored user, getString returns "" and Gson yields null, so nothing is
                // queried and the dialog's content is never set.
                if (obje != null) {
                    for (Measurement m : measurementDao.getMeasurementsFromIdThisDay(obje.getId())) {
                        mMeasurements.add(m);
                        count++;
                        System.out.print("-----------Filling--------------" + "ff");
                    }
                    // The query runs a second time, and the list is shown only if its size matches
                    // the rows counted in the first pass. For example, 5 counted and 5 returned
                    // shows the list, but a row added in between (6) shows nothing.
                    if (count == measurementDao.getMeasurementsFromIdThisDay(obje.getId()).size()) {
                        initRecyclerView();
                    }
                }
            }
        };
        tr.start();
    }

    private void initRecyclerView() {
        // RecyclerView and setContentView must be touched on the UI thread, so this work is posted
        // there from the worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(getContext(), mMeasurements);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                System.out.print("-----------Filling--------------");
                // Show the inflated view that holds the populated list
                setContentView(view);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
