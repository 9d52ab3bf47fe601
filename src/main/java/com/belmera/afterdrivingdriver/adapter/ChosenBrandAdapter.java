/*
 * Binds a two-level list of brands to a sectioned list view. Each ChosenBrandItem becomes one
 * section: its header shows the item's first-char text, and its rows are the entries of its brand
 * list. SectionedBaseAdapter asks for the section count, then each section's row count, then
 * header and row views by section and position. Rows are recycled through a ViewHolder kept in the
 * view's tag, and logos load through Picasso.
 */
package com.belmera.afterdrivingdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.StickyListHeaders.SectionedBaseAdapter;
import com.belmera.afterdrivingdriver.model.BrandListItem;
import com.belmera.afterdrivingdriver.model.ChosenBrandItem;

import java.util.List;

public class ChosenBrandAdapter extends SectionedBaseAdapter {
    private Context context;
    private List<ChosenBrandItem> chosenBrandItems;
    private LayoutInflater inflater;
    /**
     * Scratch slot for the entry being bound; getItemView overwrites it on every call.
     */
    private BrandListItem brandListItem;

    public ChosenBrandAdapter(Context context, List<ChosenBrandItem> chosenBrandItems) {
        this.context = context;
        this.chosenBrandItems = chosenBrandItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // The list must be non-null, since size() is called on it directly. Example: items whose
        // brand lists hold 3 and 5 entries give 2 sections and 8 rows.
        return chosenBrandItems.size();
    }

    @Override
    public int getCountForSection(int section) {
        return chosenBrandItems.get(section).getBrandList().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new row inflates once and caches both child views in the tag, so recycled rows skip
        // findViewById; the else branch expects convertView to come from this method.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_chosen_brand, null);

            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.adapter_chosen_brand_imageView);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.adapter_chosen_brand_textView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // For a null entry, neither the image nor the text is set.
        brandListItem = chosenBrandItems.get(section).getBrandList().get(position);
        if (brandListItem != null) {
            // A null url leaves the image view untouched, so a recycled row keeps its earlier
            // logo.
            if (brandListItem.getUrl() != null) {
                Picasso.with(context).load(brandListItem.getUrl()).into(viewHolder.imageView);
            }

            if (brandListItem.getName() != null) {
                viewHolder.textView.setText(brandListItem.getName());
            }
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;

        // Headers keep no ViewHolder: the recycled view is cast straight to LinearLayout, so the
        // header layout's root must be one, and the text view is looked up on every call.
        if (convertView == null) {
            LayoutInflater inflaters = (LayoutInflater)parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout)inflaters.inflate(R.layout.adapter_chosen_brand_header, null);
        } else {
            layout = (LinearLayout)convertView;
        }

        ((TextView)layout.findViewById(R.id.adapter_chosen_brand_header_textView)).setText(chosenBrandItems
                .get(section).getFirstChar());

        return layout;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
