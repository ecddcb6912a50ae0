/*
 * Builds list rows for city items, choosing a layout by itemType: a lettered city row, a block of
 * hot-city buttons, or the located-city row. Each row is inflated anew, and a city row shows its
 * letter header only when it is the first row whose sort letter starts with that uppercase
 * character, found by a linear scan in getPositionForSection. Taps on a city name, a hot-city
 * button or the located row all end in CitySelectActivity.selectCity, so the context must be that
 * activity.
 */
package com.evredex.swappmarket.ui.widgets.headListView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.CitySelectActivity;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.LocationUtils;
import com.evredex.swappmarket.utils.SystemUtils;

import java.util.List;

/**
 * 城市列表适配器
 */
public class CityListAdapter extends BaseAdapter implements View.OnClickListener, SectionIndexer {
    /**
     * Kept by reference; setItems swaps it and refreshes the list.
     */
    private List<CityItem> items = null;

    private Context context;

    public CityListAdapter(Context context, List<CityItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<CityItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * For an itemType outside 0 to 2, the recycled view passed in is returned unchanged.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        View currentView = view;
        CityItem item = items.get(position);
        switch (item.getItemType()) {
            case 0:
                currentView = buildCityItem(item, view, position);
                break;
            case 1:
                currentView = buildHotCitiesView(item, view, position);
                break;
            case 2:
                currentView = buildGpsItem(item, view, position);
                break;
        }

        return currentView;
    }

    private View buildGpsItem(CityItem item, View view, int position) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_head_city_item_gps, null);
        TextView cityView = (TextView) view.findViewById(R.id.tv_city);
        cityView.setText(item.getLocatedCity());
        // The row shows the item's located city, but a tap selects the name LocationUtils gives
        // when the row is built, and the row is clickable only if that name is not empty.
        final String cityName = LocationUtils.getCityName();
        if(!"".equals(cityName)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CitySelectActivity) context).selectCity(cityName);
                }
            });
        }
        return view;
    }

    private View buildHotCitiesView(CityItem item, View view, int position) {
        List<String> hotCities = item.getHotCities();

        view = LayoutInflater.from(context).inflate(R.layout.layout_head_city_item_head, null);
        FlowLayout layout = (FlowLayout) view.findViewById(R.id.flow_layout);
        TextView textView = (TextView) view.findViewById(R.id.item_title);
        textView.setText(item.getHeadTitle());
        // Each hot city becomes a button whose taps reach onClick, which selects the button's
        // text.
        for (int i = 0; i < hotCities.size(); i++) {
            layout.addView(createHotCityButton(hotCities.get(i)));
        }
        return view;
    }

    private View createHotCityButton(String cityName) {
        TextView view = new TextView(context);
        view.setText(cityName);
        // At density 2, 100 x 35 dp gives 200 x 70 px.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(dpToPx(100), dpToPx(35));
        params.setMargins(dpToPx(9), 0, dpToPx(9), dpToPx(8));
        view.setLayoutParams(params);
        view.setTextSize(12);
        view.setTextColor(context.getResources().getColor(R.color.text_color_grey3));
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_sort_btn));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(this);
        SystemUtils.applyTypeface(view);
        return view;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and 9 dp give 13.5 +
        // 0.5 = 14.
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private View buildCityItem(CityItem item, View view, int position) {
        final ViewHolder viewHolder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.layout_head_city_item, null);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
        viewHolder.titleLine = view.findViewById(R.id.title_line);

        view.setTag(viewHolder);

        // 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setText(item.getSortLetter());
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.titleLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
            viewHolder.titleLine.setVisibility(View.GONE);
        }

        viewHolder.title.setText(items.get(position).getName());
        // Only the title text is clickable, and onClick selects whatever text it shows.
        viewHolder.title.setOnClickListener(this);
        return view;
    }

    final static class ViewHolder {
        TextView catalog;
        TextView title;
        View titleLine;
    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView){
            // Concatenating with an empty string turns the CharSequence into a String.
            String cityName = ""+(((TextView) v).getText());
            ((CitySelectActivity) context).selectCity(cityName);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Every item is scanned, header and located rows included, so each city row bound costs a
        // pass over the list; -1 means no item starts with that character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uppercasing makes "a" and "A" the same section; the char is returned as its code.
        return items.get(position).getSortLetter().toUpperCase().charAt(0);
    }

}
