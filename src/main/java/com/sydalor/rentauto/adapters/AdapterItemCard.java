/*
 * Binds the caller's list of bonus card numbers to item_card rows and reports taps on each row's
 * choose and delete buttons by position. The list is kept by reference, so numbers added to or
 * removed from it show on the next bind. Both callbacks are skipped while no listener is set.
 */
package com.sydalor.rentauto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalor.rentauto.R;

import java.util.ArrayList;

/**
 * Bonus card rows: the number with its choose and delete buttons, reported by position.
 */
public class AdapterItemCard extends BaseAdapter {

    public interface OnCallbackListener {
        void onChooseItemClick(int position);

        void onDeleteItemClick(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<String> items;
    /**
     * Read when a button is tapped, not when the row is bound, so a listener set after the rows
     * appear still receives taps.
     */
    private OnCallbackListener callbackListener;

    public AdapterItemCard(Context context, ArrayList<String> items) {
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
        // Reuses the recycled row when offered; only the number text is rewritten, which is all
        // the row shows.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_card, parent, false);
        ((TextView) view.findViewById(R.id.tvCardNumber)).setText(items.get(position));
        // Both button listeners are replaced on every bind, so a recycled row reports the position
        // it shows now. For example, after the first number is removed and the list redrawn, the
        // former row 1 reports 0.
        view.findViewById(R.id.llBtnChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onChooseItemClick(position);
            }
        });
        view.findViewById(R.id.llBtnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onDeleteItemClick(position);
            }
        });
        return view;
    }
}
