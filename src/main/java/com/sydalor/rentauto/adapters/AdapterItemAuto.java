/*
 * Binds the caller's list of ItemAuto cars to item_auto rows. Each row shows a title of mark and
 * model, a line of year, engine, gear and color, and the car's bitmap. The adapter keeps a
 * reference to that list, so getCount and getView always read its current contents. While a car's
 * bitmap is null, every bind of its row calls onShow so the listener can fetch the picture. A tap
 * on the rent button reports the row's position, and with no listener set both callbacks are
 * skipped.
 */
package com.sydalor.rentauto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.items.ItemAuto;

import java.util.ArrayList;

/**
 * Car rows with their picture. A row whose bitmap is not loaded yet asks for it through onShow;
 * the rent button reports the row through onLlBtnRentClick.
 */
public class AdapterItemAuto extends BaseAdapter {

    public interface OnCallbackListener {
        void onLlBtnRentClick(int position);

        void onShow(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<ItemAuto> items;
    /**
     * Read at bind time for onShow and at click time for the rent button. A listener set late
     * still gets clicks, but it misses onShow for rows already bound until they bind again.
     */
    private OnCallbackListener callbackListener;

    public AdapterItemAuto(Context context, ArrayList<ItemAuto> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; attachToRoot false leaves attaching a
        // new row to the ListView.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_auto, parent, false);
        ItemAuto item = items.get(position);
        ((TextView) view.findViewById(R.id.tvModel)).setText(item.mark + " " + item.model);
        ((TextView) view.findViewById(R.id.tvInfo)).setText(item.year + ", " + item.engine + ", " + item.gear + ", " + item.color);
        ((ImageView) view.findViewById(R.id.ivAuto)).setImageBitmap(item.bitmap);
        // The ImageView was just given the null bitmap, so a recycled row shows no earlier car's
        // picture. The request repeats on each bind until the item's bitmap is set, so scrolling
        // the row away and back asks again.
        if (item.bitmap == null && callbackListener != null) callbackListener.onShow(position);
        // A fresh listener is set on each bind so a recycled row reports its current position, not
        // the one it was first built for.
        view.findViewById(R.id.llBtnRent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onLlBtnRentClick(position);
            }
        });
        return view;
    }
}
