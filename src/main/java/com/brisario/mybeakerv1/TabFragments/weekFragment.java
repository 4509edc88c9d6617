/*
 * Shows the signed-in user and this week's drink totals and measurement list. The user comes from
 * JSON stored in SharedPreferences, parsed with Gson. onCreateView inflates the layout and fills
 * the user header, then loadMeasurements starts a worker thread. That thread queries the DAO, adds
 * up consumed and spilled amounts, and posts the text and RecyclerView setup back to the main
 * thread through view.post. onStart refreshes the header each time the fragment becomes visible.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.Adapters.RecyclerViewAdapter;
import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;

import java.util.ArrayList;

public class weekFragment extends Fragment {
    private static final String TAG = "day_fragment";

    /**
     * Filled by the worker thread and then handed to the adapter; loadMeasurements replaces it
     * with a new empty list on each load.
     */
    private ArrayList<Measurement> mMeasurements = new ArrayList<>();
    TextView gedronken;
    TextView niet_gedronken;
    SharedPreferences prefs ;
    /**
     * Running sums in the units of getAmountConsumed. They are zeroed only in onCreateView, so
     * each later load adds onto the earlier totals.
     */
    int total_consumed;
    int total_spilled ;
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.day_fragment,container,false);
        gedronken= view.findViewById(R.id.gedronken) ;
        niet_gedronken= view.findViewById(R.id.niet_gedronken);
        total_spilled=0;
        total_consumed=0;
        prefs = getActivity().getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        // Gson returns null for an empty string, so with no stored user the header keeps its
        // layout text.
        String jsonn = prefs.getString("User","");
        User gebruiker = gsonnTMP.fromJson(jsonn, User.class);

        if (gebruiker !=null){
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText((gebruiker.getId()+"  "+gebruiker.getFirstName()+" "+gebruiker.getLastName() +" "+gebruiker.getRoomNumber()));


        }
        loadMeasurements();
        return view;

    }
    private void loadMeasurements() {
        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getActivity().getApplication());

        MeasurementDao measurementDao = db.measurementDao();
        mMeasurements = new ArrayList<>();

        // Loads this week's measurements off the UI thread and sums consumed and spilled amounts
        Thread tr = new Thread() {


            @Override
            public void run() {
                Gson gsonnTMP = new Gson();
                // The user is parsed again here on the worker thread. If there is no user, nothing
                // is queried and neither total label is set.
                String jsonn = prefs.getString("User","");
                User obje = gsonnTMP.fromJson(jsonn, User.class);
                int count=0;
                if (obje !=null){
                    for (Measurement m : measurementDao.getMeasurementsFromIdThisWeek(obje.getId())) {
                        mMeasurements.add(m);
                        // A spilled flag of 1 adds the amount to the spilled sum; any other value
                        // counts as consumed. parseInt throws on a non-numeric amount, which ends
                        // the thread before any UI update is posted.
                        if (m.getSpilled()==1){
                            Log.d(TAG, total_spilled+" ------ total_spilled  "+ count);
                            total_spilled=total_spilled+ Integer.parseInt(m.getAmountConsumed());

                        }else {
                            total_consumed=total_consumed+ Integer.parseInt(m.getAmountConsumed());
                            Log.d(TAG, total_consumed+" ------Total cosumed  "+ count);

                        }
                        count++;

                    }

                    // Copied into final locals so the posted runnable can capture them. Dividing
                    // by 1000.0 and formatting to three decimals turns 1500 into 1.500, with the
                    // decimal separator of the default locale.
                    final double d_total_consumed = total_consumed;
                    final double d_total_spilled = total_spilled;

                    // TextViews may only be changed on the main thread, so the update is queued
                    // there.
                    view.post(new Runnable() {
                        @Override
                        public void run() {

                            gedronken.setText("Totaal geconsumeerd: " + String.format("%.3f", (d_total_consumed / 1000.0)) + " l");
                            niet_gedronken.setText("Totaal niet geconsumeerd: " + String.format("%.3f", (d_total_spilled / 1000.0)) + " l");


                        }
                    });
                    // Posted after the totals runnable, so it runs after it on the same
                    // main-thread queue, and only once mMeasurements has been fully filled.
                    initRecyclerView();
                }

            }
        };
        tr.start();

    }

    private void initRecyclerView(){
        view.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter( getContext(), mMeasurements);

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        });
    }
    @Override
    public void onStart(){

        // view was assigned in onCreateView, which runs before onStart, so findViewById has a
        // layout to search.
        prefs = getActivity().getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);
        Gson gsonnTMP = new Gson();
        String jsonn = prefs.getString("User","");
        User gebruiker = gsonnTMP.fromJson(jsonn, User.class);

        if (gebruiker !=null){
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText((gebruiker.getId()+"  "+gebruiker.getFirstName()+" "+gebruiker.getLastName() +" "+gebruiker.getRoomNumber()));
        }


        super.onStart();

    }

}
