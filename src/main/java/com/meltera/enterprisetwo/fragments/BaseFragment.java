/*
 * Listens to three SharedPreferences stores while the fragment is started and turns two keys into
 * hooks: username_key calls onUsernameChanged and masterPassword calls onMasterPasswordChanged.
 * Subclasses override these hooks, which do nothing here.
 */
package com.meltera.enterprisetwo.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.domain.User;

import unnamed.MasterPasswordStorage;

public class BaseFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public void onStart() {
        super.onStart();
        // The same listener is also registered in onCreate; onStop removes it from all three
        // stores, so changes made while stopped are not reported until onStart registers again.
        User.getUserSp(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        IDPUser.getIDPUserSp(MelteRaApplication.getAppContext()).registerOnSharedPreferenceChangeListener(this);
        MasterPasswordStorage.getPreferences(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User.getUserSp(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        IDPUser.getIDPUserSp(MelteRaApplication.getAppContext()).registerOnSharedPreferenceChangeListener(this);
        MasterPasswordStorage.getPreferences(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    public void onStop() {
        super.onStop();
        // getActivity() must still return the activity here, because the application context for
        // two of the stores is reached through it.
        User.getUserSp(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        IDPUser.getIDPUserSp(MelteRaApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(this);
        MasterPasswordStorage.getPreferences(getActivity().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Keys other than these two, including a null key, are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("username_key".equals(key)) {
            onUsernameChanged();
        } else if ("masterPassword".equals(key)) {
            onMasterPasswordChanged();
        }
    }

    protected void onUsernameChanged() {
    }

    protected void onMasterPasswordChanged() {
    }
}
