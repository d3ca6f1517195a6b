package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.R;

import com.google.android.material.navigation.NavigationView;

/**
 * The More page: the items of the main menu, each handed to the activity as if chosen from its
 * options menu.
 */
public final class MoreFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final NavigationView navigationView = new NavigationView(inflater.getContext());
        navigationView.inflateMenu(R.menu.activity__main);
        navigationView.setNavigationItemSelectedListener(item -> requireActivity().onOptionsItemSelected(item));
        return navigationView;
    }
}
