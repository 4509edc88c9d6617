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

/**
 * Same flow as the day view but for the current month: onCreateView resets the totals, shows the
 * stored user's id, name and room, and starts a worker thread that fetches this month's
 * measurements, splits them into drunk and not-drunk totals and posts the texts and the list
 * adapter to the view's UI queue. onStart is not overridden here, so the header keeps the id.
 */
public class monthFragment extends Fragment {

    View view;
    private static final String TAG = "day_fragment";
    private ArrayList<Measurement> mMeasurements = new ArrayList<>();

    /**
     * Running totals of amountConsumed, shown divided by 1000 as litres.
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
        view = inflater.inflate(R.layout.month_fragment, container,false);

        gedronken = view.findViewById(R.id.gedronken);
        niet_gedronken = view.findViewById(R.id.niet_gedronken);

        // Zeroed before the loader starts because it adds onto these fields rather than local
        // sums.
        total_spilled =0;
        total_consumed=0;


        // Assigned before loadMeasurements, whose thread reads it.
        prefs= this.getActivity().getSharedPreferences("com.example.app",Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        String json = prefs.getString("User", "");
        // Gson returns null for the empty default, so without a saved user the header is untouched
        // and the loader does nothing.
        User gebruiker = gsonnTMP.fromJson(json, User.class);


        if(!(gebruiker==null)) {
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText(gebruiker.getId()+"  "+gebruiker.getFirstName()+ " " +gebruiker.getLastName() + " " + gebruiker.getRoomNumber());
        }

        loadMeasurements();

        return view;
    }


    /**
     * Re-reads the saved user and rewrites the header with the same id, name and room text as
     * onCreateView.
     */
    private void update() {

        prefs= this.getActivity().getSharedPreferences("com.example.app",Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        String json = prefs.getString("User", "");
        User gebruiker = gsonnTMP.fromJson(json, User.class);


        if(!(gebruiker==null)) {
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText(gebruiker.getId()+"  "+gebruiker.getFirstName()+ " " +gebruiker.getLastName() + " " + gebruiker.getRoomNumber());
        }
    }

    private void loadMeasurements() {

        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getActivity().getApplication());
        final MeasurementDao measurementDao = db.measurementDao();


        Thread tr = new Thread() {

            @Override
            public void run() {

                Gson gsonnTMP = new Gson();
                String json = prefs.getString("User", "");
                User obje = gsonnTMP.fromJson(json, User.class);

                // A fresh list is built each load, and initRecyclerView passes that instance to
                // the adapter.
                mMeasurements = new ArrayList<>();

                int count = 0;

                if (!(obje == null)) {

                    List<Measurement> from_data_base = measurementDao.getMeasurementsFromIdThisMonth(obje.getId());

                    for (Measurement m : from_data_base) {

                            mMeasurements.add(m);
                        // Exactly 1 adds the amount to the spilled total; any other flag counts it
                        // as consumed.
                        if(m.getSpilled() == 1) { //turns 0 or 1
                            Log.d(TAG, total_spilled+" ------ total_spilled  "+count);
                            // Integer.parseInt needs amountConsumed to be a decimal integer
                            // string; otherwise it throws out of run.
                            total_spilled = total_spilled + Integer.parseInt(m.getAmountConsumed());
                        } else{
                            total_consumed = total_consumed + Integer.parseInt(m.getAmountConsumed());
                            Log.d(TAG, total_consumed+" ------Total cosumed  "+count);
                        }
                        count++;
                    }

                    // Doubles so the Runnable can capture them and the division by 1000 keeps
                    // decimals: 250 becomes "0.250 l".
                    final double d_total_consumed = total_consumed;
                    final double d_total_spilled = total_spilled;
                    // view.post runs the update on the UI thread; if the view is not yet attached,
                    // the Runnable waits until it is.
                    view.post(new Runnable() {

                        public void run() {
                        gedronken.setText("Totaal geconsumeerd: "+ String.format("%.3f", (d_total_consumed/1000))+" l");
                        niet_gedronken.setText("Totaal niet geconsumeerd: "+ String.format("%.3f", (d_total_spilled/1000))+" l");
                        }
                    });
                    // Posts its own Runnable after the totals one, so the list is set up second.
                    initRecyclerView();

                }
            }

        };

        tr.start();

    }
    private void initRecyclerView(){

        // The adapter and layout manager are set on the UI thread, and mMeasurements is the list the
        // loader thread built.
        view.post(new Runnable() {
            public void run() {

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getContext(), mMeasurements);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        });
    }

}
