/*
 * Feeds a ListView from a list of PoiInfo search results, one row per entry showing its name and
 * address. Rows are inflated once and then recycled; the ViewHolder kept in each row's tag holds
 * the two TextViews, so a rebind skips findViewById. The list passed to the constructor is the one
 * read on every call, and nothing here replaces it.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belmera.afterdrivingdriver.R;

import java.util.List;

/**
 * Found places, one row each with name and address.
 */
public class ChosenPositionSeekAddressAdapter extends BaseAdapter {
    private List<PoiInfo> poiInfos;
    private LayoutInflater inflater;

    public ChosenPositionSeekAddressAdapter(Context context, List<PoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return poiInfos == null ? 0 : poiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return poiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row looks up its TextViews; a recycled row takes them from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_chosen_position_seek_address, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.adapter_chosen_position_seek_address_tv_name);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.adapter_chosen_position_seek_address_tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row is bound anew, because a recycled view still shows the text of its previous
        // row.
        PoiInfo poiInfo = poiInfos.get(position);
        viewHolder.tvName.setText(poiInfo.name);
        viewHolder.tvAddress.setText(poiInfo.address);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvAddress;
    }
}
