/*
 * Inflates the operator details layout and returns it as the fragment view. It adds no bindings or
 * listeners.
 */
package com.sydalor.rentauto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;

public class FragmentOperatorDetails extends Fragment {

    private Function function = new Function();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_operator_details, container, false);

        return view;
    }
}
