/*
 * Binds a list of peripherals to rows with a name and a checkbox, and keeps the ticked ones in a
 * set that the pairing dialog reads when connecting. The item list is held by reference, so the
 * caller and this adapter see the same changes, and clearDevices empties the caller's list too.
 * Selection lives only in the set, which uses Peripheral's equals and hashCode and is not cleared
 * by clearDevices.
 */
package com.priririx.wifilink.ui.pairing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priririx.wifilink.R;
import com.priririx.wifilink.data.model.Peripheral;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PairingRecyclerAdapter extends RecyclerView.Adapter<PairingRecyclerAdapter.ViewHolder> {
    private List<Peripheral> items;

    private int itemLayout;
    private ViewHolder holder;
    /**
     * Ticked peripherals; it grows and shrinks only through the row click listeners or
     * setPeripheralSet.
     */
    private Set<Peripheral> peripheralSet;

    public PairingRecyclerAdapter(List<Peripheral> items, int itemLayout) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.peripheralSet = new HashSet<>();
    }

    public void clearDevices(){
        items.clear();
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Peripheral item = items.get(position);
        holder.text.setText(item.getName());
        holder.itemView.setTag(item);

        holder.setPeripheral(item);

        // Tapping the name flips the checkbox in code and updates the set to match; for example,
        // an unticked row becomes ticked and its peripheral is added.
        holder.text.setOnClickListener(v -> {
            // Toggle the selection state
            if (holder.checkPairing.isChecked()) {
                holder.checkPairing.setChecked(false);
                peripheralSet.remove(item);
            } else {
                holder.checkPairing.setChecked(true);
                peripheralSet.add(item);
            }
        });

        // A tap on the box has already toggled it by the time this runs, so the new checked state
        // decides whether to add or remove.
        holder.checkPairing.setOnClickListener(v -> {
                if (holder.checkPairing.isChecked()) {
                    peripheralSet.add(item);
                } else {
                    peripheralSet.remove(item);
                }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public CheckBox checkPairing;
        public ImageView image;

        public Peripheral getPeripheral() {
            return peripheral;
        }

        public void setPeripheral(Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        public Peripheral peripheral;

        public ViewHolder(View itemView){
            super(itemView);

            text = itemView.findViewById(R.id.device_name);
            checkPairing = itemView.findViewById(R.id.check_pairing);
        }
    }


    public Set<Peripheral> getPeripheralSet() {
        return peripheralSet;
    }

    public void setPeripheralSet(Set<Peripheral> peripheralSet) {
        this.peripheralSet = peripheralSet;
    }

    public List<Peripheral> getItems() {
        return items;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged, as
     * the dialog does.
     */
    public void setItems(List<Peripheral> items) {
        this.items = items;
    }
}
