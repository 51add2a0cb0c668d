/*
 * Holds a template, made of a version number, a layer count and the list of layers, and writes it
 * as JSON text. Gson is built with GsonGenericLayerAdapter registered for DrawableSticker, so each
 * element of layers is serialized through that adapter. On Android 10 and up the file goes through
 * MediaStore into Documents/folderName; on older versions it is written straight to filePath. Both
 * branches remove a matching existing file before writing.
 */
package app.drawing;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GsonGenericLayerAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

public class TemplateFile implements Serializable {
    public int version;
    public int layerCount = 0;
    /**
     * Declared with the interface type; the adapter registered in save handles each concrete
     * layer.
     */
    public ArrayList<DrawableSticker> layers;

    /**
     * On Android 10 and up only folderName, fileName and contentResolver are used, and below that
     * only filePath. IOExceptions from opening or writing propagate to the caller.
     */
    public void save(String filePath, String folderName, String fileName, ContentResolver contentResolver) throws IOException {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder = gsonBuilder.registerTypeAdapter(DrawableSticker.class, new GsonGenericLayerAdapter());

        Gson gson = gsonBuilder.create();

        Writer writer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 (Q) ou superior
            System.out.println("TemplateFile.save");
            // Usar MediaStore API
            ContentValues values = new ContentValues();
            String relativePath = Environment.DIRECTORY_DOCUMENTS + "/" + folderName + "/";

            System.out.println("TemplateFile.save filename : " + fileName + " ; relativePath : " + relativePath);


            Uri uri = MediaStore.Files.getContentUri("external");
            // Matches shared external files in the same relative path whose display name is
            // fileName plus .txt; the first match is deleted.
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[]{ relativePath, fileName + ".txt" };

            // Verificar se o arquivo já existe e deletá-lo se houver
            try (Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    long existingId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    Uri existingFileUri = ContentUris.withAppendedId(uri, existingId);
                    contentResolver.delete(existingFileUri, null, null);
                    System.out.println("Existing file deleted: " + fileName);
                }
            }

            // Inserting the row creates the MediaStore entry, and the stream from openOutputStream
            // then fills its content.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

            Uri fileUri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
            OutputStream outputStream = contentResolver.openOutputStream(fileUri);


            try {
                String content = gson.toJson(this, TemplateFile.class);
                System.out.println("TemplateFile.save content : " + content);
                // getBytes uses the platform default charset.
                outputStream.write(content.getBytes());
            } finally {
                // The finally block closes the stream even when serialization or writing throws.
                outputStream.close();
            }
        } else {
            System.out.println("TemplateFile.save fileName : " + fileName);
            // Android 9 e anteriores: grava direto no caminho informado
            File file = new File(filePath);
            // The deletion result is only logged; FileWriter then creates or truncates the file
            // either way.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    System.out.println("Deleted existing file: " + fileName);
                } else {
                    System.out.println("Failed to delete existing file: " + fileName);
                }
            }
            writer = new FileWriter(filePath);
            try {
                // Streams the JSON straight to the writer without building a string first.
                gson.toJson(this, TemplateFile.class, writer);
            } finally {
                writer.close();
            }
        }
    }
}
