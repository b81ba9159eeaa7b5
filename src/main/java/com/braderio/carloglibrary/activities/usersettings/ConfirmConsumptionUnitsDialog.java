/*
 * Provides a preference dialog with two radio buttons for choosing fuel consumption units, stored
 * as an int where 0 marks liters per 100 km and 1 marks miles per gallon. The persisted value is
 * read into currentValue when the preference is initialised, and again each time the dialog view
 * is bound, which also checks the matching button. Closing with a positive result persists the
 * newly checked option only when it differs from the stored one. When the preference is not
 * persistent, currentValue is carried across instance state in a SavedState parcel.
 */
package com.braderio.carloglibrary.activities.usersettings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.braderio.carloglibrary.R;

public class ConfirmConsumptionUnitsDialog extends DialogPreference {
	public static final Integer LITERS_PER_100_KM = 0;
	
	/**
	 * Value loaded at init, bind or restore. onDialogClosed compares the checked button against
	 * it, and it is not updated after persisting.
	 */
	Integer currentValue;

	RadioButton us_cons_units_radio_lp100km;
	RadioButton us_cons_units_radio_mpg;
	
	/**
	 * Custom parcelable for preserving DialogPreference state
	 */
	private static class SavedState extends Preference.BaseSavedState {
	    int value;

	    public SavedState(Parcelable superState) {
	        super(superState);
	    }

	    public SavedState(Parcel source) {
	        super(source);
	        value = source.readInt();
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        super.writeToParcel(dest, flags);
	        dest.writeInt(value);
	    }

	    public static final Parcelable.Creator<SavedState> CREATOR =
	            new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
	
	
	public ConfirmConsumptionUnitsDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The default is liters per 100 km unless the XML supplies one, which is read through
		// onGetDefaultValue.
		setDefaultValue(LITERS_PER_100_KM);
		setDialogLayoutResource(R.layout.us_confirm_consumption_units_dlg);
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, 0 is the fallback if nothing is stored yet. Otherwise the supplied
		// default is both kept and written to storage.
		if (restorePersistedValue) {
			currentValue = this.getPersistedInt(LITERS_PER_100_KM);
		} else {
			currentValue = (Integer) defaultValue;
			persistInt(currentValue);
		}
	}
	
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getInteger(index, LITERS_PER_100_KM));
    }

    @Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		currentValue = this.getPersistedInt(LITERS_PER_100_KM);
		
		us_cons_units_radio_lp100km = (RadioButton) view.findViewById(R.id.us_cons_units_radio_lp100km);
		us_cons_units_radio_mpg = (RadioButton) view.findViewById(R.id.us_cons_units_radio_mpg);
		
		// A stored value other than 0 or 1 leaves both buttons as the layout defines them.
		switch (currentValue) {
			case 0:
				us_cons_units_radio_lp100km.setChecked(true);
				break;
			case 1:
				us_cons_units_radio_mpg.setChecked(true);
				break;
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			if (us_cons_units_radio_lp100km.isChecked()) {
				// A value is written only on a change. For example, stored 1 with lp100km checked
				// writes 0, while stored 0 with lp100km checked writes nothing.
				if (1 == currentValue) {
					persistInt(0);
				}
			} else if (us_cons_units_radio_mpg.isChecked()) {
				if (0 == currentValue) {
					persistInt(1);
				}
			}
		}
		
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
	        // No need to save instance state since it's persistent
	        return superState;
	    }
		
	    final SavedState myState = new SavedState(superState);
	    myState.value = currentValue;
	    return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
	    if (state == null || !state.getClass().equals(SavedState.class)) {
	        // Didn't save state for us in onSaveInstanceState
	        super.onRestoreInstanceState(state);
	        return;
	    }

	    SavedState myState = (SavedState) state;
	    super.onRestoreInstanceState(myState.getSuperState());
	    // Restores only the in-memory value; nothing is persisted here.
	    currentValue = myState.value;
	}
}
