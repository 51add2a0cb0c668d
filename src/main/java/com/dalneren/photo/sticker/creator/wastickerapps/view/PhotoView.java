/*
 * Editable 512 by 512 sticker canvas that holds stacked layers, draws them under a pan and zoom
 * transform, and saves them as a WebP image. Touch events go first to ScaleCropGesture, are mapped
 * back into canvas coordinates, and then pick, drag or place the selected layer. The selected
 * layer may sit outside the layers list until commitSelection, drawing or a reorder adds it, so
 * getAllLayers, undo and drawLayers all allow for a selection that is not yet committed. A layer
 * of type 5 is handled as the DrawingView; a layer of type 1 is handled as a TextSticker.
 * saveSticker renders only the layers and retries the encoding at lower qualities until the output
 * is under 100 KB.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.core.ImageSaver;
import app.drawing.DrawableSticker;
import app.drawing.TextSticker;
import app.models.DrawingView;
import app.models.LayerOrder;
import base.OnLayerSelectedListener;

public class PhotoView extends View  {

	/**
	 * Notified whenever the selection changes; it receives null when a touch hits no layer.
	 */
	private OnLayerSelectedListener listener;
	/**
	 * Owns scale and pan; onDraw applies its transform and onTouchEvent undoes it for each touch.
	 */
	private ScaleCropGesture zoomController;
	/**
	 * Layers in drawing order: index 0 is drawn first and so sits at the back, and the last entry
	 * is drawn in front.
	 */
	private List<DrawableSticker> layers;
	/**
	 * Current selection, which may be absent from layers until it is committed.
	 */
	private DrawableSticker selectedLayer;
	/**
	 * Layers removed by undo, which redo pops back onto layers in reverse order.
	 */
	private Stack<DrawableSticker> undoStack;
	/**
	 * True until the first onDraw, which pans once by half the 512 canvas so the canvas starts
	 * centred.
	 */
	private boolean needsCenter = true;
	private Bitmap backgroundBitmap = null;
	private ScaleCropGesture.ScaleListener zoomListener;
	/**
	 * Layer that deselectLayer marks for deletion; drawLayers skips it and removes it after the
	 * loop.
	 */
	private DrawableSticker pendingRemoval;

	public PhotoView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	private void init() {
		layers = new ArrayList<>();
		undoStack = new Stack<>();
		zoomController = new ScaleCropGesture();
		zoomController.setMinScale(0.5f);
	}

	private void notifyZoom() {
		if(zoomListener != null){
			// The scale is reported as a whole percent: a scale of 1.25 gives 125 and the text
			// "125%".
			int scale = (int) (zoomController.getScale() * 100);
			String scaleMessage = scale + "%";
			zoomListener.onScaleEvent(scaleMessage, scale);
		}
	}

	public void setZoomUpdate(ScaleCropGesture.ScaleListener l){
		zoomListener =  l;
	}

	public void setCanvasZoom(float scale) {
		if(zoomController != null){
			zoomController.setScale(scale);
		}
	}

	/**
	 * Reports whether redo has a layer to bring back.
	 */
	public boolean hasUndo() {
		return !undoStack.isEmpty();
	}

	public void redo() {
		if (undoStack.isEmpty()) return;
		DrawableSticker top = undoStack.pop();
		layers.add(top);
		selectedLayer = top;
		invalidate();
	}

	public void undo() {
		// Works on the combined list, so an uncommitted selection counts as the topmost layer and
		// is the one removed first.
		ArrayList<DrawableSticker> all = getAllLayers();

		if (all.isEmpty()) return;

		DrawableSticker last = all.get(all.size() - 1);
		all.remove(last);

		// layers is replaced by the remainder, so a selection that was never committed ends up
		// only on the stack.
		layers.clear();
		layers.addAll(all);

		undoStack.push(last);

		selectedLayer = null;

		invalidate();
	}

	public void updateData(){
		DrawableSticker s = selectedLayer;
		if(s != null){
			// Type 1 layers are TextSticker instances; initView is rerun so the sticker picks up
			// its current settings.
			if(s.getType() == 1){
				TextSticker text = (TextSticker)selectedLayer;
				if(text.state == null){
					System.out.println("PhotoView.updateData EVITANDO CRASH");
					text.initView(getContext());
					return;
				}

				boolean wasEnabled = text.state.isLocked();
				text.initView(getContext());
				boolean enabled = text.state.isLocked();
				// The listener is notified again only when the lock state changes across initView.
				if(enabled != wasEnabled){
					System.out.println("PhotoView.updateData RECRIANDO MENU");
					listener.onLayerSelected(selectedLayer);
				}
			}
		}
	}

	/**
	 * A selection not yet in layers is drawn above them all, so it is first put on top of layers.
	 */
	public void changeLayerOrder(LayerOrder sequence) {
		System.out.println("PhotoView.changeLayerSequence " + selectedLayer);
		if (selectedLayer != null) {
			if (!layers.contains(selectedLayer)) layers.add(selectedLayer);
			int current = layers.indexOf(selectedLayer);

			if (sequence == LayerOrder.SEND_TO_BACK) {
				layers.remove(selectedLayer);
				layers.add(0, selectedLayer);
			}
			else if (sequence == LayerOrder.BRING_TO_FRONT) {
				layers.remove(selectedLayer);
				layers.add(selectedLayer);
			}
			else if (sequence == LayerOrder.FORWARD) {
				// FORWARD swaps the layer with the one above it: with [A, B, C] and A selected, A
				// is removed and reinserted at index 1, giving [B, A, C]; the front layer is left
				// as it is.
				if (current < layers.size() - 1) {
					layers.remove(selectedLayer);
					layers.add(current + 1, selectedLayer);
				}
			}
			else if (sequence == LayerOrder.BACKWARD) {
				// BACKWARD mirrors this: with C at index 2 the list becomes [A, C, B]; the back
				// layer is left as it is.
				if (current > 0) {
					layers.remove(selectedLayer);
					layers.add(current - 1, selectedLayer);
				}
			}

			invalidate();
		}
	}

	public int getXOffset() {
		// Left edge of a centred 512 pixel canvas: a measured width of 1080 gives (1080 - 512) / 2
		// = 284.
		return (int) ((getMeasuredWidth() - 512) / 2f);
	}

	public int getYOffset() {
		return (int) ((getMeasuredHeight() - 512) / 2f);
	}

	public float dpToPx(float d) {
		// Scales by densityDpi / 160, so at 480 dpi 1 dp becomes 3 px.
		return d * (getResources().getDisplayMetrics().densityDpi / 160f);
	}

	private void drawBackground(Canvas canvas, boolean isSaving) {
		canvas.drawColor(0xF6FAF9);

		Paint p = new Paint();
		p.setStrokeWidth(dpToPx(1));
		p.setColor(this.getContext().getResources().getColor(R.color.image_frame_path_color));
		p.setStyle(Paint.Style.STROKE);
		p.setPathEffect(new DashPathEffect(new float[] { 15f, 5f }, 0f));
		// The background bitmap and the dashed 512 frame are screen guides only and are left out
		// when saving.
		if (!isSaving) {
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
				canvas.drawBitmap(backgroundBitmap, 0, 0, new Paint());
		}

		if (!isSaving)
			canvas.drawRect(0, 0, 512, 512, p);
	}

	private void drawLayers(Canvas canvas, boolean isSaving) {
		boolean isThereSelectedItem = false;
		// Each layer is drawn in its own try so a layer that throws is recorded to Crashlytics and
		// the rest of the frame still draws.
		for (DrawableSticker item : layers) {
			if (item != pendingRemoval) {
				try {
					item.draw(getContext(), canvas, isSaving);
				} catch (Exception ex) {
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
			if (!isThereSelectedItem && selectedLayer != null)
				isThereSelectedItem = item.equals(selectedLayer);
		}

		// The pending layer is removed only after the for-each loop, since removing it inside the
		// loop would throw a ConcurrentModificationException.
		if(pendingRemoval != null){
			layers.remove(pendingRemoval);
			pendingRemoval.clearState();
			pendingRemoval = null;
			System.out.println("PhotoView.executeDraw REMOVIDO");
		}
		// A selection not found in layers is drawn last, so it appears above all committed layers.
		if (selectedLayer != null && !isThereSelectedItem) {

			try {
				selectedLayer.draw(getContext(), canvas, isSaving);
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
			}

		}

	}

	@Override
	protected void onDraw (Canvas c){
		super.onDraw(c);
		// save and restore keep the zoom transform from leaking into later drawing on the same
		// canvas.
		c.save();
		if(zoomController != null){

			if (needsCenter) {
				zoomController.panX(-256);
				zoomController.panY(-256);
				needsCenter = false;
			}

			// The centre is set before the offset is read, so every frame, the first too, and
			// later gestures use the current measured size.
			zoomController.setCenter(getMeasuredWidth() / 2, getMeasuredHeight() / 2);

			PointF values = zoomController.getFocusOffset();

			c.scale(zoomController.getScale(), zoomController.getScale());
			c.translate(values.x, values.y);
		}

		drawBackground(c, false);
		drawLayers(c, false);
		c.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(zoomController != null){
			// Pinch zoom locks the controller until ACTION_UP, reports the new percentage and
			// redraws.
			ScaleCropGesture.TouchMode zoomMode = zoomController.onTouchEvent(event);
			if (zoomMode== ScaleCropGesture.TouchMode.ZOOM_LESS || zoomMode== ScaleCropGesture.TouchMode.ZOOM_MORE){
				zoomController.setLocked(true);
				notifyZoom();
				invalidate();
			}

			float x = event.getX();
			float y = event.getY();

			PointF values = zoomController.getFocusOffset();

			// Inverts the draw transform (scale, then translate): with scale 2 and offset x of
			// -100, a touch at x = 300 becomes 300 / 2 + 100 = 250 in canvas coordinates.
			event.setLocation(x/zoomController.getScale() - values.x, y/zoomController.getScale() - values.y );
		}

		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				selectLayerAt(event);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				dragSelected(event);
				break;
			case MotionEvent.ACTION_UP:
				if(selectedLayer != null){
					// On release the selected layer is placed at the final mapped touch point.
					selectedLayer.setPosition(event.getX(), event.getY());
					invalidate();
				}
		}
		if(action == MotionEvent.ACTION_UP) {
			if(zoomController != null)
				zoomController.setLocked(false);
		}

		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	private void selectLayerAt(MotionEvent event) {
		int ex = (int)event.getX();
		int ey = (int)event.getY();

		// While a type 5 layer is selected, a touch only resets it and does no hit test, so the
		// touch goes to that layer.
		if(selectedLayer != null && selectedLayer.getType() == 5){
			selectedLayer.reset();
			return;
		}

		// The current selection is tested first so it wins over committed layers that overlap it.
		if (selectedLayer != null && tryTouchLayer(selectedLayer, ex, ey)) return;

		// Searches from the end of layers, front to back, so the topmost layer under the finger is
		// chosen.
		for (int i = layers.size() - 1; i >= 0; --i) {
			DrawableSticker item = layers.get(i);
			if (tryTouchLayer(item, ex, ey)) {
				selectedLayer = item;
				listener.onLayerSelected(item);
				return;
			}
		}
		// A touch on empty canvas commits the current selection and clears it.
		commitSelection();

		if(listener != null)
			listener.onLayerSelected(null);
	}

	public void selectLayer(DrawableSticker layer){
		// A selection not yet committed goes into layers first, so adding or duplicating a layer
		// never drops the one being edited.
		commitSelection();
		selectedLayer = layer;
		layer.reset();
		if(listener != null)
			listener.onLayerSelected(selectedLayer);
	}

	/**
	 * On a hit it commits the previous selection into layers before switching, so the old
	 * selection is kept and becomes a committed layer.
	 */
	private boolean tryTouchLayer(DrawableSticker item, int eventX, int eventY) {
		if (item.containsPoint(getContext(), eventX, eventY)) {
			commitSelection();
			selectedLayer = item;
			selectedLayer.reset();
			invalidate();
			return true;
		}

		return false;
	}

	private void dragSelected(MotionEvent event) {
		float ex = event.getX();
		float ey = event.getY();

		if (selectedLayer != null) {
			selectedLayer.translate(ex, ey);
			invalidate();
		}
	}

	public void deselectLayer() {
		// The selection is not kept: it is removed from layers on the next drawLayers pass, and
		// clearState is called on it there.
		pendingRemoval = selectedLayer;
		selectedLayer = null;
		invalidate();
	}

	public void setBackgroundBitmap(Bitmap b) {
		backgroundBitmap = b;
	}

	public void setSelectedLayer(DrawableSticker layer){
		// The previous selection is unselected but not added to layers.
		if(selectedLayer != null)
			selectedLayer.unselect();

		selectedLayer = layer;
		selectedLayer.reset();

		listener.onLayerSelected(selectedLayer);
		invalidate();
	}

	public void restoreLayers(List<DrawableSticker> list) {
		System.out.println("PhotoView.addRestoredLayer l.size : " + list.size());
		// Appends without redrawing; the caller must invalidate for the restored layers to show.
		layers.addAll(list);
	}

	public List<DrawableSticker> getItems() {
		// Returns the live list, so changes made by a caller change what is drawn.
		return layers;
	}

	public void setListener(OnLayerSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the destination of a save: the Uri handed back to callers and the open stream the
	 * image bytes go to.
	 */
	private static class SaveTarget {
		Uri			uri = null;
		OutputStream	stream;
	}
	public static byte[] encodeWebp(Bitmap bitmap, int quality) {
		// getByteCount covers every row, so stride is the bytes per row: a 512 by 512 ARGB_8888
		// bitmap gives 1048576 / 512 = 2048.
		int size = bitmap.getByteCount();
		ByteBuffer buffer = ByteBuffer.allocate(size);

		bitmap.copyPixelsToBuffer(buffer);

		byte[] data = buffer.array();

		int stride = size / bitmap.getHeight();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The raw pixel buffer is passed with its size and stride to the libwebp RGBA encoder at
		// the given quality.
		byte[] encoded = com.google.webp.libwebp.WebPEncodeRGBA(data, width, height, stride, quality);

		return encoded;
	}

	public static SaveTarget createOutputTarget(Context context, String fileName, File file) throws Throwable {
		SaveTarget target = new SaveTarget();


		String mimeType = "image/webp";
		// From Android Q the image goes through MediaStore; before it, a plain file is written
		// into the given folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentResolver resolver = context.getContentResolver();

			String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
			String[] selectionArgs = new String[]{ fileName };
			// An image with the same display name is looked up and deleted so the new save
			// replaces it.
			Cursor cursor = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{ MediaStore.Images.Media._ID },
					selection,
					selectionArgs,
					null
			);

			if (cursor != null && cursor.moveToFirst()) {
				// Arquivo existe, obter sua URI e deletar
				long existingFileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				Uri existingFileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, existingFileId);
				int deletedRows = context.getContentResolver().delete(existingFileUri, null, null);

				if (deletedRows > 0) {
					System.out.println("Existing file deleted: " + fileName);
				} else {
					System.out.println("Failed to delete existing file: " + fileName);
				}
				cursor.close();
			}

			ContentValues values = new ContentValues();
			System.out.println("PhotoView.saveWithQuality android Q fileName : " + fileName);
			// The entry is placed under Pictures in a subfolder named after the given folder's
			// last path segment.
			String relativePath = Environment.DIRECTORY_PICTURES + File.separator + file.getName();
			System.out.println("PhotoView.saveWithQuality android Q file.getName() : " + fileName);
			System.out.println("PhotoView.saveWithQuality android Q mimeType : " + mimeType);
			System.out.println("PhotoView.saveWithQuality android Q relativePath : " + relativePath);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
			values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);

			target.uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			target.stream = context.getContentResolver().openOutputStream(target.uri);
			System.out.println("PhotoView.saveWithQuality android Q imageOutStream criado ");
		} else {

			// On older versions the folder is created if needed and any existing file with the
			// same name is deleted first.
			file.mkdirs();
			File output = new File(file.getPath(), fileName);

			if (output.exists()) output.delete();

			target.stream = new FileOutputStream(output);
			target.uri = Uri.fromFile(output);
		}

		return target;
	}

	public byte[] encodeWebpJni(Bitmap bitmap, int quality) throws Exception {

		try {
			// Any Throwable, such as a failed native load, makes this return null, and saveSticker
			// then falls back to Bitmap.compress.
			System.loadLibrary("webp");
			System.out.println("PhotoView.saveWithQuality CARREGOU JNI");
			return encodeWebp(bitmap, quality);
		} catch (Throwable e) {
			System.out.println("PhotoView.saveWithQuality NAO CARREGOU JNI");
		}
		return null;
	}

	public Uri saveSticker(File f, String fileName) throws Throwable {

		ImageSaver saver = new ImageSaver();

		// Renders only the layers, with isSaving true, onto a fresh transparent 512 by 512 bitmap;
		// the background is not drawn into the saved image.
		Bitmap stickerImage = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(stickerImage);

		drawLayers(cv, true);

		// The output entry is opened before encoding, so it exists even if every attempt fails;
		// the cleanup below removes it.
		SaveTarget target = createOutputTarget(this.getContext(), fileName, f);

		int quality = 100;
		int count = 0;
		// Qualities tried are 100, 81, 62, 43 and 24, one for each of the five attempts.
		int maxTries = 5;

		while (count < maxTries) {

			byte[] encoded = encodeWebpJni(stickerImage, quality);

			int fileSize = 0;

			boolean created = false;

			if(encoded != null && encoded.length > 0){

				// Sizes are in whole KB by integer division, so 102399 bytes counts as 99 and
				// passes, while 102400 bytes counts as 100 and is rejected.
				fileSize = encoded.length / 1024;
				if (fileSize < 100) {
					target.stream.write(encoded);
					target.stream.flush();
					target.stream.close();
					created = true;
				}

				if(created){
					System.out.println("PhotoView.save (METODO JNI)  QUALIDADE : " + quality + " ; fileSize :  " + fileSize + " iteracao : " + count);
					// The Uri is passed to ImageSaver once the stream is closed.
					saver.onImageSaved(this.getContext(), target.uri);
					return target.uri;
				}

				System.out.println("PhotoView.save (METODO JNI)  ITERACAO DESCARTADA : " + count + " ; TAMANHO DO ARQUIVO " + fileSize + " kb");

			}else{

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The fallback compresses once into memory to measure the size, and again into the
				// target stream only if that size fits.
				stickerImage.compress(Bitmap.CompressFormat.WEBP, quality, baos);

				fileSize = baos.size() / 1024;

				if ( fileSize < 100) {

					stickerImage.compress(Bitmap.CompressFormat.WEBP, quality, target.stream);
					target.stream.flush();
					target.stream.close();
					created = true;
				}

				if(created){

					saver.onImageSaved(this.getContext(), target.uri);
					System.out.println("PhotoView.save SALVOU (METODO TRADICIONAL)  QUALIDADE : " + quality + " ; fileSize (*expected) :  " + fileSize + " iteracao : " + count);
					return target.uri;
				}else{
					System.out.println("PhotoView.save (METODO TRADICIONAL) ITERACAO DESCARTADA : " + count + " ; TAMANHO DO ARQUIVO " + fileSize + " kb");
				}
			}

			//SE DEU COMPRESS NA MESMA ITERACAO E FOI CRIADO, JA RETORNA

			quality -= 19;

			count++;
		}

		// No quality fitted: the empty entry opened for it is closed and dropped.
		target.stream.close();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getContext().getContentResolver().delete(target.uri, null, null);
		else new File(target.uri.getPath()).delete();
		throw new IOException("ERROR 530. Please contact support@app.example");
	}

	public DrawableSticker getTempLayer() {
		return selectedLayer;
	}

	public void commitSelection() {
		// Adds the selection to layers only if it is missing, so committing twice never duplicates
		// it; the selection is cleared either way.
		if (selectedLayer != null) {
			if(!layers.contains(selectedLayer)){
				layers.add(selectedLayer);
			}else{
				System.out.println("PhotoView.unselectItem EVITANDO DUPLICAR");
			}
			selectedLayer.unselect();
		}

		this.selectedLayer = null;
	}

	public boolean hasLayers() {
		return !getAllLayers().isEmpty();
	}

	public ArrayList<DrawableSticker> getAllLayers() {
		// Works on a copy, so callers may change the result without touching layers.
		ArrayList<DrawableSticker> l = new ArrayList<>(layers);

		DrawingView d = getDrawView();
		// A type 5 layer with nothing drawn is left out, so hasLayers ignores an empty drawing.
		if(d != null && d.isEmpty()){
			System.out.println("PhotoView.getAllLayers drawingView.isEmpty() : "+d.isEmpty());
			l.remove(d);
		}
		DrawableSticker t = this.selectedLayer;
		// A selection already in layers is not added again.
		if(t == null || layers.contains(t))
			return l;

		if(selectedLayer.getType() == 5 && d == null)
			return l;

		// An uncommitted type 5 selection is added only when something has been drawn on it; any
		// other uncommitted selection is always added.
		if(selectedLayer.getType() == 5 && d != null && !d.isEmpty()){
			l.add(selectedLayer);
			return l;
		}

		if(selectedLayer.getType() != 5){
			l.add(selectedLayer);
		}

		return l;
	}

	public DrawingView getDrawView(){
		// A selected type 5 layer takes priority over one already in layers; otherwise the first
		// type 5 layer in layers is returned, or null.
		DrawableSticker t = selectedLayer;
		if(t != null && t.getType() == 5)
			return (DrawingView)selectedLayer;

		for(DrawableSticker dr : layers)
			if(dr.getType() == 5)
				return (DrawingView)dr;

		return null;
	}

	public int getStartX() {
		return 0;
	}

	public int getStartY() {
		return 0;
	}

	public void setDrawing(boolean val) {

		System.out.println("PhotoView.setDrawing drawing ? " + val);
		DrawingView draw = getDrawView();
		// With no drawing layer, a new one is created, started, and selected through selectLayer,
		// which commits any earlier selection first.
		if (val && draw == null){
			draw = new DrawingView();
			draw.setView (this);
			draw.startNeon();

			this.selectLayer(draw);
			selectedLayer = draw;
			System.out.println("PhotoView.setDrawing TRUE criando novo draw");
		}else if(val && draw != null) {
			draw.setView(this);
			selectedLayer = draw;
			listener.onLayerSelected(selectedLayer);
			System.out.println("PhotoView.setDrawing TRUE. "   );

		}else{
			System.out.println("PhotoView.setDrawing SEM ACAO");
		}

	}

}
