/*
 * Checks that PreferencesConsumer, used through ValueConsumer, accepts a DataStore Preferences
 * value or null and throws ClassCastException for any other type.
 */
package com.valtelin.client.lib.viewmodel.preference;

import static org.junit.Assert.assertThrows;

import androidx.datastore.preferences.core.PreferencesFactory;

import callback.ValueConsumer;

import org.junit.Test;

public class PreferencesConsumerTest {
    @Test
    public void acceptTakesPreferencesOrNullAndRejectsOthers() {
        ValueConsumer consumer = new PreferencesConsumer();
        consumer.accept(PreferencesFactory.createEmpty());
        consumer.accept(null);
        assertThrows(ClassCastException.class, () -> consumer.accept("not preferences"));
    }
}
