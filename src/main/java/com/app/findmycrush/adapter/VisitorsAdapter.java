/*
 * Lists visitor entries from a paged response as cards with a name, a viewed time, a status dot
 * and a round-cropped picture. onBindViewHolder reads each visitor from the shared
 * PaginationResponse list, draws the dot with createBitMap and loads the picture with Glide, using
 * icon_rounded as the fallback. Card taps are passed by position to the optional
 * OnItemClickListener, which is checked on each tap, so it can be set after binding.
 */
package com.app.findmycrush.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.StatusIcon;
import com.app.findmycrush.core.Visitors;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class VisitorsAdapter extends RecyclerView.Adapter<VisitorsAdapter.VisitorsHolder> {

    /**
     * Kept as the caller's reference; getItemCount and onBindViewHolder both read its response
     * list.
     */
    PaginationResponse<Visitors> visitors;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public VisitorsAdapter(PaginationResponse<Visitors> visitors) {
        this.visitors = visitors;
    }

    @NonNull
    @Override
    public VisitorsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitors, parent, false);
        return new VisitorsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitorsHolder holder, final int position) {
        Visitors visitor = visitors.getResponse().get(position);
        holder.viewerName.setText(visitor.getFirstName() + " " + visitor.getLastName());
        // The time string is shown as received, with no formatting.
        holder.viewerTime.setText(visitor.getViewersTime());
        // Reports the position captured when this row was bound; taps do nothing while no listener
        // is set.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null)
                    getOnItemClickListener().onClick(position);
            }
        });

        // Same mapping as the profile grid: GREEN, RED, and orange for any other status string.
        if (visitor.getStatusIcon().equals(StatusIcon.GREEN.name()))
            holder.onlineicon.setImageBitmap(createBitMap(Color.GREEN));
        else if (visitor.getStatusIcon().equals(StatusIcon.RED.name()))
            holder.onlineicon.setImageBitmap(createBitMap(Color.RED));
        else
            holder.onlineicon.setImageBitmap(createBitMap(Color.rgb(255, 165, 0)));

        // Only a null path falls back to icon_rounded; any other value is appended to the fixed
        // base URL.
        if (visitor.getProfilePic() != null) {
            // CenterCrop runs first, then a 180 px corner radius rounds the cropped square, with
            // icon_rounded shown while loading.
            Glide.with(holder.itemView.getContext())
                    .load("http://www.photo-host.example/" + visitor.getProfilePic())
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(180))
                            .placeholder(R.mipmap.icon_rounded)
                    )
                    .into(holder.viewerPic);
        } else
            holder.viewerPic.setImageResource(R.mipmap.icon_rounded);
    }

    /**
     * Draws a 100x100 badge: a status-coloured disc of radius 30, then a 10 px white stroke
     * centred on that same radius. The ring spans radii 25 to 35, so the visible colour dot has
     * radius 25 inside a white border.
     */
    private Bitmap createBitMap(int color) {
        int width = 100;
        int height = 100;

        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = mutableBitmap.copy(mutableBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2f, height / 2f, 30, paint);

        // A fresh paint is used so the stroke-only style and width don't mix with the fill
        // settings above.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        canvas.drawCircle(width / 2f, height / 2f, 30, paint);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return visitors.getResponse().size();
    }

    /**
     * Looks up each card view once per inflated row, so binding never searches the view tree
     * again.
     */
    public class VisitorsHolder extends RecyclerView.ViewHolder {
        CardView card_view;
        SaldoTextView viewerName;
        SaldoTextView viewerTime;
        ImageView viewerPic;
        ImageView onlineicon;

        public VisitorsHolder(View itemView) {
            super(itemView);
            card_view = itemView.findViewById(R.id.card_view);
            viewerName = itemView.findViewById(R.id.tv_viewerName);
            viewerTime = itemView.findViewById(R.id.tv_viewedTime);
            viewerPic = itemView.findViewById(R.id.viewer_pic);
            onlineicon = itemView.findViewById(R.id.onlineicon);
        }
    }

    /**
     * Receives the adapter position of the tapped visitor card.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
