/*
 * Lists flow-exchange records from a mixed list, in which LabelledValue objects become record rows
 * and the string "loading" becomes a footer loading row. setRecords swaps the list reference and
 * redraws everything. getItemViewType picks the row type, onCreateViewHolder inflates the matching
 * layout through BaseAdapter2.inflateItemView, and only record rows receive data in
 * onBindViewHolder.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.LabelledValue;
import com.evredex.swappmarket.ui.holder.EmptyHolder;

import java.util.List;

/**
 * 流量互转详情页适配器
 */

public class ExchangeRecordAdapter extends BaseAdapter2{

    /**
     * Returned for entries that are neither a record nor "loading"; onCreateViewHolder then yields
     * a null holder for them.
     */
    private final int typeNone = -1;
    private final int typeRecord = 3;
    private final int typeLoading = 5;

    private List<Object> records;

    public ExchangeRecordAdapter(Context context, List<Object> records){
        super(context);
        this.records = records;
    }

    public void setRecords(List<Object> records){
        // The new list replaces the old one by reference and is not copied.
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if(viewType == typeLoading){
            View view = inflateItemView(parent, R.layout.item_foot_loading);
            holder = new EmptyHolder(view);
        }else if(viewType == typeRecord){
            View view = inflateItemView(parent, R.layout.item_exchange_record);
            holder = new RecordViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        int TYPE = typeNone;

        if(records.get(position) instanceof LabelledValue){
            TYPE = typeRecord;
        }else if(records.get(position).equals("loading")){
            TYPE = typeLoading;
        }
        return TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The loading row is left as inflated and needs no data.
        if(holder instanceof  RecordViewHolder){
            bindRecord((RecordViewHolder)holder, position);
        }
    }

    private void bindRecord(RecordViewHolder holder, int position){

        LabelledValue record = (LabelledValue) records.get(position);

        // The first row gets a 42 px top inset and every later row gets 74 px. Left and bottom
        // insets are the same for all rows.
        if(position == 0){
            holder.timeView.setPadding(42, 42, 0, 30);
        }else{
            holder.timeView.setPadding(42, 74, 0, 30);
        }

        // The number is rounded and then divided by 10.0. For example, 1234.6 rounds to 1235 and
        // shows as "123.5M".
        holder.flowView.setText(Math.round(record.getNumber())/10.0 + "M");
        holder.timeView.setText(record.getLabel());
        holder.phoneView.setText(record.getText());
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{

        TextView flowView;
        TextView timeView;
        TextView phoneView;

        public RecordViewHolder(View itemView) {

            super(itemView);

            timeView = (TextView)itemView.findViewById(R.id.txt_exchange_time);
            phoneView = (TextView)itemView.findViewById(R.id.txt_exchange_phone);
            flowView = (TextView)itemView.findViewById(R.id.txt_flow);
        }

    }
}
