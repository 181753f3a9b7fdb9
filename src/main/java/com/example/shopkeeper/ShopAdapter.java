/*
 * Binds a list of ShopModel entries to RecyclerView rows inflated from the shop layout, showing
 * each entry's shop name and licno. The constructor keeps the caller's list itself, and
 * getPropertyList returns that same list. Changes to it appear only once the adapter is notified.
 */
package com.example.shopkeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ShopModel> dataList;

    /**
     * Finds the two TextViews once per inflated row, so binding a recycled row needs no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvshopname, tvlicno;

        public ViewHolder(View itemView) {
            super(itemView);
            tvshopname = itemView.findViewById(R.id.tvshopname);
            tvlicno = itemView.findViewById(R.id.tvlicno);
        }
    }

    // Constructor
    public ShopAdapter(Context context, ArrayList<ShopModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent applies its layout params to the row, and attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShopModel model = dataList.get(position);
        holder.tvshopname.setText(model.getShopname());
        holder.tvlicno.setText(model.getLicno());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ArrayList<ShopModel> getPropertyList() {
        return dataList;
    }
}
