/*
 * Lists users in a RecyclerView and lets one be chosen as the current user, kept as Gson JSON
 * under the "User" key in private shared preferences. Each bind reads that stored user back and
 * tints the row whose first name, last name and room number all match it. A click on a different
 * user tints the new row, restores the previously tinted row, replaces the stored JSON and opens
 * BeakerGraphActivity. The fields oldPosition and oldUser carry the last highlighted row and user
 * from binds to clicks, so a click only works as intended after rows have been bound.
 */
package com.brisario.mybeakerv1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brisario.mybeakerv1.Activities.BeakerGraphActivity;
import com.brisario.mybeakerv1.Entities.User;
import com.brisario.mybeakerv1.R;

import java.util.ArrayList;

public class RecyclerViewAdapterUser extends RecyclerView.Adapter<RecyclerViewAdapterUser.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    private ArrayList<User> mUsers = new ArrayList<>();
    private Context mContext;
    /**
     * Row view that last got the selected colour. A click on another user resets it to the normal
     * accent colour. It holds a view, not an index, so it refers to whatever row that view shows
     * at the time.
     */
    private View oldPosition;
    /**
     * User last matched during a bind or last clicked. A click on a user equal to it is ignored.
     */
    private User oldUser;
    /**
     * Set on every bind and read by the click listener, so it is only available once at least one
     * row has been bound.
     */
    SharedPreferences prefs;

    public RecyclerViewAdapterUser(Context context, ArrayList<User> users) {
        mUsers = users;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Deze methode wordt aangeroepen wanneer de view holder  voor een gegeven positie aangemaakt moet worden.
        // Deze methode maakt een nieuwe view waarmee we de layout_listitem_user.xml consumeren.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_listitem_user, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Read again on each bind, so a selection stored by a click shows up when rows are
        // rebound.
        prefs = mContext.getApplicationContext().getSharedPreferences(
                "com.example.app", Context.MODE_PRIVATE);

        Gson gsonnTMP = new Gson();
        String jsonn = prefs.getString("User", "");
        // With no stored user the JSON is an empty string, for which Gson returns null, so the
        // plain branch below is taken.
        User obje = gsonnTMP.fromJson(jsonn, User.class);

        if (obje != null) {
            try {
                // Compares field by field rather than by identity, because the stored user is a
                // new object rebuilt from JSON. All three fields must match for the row to be
                // highlighted.
                if (obje.getFirstName().equals(mUsers.get(position).getFirstName()) && obje.getLastName().equals(mUsers.get(position).getLastName())  && obje.getRoomNumber().equals(mUsers.get(position).getRoomNumber())) {
                    oldPosition = holder.parentLayout.findViewById(R.id.viewHolderId);
                    oldUser = obje;
                    holder.parentLayout.findViewById(R.id.viewHolderId).setBackgroundColor(mContext.getResources().getColor(R.color.colorAccentSelected));
                    Log.d(TAG, "onBindViewHolder: called");
                    holder.tAangeboden.setText(mUsers.get(position).getFirstName() + " " + mUsers.get(position).getLastName());
                    holder.tGeconsumeerd.setText(mUsers.get(position).getRoomNumber());
                } else {
                    // Non-matching rows are set to the normal colour explicitly, so a holder that
                    // showed the selected user before does not keep that tint.
                    holder.parentLayout.findViewById(R.id.viewHolderId).setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                    Log.d(TAG, "onBindViewHolder: called");
                    holder.tAangeboden.setText(mUsers.get(position).getFirstName() + " " + mUsers.get(position).getLastName());
                    holder.tGeconsumeerd.setText(mUsers.get(position).getRoomNumber());
                }
            } catch (Exception e) {

            }
        } else {
            // Geen opgeslagen gebruiker: toon de gegevens zonder selectie.
            holder.tAangeboden.setText(mUsers.get(position).getFirstName() + " " + mUsers.get(position).getLastName());
            holder.tGeconsumeerd.setText(mUsers.get(position).getRoomNumber());
        }
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the user that is already selected (equal by User.equals) writes nothing
                // and does not open the graph activity again.
                if (!mUsers.get(position).equals(oldUser)) {
                    holder.parentLayout.findViewById(R.id.viewHolderId).setBackgroundColor(mContext.getResources().getColor(R.color.colorAccentSelected));
                    if (oldPosition != null) {
                        oldPosition.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                    }
                    Log.d(TAG, "onClick: clicked on: " + mUsers.get(position));
                    Toast.makeText(mContext, mUsers.get(position).getRoomNumber(), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor prefsEditor = prefs.edit(); // Haal de shared preferences op
                    if (prefs.contains("User")) { // Als details van een vorige gebruiker in de shared preffes zitten, wordt deze verwijderd.
                        prefsEditor.remove("User");
                        Log.d(TAG, "-----------------------Old user has been removed from Preferences-----------------------");
                    }
                    Gson gson = new Gson(); // Serialized en stuurt alleen bij "User".
                    String json = gson.toJson(mUsers.get(position));
                    prefsEditor.putString("User", json);
                    // commit writes synchronously, so the new user is stored before the activity
                    // below is started.
                    prefsEditor.commit();
                    Log.d(TAG, "----------Shared Preference has been updated-------");

                    // Remember this row and user, so the next click on another row can reset this
                    // tint and a repeat click on this row is ignored.
                    oldPosition = holder.parentLayout.findViewById(R.id.viewHolderId);
                    oldUser = mUsers.get(position);
                    final Intent beakerGraphActivity = new Intent(mContext.getApplicationContext(), BeakerGraphActivity.class);
                    mContext.startActivity(beakerGraphActivity); // Ga naar de BeakerGraphActivity
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list passed to the constructor.
        return mUsers.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder { // RecyclerView.ViewHolder kent alleen onderwaarden binnen de view die de recyclereViewer nodig heeft.
        TextView tAangeboden;
        TextView tGeconsumeerd;
        TextView tDatum;
        RelativeLayout parentLayout;

        public ViewHolder(View itemView) { // We hebben de huidige view nodig zodat we de ViewHolder onderdelen kunnen krijgen.
            super(itemView);
            tAangeboden = itemView.findViewById(R.id.tAangeboden);
            tGeconsumeerd = itemView.findViewById(R.id.tGeconsumeerd);
            tDatum = itemView.findViewById(R.id.tDatum);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }
    }
}
