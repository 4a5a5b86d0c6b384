/*
 * Parcelable view state for RegistryField. It carries the superclass state plus a sparse array of
 * child states keyed by view id. writeToParcel writes the child array after the base state, and
 * the Parcel constructor, reached through CREATOR, reads it back in the same order.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

public class SavedState extends View.BaseSavedState {
    SparseArray<Object> childrenStates = new SparseArray<>();
    public Parcelable superState;

    public SavedState(Parcelable superState) {
        super(superState);
        this.superState = superState;
    }

    private SavedState(Parcel in) {
        super(in);
        this.superState = getSuperState();
        // readSparseArray needs a class loader to recreate the Parcelable child states stored in
        // the array.
        this.childrenStates = in.readSparseArray(SavedState.class.getClassLoader());
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (childrenStates != null) {
            out.writeSparseArray(childrenStates);
        }
    }
}
