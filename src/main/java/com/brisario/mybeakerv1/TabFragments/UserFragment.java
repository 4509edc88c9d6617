/*
 * Shows the stored user's name and a list of every user in the database. The current user is kept
 * as Gson JSON under the "User" key of the "com.example.app" preferences; onCreateView reads it
 * for the header and starts a background thread that copies all DAO users into mUsers, then posts
 * to the view to attach the adapter on the UI thread. With no stored user the list is never built.
 */
package com.brisario.mybeakerv1.TabFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.Adapters.RecyclerViewAdapterUser;
import com.brisario.mybeakerv1.Dao.UserDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;

import java.util.ArrayList;

public class UserFragment extends Fragment {

    View view;
    private static final String TAG = "day_fragment";
     private ArrayList<User> mUsers = new ArrayList<>();
    SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_list_fragment, container,false);

        // Assigned before loadUsers because the loader thread reads prefs.
        prefs= this.getActivity().getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
        loadUsers();

        Gson gsonnTMP = new Gson();
        // Gson returns null for the empty default, so nothing is shown when no user has been
        // saved.
        String json = prefs.getString("User", "");
        User gebruiker = gsonnTMP.fromJson(json, User.class);


        if(!(gebruiker==null)) {
            TextView mytextview = view.findViewById(R.id.gebruiker);
            mytextview.setText(gebruiker.getFirstName()+ " " +gebruiker.getLastName());
        }
        return view;
    }
    private void loadUsers() {

        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(getActivity().getApplication());
        final UserDao userdao = db.userDao();

        Thread tr = new Thread() {

            @Override
            public void run() {


                Gson gsonnTMP = new Gson();
                String json = prefs.getString("User", "");

                User obje = gsonnTMP.fromJson(json, User.class);

                // A fresh list replaces the field, and initRecyclerView hands that instance to the
                // adapter.
                mUsers = new ArrayList<>();
                int count = 0;

                if (!(obje == null)) {
                    for (User u : userdao.getUsers()) {

                        mUsers.add(u);
                        count++;
                    }
                    // A second query must return as many rows as were copied: 3 copied but 4 on
                    // the recount means the list is not shown.
                    if (count == userdao.getUsers().size()) {

                        initRecyclerView();
                    }
                }
            }

        };

        tr.start();

    }
    private void initRecyclerView(){

        // Posted to the view because this runs on the loader thread and the RecyclerView must be
        // changed on the UI thread.
        view.post(new Runnable() {
            public void run() {

                RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                RecyclerViewAdapterUser adapter = new RecyclerViewAdapterUser(getContext(), mUsers);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        });
    }


}
