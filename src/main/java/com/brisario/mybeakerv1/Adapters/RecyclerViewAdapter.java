package com.brisario.mybeakerv1.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.R;

import java.util.ArrayList;

/**
 * Shows one row per Measurement: the offered and consumed amounts and the readable date. Spilled
 * rows get a different label and background.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "RecyclerViewAdapter";

    private ArrayList<Measurement> mMeasurements = new ArrayList<>();
    private Context mContext;

    public RecyclerViewAdapter(Context context, ArrayList<Measurement> measurements) {
        mMeasurements = measurements;
        mContext = context; // Ik ga context gebruiken om de taost aankomende tijd te laten zien.
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Deze methode wordt aangeroepen wanneer de view holder  voor een gegeven positie aangemaakt moet worden.
        // Deze methode maakt een nieuwe view waarmee we de layout_listitem.xml consumeren.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_listitem, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is never handed to
     * another position and row-specific styling cannot carry over.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // This also keeps the holder out of the recycle pool, so the background set on a spilled
        // row stays with that row only.
        holder.setIsRecyclable(false);
        Log.d(TAG, "onBindViewHolder: called"); // Dit is handig om te weten wanneer onBindViewHolder wordt aangeroepen.
        holder.tAangeboden.setText(" " + mMeasurements.get(position).getAmountOffered() + " ml");
        // A spilled value of 0 is the normal case. Any other value marks the measurement as not
        // consumed and recolours the row.
        if (mMeasurements.get(position).getSpilled() == 0) {
            holder.tGeconsumeerd.setText(mMeasurements.get(position).getAmountConsumed() + " ml");
        } else {
            holder.tGeconsumeerdText.setText("Niet geconsumeerd");
            holder.tGeconsumeerd.setText(" " + mMeasurements.get(position).getAmountConsumed() + "ml");
            holder.parentLayout.findViewById(R.id.viewHolderId).setBackgroundColor(mContext.getResources().getColor(R.color.colorAccentDos));
        }

        holder.tDatum.setText(mMeasurements.get(position).getReadableDate());
        // The listener captures this position and reads the list at click time, so the list must
        // not shrink while rows are shown.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked on: " + mMeasurements.get(position));
                Toast.makeText(mContext, mMeasurements.get(position).getTimeSinceMeasurement(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMeasurements.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder { // RecyclerView.ViewHolder kent alleen onderwaarden binnen de view die de recyclereViewer nodig heeft.
        TextView tAangeboden;
        TextView tGeconsumeerd;
        TextView tDatum;
        TextView tGeconsumeerdText;
        RelativeLayout parentLayout;

        public ViewHolder(View itemView) { // We hebben de huidige view nodig zodat we de ViewHolder onderdelen kunnen krijgen.
            super(itemView);
            tAangeboden = itemView.findViewById(R.id.tAangeboden);
            tGeconsumeerd = itemView.findViewById(R.id.tGeconsumeerd);
            tDatum = itemView.findViewById(R.id.tDatum);
            tGeconsumeerdText = itemView.findViewById(R.id.tGeconsumeerdText);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }
    }
}
