/*
 * Inflates the example layout, binds its tvText view with ButterKnife, and registers the fragment
 * for options menu callbacks.
 */
package com.sydalor.rentauto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;

public class FragmentExample extends Fragment {
    @BindView(R.id.tvText) TextView tvText;

    private Function function = new Function();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_example, container, false);

        ButterKnife.bind(this, view);
        // This enables options menu callbacks for the fragment. This class overrides no menu
        // methods, so the menu comes from any inherited behaviour.
        setHasOptionsMenu(true);

        return view;
    }
}
