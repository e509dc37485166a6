/*
 * Shows one image per row from a list of relative paths, each prefixed with a fixed host and
 * loaded with Glide. profilepic is the placeholder and the error image.
 */
package com.app.findmycrush.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageViewAdapter extends RecyclerView.Adapter<ImageViewAdapter.SliderHolder> {

    List<String> imageList;

    public ImageViewAdapter(List<String> imageList) {
        this.imageList = imageList;
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_slider,parent,false);
        return new SliderHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderHolder holder, int position) {
        // Logs the full URL that is about to be loaded, for debugging.
        Log.d("ImagesList", "http://www.app-host.example/"+imageList.get(position));
        // Exceptions thrown while building the request are printed and the row is left as it was;
        // failed downloads show the error image instead.
        try {
            Glide.with(holder.imgView.getContext())
                    .load("http://www.app-host.example/"+imageList.get(position))
                    .placeholder(R.mipmap.profilepic)
                    .error(R.mipmap.profilepic)
                    .into(holder.imgView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    class SliderHolder extends RecyclerView.ViewHolder {

        private ImageView imgView;

        public SliderHolder(View itemView) {
            super(itemView);

            imgView = itemView.findViewById(R.id.postImageView);
        }
    }
}
