/*
 * Shows up to five picked feedback photos followed by an add button. setBitmaps rebuilds a list of
 * "photo"/"add" slot markers from the bitmap count, getItemViewType reads the markers, and each
 * photo row shows the bitmap at its own position. Taps on the add button and on a photo's close
 * icon both go to the one PhotoClickListener with the tapped view, so the listener tells them
 * apart by view. Until setBitmaps is first called, slots is null and the list is empty.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈页面图片适配器
 */
public class FeedbackAdapter extends BaseAdapter2 {

    private final int typeNone = -1;
    private final int typeAdd = 1;
    private final int typePhoto = 2;

    /**
     * Slot markers that decide each row's type. Photo slots always come first, so a slot's index
     * is also its bitmap's index.
     */
    private List<Object> slots;
    private List<Object> bitmaps;

    public FeedbackAdapter(Context context) {
        super(context);
    }

    /**
     * For n bitmaps from 0 to 4 this builds n photo slots plus one add slot, and for exactly 5 it
     * builds five photo slots and no add slot. For example, 2 bitmaps give photo, photo, add. Any
     * other size adds no slots, so the list shows nothing.
     */
    public void setBitmaps(List<Object> bitmaps){
        // The slot list is created once and then reused, so each call starts from an empty list.
        if(slots == null){
            slots = new ArrayList<>();
        }else{
            slots.clear();
        }
        this.bitmaps = bitmaps;

        switch (bitmaps.size()){
            case 0:
                slots.add("add");
                break;
            case 1:
                slots.add("photo");
                slots.add("add");
                break;
            case 2:
                slots.add("photo");
                slots.add("photo");
                slots.add("add");
                break;
            case 3:
                for(int i=0; i<3; i++){
                    slots.add("photo");
                }
                slots.add("add");
                break;
            case 4:
                for(int i=0; i<4; i++){
                    slots.add("photo");
                }
                slots.add("add");
                break;
            case 5:
                for(int i=0; i<5; i++){
                    slots.add("photo");
                }
                break;
        }

        notifyDataSetChanged();
    }

    /**
     * Shared by both holder types. It is read at click time, so setting it after holders exist
     * still takes effect.
     */
    PhotoClickListener listener;
    public void setListener(PhotoClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if(viewType == typeAdd){
            View addView = inflateItemView(parent, R.layout.item_feedback_add_photo);
            holder = new AddPhotoViewHolder(addView);
        }else if(viewType == typePhoto){
            View photoView = inflateItemView(parent, R.layout.item_feedback_photo);
            holder = new PhotoViewHolder(photoView);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // typeNone applies only to markers other than "add" and "photo"; setBitmaps never produces
        // such a marker.
        int TYPE = typeNone;

        if(slots.get(position).equals("add")){
            TYPE = typeAdd;
        }else if(slots.get(position).equals("photo")){
            TYPE = typePhoto;
        }

        return TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof AddPhotoViewHolder){
            bindAddPhoto((AddPhotoViewHolder)holder, position);
        }

        if(holder instanceof  PhotoViewHolder){
            bindPhoto((PhotoViewHolder)holder, position);
        }
    }

    private void bindAddPhoto(AddPhotoViewHolder holder, int position){

    }

    private void bindPhoto(PhotoViewHolder holder, int position){
        // Photo slots sit at positions 0 to n-1, which matches the bitmap indices, so position can
        // index bitmaps directly.
        holder.photoView.setImageBitmap((Bitmap) bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return slots == null ? 0 : slots.size();
    }

    class AddPhotoViewHolder extends RecyclerView.ViewHolder{

        LinearLayout addView;

        public AddPhotoViewHolder(View itemView) {

            super(itemView);

            addView = (LinearLayout) itemView.findViewById(R.id.feedback_to_photo);
            // The add button passes its own view to the listener, or logs an error when no
            // listener is set.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onPhotoClick(view);
                    }else{
                        Logger.logError("按钮未注册点击事件");
                    }
                }
            });

        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder{

        ImageView photoView;
        ImageView closeView;

        public PhotoViewHolder(View itemView) {

            super(itemView);

            photoView = (ImageView)itemView.findViewById(R.id.simpledraweeview);
            closeView = (ImageView)itemView.findViewById(R.id.im_close_photo);
            // The close icon sends its own view through the same listener. Which photo was tapped
            // is not passed along.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onPhotoClick(view);
                    }else{
                        Logger.logError("按钮未注册点击事件");
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped view for both the add button and the close icons.
     */
    public interface PhotoClickListener{

        void onPhotoClick(View view);

    }
}
