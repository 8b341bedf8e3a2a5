/*
 * Keeps five separate lists as JSON strings in one private SharedPreferences file, each under its
 * own key: patient medications, allergies and vitals, and doctor specialities and practices. Every
 * list follows the same cycle. A get method reads and decodes the whole list with Gson, the add,
 * remove and (except for practices) update methods change it in memory, and a save method encodes
 * the whole list again and commits it. No list is cached in the object, so instances hold no state
 * and every call rereads the file.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import norbeto.vcdoctor.entity.DocPracticeEntity;
import norbeto.vcdoctor.entity.DocSpecialityEntity;
import norbeto.vcdoctor.entity.PatAllergiesEntity;
import norbeto.vcdoctor.entity.PatMedicationEntity;
import norbeto.vcdoctor.entity.PatVitalsEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

	/**
	 * Name of the preferences file shared by all five lists; changing it would leave lists saved
	 * under the old name unreachable.
	 */
	public static final String PREFS_NAME = "Tellipathy_App";
	/**
	 * Keys of the five JSON entries inside PREFS_NAME; renaming one makes its get method return
	 * null for data saved under the old key.
	 */
	public static final String PMedication = "PMedication";
	public static final String PAllergies = "PAllergies";
	public static final String PVitals = "PVitals";
	public static final String DSpeciality = "DSpeciality";
	public static final String DPractice = "DPractice";

	public SharedPreference() {
		super();
	}

	// These methods are used for maintaining patient Medication
	public void savePMedication(Context context, List<PatMedicationEntity> favorites) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		// MODE_PRIVATE limits the file to this app.
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		Gson gson = new Gson();
		// The whole list becomes one JSON array string, so two entries give "[{...},{...}]" and an
		// empty list gives "[]", which later reads back as an empty list rather than null.
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(PMedication, jsonFavorites);

		// commit writes synchronously on the calling thread, so a get made right after this
		// returns sees the new list.
		editor.commit();
	}

	/**
	 * Appends to the end of the stored list, starting a new list when nothing has been saved yet,
	 * then rewrites the whole entry.
	 */
	public void addPMedication(Context context, PatMedicationEntity favorite) {
		List<PatMedicationEntity> favorites = getPMedication(context);
		if (favorites == null)
			favorites = new ArrayList<PatMedicationEntity>();
		favorites.add(favorite);
		savePMedication(context, favorites);
	}

	/**
	 * Deletes the entry at position from the stored list. If nothing is stored, nothing happens; a
	 * position outside 0..size-1 throws IndexOutOfBoundsException before anything is written.
	 */
	public void removePMedication(Context context, PatMedicationEntity product, int position) {
		ArrayList<PatMedicationEntity> favorites = getPMedication(context);
		if (favorites != null) {
			favorites.remove(position);
			savePMedication(context, favorites);
		}
	}

	/**
	 * ArrayList.add(index, element) inserts rather than overwrites: with stored [A, B, C],
	 * position 1 and product X, the saved list is [A, X, B, C]. position may run from 0 to size; a
	 * larger one throws before saving, and when nothing is stored nothing is written.
	 */
	public void updatePMedication(Context context, PatMedicationEntity product, int position) {
		ArrayList<PatMedicationEntity> favorites = getPMedication(context);
		if (favorites != null) {
			favorites.add(position, product);
			savePMedication(context, favorites);
		}
	}

	/**
	 * Returns a fresh, modifiable copy of the stored list, or null when the key has never been
	 * saved; the add methods rely on that null to start an empty list.
	 */
	public ArrayList<PatMedicationEntity> getPMedication(Context context) {
		SharedPreferences settings;
		List<PatMedicationEntity> favorites;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings.contains(PMedication)) {
			String jsonFavorites = settings.getString(PMedication, null);
			Gson gson = new Gson();
			PatMedicationEntity[] favoriteItems = gson.fromJson(jsonFavorites, PatMedicationEntity[].class);

			// Arrays.asList gives a fixed-size view over the array. Copying it into an ArrayList
			// on the next line is what lets callers add and remove, and it makes the cast at the
			// return always succeed.
			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<PatMedicationEntity>(favorites);
		} else
			return null;

		return (ArrayList<PatMedicationEntity>) favorites;
	}

	// These methods are used for maintaining patient Allergies
	public void savePAllergies(Context context, List<PatAllergiesEntity> favorites) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(PAllergies, jsonFavorites);

		editor.commit();
	}

	/**
	 * Same read, modify and save cycle as addPMedication, applied to the PAllergies entry.
	 */
	public void addPAllergies(Context context, PatAllergiesEntity favorite) {
		List<PatAllergiesEntity> favorites = getPAllergies(context);
		if (favorites == null)
			favorites = new ArrayList<PatAllergiesEntity>();
		favorites.add(favorite);
		savePAllergies(context, favorites);
	}

	/**
	 * Removes by index exactly like removePMedication, with the same out-of-range behaviour.
	 */
	public void removePAllergies(Context context, PatAllergiesEntity product, int position) {
		ArrayList<PatAllergiesEntity> favorites = getPAllergies(context);
		if (favorites != null) {
			favorites.remove(position);
			savePAllergies(context, favorites);
		}
	}

	/**
	 * Inserts at position like updatePMedication, shifting the allergy already there and every
	 * later one up by one.
	 */
	public void updatePAllergies(Context context, PatAllergiesEntity product, int position) {
		ArrayList<PatAllergiesEntity> favorites = getPAllergies(context);
		if (favorites != null) {
			favorites.add(position, product);
			savePAllergies(context, favorites);
		}
	}

	/**
	 * Decodes the PAllergies entry into a new ArrayList, or returns null if it was never saved.
	 */
	public ArrayList<PatAllergiesEntity> getPAllergies(Context context) {
		SharedPreferences settings;
		List<PatAllergiesEntity> favorites;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings.contains(PAllergies)) {
			String jsonFavorites = settings.getString(PAllergies, null);
			Gson gson = new Gson();
			PatAllergiesEntity[] favoriteItems = gson.fromJson(jsonFavorites, PatAllergiesEntity[].class);

			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<PatAllergiesEntity>(favorites);
		} else
			return null;

		return (ArrayList<PatAllergiesEntity>) favorites;
	}

	/**
	 * Vitals use the same scheme under the PVitals key; each save replaces any earlier vitals list
	 * completely.
	 */
	public void savePVitals(Context context, List<PatVitalsEntity> favorites) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(PVitals, jsonFavorites);

		editor.commit();
	}

	/**
	 * Appends one vitals entry, creating the list on first use.
	 */
	public void addPVitals(Context context, PatVitalsEntity favorite) {
		List<PatVitalsEntity> favorites = getPVitals(context);
		if (favorites == null)
			favorites = new ArrayList<PatVitalsEntity>();
		favorites.add(favorite);
		savePVitals(context, favorites);
	}

	public void removePVitals(Context context, PatVitalsEntity product, int position) {
		ArrayList<PatVitalsEntity> favorites = getPVitals(context);
		if (favorites != null) {
			favorites.remove(position);
			savePVitals(context, favorites);
		}
	}

	/**
	 * Inserts at position, so the list grows by one; it does not replace the entry there.
	 */
	public void updatePVitals(Context context, PatVitalsEntity product, int position) {
		ArrayList<PatVitalsEntity> favorites = getPVitals(context);
		if (favorites != null) {
			favorites.add(position, product);
			savePVitals(context, favorites);
		}
	}

	/**
	 * Null means no vitals have been saved yet; an empty list means one was saved with no entries.
	 */
	public ArrayList<PatVitalsEntity> getPVitals(Context context) {
		SharedPreferences settings;
		List<PatVitalsEntity> favorites;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings.contains(PVitals)) {
			String jsonFavorites = settings.getString(PVitals, null);
			Gson gson = new Gson();
			PatVitalsEntity[] favoriteItems = gson.fromJson(jsonFavorites, PatVitalsEntity[].class);

			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<PatVitalsEntity>(favorites);
		} else
			return null;

		return (ArrayList<PatVitalsEntity>) favorites;
	}

	/**
	 * Specialities are stored under DSpeciality in the same file as the patient lists but under a
	 * separate key, so saving one never touches the others.
	 */
	public void saveDSpeciality(Context context, List<DocSpecialityEntity> favorites) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(DSpeciality, jsonFavorites);

		editor.commit();
	}

	public void addDSpeciality(Context context, DocSpecialityEntity favorite) {
		List<DocSpecialityEntity> favorites = getDSpeciality(context);
		if (favorites == null)
			favorites = new ArrayList<DocSpecialityEntity>();
		favorites.add(favorite);
		saveDSpeciality(context, favorites);
	}

	/**
	 * Takes only the index; positions outside 0..size-1 throw as in removePMedication.
	 */
	public void removeDSpeciality(Context context, int position) {
		ArrayList<DocSpecialityEntity> favorites = getDSpeciality(context);
		if (favorites != null) {
			favorites.remove(position);
			saveDSpeciality(context, favorites);
		}
	}

	/**
	 * Inserts at position like the other update methods, shifting later specialities up by one.
	 */
	public void updateDSpeciality(Context context, DocSpecialityEntity product, int position) {
		ArrayList<DocSpecialityEntity> favorites = getDSpeciality(context);
		if (favorites != null) {
			favorites.add(position, product);
			saveDSpeciality(context, favorites);
		}
	}

	public ArrayList<DocSpecialityEntity> getDSpeciality(Context context) {
		SharedPreferences settings;
		List<DocSpecialityEntity> favorites;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings.contains(DSpeciality)) {
			String jsonFavorites = settings.getString(DSpeciality, null);
			Gson gson = new Gson();
			DocSpecialityEntity[] favoriteItems = gson.fromJson(jsonFavorites, DocSpecialityEntity[].class);

			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<DocSpecialityEntity>(favorites);
		} else
			return null;

		return (ArrayList<DocSpecialityEntity>) favorites;
	}

	/**
	 * Practices are saved whole under DPractice; callers holding a list from getDPractice must
	 * pass it back here for changes to persist.
	 */
	public void saveDPractice(Context context, List<DocPracticeEntity> favorites) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(DPractice, jsonFavorites);

		editor.commit();
	}

	/**
	 * Appends one practice, creating the list when none is stored.
	 */
	public void addDPractice(Context context, DocPracticeEntity favorite) {
		List<DocPracticeEntity> favorites = getDPractice(context);
		if (favorites == null)
			favorites = new ArrayList<DocPracticeEntity>();
		favorites.add(favorite);
		saveDPractice(context, favorites);
	}

	public void removeDPractice(Context context, DocPracticeEntity product, int position) {
		ArrayList<DocPracticeEntity> favorites = getDPractice(context);
		if (favorites != null) {
			favorites.remove(position);
			saveDPractice(context, favorites);
		}
	}

	/**
	 * Practices have save, add, remove and get but no positional insert; null means nothing has
	 * been saved yet.
	 */
	public ArrayList<DocPracticeEntity> getDPractice(Context context) {
		SharedPreferences settings;
		List<DocPracticeEntity> favorites;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (settings.contains(DPractice)) {
			String jsonFavorites = settings.getString(DPractice, null);
			Gson gson = new Gson();
			DocPracticeEntity[] favoriteItems = gson.fromJson(jsonFavorites, DocPracticeEntity[].class);

			favorites = Arrays.asList(favoriteItems);
			favorites = new ArrayList<DocPracticeEntity>(favorites);
		} else
			return null;

		return (ArrayList<DocPracticeEntity>) favorites;
	}
}
