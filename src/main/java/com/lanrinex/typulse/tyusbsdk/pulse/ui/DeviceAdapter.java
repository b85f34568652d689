/*
 * Single-choice device list for a RecyclerView. mPosition holds the chosen adapter position or
 * NO_POSITION, and each bind and click copies it into the items' selected flags and check icons.
 * Clicking the chosen row clears the choice. Clicking another row unchecks the previous holder,
 * found through the RecyclerView given by setRecycler, and checks the new one, so setRecycler must
 * be called before a second distinct row is tapped. Devices are appended one at a time, each
 * followed by a full refresh.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.BleDeviceS;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.weldelio.bean.BleDeviceD;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private int mPosition = RecyclerView.NO_POSITION;
    private List<BleDeviceS> mDeviceS = new ArrayList<>();
    private RecyclerView mRecycler;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        BleDeviceS bleDeviceS = mDeviceS.get(position);
        // Each item is cast to BleDeviceD to reach its device name, so the list must hold only
        // that subtype.
        viewHolder.tvDevice.setText(((BleDeviceD) bleDeviceS).mDevice.getName());
        // Binding rewrites selected from mPosition, so the flag follows the adapter's choice
        // rather than what the item held before.
        if (mPosition == viewHolder.getAdapterPosition()) {
            bleDeviceS.selected = true;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
        } else {
            bleDeviceS.selected = false;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
        }
        viewHolder.itemView.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The position is read at click time because the holder may have been rebound
                // since the listener was set.
                int pos = viewHolder.getAdapterPosition();
                if (mPosition == pos) {
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    bleDeviceS.selected = false;
                    mPosition = RecyclerView.NO_POSITION;
                } else if (mPosition != RecyclerView.NO_POSITION) {
                    // The previous row may be off screen, in which case this is null; its item's
                    // flag is still cleared through the list below.
                    ViewHolder previousHolder = (ViewHolder) mRecycler.findViewHolderForLayoutPosition(mPosition);
                    bleDeviceS.selected = true;
                    mDeviceS.get(mPosition).selected = false;
                    if (previousHolder != null) {
                        previousHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    }
                    mPosition = pos;
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                } else {
                    mPosition = pos;
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                    bleDeviceS.selected = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceS.size();
    }

    public void addData(BleDeviceS device) {
        if (mDeviceS == null)
            mDeviceS = new ArrayList<>();
        mDeviceS.add(device);
        // Every row is rebound after each added device; the selection survives because mPosition
        // is unchanged.
        notifyDataSetChanged();
    }

    public List<BleDeviceS> getData() {
        // Returns the backing list itself, not a copy.
        return mDeviceS;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDevice;
        public ImageView ivChoose;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDevice = itemView.findViewById(R.id.tv_device);
            ivChoose = itemView.findViewById(R.id.iv_choose);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // No rows are refreshed here; icons and flags follow the new value at the next bind.
        this.mPosition = position;
    }

    public void setRecycler(RecyclerView mRecycler) {
        this.mRecycler = mRecycler;
    }
}
