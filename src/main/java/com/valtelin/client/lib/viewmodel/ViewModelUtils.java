package com.valtelin.client.lib.viewmodel;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Owners are decided per fragment: stored as a label in the Bundle or saved state, then mapped to
 * the ViewModelStoreOwner whose scope view models share.
 */
public class ViewModelUtils {
    private static final String TAG = "ViewModelUtils";

    /**
     * Comparisons elsewhere use identity because equals is not overridden, so only the four
     * constants are recognised; a new instance with the same label is not.
     */
    public static class ViewModelOwner{
        public static final ViewModelOwner SELF = new ViewModelOwner("SELF");
        public static final ViewModelOwner PARENT = new ViewModelOwner("PARENT");
        public static final ViewModelOwner GRAND_PARENT = new ViewModelOwner("GRAND_PARENT");
        public static final ViewModelOwner ACTIVITY = new ViewModelOwner("ACTIVITY");

        public static final ViewModelOwner[] VALUES = new ViewModelOwner[]{SELF, PARENT, ACTIVITY, GRAND_PARENT};

        String label;
        public ViewModelOwner(String label){
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
        @NonNull
        @Override
        public String toString() {
            // Yields Object's class-and-hash text followed by "_" and the label, so it is not the
            // bare label.
            return super.toString() + "_" + getLabel();
        }

        @NonNull
        public static ViewModelOwner fromLabel(String label, @NonNull ViewModelOwner defaultValue){
            // A null or unknown label matches nothing and falls through to defaultValue.
            for(ViewModelOwner owner : VALUES){
                if(owner.getLabel().equals(label)){
                    return owner;
                }
            }
            return defaultValue;
        }
    }

    private static final String OWNER_KEY = "KEY_VIEW_MODEL_STORE_OWNER";

    public static void saveOwner(@NonNull Bundle args, @NonNull ViewModelOwner owner){
        args.putString(OWNER_KEY, owner.getLabel());
    }

    /**
     * A stored label is copied even if it names no known owner; the default is written only when
     * there is no input bundle or no string under the key.
     */
    public static void copyOwnerState(@Nullable Bundle inSaveState, @NonNull Bundle outSaveState, @NonNull ViewModelOwner defaultOwner){
        if(inSaveState != null){
            String state = inSaveState.getString(OWNER_KEY);
            if(state != null){
                outSaveState.putString(OWNER_KEY, state);
                return;
            }
        }

        outSaveState.putString(OWNER_KEY, defaultOwner.getLabel());
    }

    public static ViewModelOwner ownerFromBundle(@NonNull Bundle args){
        return ownerFromBundleOrDefault(args, ViewModelOwner.SELF);
    }

    public static ViewModelOwner ownerFromBundleOrDefault(Bundle args, @NonNull ViewModelOwner defaultOwner) {
        // A null bundle, a missing key or an unknown label all yield defaultOwner.
        return args == null ? defaultOwner: ViewModelOwner.fromLabel(args.getString(OWNER_KEY), defaultOwner);
    }

    public static Bundle createOwnerBundle(@NonNull ViewModelOwner owner){
        Bundle args = new Bundle();
        args.putString(OWNER_KEY, owner.getLabel());

        return args;
    }

    @NonNull
    public static ViewModelOwner getChildOwner(@NonNull ViewModelOwner thisOwner){
        if(ViewModelOwner.SELF.equals(thisOwner)){
            return ViewModelOwner.PARENT;
        } else if(ViewModelOwner.PARENT.equals(thisOwner)){
            return ViewModelOwner.GRAND_PARENT;
        }
        else if(ViewModelOwner.ACTIVITY.equals(thisOwner)){
            return ViewModelOwner.ACTIVITY;
        } else {
            // GRAND_PARENT has no deeper constant to map to, so it is rejected.
            throw new IllegalStateException("do not support get owner for child of thisOwner " + thisOwner);
        }
    }

    public static class SavedOwnerViewModel extends ViewModel{
        SavedStateHandle handle;
        /**
         * The SavedStateHandle constructor lets SavedStateViewModelFactory create this class and
         * seed the handle from the factory's default args.
         */
        public SavedOwnerViewModel(SavedStateHandle handle){
            this.handle = handle;
        }

        public LiveData<String> getOwnerLiveData(){
            // The value is null until set, unless the default args held OWNER_KEY.
            return handle.getLiveData(OWNER_KEY);
        }

        public void setOwner(@NonNull String owner){
            handle.set(OWNER_KEY, owner);
        }
    }

    public static ViewModelProvider createSelfProvider(Fragment fragment, Bundle args){
        return createProviderAtDepth(fragment, args, 0);
    }

    public static ViewModelProvider createDefaultProvider(@NonNull Fragment fragment, Bundle args){
        return createOwnedProvider(fragment, args, ViewModelOwner.SELF);
    }

    /**
     * Returns a provider for the owner stored in the fragment's own {@linkplain SavedOwnerViewModel},
     * falling back to {@code defaultOwner} when no known owner label is stored.
     */
    public static ViewModelProvider createOwnedProvider(@NonNull Fragment fragment, Bundle args,@NonNull ViewModelOwner defaultOwner){
        Log.d(TAG, "args:" + args);
        //See if args has a default value for owner
        ViewModelProvider provider = createProviderAtDepth(fragment, args,0);
        SavedOwnerViewModel savedOwnerViewModel = provider.get(SavedOwnerViewModel.class);
        ViewModelOwner currentOwner = ViewModelOwner.fromLabel(savedOwnerViewModel.getOwnerLiveData().getValue(), defaultOwner);
        return createProviderForOwner(fragment, args, currentOwner);
    }

    /**
     * view model provider scoped to the activity of a fragment.
     * note: you may not use this provider to acquire view model in public component in fragment if the owner of
     * logic is fragment itself.
     */
    public static ViewModelProvider createActivityFragmentProvider(Fragment fragment, Bundle args){
        // Throws if the fragment is not attached to an activity.
        FragmentActivity activity = fragment.requireActivity();
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(activity.getApplication(), activity,args);
        return new ViewModelProvider(activity,factory);
    }

    /**
     * view model provider scoped to the given activity.
     */
    public static ViewModelProvider createActivityProvider(FragmentActivity activity, Bundle args){
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(activity.getApplication(), activity, args);
        return new ViewModelProvider(activity, factory);
    }

    /**
     * view model provider scoped to the ancestor fragment that is {@code seniority} levels above.
     * @return  if seniority is 0 it will return an ViewModelProvider using the fragment itself as owner,
     *          if seniority is 1 it will return an ViewModelProvider using the parent fragment as owner that parent fragment is accessible via fragment by {@linkplain Fragment#getParentFragment()} ,
     *          if seniority is 2 it will return an ViewModelProvider using the grand parent fragment as owner that grand parent fragment is accessible via parent fragment,
     *          and other seniority will behave like above
     */
    public static ViewModelProvider createProviderAtDepth(Fragment fragment, Bundle args, int seniority){
        // seniority 0 is the fragment itself, 1 its parent, 2 its grandparent.
        if(seniority < 0){
            throw new IllegalStateException("seniority must equals or greater than 0 current seniority:" + seniority);
        }
        Fragment target = fragment;
        for(int i = 0; i < seniority; ++i){
            target = target.getParentFragment();
            // Any missing ancestor on the way up is fatal.
            if(target == null){
                //fragment hierarchy out of bounds we cannot find owner
                throw new IllegalStateException("parent of " + fragment + " should not be null");
            }
        }

        // The target is both store and saved-state owner; args become the handle's defaults.
        // requireActivity throws when the target is detached.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(target.requireActivity().getApplication(),target, args);
        return new ViewModelProvider(target, factory);
    }

    /**
     * return a  ViewModelProvider using the grand parent fragment as owner that grand parent fragment is accessible via parent fragment
     */
    public static ViewModelProvider createGrandParentProvider(Fragment fragment, Bundle args){
        return createProviderAtDepth(fragment, args, 2);
    }

    /**
     * return a ViewModelProvider scoped according to {@code owner}
     */
    public static ViewModelProvider createProviderForOwner(@NonNull Fragment fragment, Bundle args, @NonNull ViewModelOwner owner){
        Log.d(TAG, "fragment " + fragment + " owner:" + owner.getLabel());
        // Branches compare by identity, so only the ViewModelOwner constants reach a provider.
        if(ViewModelOwner.ACTIVITY.equals(owner)){
            Log.d(TAG, "auto owner activity");
            return createActivityFragmentProvider(fragment, args);
        } else if(ViewModelOwner.PARENT.equals(owner)){
            Log.d(TAG, "auto owner parent");
            return createParentProvider(fragment, args);
        }else if(ViewModelOwner.SELF.equals(owner)){
            return createSelfProvider(fragment, args);
        } else if(ViewModelOwner.GRAND_PARENT.equals(owner)){
            return createGrandParentProvider(fragment, args);
        }
        else {
            throw new IllegalStateException("no provider for owner " + owner);
        }
    }

    /**
     * return a  ViewModelProvider using the parent fragment as owner that parent fragment is accessible via fragment by {@linkplain Fragment#getParentFragment()}
     */
    public static ViewModelProvider createParentProvider(Fragment fragment, Bundle args){
        return createProviderAtDepth(fragment, args, 1);
    }
}
