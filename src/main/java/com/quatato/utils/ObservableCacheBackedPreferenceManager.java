/*
 * Keeps an in-memory copy of the tid in front of the superclass's preference store and notifies
 * registered listeners on each set. setTid writes both the cache and the store, then calls the
 * listeners in the order they were added. getTid reloads from the store whenever the cache is
 * empty. deleteProperty for the tid key and clearTidPreferences reset the cache to "", so the next
 * read goes back to the store.
 */
package com.quatato.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatato.interfaces.OneTidUpdateListener;

import java.util.ArrayList;

public class ObservableCacheBackedPreferenceManager extends SimplePreferenceManagerImpl {
	private String tid = "";
	private ArrayList<OneTidUpdateListener> tidUpdateListeners = new ArrayList<>();

	public ObservableCacheBackedPreferenceManager(Context context) {
		super(context);
	}

	@Override
	public void setTid(@NonNull String tidValue) {
		// A null value is ignored: the cache and store stay unchanged and no listener is called.
		if (tidValue != null) {
			this.tid = tidValue;
			super.setTid(tidValue);
			// Listeners run synchronously on the caller's thread, after the stored value has been
			// written.
			for (int i = 0; i < tidUpdateListeners.size(); i++) {
				tidUpdateListeners.get(i).oneTidUpdate(tidValue);
			}
		}
	}

	@NonNull
	@Override
	public String getTid() {
		// An empty string counts as not cached, so an empty stored tid is re-read from the store
		// on every call.
		if (tid == null || tid.isEmpty()) {
			this.tid = super.getTid();
		}

		return tid;
	}

	@Override
	public void deleteProperty(@NonNull String key) {
		if (TID_PREFERENCE.equals(key)) {
			this.tid = "";
		}
		super.deleteProperty(key);
	}

	@Override
	public void clearTidPreferences() {
		this.tid = "";
		super.clearTidPreferences();
	}

	public void addOneTidUpdateListener(OneTidUpdateListener listener) {
		tidUpdateListeners.add(listener);
	}

	public void removeOneTidUpdateListener(OneTidUpdateListener listener) {
		tidUpdateListeners.remove(listener);
	}
}
