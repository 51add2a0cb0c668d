/*
 * Prepares the editing screen off the main thread, then applies the result on it. doInBackground
 * loads emoji data and decodes the preview background. It rebuilds layers from the saved instance
 * state or from a template path in the "sticker" extra, and on a fresh start turns an image shared
 * with the activity into a Uri. onPostExecute then sets the background, adds the layers, opens the
 * cutting screen for a shared image and lists missing images. Results pass between the two phases
 * through the fields, and the activity is held weakly.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.task;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.emoji.text.EmojiCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.CutActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.MyApp;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TemplateFile;
import com.dalneren.photo.sticker.creator.wastickerapps.util.EmojiUtils;
import com.dalneren.photo.sticker.creator.wastickerapps.util.FileUtil;
import com.dalneren.photo.sticker.creator.wastickerapps.view.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncTaskStart extends AsyncTask<Void,Void,Void> {
	
	/**
	 * Both phases return early when the activity is gone or finishing.
	 */
	private WeakReference<EditionActivity> activityReference;
	private Bitmap bmp = null;
	private List<GenericLayer> genericLayers = null;
	private Bundle savedInstanceState;
	/**
	 * Holds any failure from template loading; the task still completes.
	 */
	private Throwable throwable;
	private Uri outUri = null;
	private StringBuilder imagesDeleted = new StringBuilder();

	public AsyncTaskStart(EditionActivity context, Bundle savedInstanceState) {
		this.activityReference = new WeakReference<>(context);
		this.savedInstanceState = savedInstanceState;
	}

	/**
	 * Copies the content behind data into a download-folder file named after the Uri's last path
	 * segment, and returns its path. Returns null when an argument is null, the query gives no
	 * cursor or the stream cannot be opened.
	 */
	private String handleRemoteFile( ContentResolver cr, Uri data ) throws IOException {
		String filePath = null;

		if( cr == null || data == null ) {
			return filePath;
		}

		Cursor cursor = cr.query(data, null, null, null, null );

		if( cursor != null ) {
			cursor.moveToFirst();

			InputStream in = cr.openInputStream( data );

			if( in != null ) {
				FileOutputStream out;
				byte[] buf = new byte[10000];
				int len;

				StringBuilder path = new StringBuilder();
				path.append( new FileUtil().generateDownloadFile()  );
				path.append( fileNameOf( data ) );
				filePath = path.toString();

				File outFile = new File( filePath );
				out = new FileOutputStream( outFile );
				System.out.println("AsyncTaskStart.handleRemoteFile escrevendo bytes para : "+outFile);

				while( ( len = in.read( buf ) ) != -1 ) {
					out.write( buf, 0, len );
				}
				out.close();
				in.close();
				System.out.println("AsyncTaskStart.handleRemoteFile fim da operacao");
			}
			cursor.close();
		}

		return filePath;
	}

	private String fileNameOf( Uri data ) {
		String segment = data.getLastPathSegment();
		if( segment == null ) {
			return null;
		}
		// Backslashes become slashes so getName keeps only the last part, e.g. "a\b.png" gives
		// "b.png".
		return new File( segment.replace( '\\', '/' ) ).getName();
	}

	private Uri receiveOutsideImage(EditionActivity act) throws IOException {
		Intent intent = act.getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		System.out.println("AsyncTaskStart.receiveOutsideImage "+action+" type : "+type);

		// Only send or view intents that carry a MIME type bring an outside image.
		if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) && type != null) {
			Uri data = intent.getData();
			System.out.println("AsyncTaskStart.receiveOutsideImage uri "+data);

			// Without a data Uri, the image is read from EXTRA_STREAM and copied locally, and its
			// file Uri is returned. If nothing was copied, the stream Uri is returned unchanged.
			if( data == null ) {
				data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String path = handleRemoteFile(act.getContentResolver(), data);
				System.out.println("AsyncTaskStart.receiveOutsideImage arquivo gerado : "+path);

				if (path != null) {
					data = Uri.fromFile(new File(path));
					System.out.println("AsyncTaskStart.receiveOutsideImage uri local : "+data);
				}
			}
			return data;
		}

		return null;
	}


	/**
	 * getEmojiList throws while emoji support is not ready. In that case emoji initialisation is
	 * started and the list is built in the init callback.
	 */
	private void startEmoji(EditionActivity act){
		try{
			EmojiUtils.getEmojiList();
		}catch(RuntimeException e){
			System.out.println("AsyncTaskStart.doInBackground EMOJI NAO INICIALIZADO");
			e.printStackTrace();
			MyApp.startEmoji(act).registerInitCallback(new EmojiCompat.InitCallback() {
				@Override
				public void onInitialized() {
					System.out.println("AsyncTaskStart.onInitialized ");
					EmojiUtils.getEmojiList();
					super.onInitialized();
				}
			});
		}
	}

	@Override
	protected Void doInBackground(Void... p1) {
		EditionActivity act = activityReference.get();

		if (act == null || act.isFinishing()) return null;

		startEmoji(act);

		bmp = BitmapFactory.decodeResource(act.getResources(),R.drawable.preview);
		// A "sticker" template below replaces layers restored here.
		if( savedInstanceState != null ) {
			genericLayers = act.restoreData( savedInstanceState, imagesDeleted );
		}

		try {
			// With a saved state, outUri stays null, so no cutting screen is opened.
			if( savedInstanceState == null ){
				outUri = receiveOutsideImage( act );
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = act.getIntent();
		if(intent != null){
			try{
				if(intent.hasExtra("sticker")){
					String path = intent.getStringExtra("sticker");
					System.out.println("AsyncTaskStart.doInBackground CARREGAR stickerFile : "+path);
					TemplateFile tf = FileUtil.loadTemplateFile(path);
					int height =  act.findViewById(R.id.bannerView).getMeasuredHeight();
					int xoffset = act.getEditionView().getXOffset();
					int yoffset = act.getEditionView().getYOffset();
					System.out.println("AsyncTaskStart.doInBackground ALTURA DO BANNER : "+height+" ; versao do template :  "+tf.templateVersion+" ; xOffset : "+xoffset+" ; yOffset : "+yoffset);
					// Version 1 and unknown versions shift by half the current banner height.
					// Version 2 shifts by half the difference between the current and the saved
					// banner height: 100 now and 60 saved gives 20. Version 3 uses no offsets.
					if(tf.templateVersion == 1){
						genericLayers = act.restore(tf.layers, imagesDeleted,height/2,xoffset,yoffset);
					}else if(tf.templateVersion == 2){
						System.out.println("AsyncTaskStart.doInBackground SEGUNDA VERSAO bannerHeight : "+tf.bannerHeight+" ; height : "+height);
						int offset = (height - tf.bannerHeight)/2;
						genericLayers = act.restore(tf.layers,imagesDeleted,offset,xoffset,yoffset);
					}else if(tf.templateVersion == 3){
						System.out.println("AsyncTaskStart.doInBackground TERCEIRA VERSAO");
						genericLayers = act.restore(tf.layers,imagesDeleted,0,0,0);
					}else{
						genericLayers = act.restore(tf.layers,imagesDeleted,height/2,xoffset,yoffset);
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
				throwable = t;
			}
		}
		return null;
	}

	@Override

	protected void onPostExecute(Void result) {
		EditionActivity act = activityReference.get();

		if (act == null || act.isFinishing()) return;

		PhotoView photoView = act.getEditionView();
		if( bmp != null ){
			photoView.setBackgroundBitmap(bmp);
		}
		if( genericLayers != null ){
			photoView.addRestoredLayer(genericLayers);
			photoView.invalidate();
		}
		// Runs even when nothing was restored, before the wait indicator is hidden.
		act.updateSpinnerLayers();
		act.showWait(false);

		if( outUri != null ){
			Intent intent = new Intent( act, CutActivity.class);
			intent.setData(outUri);
			System.out.println("AsyncTaskStart.receiveOutsideImage startActivityForResult "+outUri);
			// The cutting screen's result comes back under REQUEST_ADD_CUTTING.
			act.startActivityForResult(intent, EditionActivity.REQUEST_ADD_CUTTING);
		}

		// imagesDeleted is filled by restore with images the template or the saved state refers
		// to that were not found. Any entry makes the dialog list them.
		if( imagesDeleted.toString().length() > 0 ){
			System.out.println("AsyncTaskStart.doInBackground ARQUIVOS FALTANDO : ");
			System.out.println("AsyncTaskStart.doInBackground "+imagesDeleted.toString());
			act.showMessageDialog(act.getString(R.string.template_image_deleted)+"\n\n"+imagesDeleted.toString());
		}
		super.onPostExecute(result);
	}
}
