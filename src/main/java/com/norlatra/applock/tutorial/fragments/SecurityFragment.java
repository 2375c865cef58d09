/*
 * Shows the pattern grid during setup and forwards each finished pattern to the hosting activity.
 * WizardTest shows that the activity then saves the pattern as the password and moves to the last
 * step.
 */
package com.norlatra.applock.tutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.moon.applock.R;
import com.norlatra.applock.views.PatternView;

/**
 * The wizard's security step: the pattern the user draws is handed to the activity, a Listener.
 */
public class SecurityFragment extends Fragment {
    public interface Listener {
        void onPatternSet(String pattern);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security, container, false);
        ((PatternView) view.findViewById(R.id.pattern_view)).setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                ((Listener) getActivity()).onPatternSet(pattern);
            }
        });
        return view;
    }
}
