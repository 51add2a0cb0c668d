package model;

import android.net.Uri;

/**
 * One sticker of a pack. A sticker bundled with the app has only its asset file name; a sticker the
 * user made is an external file, known by its file path (files before Android Q) or by its
 * MediaStore uri, and belongs to the pack with packIdentifier. The selected flag is the check mark of
 * the selection grids.
 */
public class Sticker {

    private final String imageFileName;
    private final String filePath;
    private final boolean externalFile;
    private final String packIdentifier;
    private final Uri uri;
    private boolean selected;

    public Sticker(String imageFileName) {
        this(imageFileName, null, false, null, null);
    }

    public Sticker(String imageFileName, String filePath, boolean externalFile, String packIdentifier) {
        this(imageFileName, filePath, externalFile, packIdentifier, null);
    }

    public Sticker(String imageFileName, String filePath, boolean externalFile, String packIdentifier, Uri uri) {
        this.imageFileName = imageFileName;
        this.filePath = filePath;
        this.externalFile = externalFile;
        this.packIdentifier = packIdentifier;
        this.uri = uri;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }

    public String getAbsolutePath() {
        return filePath;
    }

    public String getImagePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getImageUri() {
        return uri;
    }

    public String getPackIdentifier() {
        return packIdentifier;
    }

    /** The pack's identifier, which is also the key its sticker uris are stored under. */
    public String getPackName() {
        return packIdentifier;
    }

    public boolean isExternalFile() {
        return externalFile;
    }

    /**
     * A sticker the user made, with a file or uri behind it. Bundled stickers and empty placeholders
     * are not valid: they can be neither organized nor removed.
     */
    public boolean isValid() {
        return externalFile && (filePath != null || uri != null);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
