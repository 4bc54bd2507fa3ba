/*
 * Shows the station list in a RecyclerView. onCreateViewHolder inflates list_item, and
 * MyViewHolder finds each child view once. onBindViewHolder fills the name, courtesy text, station
 * image and play or pause button for a row. Every play or pause button shares the one click
 * listener and is tagged with its row position, so the listener can tell the rows apart.
 */
package com.fenrovio.android.util;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovio.android.R;
import com.fenrovio.android.view.CustomLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShoutcastAdapter extends RecyclerView.Adapter {


    /**
     * The constructor replaces this with the caller's own list, so the item count and binding
     * follow that list. A null list would fail in getItemCount.
     */
    private List<Shoutcast> shoutcasts = new ArrayList<>();
    Context context;
    View.OnClickListener onItemClickListener;

    public ShoutcastAdapter(Context context, List<Shoutcast> shoutcasts, View.OnClickListener onItemClickListener) {
        this.shoutcasts = shoutcasts;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        MyViewHolder viewholder = (MyViewHolder) holder;
        viewholder.tv_channelName.setText(shoutcasts.get(position).name);
        viewholder.txt_courtesy.setText("Courtesy: " + shoutcasts.get(position).courtesy);
        Picasso.get().load(shoutcasts.get(position).imageURL).into(viewholder.radio_img);


        // The tag is the position at bind time. When a view is recycled for another row, it is
        // rebound and the tag updated.
        viewholder.btn_play_pause.setTag(position);
        viewholder.btn_play_pause.setOnClickListener(onItemClickListener);
        // Both branches load an image, so a recycled view never keeps the previous row's play or
        // pause state.
        if(shoutcasts.get(position).isPlaying)
        {
            Picasso.get().load(R.mipmap.pause_btn_bg).into(viewholder.btn_play_pause);
        }
        else
        {
            Picasso.get().load(R.mipmap.play_btn).into(viewholder.btn_play_pause);
        }
    }

    @Override
    public int getItemCount() {
        return shoutcasts.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_channelName;
        ImageView btn_play_pause;
        CustomLinearLayout radio_img;
        CardView card_radio_item;
        TextView txt_courtesy;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_channelName = itemView.findViewById(R.id.tv_channelName);
            card_radio_item = itemView.findViewById(R.id.card_radio_item);
            btn_play_pause = itemView.findViewById(R.id.btn_play_pause);
            radio_img = itemView.findViewById(R.id.radio_img);
            txt_courtesy = itemView.findViewById(R.id.txt_courtesy);

        }
    }
}
