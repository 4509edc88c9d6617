/*
 * Shows today's measurements for the stored user together with totals drunk and not drunk.
 * onCreateView resets the totals, fills the header from the user saved as JSON in preferences and
 * starts a worker thread; that thread asks the DAO for the user's measurements this day, sums
 * amounts into the two totals, and hands both the total texts and the list adapter to the UI
 * thread. onStart later rewrites the header without the id.
 */
package com.brisario.mybeakerv1.TabFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.Adapters.RecyclerViewAdapter;
import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;

import java.util.ArrayList;
import java.util.List;

public class dayFragment extends Fragment {

    View view;
    private static final String TAG = "day_fragment";
    private ArrayList<Measurement> mMeasurements = new ArrayList<>();
    /**
     * Running totals of amountConsumed, shown divided by 1000 as litres; the loader adds onto
     * these fields.
     */
    int total_consumed;
    int total_spilled;
    TextView gedronken;
    TextView niet_gedronken;


    SharedPreferences prefs;
    Button clickButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.day_fragment, container,false);

        gedronken = view.findViewById(R.id.gedronken);
        niet_gedronken = view.findViewById(R.id.niet_gedronken);
        // Reset before loadMeasurements starts because the thread adds to the existing values;
        // without this a recreated view would add onto the old totals.
        total_spilled = 0;
        total_consumed = 0;

        // Set before the loader thread starts, since it reads prefs.
        prefs= this.getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        String jsonn = prefs.getString("User", "");
        // Gson gives null for the empty default, in which case the header keeps its layout text
        // and the loader does nothing.
        User gebruiker = gsonnTMP.fromJson(jsonn, User.class);


        if(!(gebruiker==null)) {
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText(gebruiker.getId()+"  "+gebruiker.getFirstName()+ " " +gebruiker.getLastName() + " " + gebruiker.getRoomNumber());
        }

        loadMeasurements();

        return view;
    }
    private void loadMeasurements() {

        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getActivity().getApplication());
        final MeasurementDao measurementDao = db.measurementDao();

        Thread tr = new Thread() {

            @Override
            public void run() {
            // Any exception in the thread, such as NumberFormatException from a non-numeric
            // amount, is logged and the totals and list are left as they were on screen.
            try {

                Gson gsonnTMP = new Gson();
                String jsonn = prefs.getString("User", "");
                User obje = gsonnTMP.fromJson(jsonn, User.class);
                mMeasurements = new ArrayList<>();
                int count = 0;

                if (!(obje == null)) {

                    Log.d(TAG, obje.toString()+ " -----------------------------");


                    List<Measurement> from_data_base = measurementDao.getMeasurementsFromIdThisDay(obje.getId());

                    for (Measurement m : from_data_base) {
                        Log.d(TAG, m.toString()+ " -------------------m--------------------");



                        mMeasurements.add(m);
                        // Exactly 1 adds the amount to the spilled total; any other flag counts it
                        // as consumed.
                        if(m.getSpilled() == 1) { //turns 0 or 1
                            Log.d(TAG, total_spilled+" ------ total_spilled  "+count);
                            total_spilled = total_spilled + Integer.parseInt(m.getAmountConsumed());
                        } else{
                            total_consumed = total_consumed + Integer.parseInt(m.getAmountConsumed());
                            Log.d(TAG, total_consumed+" ------Total cosumed  "+count);
                        }
                        count++;
                    }

                    // Final doubles let the Runnable capture the sums and keep the division by
                    // 1000 from being integer division: 1250 becomes "1.250 l"; String.format uses
                    // the default locale, so the separator may be a comma.
                    final double d_total_consumed = total_consumed;
                    final double d_total_spilled = total_spilled;

                    // TextViews must be updated on the UI thread, not on this worker.
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            gedronken.setText("Totaal geconsumeerd: "+ String.format("%.3f", (d_total_consumed/1000))+" l");
                            niet_gedronken.setText("Totaal niet geconsumeerd: "+ String.format("%.3f", (d_total_spilled/1000))+" l");

                        }
                    });
                    // Its runOnUiThread call is queued after the totals update, so the list is set
                    // up second.
                    initRecyclerView();

                }
                } catch(Exception e){
                Log.d(TAG, "Fatal error: " + e.toString());
                }
            }

        };

        tr.start();

    }
    private void initRecyclerView(){

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(getContext(), mMeasurements);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            }
        });
    }


    @Override
    public void onStart() {

        // Runs after onCreateView, so this header text, which omits the user id, replaces the one
        // that included it.
        prefs= this.getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
            Gson gsonnTMP = new Gson();
            String jsonn = prefs.getString("User", "");
            User gebruiker = gsonnTMP.fromJson(jsonn, User.class);


            if (!(gebruiker == null)) {
                TextView mytextview = view.findViewById(R.id.gebruiker);
                mytextview.setText(gebruiker.getFirstName() + " " + gebruiker.getLastName() + " " + gebruiker.getRoomNumber());
            }
        super.onStart();
    }
}
