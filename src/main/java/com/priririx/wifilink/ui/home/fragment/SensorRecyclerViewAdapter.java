/*
 * Shows one card per SensorUIElement, colors each card's image by its position from the
 * sensor_line color array, and prints the element's capacitance value. Tapping a card sends that
 * element's index, with the peripheral's unique number, to the hosting SensorGraphActivity's
 * modifyGraph and then to the fragment's updateSensorView. The list is held by reference, so
 * changes the caller makes to it appear after a notify. The color arrays load in
 * onCreateViewHolder, which RecyclerView always calls before the first bind that reads them.
 */
package com.priririx.wifilink.ui.home.fragment;

import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;
import com.priririx.wifilink.data.model.SensorUIElement;
import com.priririx.wifilink.ui.graph.SensorGraphActivity;
import com.priririx.wifilink.ui.graph.fragment.SensorListFragment;

import java.util.List;

public class SensorRecyclerViewAdapter extends RecyclerView.Adapter<SensorRecyclerViewAdapter.ViewHolder> {
    
    private List<SensorUIElement> contents;
    private TypedArray sensorMarker;
    private int[] sensorLineMarker;
    SensorListFragment fragment;
    Peripheral peripheral;

    private RecyclerView mRecyclerView;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

    boolean viewLoaded = false;

    public boolean isViewLoaded() {
        return viewLoaded;
    }

    public void setViewLoaded(boolean viewLoaded) {
        this.viewLoaded = viewLoaded;
    }

    public SensorRecyclerViewAdapter(List<SensorUIElement> items, SensorListFragment fragment, Peripheral peripheral) {
        this.contents = items;
        this.fragment = fragment;
        this.peripheral = peripheral;
    }

    public List<SensorUIElement> getData(){
        return this.contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is only reused at
        // the same position and every row gets its own onCreateViewHolder call at least once.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_card_big, viewGroup, false);
        // Resources come from the fragment, so it must be attached to an activity when holders are
        // created.
        sensorMarker = fragment.getResources().obtainTypedArray(R.array.sensor_marker);
        sensorMarker.recycle();
        // Color table indexed by adapter position in onBindViewHolder; it must hold at least
        // getItemCount() entries, or binding throws ArrayIndexOutOfBoundsException.
        sensorLineMarker = fragment.getResources().getIntArray(R.array.sensor_line);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        System.out.println(" Creating Cardview " + i);
        holder.imageView.setBackgroundColor(sensorLineMarker[i]);
        // The plain tag is reset to false on every bind, and the keyed tag stores the position so
        // code holding only the card can read its row index.
        holder.cardView.setTag(false);
        holder.cardView.setTag(R.string.cardViewIndex,i);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads getAdapterPosition() at click time rather than the bound i, so the element
                // used is the one now at that row. The hosting activity must be a
                // SensorGraphActivity, or the cast throws ClassCastException.
                System.out.println(SensorRecyclerViewAdapter.this.contents.get(holder.getAdapterPosition()).getIndex());
                ((SensorGraphActivity ) SensorRecyclerViewAdapter.this.fragment.getActivity()).modifyGraph(holder.cardView,
                        SensorRecyclerViewAdapter.this.contents.get(holder.getAdapterPosition()).getIndex(),
                        SensorRecyclerViewAdapter.this.peripheral.getUniqueNumber());
                // The fragment receives the same sensor index after the graph call.
                fragment.updateSensorView( SensorRecyclerViewAdapter.this.contents.get(holder.getAdapterPosition()).getIndex());
            }
        });

        holder.textCapacitance.setText(this.contents.get(i).getCapacitanceValue());
    }

    /**
     * Looks up the card, its colored image and the two text views once per inflated card, so
     * binding does no further findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        private ImageView imageView;
        public TextView textCapacitance;
        public TextView textSensorLabel;
        public ViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.sensor_card_view);
            imageView = itemView.findViewById(R.id.sensor_imageView);
            textCapacitance = itemView.findViewById(R.id.textCapacitance);
            textSensorLabel = itemView.findViewById(R.id.textSensorLabel);
        }
    }
}
