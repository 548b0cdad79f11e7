/*
 * Shows ItemCardOperation entries as item_card_operation rows in the list's own order, with no
 * sorting and no callbacks, so any order such as newest first comes from whoever fills the list.
 * Each row shows the operation name, its date and one line of amounts.
 */
package com.sydalor.rentauto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.items.ItemCardOperation;

import java.util.ArrayList;

/**
 * Bonus card history rows, in the order of the list given.
 */
public class AdapterItemCardOperations extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<ItemCardOperation> items;

    public AdapterItemCardOperations(Context context, ArrayList<ItemCardOperation> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when offered and overwrites all three texts, so nothing from a
        // previous row remains.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_card_operation, parent, false);
        // The amounts line gives credited, debited and the balance after the operation in that
        // order, each followed by the ruble sign. For example, income 100, spent 0 and balance 750
        // show 100, 0 and 750. The strings are joined as they arrive, so a null field shows as the
        // word null.
        ItemCardOperation item = items.get(position);
        ((TextView) view.findViewById(R.id.tvOperationName)).setText(item.operationName);
        ((TextView) view.findViewById(R.id.tvDate)).setText(item.date);
        ((TextView) view.findViewById(R.id.tvSum)).setText("Начислено: " + item.income + " Р, списано: " + item.spent + " Р, баланс: " + item.srokeBalance + " Р");
        return view;
    }
}
