/*
 * Shows the fixed fragment_addresses layout and adds no behaviour; attachToRoot false leaves
 * placing it in container to the fragment manager.
 */
package com.sydalor.rentauto.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydalor.rentauto.R;

public class FragmentAddresses extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_addresses, container, false);

        return view;
    }
}
