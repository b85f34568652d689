package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行脉象图：每项是一张图片(drawable id)，宽度相同
 */
public class MaiFlowAdapter extends RecyclerView.Adapter<MaiFlowAdapter.ViewHolder> {
    private List<Integer> mData = new ArrayList<>();
    private int mWidth;

    public MaiFlowAdapter(int width) {
        mWidth = width;
    }

    public void setNewData(List<Integer> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<Integer> getData() {
        return mData;
    }

    public void setWidth(int width) {
        mWidth = width;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ImageView) holder.itemView).setImageResource(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
