/*
 * Renders one wizard step chosen by a TutorialStepType passed in the arguments. The enum's ordinal
 * picks the title, text and button label from three string arrays. The button maps the type to one
 * Listener call on the hosting activity. The type is stored by name, so a recreated fragment shows
 * the same step.
 */
package com.norlatra.applock.tutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.moon.applock.R;

/**
 * One step of the wizard: a title, a text and a button that tells the activity, a Listener, what
 * the user asked for.
 */
public class StepFragment extends Fragment {
    private static final String ARG_TYPE = "type";

    public interface Listener {
        void onContinue();

        void onOpenAccessibility();

        void onRequestOverlay();

        void onFinish();
    }

    /**
     * Build instances here rather than with the constructor, since onCreateView needs the type
     * argument.
     */
    public static StepFragment newInstance(TutorialStepType type) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument or an unknown name makes valueOf throw.
        final TutorialStepType type = TutorialStepType.valueOf(getArguments().getString(ARG_TYPE));
        View view = inflater.inflate(R.layout.fragment_step, container, false);
        // The three arrays must list their entries in enum order: OVERLAY_PERMISSION has ordinal
        // 2, so it shows the third title, which WizardTest expects to read Draw over other apps.
        int index = type.ordinal();
        ((TextView) view.findViewById(R.id.step_title)).setText(getResources().getStringArray(R.array.step_titles)[index]);
        ((TextView) view.findViewById(R.id.step_text)).setText(getResources().getStringArray(R.array.step_texts)[index]);
        Button button = (Button) view.findViewById(R.id.step_button);
        button.setText(getResources().getStringArray(R.array.step_buttons)[index]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is cast at click time, so the host must implement Listener.
                Listener listener = (Listener) getActivity();
                // Every constant has a case, so a new constant needs its own case or its button
                // does nothing.
                switch (type) {
                    case START:
                        listener.onContinue();
                        break;
                    case ACCESSIBILITY_SERVICE:
                        listener.onOpenAccessibility();
                        break;
                    case OVERLAY_PERMISSION:
                        listener.onRequestOverlay();
                        break;
                    case CONGRATULATIONS:
                        listener.onFinish();
                        break;
                }
            }
        });
        return view;
    }
}
