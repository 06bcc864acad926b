/*
 * Robolectric tests for ViewModelUtils, run against a real activity that hosts a chain of three
 * headless fragments: top, middle and leaf. Most tests get a TestViewModel through a provider
 * built by ViewModelUtils. They then check by identity that it is the same object the expected
 * store owner gives directly, which proves both share one store. Other tests cover the
 * ViewModelOwner labels, saving the owner in a Bundle and reading it back, and how an owner moves
 * one level deeper when it is handed to a child. setUp builds the hierarchy again before every
 * test, so stored view models never carry over between tests.
 */
package com.valtelin.client.lib.viewmodel;

import static com.valtelin.client.lib.viewmodel.ViewModelUtils.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.valtelin.client.lib.viewmodel.ViewModelUtils.ViewModelOwner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewModelUtilsTest {
    public static class TestViewModel extends ViewModel {
    }

    private FragmentActivity activity;
    private Fragment top, middle, leaf;

    @Before
    public void setUp() {
        // setup() takes the activity through to the resumed state, so its fragment manager accepts
        // the transactions below.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each fragment goes into the child manager of the one before it, so leaf's parent is
        // middle and its grandparent is top.
        top = add(activity.getSupportFragmentManager().beginTransaction(), new Fragment());
        middle = add(top.getChildFragmentManager().beginTransaction(), new Fragment());
        leaf = add(middle.getChildFragmentManager().beginTransaction(), new Fragment());
    }

    private static Fragment add(FragmentTransaction transaction, Fragment fragment) {
        // No container and no tag, so the fragment has no view. commitNow attaches it before
        // returning, so its child manager and parent can be used at once.
        transaction.add(fragment, null).commitNow();
        return fragment;
    }

    /**
     * Gives the reference instance straight from the owner's own store. A store keeps one instance
     * per class, so an identical object means the same store.
     */
    private static ViewModel vm(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner).get(TestViewModel.class);
    }

    private static ViewModel vm(ViewModelProvider provider) {
        return provider.get(TestViewModel.class);
    }

    @Test
    public void fromLabelKnowsTheFourConstantsAndElseGivesTheDefault() {
        // A new owner whose label matches no constant, so assertSame can tell that the fallback
        // itself was returned.
        ViewModelOwner fallback = new ViewModelOwner("OTHER");
        for (ViewModelOwner owner : new ViewModelOwner[]{ViewModelOwner.SELF, ViewModelOwner.PARENT,
                ViewModelOwner.GRAND_PARENT, ViewModelOwner.ACTIVITY}) {
            assertSame(owner, ViewModelOwner.fromLabel(owner.getLabel(), fallback));
        }
        assertSame(fallback, ViewModelOwner.fromLabel(null, fallback));
        assertSame(fallback, ViewModelOwner.fromLabel("UNKNOWN", fallback));
    }

    @Test
    public void ownerIsReadBackFromBundle() {
        Bundle args = new Bundle();
        saveOwner(args, ViewModelOwner.GRAND_PARENT);
        assertSame(ViewModelOwner.GRAND_PARENT, ownerFromBundle(args));
        assertSame(ViewModelOwner.ACTIVITY, ownerFromBundle(createOwnerBundle(ViewModelOwner.ACTIVITY)));
        // With the key absent, reading the owner falls back to SELF.
        assertSame(ViewModelOwner.SELF, ownerFromBundle(new Bundle()));
        assertSame(ViewModelOwner.PARENT, ownerFromBundleOrDefault(null, ViewModelOwner.PARENT));
    }

    @Test
    public void copyOwnerStateCopiesAnyLabelElseWritesDefault() {
        // Literal key that the test expects ViewModelUtils to write.
        String key = "KEY_VIEW_MODEL_STORE_OWNER";
        Bundle in = new Bundle();
        in.putString(key, "UNKNOWN");
        Bundle out = new Bundle();
        copyOwnerState(in, out, ViewModelOwner.ACTIVITY);
        // An unrecognised label is copied unchanged rather than replaced by the default.
        assertEquals("UNKNOWN", out.getString(key));

        // With no input bundle, or no key in it, the default's label is written instead.
        copyOwnerState(null, out, ViewModelOwner.ACTIVITY);
        assertEquals("ACTIVITY", out.getString(key));
        copyOwnerState(new Bundle(), out, ViewModelOwner.PARENT);
        assertEquals("PARENT", out.getString(key));
    }

    @Test
    public void childOwnerIsOneLevelDeeper() {
        // An owner seen from a child is one level deeper: the parent's SELF is the child's PARENT.
        // ACTIVITY stays the same, and GRAND_PARENT has no deeper level, so it throws.
        assertSame(ViewModelOwner.PARENT, getChildOwner(ViewModelOwner.SELF));
        assertSame(ViewModelOwner.GRAND_PARENT, getChildOwner(ViewModelOwner.PARENT));
        assertSame(ViewModelOwner.ACTIVITY, getChildOwner(ViewModelOwner.ACTIVITY));
        assertThrows(IllegalStateException.class, () -> getChildOwner(ViewModelOwner.GRAND_PARENT));
    }

    @Test
    public void providersByDepthShareTheAncestorsInstance() {
        // Depth 0 is the fragment itself, 1 its parent and 2 its grandparent.
        assertSame(vm(leaf), vm(createSelfProvider(leaf, null)));
        assertSame(vm(middle), vm(createParentProvider(leaf, null)));
        assertSame(vm(top), vm(createGrandParentProvider(leaf, null)));

        // The values just outside the valid range 0 to 2 both throw.
        assertThrows(IllegalStateException.class, () -> createProviderAtDepth(leaf, null, -1));
        assertThrows(IllegalStateException.class, () -> createProviderAtDepth(leaf, null, 3));
    }

    @Test
    public void activityProvidersShareOneInstance() {
        assertSame(vm(createActivityProvider(activity, null)), vm(createActivityFragmentProvider(leaf, null)));
    }

    @Test
    public void providerForOwnerReachesEachScope() {
        assertSame(vm(leaf), vm(createProviderForOwner(leaf, null, ViewModelOwner.SELF)));
        assertSame(vm(middle), vm(createProviderForOwner(leaf, null, ViewModelOwner.PARENT)));
        assertSame(vm(top), vm(createProviderForOwner(leaf, null, ViewModelOwner.GRAND_PARENT)));
        assertSame(vm(activity), vm(createProviderForOwner(leaf, null, ViewModelOwner.ACTIVITY)));
        // The label matches SELF but the object is a different instance, and it is still rejected.
        assertThrows(IllegalStateException.class,
                () -> createProviderForOwner(leaf, null, new ViewModelOwner("SELF")));
    }

    @Test
    public void ownedProviderFollowsArgumentsThenStoredOwner() {
        Fragment child = new Fragment();
        child.setArguments(createOwnerBundle(ViewModelOwner.PARENT));
        add(middle.getChildFragmentManager().beginTransaction(), child);
        // The arguments say PARENT, so the default provider goes to middle's store.
        assertSame(vm(middle), vm(createDefaultProvider(child, child.getArguments())));

        // Stores GRAND_PARENT in the child's own store. The result then reaches top, so the stored
        // label wins over both the PARENT in the arguments and the SELF default.
        createSelfProvider(child, child.getArguments()).get(SavedOwnerViewModel.class).setOwner("GRAND_PARENT");
        assertSame(vm(top), vm(createOwnedProvider(child, child.getArguments(), ViewModelOwner.SELF)));

        // Leaf has no arguments and nothing stored, so the given default decides.
        assertSame(vm(activity), vm(createOwnedProvider(leaf, null, ViewModelOwner.ACTIVITY)));
        assertSame(vm(leaf), vm(createDefaultProvider(leaf, null)));
    }
}
