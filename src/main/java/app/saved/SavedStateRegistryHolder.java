package app.saved;

import android.util.SparseArray;

import java.io.Serializable;

/** Saved values by key. */
public final class SavedStateRegistryHolder {

  public final SparseArray<Serializable> registry = new SparseArray<>();
}
