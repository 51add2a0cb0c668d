/*
 * Stores app settings, user colour palettes and sticker folders in the default SharedPreferences,
 * and finds custom font files on disk. Palettes sit under numbered keys "ColorPalette" + index,
 * with a running count in "ColorPaletteSize". Folder ids are kept in "FOLDERS_SET", each folder's
 * name under the bare id, and the sticker file names it holds under "FOLDERS_SET_" + id.
 * buildPackFolder joins these records: it makes an empty StickerPack for a folder and fills it
 * with the given stickers whose image file names appear in that folder's set.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import app.models.ColorPalette;

import model.Sticker;
import model.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Persistence {

	/**
	 * Pairs a folder id with its display name; the name is null when getFolder finds nothing
	 * stored under the id.
	 */
	public static class Folder {
		public String name;
		public String id;

		public Folder(String id, String name) {
			this.name = name;
			this.id = id;
		}

		@Override
		public String toString() {
			return "Folder{" +
					"name='" + name + '\'' +
					", id='" + id + '\'' +
					'}';
		}
	}

	public static boolean sdFontExists(String font) {
		// The directory string ends with a separator, so font must be a bare file name; the getter
		// also creates that directory as a side effect.
		String fname = getSdCustomFontsDir() + font;
		File file = new File(fname);
		return file.exists();
	}

	public static boolean appFontExists(String font, Context ac) {
		String fname = getAppFontsDir(ac) + font;
		File file = new File(fname);
		return file.exists();
	}


	public static String getFirstMetaInfo(Context ac) {
		if (ac != null) {
			// A null context falls back to the same default text that an empty preference would
			// return.
			return PreferenceManager.getDefaultSharedPreferences(ac).getString("FIRST_META_INFO", "Custom Sticker Maker Pack");
		} else {
			return "Custom Sticker Maker Pack";
		}
	}

	public static String getSecondMetaInfo(Context ac) {
		if (ac != null) {
			return PreferenceManager.getDefaultSharedPreferences(ac).getString("SECOND_META_INFO", "Sticker Maker");
		} else {
			return "Sticker Maker";
		}
	}

	public static void storeFirstMetaInfo(Context ac, String metaInfo) {
		if (ac != null) {
			Editor editor = PreferenceManager.getDefaultSharedPreferences(ac).edit();
			editor.putString("FIRST_META_INFO", metaInfo);
			editor.apply();
		}
	}

	/**
	 * Whether a saved sticker's pack is sent to the messaging app at once (on by default).
	 */
	public static boolean isAutoSyncEnabled(Context ac) {
		// Unlike the meta-info getters, this has no null check, so ac must be non-null.
		return PreferenceManager.getDefaultSharedPreferences(ac).getBoolean("AUTO_SYNC", true);
	}

	public static void setAutoSyncEnabled(Context ac, boolean enabled) {
		PreferenceManager.getDefaultSharedPreferences(ac).edit().putBoolean("AUTO_SYNC", enabled).apply();
	}

	public static void storeSecondMetaInfo(Context ac, String metaInfo) {
		if (ac != null) {
			System.out.println("Persistence.storeFirstMetaInfo " + metaInfo);
			Editor editor = PreferenceManager.getDefaultSharedPreferences(ac).edit();
			editor.putString("SECOND_META_INFO", metaInfo);
			editor.apply();
		}
	}

	/**
	 * Every colour is followed by ';', so [-1, 255] becomes "-1;255;". parsePalette's split drops
	 * the trailing empty piece and reads back [-1, 255]. An empty list is stored as "", and
	 * "".split gives one empty string, which parseInt rejects.
	 */
	private static String serializePalette(List<Integer> colors) {
		StringBuilder st = new StringBuilder();
		for (Integer color : colors) {
			st.append(color.toString()).append(";");
		}

		return st.toString();
	}

	public static void saveColorPalette(Activity ac, ColorPalette cp) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
		// The new palette takes the current count as its index, so with a count of 3 it is written
		// to "ColorPalette3" and the count becomes 4.
		int paletteCount = getColorPaletteSize(ac, settings);
		Editor editor = settings.edit();

		HashSet<String> paletteSet = new HashSet<>();
		// The index is recorded on the palette so that removeColorPalette can find the same key
		// later.
		cp.selectedColor = paletteCount;

		editor.putString("ColorPalette" + paletteCount, serializePalette(cp.colors));
		editor.putInt("ColorPaletteSize", paletteCount + 1);
		editor.apply();
	}


	public static void removeColorPalette(Activity ac, ColorPalette cp) {
		if (cp.selectedColor != null) {
			Editor editor = PreferenceManager.getDefaultSharedPreferences(ac).edit();
			// Passing null removes the key, and the count is not lowered, which leaves a gap in
			// the numbering that getColorPalettes skips.
			editor.putStringSet("ColorPalette" + cp.selectedColor, null);
			editor.apply();
		}
	}

	private static int getColorPaletteSize(Activity ac, SharedPreferences sp) {
		if (ac != null) {
			// A null activity counts as zero palettes, so saving then writes index 0.
			return sp.getInt("ColorPaletteSize", 0);
		} else {
			System.out.println("Persistence.isAdPurchase FALSE (ac == null)");
			return 0;
		}
	}

	private static ArrayList<Integer> parsePalette(String st) {
		ArrayList<Integer> ret = new ArrayList<>();
		String sts[] = st.split(";");

		for (String colS : sts) {
			ret.add(Integer.parseInt(colS));
		}

		return ret;
	}


	public static List<ColorPalette> getColorPalettes(Activity ac) {
		List<ColorPalette> ret = new ArrayList<>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
		int paletteCount = getColorPaletteSize(ac, settings);

		if (paletteCount > 0) {
			// Walks from the highest index down, so the most recently saved palette comes first in
			// the list.
			for (int i = paletteCount - 1; i >= 0; i--) {
				String palette = settings.getString("ColorPalette" + i, null);

				// Indices whose key was removed read back as null and are left out.
				if (palette != null) {
					ColorPalette cp = new ColorPalette();
					cp.selectedColor = i;
					cp.colors = parsePalette(palette);
					cp.saved = true;
					cp.custom = true;
					ret.add(cp);
				}
			}
		}

		return ret;
	}

	public static Folder getFolder(Context context, String id) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the name stored under the bare id key; no folder with that id still gives a
		// Folder, with a null name.
		String fname = preferences.getString(id, null);
		return new Folder(id, fname);
	}

	public static List<Folder> getFolders(Context ac) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ac);
		final Set<String> foldersStringSet = preferences.getStringSet("FOLDERS_SET", new HashSet<>());
		final List<Folder> want = new ArrayList<>();

		// HashSet iteration order is not defined, and inserting at position 0 reverses it, so the
		// folder order is not guaranteed.
		for (String id : foldersStringSet) {
			String name = preferences.getString(id, null);
			if(name != null) {
				Folder folder = new Folder(id, name);
				want.add(0, folder);
			} else {
				// Ids without a stored name are logged and left out of the result.
				System.out.println("Persistence.getFoldersSet erro folder == null para id " + id);
			}
		}

		return want;
	}

	public static Set<String> getFolderSet(Context ac, String id) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ac);
		// Holds the sticker image file names that belong to folder id, as matched by
		// filterStickersByName.
		// A copy: callers change the set before storing it again with setFolderSet.
		return new HashSet<>(settings.getStringSet("FOLDERS_SET_"+ id, new HashSet<>()));
	}

	/**
	 * A new folder gets the next free numeric id; its name is stored under the id, as getFolder
	 * reads it.
	 */
	public static Folder addFolder(Context context, String name) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The counter starts at 1; with a stored counter of 4 the new folder gets id "4" and the
		// counter becomes 5, so removed ids are never reused.
		String id = String.valueOf(preferences.getInt("FOLDERS_NEXT_ID", 1));
		// The set from getStringSet must not be changed in place, so a copy is edited and written
		// back.
		Set<String> ids = new HashSet<>(preferences.getStringSet("FOLDERS_SET", new HashSet<>()));
		ids.add(id);
		preferences.edit()
				.putInt("FOLDERS_NEXT_ID", Integer.parseInt(id) + 1)
				.putStringSet("FOLDERS_SET", ids)
				.putString(id, name)
				.apply();
		return new Folder(id, name);
	}

	public static void removeFolder(Context context, Folder folder) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> ids = new HashSet<>(preferences.getStringSet("FOLDERS_SET", new HashSet<>()));
		// Removes the id from the set, the name and the sticker-name set in one apply, leaving no
		// trace of the folder.
		ids.remove(folder.id);
		preferences.edit()
				.putStringSet("FOLDERS_SET", ids)
				.remove(folder.id)
				.remove("FOLDERS_SET_" + folder.id)
				.apply();
	}

	public static void updateFolderName(Context context, Folder folder) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(folder.id, folder.name).apply();
	}

	public static void setFolderSet(Context context, String id, Set<String> stickerNames) {
		// A copy of the caller's set is stored, so later changes the caller makes to its own set
		// do not reach the stored value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("FOLDERS_SET_" + id, new HashSet<>(stickerNames)).apply();
	}

	/**
	 * Prefix for pack ids: folder "4" becomes pack "stickerstudio_4".
	 */
	public static String filePrefix = "stickerstudio_";

	public static String getAppFontsDir(Context context) {
		// The returned path ends with a separator so callers can append file names; the directory
		// is created if it is missing.
		String fontsDir = context.getExternalFilesDir("CustomFonts").getPath() + File.separatorChar;
		File fs = new File(fontsDir);

		if (!fs.exists()) {
			fs.mkdirs();
		}

		return fontsDir;
	}

	public static String getFontsDir(Context context) {
		return getAppFontsDir(context);
	}

	public static String getSdCustomFontsDir() {
		// Points at a CustomFonts directory at the root of shared external storage and tries to
		// create it on every call.
		String fontsDir = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "CustomFonts" + File.separatorChar;
		new File(fontsDir).mkdirs();
		return fontsDir;
	}


	public static List<String> listFonts(Context context) {
		List<String> ret = new LinkedList<>();

		// App-directory fonts come first; a file name present in both directories appears twice,
		// and an unreadable directory adds nothing.
		String[] fonts1 = new File(getAppFontsDir(context)).list();
		String[] fonts2 = new File(getSdCustomFontsDir()).list();

		if (fonts1 != null) ret.addAll(Arrays.asList(fonts1));

		if (fonts2 != null) ret.addAll(Arrays.asList(fonts2));

		return ret;
	}

	public static boolean deleteFont(String font, Context context) {
		// The app directory is checked first; otherwise deletion is tried in the shared directory,
		// and false means nothing was deleted there.
		if (appFontExists(font, context)) {
			File file = new File(getAppFontsDir(context) + font);
			return file.delete();
		} else {
			File file = new File(getSdCustomFontsDir() + font);
			return file.delete();
		}
	}


	public static StickerPack createStickerPack(Folder folder) {
		String id = filePrefix + folder.id;

		// Only the id and the name come from the folder; the other pack details are fixed for
		// every folder.
		StickerPack stickerPack = new StickerPack(id, folder.name, "Sticker Maker", "tray_Cuppy.png", "support@publisher.example", "https://play.google.com/store/apps/details?id=com.example.stickerstudio", "", "", "https://play.google.com/store/apps/details?id=com.example.stickerstudio");
		List<Sticker> stickers = new ArrayList<>();

		stickerPack.setStickers(stickers);
		return stickerPack;
	}

	public static List<Sticker> filterStickersByName(Set<String> stickerNames, List<Sticker> all) {
		List<Sticker> want = new ArrayList<>();
		for (Sticker sticker : all) {
			// Matching is by image file name, and the kept stickers stay in their order in all.
			if (stickerNames.contains(sticker.getImageFileName())) {
				want.add(sticker);
			}
		}
		return want;
	}

	public static StickerPack buildPackFolder(Context context, Folder folder, List<Sticker> stickers) {
		StickerPack stickerPack = createStickerPack(folder);
		// The pack starts empty, so it ends up holding exactly the matching stickers.
		List<Sticker> filteredImages = filterStickersByName(getFolderSet(context, folder.id), stickers);
		stickerPack.getStickers().addAll(filteredImages);
		return stickerPack;
	}

}
