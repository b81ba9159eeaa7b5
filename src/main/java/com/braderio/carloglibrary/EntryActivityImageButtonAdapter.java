package com.braderio.carloglibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/**
 * Entry activity image buttons adapter.
 * It just collects available items from {@link EntryActivity}
 * and put it into grid view
 */
public class EntryActivityImageButtonAdapter extends BaseAdapter {
    /**
     * Adapter that turns the entry tile map into grid cells, looking up each cell's tile by its
     * position string.
     */
    private Context mContext;
    Map<String, EntryActivity.IconTextGridItem> iconActivityMap;

    public EntryActivityImageButtonAdapter(Context c, Map<String, EntryActivity.IconTextGridItem> iconActivityMap) {
        mContext = c;
        this.iconActivityMap = iconActivityMap;
    }

    @Override
    public int getCount() {
        return iconActivityMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not served through the adapter; the click handler reads the map directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create an icon-with-text view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses a recycled cell when the grid provides one; every field is reset below, so stale
        // content never shows.
        if (convertView == null) {
            // if it's not recycled, inflate a new view
            LayoutInflater li = LayoutInflater.from(mContext);
            v = li.inflate(R.layout.icon_text_view, null);
        }
        // Depends on the map holding key "0" up to size-1; a gap gives null and an exception on
        // the next line.
        EntryActivity.IconTextGridItem item = iconActivityMap.get("" + position);
        // set text
        TextView textView = (TextView) v.findViewById(R.id.entry_image_tick);
        // The icon text, image and description are resource ids, so all three must be set on every
        // tile or unboxing null fails here.
        textView.setText(item.getIconText());
        // set image
        ImageView imageView = (ImageView) v.findViewById(R.id.entry_image);
        imageView.setImageResource(item.getIcon());
        imageView.setContentDescription(mContext.getString(item.getIconPopupDescription()));
        return v;
    }
}
