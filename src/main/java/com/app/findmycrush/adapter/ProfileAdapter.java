/*
 * Shows a grid of user cards from a paged list, each with name, age and gender, a drawn status dot
 * and a rounded thumbnail. onBindViewHolder takes the user at a position from the shared
 * PaginationResponse list, builds the status bitmap with createBitMap and loads the picture
 * through Glide. Taps on a card are passed by position to an optional OnGridClickListener; with
 * none set, taps do nothing.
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
import com.app.findmycrush.core.UserInformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> {

    /**
     * Kept as the caller's reference; both getItemCount and onBindViewHolder read its response
     * list.
     */
    private PaginationResponse<UserInformation> users;
    /**
     * May stay null; each tap checks it, so it can be set after rows are bound.
     */
    private OnGridClickListener onGridClickListener;

    public ProfileAdapter(PaginationResponse<UserInformation> users) {
        this.users = users;
    }

    public OnGridClickListener getOnGridClickListener() {
        return onGridClickListener;
    }

    public void setOnGridClickListener(OnGridClickListener onGridClickListener) {
        this.onGridClickListener = onGridClickListener;
    }

    @NonNull
    @Override
    public ProfileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_layout, parent, false);
        return new ProfileHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileHolder holder, final int position) {
        UserInformation user = users.getResponse().get(position);
        holder.name.setText(user.getFirstName() + " " + user.getLastName());

        // The literal "null" from the data becomes "--". For example, age "24" with gender
        // "Female" shows "24 , female", and a "null" gender shows "24 , --".
        String age = user.getAge().equalsIgnoreCase("null")?"--":user.getAge();
        String gender = user.getGender().equalsIgnoreCase("null")?"--":user.getGender();
        holder.distance.setText(age + " , " + gender.toLowerCase());

        // The status string is matched against enum names: GREEN draws green, RED draws red, and
        // any other value draws orange (255, 165, 0). A new bitmap is drawn on every bind.
        if (user.getStatusIcon().equals(StatusIcon.GREEN.name()))
            holder.statusIcon.setImageBitmap(createBitMap(Color.GREEN));
        else if (user.getStatusIcon().equals(StatusIcon.RED.name()))
            holder.statusIcon.setImageBitmap(createBitMap(Color.RED));
        else
            holder.statusIcon.setImageBitmap(createBitMap(Color.rgb(255, 165, 0)));

        // Reports the position captured when this row was bound.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnGridClickListener() != null)
                    getOnGridClickListener().onClick(position);
            }
        });

        // A null or "null" thumbnail sets the placeholder explicitly, so a recycled row never
        // keeps the previous user's picture.
        if (user.getThumbnailImage() != null && !user.getThumbnailImage().equalsIgnoreCase("null")) {
            Glide.with(holder.itemView.getContext())
                    .load("http://www.photo-host.example/" + user.getThumbnailImage())
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(2))
                            .placeholder(R.mipmap.profilepic)
                    )
                    .into(holder.profilePic);
        } else
            holder.profilePic.setImageResource(R.mipmap.profilepic);
    }

    /**
     * Draws a 120x120 badge: a white disc of radius 55, whose 4.5 px stroke reaches about 57 px
     * from the centre, then a status-coloured disc of radius 40 on top, leaving a white ring about
     * 15 px wide.
     */
    private Bitmap createBitMap(int color) {
        int width = 120;
        int height = 120;

        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Canvas needs a mutable bitmap, so drawing goes into a copy made with the mutable flag.
        Bitmap bitmap = mutableBitmap.copy(mutableBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        //StrokeBorder
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(4.5f);
        canvas.drawCircle(width / 2f, height / 2f, 55, paint);


        //Status Indicator
        paint.setColor(color);
        // The same paint is reused, so the inner disc keeps fill-and-stroke with the 4.5 px width
        // and reaches about 42 px.
        canvas.drawCircle(width / 2f, height / 2f, 40, paint);

        return bitmap;
    }

    @Override
    public int getItemCount() {
        return users.getResponse().size();
    }

    class ProfileHolder extends RecyclerView.ViewHolder {
        SaldoTextView name;
        SaldoTextView distance;
        ImageView profilePic;
        ImageView statusIcon;
        CardView card_view;
        View holderView;

        public ProfileHolder(View itemView) {
            super(itemView);
            holderView = itemView;
            card_view = holderView.findViewById(R.id.card_view);
            profilePic = holderView.findViewById(R.id.profile_pic);
            name = holderView.findViewById(R.id.userName);
            distance = holderView.findViewById(R.id.distance);
            statusIcon = holderView.findViewById(R.id.statusIcon);

        }
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnGridClickListener {
        public void onClick(int position);
    }
}
