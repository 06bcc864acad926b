package com.valtelin.client.lib.viewmodel.preference;

import callback.ValueConsumer;

public final class PreferencesConsumer
    implements ValueConsumer{
    @Override
    public final void accept(Object obj){
        // Throws ClassCastException unless obj is an a_2; null passes.
        androidx.datastore.preferences.core.a_2 preferences = (androidx.datastore.preferences.core.a_2)obj;
    }
}
