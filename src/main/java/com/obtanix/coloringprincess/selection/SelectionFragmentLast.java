/*
 * Shows the final page of the selection pager, a fixed layout with no pictures that the adapter
 * creates for position 16.
 */
package com.obtanix.coloringprincess.selection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obtanix.coloringprincess.R;

public class SelectionFragmentLast extends Fragment {


    static SelectionFragmentLast newInstance() {
        SelectionFragmentLast f = new SelectionFragmentLast();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the pager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.selection_fragment_last, null);

        return rootView;
    }
}
