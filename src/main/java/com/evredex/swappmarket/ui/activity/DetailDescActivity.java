/*
 * Shows key–value text rows on their own page. openDetailDesc takes the HashMap stored in the
 * clicked view's tag, wraps it in a Serializable ExtraMap and starts the activity. initViews reads
 * the map back and inflates one layout_detail_app_info_item row per entry into the container.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.model.ExtraMap;
import com.evredex.swappmarket.utils.DimenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情页面--app详情界面
 */
public class DetailDescActivity extends TitleBackActivity {

    private HashMap<String, String> detailMap;
    private LinearLayout container;

    public static void openDetailDesc(final Activity activity, View view) {
        Intent intent = new Intent(activity, DetailDescActivity.class);
        // 创建详情对象
        HashMap<String, String> map = (HashMap<String, String>) view.getTag();
        ExtraMap detailInfo = new ExtraMap();
        detailInfo.setValues(map);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detailInfo", detailInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_desc_detail);
       initViews();
    }
    /*初始化其他数据*/

    private void initViews() {
        setTitleResource(R.string.label_detail_desc_title);
        container = (LinearLayout) findViewById(R.id.llayout_detail);
        Bundle bundle = getIntent().getExtras();
        ExtraMap detailInfo = null;
        // With no extras or no map, detailMap stays null and the page shows only its title.
        if(bundle != null) {
            detailInfo= (ExtraMap) bundle.getSerializable("detailInfo");
        }
        // 初始化应用信息区
        if(detailInfo != null) {
            detailMap =   (HashMap<String, String>) detailInfo.getValues();
        }
        if (detailMap != null && detailMap.size() > 0) {
            // Rows follow HashMap iteration order, not the order in which the entries were added.
            for (Map.Entry<String, String> entry : detailMap.entrySet()) {
                // The row is inflated without a parent, so its layout params are set explicitly
                // below, giving each row full width and a 30 dp bottom margin.
                LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_detail_app_info_item, null);
                TextView key = (TextView) view.findViewById(R.id.txt_k);
                TextView value = (TextView) view.findViewById(R.id.txt_v);
                container.addView(view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, DimenUtil.dp2px(30.0F));
                view.setLayoutParams(params);
                key.setText(entry.getKey());
                // Values may span several lines, while keys keep the layout's own settings.
                value.setSingleLine(false);
                value.setText(entry.getValue());
            }
        }
}
}
