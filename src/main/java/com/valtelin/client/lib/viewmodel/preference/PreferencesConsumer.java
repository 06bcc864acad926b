package com.valtelin.client.lib.viewmodel.preference;

import androidx.datastore.preferences.core.Preferences;

import callback.ValueConsumer;

public final class PreferencesConsumer
    implements ValueConsumer{
    @Override
    public final void accept(Object obj){
        // Throws ClassCastException unless obj is a DataStore Preferences; null passes.
        Preferences preferences = (Preferences)obj;
    }
}
