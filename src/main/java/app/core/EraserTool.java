/*
 * Erases a layer's bitmap by lowering pixel alpha along the path of touch moves, and keeps a short
 * history of full-bitmap pixel snapshots for undo and redo. Calls follow a stroke: beginStroke
 * resets per-stroke state, eraseAt maps each touch into bitmap pixels and erases the segment from
 * the previous point, and endStroke records a snapshot if any pixel became fully transparent. All
 * erasing edits the shared array dstArray, which is then copied back to the bitmap. When native
 * code is available it does the erasing; otherwise a Java Bresenham stamp is used.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import br.com.blackmountain.util.filters.NativeFilter;

import app.drawing.Layer;
import app.drawing.LayerState;

import java.util.ArrayList;
import java.util.List;

public class EraserTool {
	
	/**
	 * Working copy of the layer pixels in row-major order (index = y * width + x); restoreArray
	 * overwrites it so later strokes continue from a restored state.
	 */
	private int[] dstArray;
	/**
	 * Pixels as they were at the first createBackup call; restoreBitmap returns the layer to this
	 * state.
	 */
	private int[] backupArray;
	/**
	 * (0,0) means no previous point: eraseAt only records the first touch of a stroke and starts
	 * erasing at the second.
	 */
	private Point lastTouch = new Point(0,0);
	private int affectedPixels = 0;
	/**
	 * The entry at undoIndex - 1 is the state on screen; entries from undoIndex up are redo
	 * states.
	 */
	private List<int[]> undoActions = new ArrayList<>();
	private int undoIndex = 0;
	/**
	 * storeAction keeps at most this value plus one snapshots, so with 3 the list never exceeds 4
	 * entries.
	 */
	private int LIMITE_ACOES_DESFAZER = 3;
	
	
	class EraserMove{
		
		public EraserMove(int xStart,int xEnd,int yStart,int yEnd,int radius){
			this.xStart = xStart;
			this.xEnd = xEnd;
			this.yStart = yStart;
			this.yEnd = yEnd;
			this.radius = radius;
		}
		int xStart,xEnd;
		int yStart,yEnd;
		int radius;
	}
	
	class UndoEraserData{
		
		public List<EraserMove> actions = new ArrayList<>();
		
	}

	
	/**
	 * Removes entries at positions undoIndex and above, so the next snapshot becomes the newest.
	 * Example: size 4 and undoIndex 2 removes entries 3 and 2. With undoIndex 0 nothing is
	 * removed.
	 */
	private void apagarRedos(){
		System.out.println("EraserEffect.apagarRedos undoIndex : "+undoIndex+" : undoActions.size() "+undoActions.size());
		if(undoIndex - 1 >=0){
			for(int i = undoActions.size() - 1 ; i >=  undoIndex ; i--){//REMOVE OS DADOS NAO NECESSARIOS
				undoActions.remove(i);
			}
		}
	}

	/**
	 * The body runs only while dstArray is null, so both arrays are sized and filled from the
	 * bitmap seen on the first call.
	 */
	private void createBackup(Layer l){
		Bitmap bitmap = l.getBitmap();
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		if(dstArray == null){
			dstArray = new int[width * height];
			backupArray = new int[dstArray.length];
			bitmap.getPixels(dstArray, 0, width, 0, 0, width, height);
			System.arraycopy(dstArray,0,backupArray,0,dstArray.length);
			System.out.println("EraserEffect.createBackup BACKUP INICIAL CRIADO COM SUCESSO");
		}
	}

	private void executeEraserv2(Layer l, int radius, int xStart, int yStart, int xEnd, int yEnd) {
		Bitmap bitmap = l.getBitmap();
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		createBackup(l);
		if(NativeFilter.check()){
			if(LayerState.ERASER_MODE_AUTOMATIC){
				// Example: THRESHOLD 2 gives a flood threshold of 1000, starting at the newest
				// touch.
				int threshold = LayerState.THRESHOLD*500;
				System.out.println("EraserEffect.executeEraserv2 LayerState.THRESHOLD : "+LayerState.THRESHOLD);
				affectedPixels = affectedPixels + NativeFilter.NativeFloodEraser(width, height, dstArray, dstArray.length, xStart, yStart,threshold);
			}else{
				affectedPixels = affectedPixels + NativeFilter.NativeAlphaFill(width, height, dstArray, dstArray.length,xStart,yStart, xEnd, yEnd, radius);
			}
		}else{
			alphaApply(xStart, yStart, xEnd, yEnd, width, height, dstArray, dstArray.length, radius);
		}
		// The bitmap changes only here, after the whole segment has been erased in dstArray.
		bitmap.setPixels(dstArray, 0, width, 0, 0, width, height);
	}
	
	/**
     * Returns the PointF object representing the touched point adjusted to sources bitmap
     *
     * @param x     the touch x coordinate
     * @param y     the touch y coordinate
     * @param layer the layer being touched
     * @return the point touched adjusted to the source's bitmap
     */
    private PointF getTouchPoint(float x, float y, Layer layer) {
        // Build mapping matrix
        Matrix matrix = new Matrix();
        LayerState layerState = layer.getState();
        Rect bounds = layer.getBounds();

        // The pivot is the centre of the bounds in layer-local coordinates; width() / 2 is integer
        // division, so a width of 101 gives 50.
        float cx = bounds.width() / 2;
        float cy = bounds.height() / 2;
        matrix.setRotate(-layerState.getRotation(), cx, cy);

        // Map touch point to bitmap
        float[] touch = {x - bounds.left, y - bounds.top};
        // The bounds origin is subtracted first, so the inverse rotation acts on a point local to
        // the layer.
        matrix.mapPoints(touch);

        return new PointF(touch[0], touch[1]);
    }
	
	public void beginStroke(){
		System.out.println("EraserEffect.actionDown");
		lastTouch.x = 0;
		lastTouch.y = 0;
		affectedPixels = 0;
	}
	
	public void endStroke(Layer l){
		System.out.println("EraserEffect.actionUp affectedPixels : "+affectedPixels);
		// A stroke that turned no pixel fully transparent leaves the history unchanged, even if it
		// lowered some alpha values.
		if(affectedPixels > 0){
			storeAction(l);
		}
		lastTouch.x = 0;
		lastTouch.y = 0;
	}
	
	// Bresenham line: applies the eraser brush at every point between the two positions
	void alphaApply(int x0, int y0, int x1, int y1, int width, int height, int[] inPixels, int sizeOfArray, int radius) {
    	// err tracks the distance from the ideal line. Each loop moves x, y or both by one, so the
    	// brush is stamped at every point, ends included. Example: (0,0) to (3,1) stamps (0,0),
    	// (1,0), (2,1), (3,1).
    	int dx = Math.abs(x1-x0), sx = x0<x1 ? 1 : -1;
    	int dy = Math.abs(y1-y0), sy = y0<y1 ? 1 : -1; 
    	int err = (dx>dy ? dx : -dy)/2, e2;
    	for(;;){
		  alphaFillExecute(width, height, inPixels, sizeOfArray, x0, y0, radius);
    	  if (x0==x1 && y0==y1) break;
    	  e2 = err;
    	  if (e2 >-dx) { err -= dy; x0 += sx; }
    	  if (e2 < dy) { err += dx; y0 += sy; }
    	}
	}

    void alphaFillExecute(int width, int height, int[] image, int sizeOfArray,int px,int py,int radius) {

        double maxDistance = radius * radius; 

        int x1 = -radius;
        int x2 = radius;

        int y1 = x1;
        int y2 = x2;
        
        // Scans the square of offsets and keeps those inside the circle. Points outside the bitmap
        // are skipped, so a brush at an edge is clipped.
        for (int j = y1; j <= y2; j++){
        	
            for (int i = x1; i <= x2; i++) {

                double distance = i * i + j * j;
                if (distance > maxDistance) { continue; }

                int x = px + i;
                int y = py + j;

                if(x >= 0 && x < width && y >= 0 && y < height ){

					// The reduction is 55 at the centre and drops linearly with squared distance,
					// reaching 0 at about 0.46 of the radius. Example, radius 10: offset (4,0)
					// gives 55 - 40.8 = 14.2, and (5,0) gives 0.
					double reductionFactor = Math.max(255 - 255 * distance / maxDistance-200, 0);
                    int index = getPosition(x, y, width);
                    
                    if (index < 0 || index > sizeOfArray)
						continue;

                    int color = image[index];
                    
                    int r = getRed(color);
                    int g = getGreen(color);
                    int b = getBlue(color);
                    int a = getAlpha(color);
                                        
                    int result = (int) Math.max(a - reductionFactor, 0);
                    image[index] = colorFromARGB(result, r, g, b);
                    
                    // A pixel counts only on the stamp that takes it from visible to alpha 0.
                    if(result == 0 && result != a){
						affectedPixels++;
					}
                }

            }
        }
    }
    
    public boolean canRedo(){

		System.out.println("EraserEffect.canRedo undoIndex : "+undoIndex+" ; undoActions.size() : "+undoActions.size());

		return undoIndex < undoActions.size();
	}
    
    public boolean canUndo() {
		// Undo restores the snapshot before the current one, so at least two must lie below
		// undoIndex.
		return undoIndex > 1;
	}

    int colorFromARGB(int a, int r, int g, int b) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }
    
    public void release() {
		dstArray = null;
		backupArray = null;
		if(undoActions != null){
			undoActions.clear();
    	}
		undoActions = null;
	}

    public void eraseAt(Layer layer, float currentX, float currentY, int brush) {
		PointF touchPoint = getTouchPoint(currentX, currentY, layer);
		// Dividing by the layer scale turns the offset into bitmap pixels, and the cast truncates.
		// Example: 300 at scale 2 gives 150.
		int virtualTouchX = (int) (touchPoint.x / layer.getState().getScaleX());
        int virtualTouchY = (int) (touchPoint.y / layer.getState().getScaleY());
		// A touch that maps exactly to (0,0) also looks like the start of a stroke.
		if(lastTouch.x == 0 && lastTouch.y == 0){
			lastTouch.x = virtualTouchX;
			lastTouch.y = virtualTouchY;
		}else{			
			executeEraserv2(layer, brush , virtualTouchX, virtualTouchY, lastTouch.x, lastTouch.y);
			lastTouch.x = virtualTouchX;
			lastTouch.y = virtualTouchY;
			
		}
	}
    
    public int getAffectedPixels() {
		return affectedPixels;
	}

    int getAlpha(int color) {
        // The unsigned shift keeps alpha in 0..255; a signed shift would make opaque colours
        // negative.
        return (color & 0xff000000) >>> 24;
    }

    int getBlue(int color) {
        return (color & 0x000000ff);
    }
    
    int getGreen(int color) {
        return (color & 0x0000ff00) >> 8;
    }
    
    public  Point getLastPoint() {
		// Returns the field itself, so a caller changing it moves where the next segment starts.
		return lastTouch;
	}
    
    int getPosition(int px, int py, int width) {
        return py * width + px;
    }

    int getRed(int color) {
        return (color & 0x00ff0000) >> 16;
    }

    public void redo(Bitmap current){
		System.out.println("EraserEffect.redo undoIndex : "+undoIndex+" undoActions : "+undoActions.size());
		// Example: with size 3 and undoIndex 2, entry 2 is restored and undoIndex becomes 3.
		if(undoIndex < undoActions.size()){
			int[] lastPixels = undoActions.get(undoIndex);
			restoreArray(current, lastPixels);
			undoIndex++;
		}
	}
    
    public void restoreArray(Bitmap current, int[] array){
    	// dstArray must already exist and have the snapshot's length.
    	if(current == null || array == null){
    		return;
    	}
    	int bitmapWidth = current.getWidth();
		int bitmapHeight = current.getHeight();
		current.setPixels(array, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		System.arraycopy(array,0,dstArray,0,dstArray.length);
    }
    
    public void restoreBitmap(Layer l){
		restoreArray(l.getBitmap(), backupArray);
		// The history then holds only the restored state, with undoIndex 1, so canUndo is false
		// until the next snapshot.
		undoActions.clear();
		undoIndex = 0;
		storeAction(l);
	}
    
    public void storeAction(Layer layer){
    	Bitmap bitmap = layer.getBitmap();
		createBackup(layer);
    	if(backupArray != null && bitmap != null){
    		int[] pixels = new int[backupArray.length];
    		int w = bitmap.getWidth();
        	int h = bitmap.getHeight();
			layer.getBitmap().getPixels(pixels, 0, w, 0, 0, w, h);
    		apagarRedos();	    		
    		// Example: with [s0, s1, s2, s3] and undoIndex 4, s0 is dropped and s4 appended,
    		// leaving undoIndex 4.
    		if(undoActions.size() >= LIMITE_ACOES_DESFAZER+1){
    			undoActions.remove(0);
    		}
    		undoActions.add(pixels);
			undoIndex = undoActions.size();
    	}
	}
    
    public void undo(Bitmap current) {		
		// Example: undoIndex 3 restores entry 1 and leaves undoIndex 2, so redo can reapply entry
		// 2.
		if(undoIndex - 2 >= 0){
			restoreArray(current, undoActions.get(undoIndex - 2));
			undoIndex--;
		}
	}
}
