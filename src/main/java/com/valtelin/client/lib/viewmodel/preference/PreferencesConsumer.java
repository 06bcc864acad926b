package com.valtelin.client.lib.viewmodel.preference;

import callback.ValueConsumer;

public final class PreferencesConsumer
    implements ValueConsumer{
    @Override
    public final void accept(Object obj){
        // Throws ClassCastException unless obj is a DataStore Preferences; null passes.
        androidx.datastore.preferences.core.Preferences preferences = (androidx.datastore.preferences.core.Preferences)obj;
    }
}
