/*
 * Shows MenuDetail entries as rows with a name and a notification count badge. A tap hands the
 * whole MenuDetail to the OnMenuClick callback given in the constructor.
 */
package com.app.findmycrush.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.MenuDetail;

import java.util.List;

public class MenuAdapter  extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    List<MenuDetail>  menuDetails;
    private MenuAdapter.OnMenuClick onMenuClick;

    public MenuAdapter(List<MenuDetail>  menuDetails, OnMenuClick onMenuClick){
        this.menuDetails = menuDetails;
        this.onMenuClick = onMenuClick;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_view,parent,false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {

        // Declared final so the click listener below can capture this row's entry.
        final  MenuDetail menuDetail = menuDetails.get(position);
        holder.menuItem.setText(menuDetail.getName());

        // A count of 0 hides the badge; above 99 it shows "99+". For example, 150 shows "99+" and
        // 42 shows "42".
        if(menuDetail.getCount() == 0){
            holder.nfcount.setVisibility(View.GONE);
        } else {
            holder.nfcount.setVisibility(View.VISIBLE);
            String count = "";
            if(menuDetail.getCount()> 99){
                count = "99+";
            } else {
                count = menuDetail.getCount()+"";
            }
            holder.nfcount.setText(count);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onMenuClick != null){
                    // Passes the MenuDetail object itself, not its position.
                    onMenuClick.onMenuClick(menuDetail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuDetails.size();
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        private SaldoTextView menuItem;
        private SaldoTextView nfcount;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            menuItem = itemView.findViewById(R.id.menuItem);
            nfcount = itemView.findViewById(R.id.nfcount);
        }
    }

    public interface OnMenuClick{
        public void onMenuClick(MenuDetail menuDetail);
    }
}
