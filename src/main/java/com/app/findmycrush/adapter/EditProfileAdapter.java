/*
 * Lists ProfileType entries as title/value rows from item_editprofile. A tapped row's position and
 * entry go to an optional OnItemClickListener. The list is kept by reference, so the owner edits
 * it and notifies the adapter to refresh the rows.
 */
package com.app.findmycrush.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.ProfileType;

import java.util.List;

public class EditProfileAdapter extends RecyclerView.Adapter<EditProfileAdapter.EditProfileHolder> {

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Null until set; clicks are then ignored.
     */
    private OnItemClickListener onItemClickListener;
    List<ProfileType> profileTypeList;

    public interface OnItemClickListener{
        public void onClick(int position,ProfileType profileType);
    }

    public class EditProfileHolder extends RecyclerView.ViewHolder{
        SaldoTextView title;
        SaldoTextView name;
        ImageView editName;

        public EditProfileHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            name = itemView.findViewById(R.id.name);
            editName = itemView.findViewById(R.id.editName);
        }
    }

    public EditProfileAdapter(List<ProfileType> profileTypeList) {
        this.profileTypeList = profileTypeList;
    }

    @NonNull
    @Override
    public EditProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_editprofile,parent,false);
        return new EditProfileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditProfileHolder holder, final int position) {
        holder.title.setText(profileTypeList.get(position).getTitle());
        holder.name.setText(profileTypeList.get(position).getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null){
                    // The position is fixed at bind time, but the entry is read again at click
                    // time, so the listener gets whatever entry sits at that index then.
                    onItemClickListener.onClick(position, profileTypeList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return profileTypeList.size();
    }
}
