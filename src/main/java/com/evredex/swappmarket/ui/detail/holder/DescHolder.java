/*
 * Lists an app's key/value info as rows. bind inflates one row per map entry into detailContainer.
 * It also tags both the container and the browse-all text with the same map, so a tap on either
 * opens DetailDescActivity with the tapped view. A null or empty map binds nothing and leaves
 * earlier rows and listeners in place.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.DetailDescActivity;
import com.evredex.swappmarket.utils.DimenUtil;

import java.util.HashMap;
import java.util.Map;

public class DescHolder extends RecyclerView.ViewHolder {

    private Context context;

    public TextView browseAllText;
    public LinearLayout detailContainer;

    public DescHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        
        browseAllText = (TextView) itemView.findViewById(R.id.txt_browse_all);
        detailContainer = (LinearLayout) itemView.findViewById(R.id.llayout_detail);
    }

    public void bind(InfoMapData data) {
        if (data.infoMap != null && data.infoMap.size() > 0) {
            if (data.infoMap.size() > 7) {
                browseAllText.setTag(data.infoMap);
                browseAllText.setVisibility(View.VISIBLE);
            } else {
                browseAllText.setTag(data.infoMap);
                browseAllText.setVisibility(View.VISIBLE);
            }
            browseAllText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Throws ClassCastException unless the holder's context is an Activity.
                    DetailDescActivity.openDetailDesc((Activity) context, v);
                }
            });
            detailContainer.setTag(data.infoMap);
            detailContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DetailDescActivity.openDetailDesc((Activity) context, v);
                }
            });
            // Old rows are cleared so a rebind does not stack them. New rows follow HashMap
            // iteration order, which is not the order entries were put in.
            detailContainer.removeAllViews();

            for (Map.Entry<String, String> entry : data.infoMap.entrySet()) {
                // Inflated with a null parent, so the XML root params are dropped; the params set
                // after addView below replace them.
                LinearLayout detailItemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_detail_app_info_item, null);
                TextView keyText = (TextView) detailItemLayout.findViewById(R.id.txt_k);
                TextView valueText = (TextView) detailItemLayout.findViewById(R.id.txt_v);


                detailContainer.addView(detailItemLayout);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each row gets a bottom gap of 30 dp.
                layoutParams.setMargins(0, 0, 0, DimenUtil.dp2px(30));
                detailItemLayout.setLayoutParams(layoutParams);

                keyText.setText(entry.getKey());
                valueText.setText(entry.getValue());

            }
        }
    }

    public static class InfoMapData {

        /**
         * The same map instance is stored as the tag on both the container and the browse-all
         * text.
         */
        HashMap<String, String> infoMap;

        public InfoMapData(HashMap<String, String> infoMap) {
            this.infoMap = infoMap;
        }
    }
}
