/*
 * Keeps one image sticker on an editing canvas: a bitmap plus a LayerState with its position,
 * scale, rotation, flip, colour adjustments and selection, which it draws, hit-tests and changes
 * by touch. A gesture starts in containsPoint, which records the start point and may pick one of
 * eight handles (and, on a selected layer, open an activity sheet for handles 0, 2, 4 and 6).
 * translate or ACTION_MOVE then sends each drag step to the eraser, to resizeByHandle or to
 * moveBy, each working from the previous point kept in touchX and touchY. setPosition or ACTION_UP
 * ends the gesture. The bitmap can be written as WEBP with saveToFile and found again through
 * MediaStore, and getBounds needs setBitmap to have been called first.
 */
package app.drawing;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.activity.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.gallery.StickerTemplateActivityFolder;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CropShape;

import app.core.AngleUtils;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import app.core.EraserTool;
import app.core.HueUtil;
import app.core.ImageSaver;
import app.editor.LayerOptionsFragment;
import app.models.CropResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Layer implements Parcelable, DrawableSticker
{
    public static final Creator<Layer> CREATOR = new Creator<Layer>()
    {
        @Override
        public Layer createFromParcel(Parcel in)
        {
            return new Layer(in);
        }

        @Override
        public Layer[] newArray(int size)
        {
            return new Layer[size];
        }
    };
    /**
     * Static, so it is computed once from the first Context given to getDensity and then shared by
     * every layer.
     */
    private static Float density;
    /**
     * Null until a gesture is seeded; moveBy and resizeByHandle subtract these values, so
     * containsPoint, ACTION_DOWN or translate has to set them first.
     */
    private transient Float touchX = null;  // Posição X anterior
    private transient Float touchY = null;  // Posição Y anterior
    private transient CropResult cropResult = null;  // recorte capturado para cálculo de formas
    private String path; // caminho para salvar o bitmap
    private LayerState state = null; // estado
    /**
     * -1 means no handle, so a drag moves the layer; 0 to 7 follow the order of
     * computeHandleRects, clockwise from the top-left corner.
     */
    private transient int activeHandle = -1; // Índice do handle ativo
    /**
     * Set on the first resize step of a drag; only its right and bottom edges are read, as the
     * fixed anchor for the left and top handles.
     */
    private transient Rect startRect = null; // retângulo original ao iniciar o resize
    private transient Bitmap bitmap; // sticker bitmap
    /**
     * drawControls fills only slots 0, 2, 4 and 6, so the edge-middle handles get no icon and stay
     * invisible, though they can still be hit.
     */
    private final transient Bitmap[] handleIcons = new Bitmap[8]; // ícones de cada controle
    private EraserTool eraser = null; // ferramenta de borracha do layer
    // cor da borda de seleção e dos elementos de controles (handle)
    private Integer borderColor = null;
    /**
     * Weak, so a layer does not keep the activity alive. It stays null for layers built without an
     * activity, and then containsPoint runs no handle actions.
     */
    private transient WeakReference<EditionActivity> activityRef;

    /**
     * Type 2 is one that the duplicate handle in containsPoint treats like type 3, duplicating
     * through addTempLayerBitmap.
     */
    public Layer()
    {
        state = new LayerState();
        state.type = 2;
    }

    public Layer(EditionActivity activity)
    {
        state = new LayerState();
        state.type = 2;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only state and cropResult are parceled. Bitmap, path, eraser and border color are not, so an
     * unparceled layer needs setBitmap before getBounds or draw.
     */
    protected Layer(Parcel in)
    {
        state = in.readParcelable(LayerState.class.getClassLoader());
        cropResult = in.readParcelable(CropShape.class.getClassLoader());
    }

    /**
     * Any earlier eraser is replaced, and the layer is stored in the new one before any stroke
     * begins.
     */
    private void startEraser()
    {
        System.out.println("Layer.startEraser");
        eraser = new EraserTool();
        eraser.storeAction(this);
    }

    /**
     * Once eraser is null, translate and onTouchEvent go back to moving or resizing the layer.
     */
    private void stopEraser()
    {
        System.out.println("Layer.stopEraser ");
        if (eraser != null)
        {
            System.out.println("Layer.stopEraser OK");
            eraser.release();
        }

        eraser = null;
    }

    /**
     * Each call applies the finger movement since the last call to the scale and position that the
     * active handle controls. Left and top handles keep the opposite edge fixed, and right and
     * bottom handles keep the top-left corner fixed.
     */
    private void resizeByHandle(float x, float y)
    {
        // se for null ; salva o retângulo original
        if(startRect == null)
        {
            startRect = getBounds();
            return;  // sai sem ter ajustado os bounds
        }

        final Rect bounds = getBounds(); // retângulo atual

        // deslocamento desde o último toque
        final float dx = x - touchX;
        final float dy = y - touchY;

        // mX and mY are the new top-left corner after the finger's shift.
        float nX = state.getX();
        float nY = state.getY();
        float mX = nX + dx;
        float mY = nY + dy;

        // Novo scale baseado na distância entre a âncora e o ponto oposto
        // a âncora e -X, -Y
        final float sX = ((startRect.right - mX) / bitmap.getWidth());
        final float sY = ((startRect.bottom - mY) / bitmap.getHeight());

        // o not anchor é o +X, +Y
        final float srW = ((bounds.right + dx) - nX) / bitmap.getWidth();
        final float srH = ((bounds.bottom + dy) - nY) / bitmap.getHeight();

        // Corner handles combine two edge rules. Handle 2 uses the right-edge width together with
        // the bottom-anchored top, and handle 6 uses the bottom-edge height together with the
        // right-anchored left.
        switch (activeHandle)
        {
            case 0: // canto superior esquerdo
                state.setY((int)mY);
                state.setScaleY(sY);
                state.setX((int)mX);
                state.setScaleX(sX);
                break;
            case 1: // topo
                state.setY((int)mY);
                state.setScaleY(sY);
                break;
            case 2: // canto superior direito
                state.setScaleX(srW);
                state.setY((int)mY);
                state.setScaleY(sY);
                break;
            case 3: // direita
                state.setScaleX(srW);
                break;
            case 4: // canto inferior direito
                state.setScaleX(srW);
                state.setScaleY(srH);
                break;
            case 5: // base
                state.setScaleY(srH);
                break;
            case 6: // canto inferior esquerdo
                state.setScaleY(srH);
                state.setX((int)mX);
                state.setScaleX(sX);
                break;
            case 7: // esquerda
                state.setX((int)mX);
                state.setScaleX(sX);
                break;
            default:
                break;
        }

        // The previous point moves only after a real resize step, so the next dx and dy cover just
        // the new movement.
        touchX = x;
        touchY = y;
    }

    /**
     * Draws the dashed selection box and centres a scaled icon in each handle square; the squares
     * themselves are not drawn. The four icons are decoded and scaled again on every call.
     */
    private void drawControls(Context context, Canvas canvas, Layer layer)
    {
        if(borderColor == null)
        {
            borderColor = ContextCompat.getColor(context, R.color.gray_dusty);
        }

        final Paint paint = new Paint();
        // 5 pixels on and 10 off, with a stroke width of twice the cached density.
        final float[] dashPattern = {5, 10};
        paint.setPathEffect(new DashPathEffect(dashPattern, 0));
        paint.setStrokeWidth( (getDensity(context) * 2F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);

        final Rect bounds = layer.getBounds();

        canvas.drawRect(bounds, paint);

        final List<Rect> handles = computeHandleRects(context, layer);

        handleIcons[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_delete_layer);
        handleIcons[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_rotate_layer);
        handleIcons[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_duplicate_layer);
        handleIcons[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_resize_layer);

        // The index follows the handle order, so delete sits at the top-left, rotate at the
        // top-right, duplicate at the bottom-right and resize at the bottom-left. These are the
        // same indices that containsPoint acts on.
        int index = 0;
        // desenha os ícones dentro dos handles
        for (final Rect handle : handles)
        {
            Bitmap icon = handleIcons[index];

            if (icon != null)
            {
                icon = scaleHandleIcon(context, icon);

                int left = handle.centerX() - icon.getWidth()  / 2;
                int top  = handle.centerY() - icon.getHeight() / 2;

                if(!icon.isRecycled())
                {
                    canvas.drawBitmap(icon, left, top, null);
                }
            }
            index++;
        }
    }

    /**
     * Returns a square of side 2*half centred on (cx, cy).
     */
    private Rect createHandleRect(int cx, int cy, int half)
    {
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }

    /**
     * Handle centres sit HALF outside the box: corners are shifted outward on both axes, and edge
     * middles are shifted outward across their own edge. HALF is the smaller of density*5 and 5%
     * of the shorter side. Example: a 200x100 layer gives w 10 and h 5, so HANDLE is 5, and with
     * density 4 the cap is 20, so HALF is 5.
     */
    private List<Rect> computeHandleRects(Context context, Layer layer)
    {
        Rect r = layer.getBounds();
        LayerState state = layer.getState();

        int left = state.getX();
        int right = left + r.width();
        int top = state.getY();
        int bottom = top + r.height();

        // limita o handle para que ele não varie muito o tamanho
        final float val = 0.05f;
        // Max minus min gives a positive size even when a negative scale puts right before left.
        int handleSize = Math.max(right, left) - Math.min(right, left);  // w
        int w = (int)( (handleSize * val) );

        handleSize = Math.max(bottom, top) - Math.min(bottom, top); // h
        int h = (int)( (handleSize * val));

        int HANDLE = Math.min(w, h); // pega o menor dos dois

        final int HALF = (int) (Math.min(getDensity(context) * 5F, HANDLE)); // meia-largura do handle

        List<Rect> handles = new ArrayList<>();
        // cantos e meios das bordas
        handles.add(createHandleRect(left - HALF, top - HALF, HALF)); // TL
        handles.add(createHandleRect((left + right) / 2, top - HALF, HALF)); // T
        handles.add(createHandleRect(right + HALF, top - HALF, HALF)); // TR
        handles.add(createHandleRect(right + HALF, (top + bottom) / 2, HALF)); // R
        handles.add(createHandleRect(right + HALF, bottom + HALF, HALF)); // BR
        handles.add(createHandleRect((left + right) / 2, bottom + HALF, HALF)); // B
        handles.add(createHandleRect(left - HALF, bottom + HALF, HALF)); // BL
        handles.add(createHandleRect(left - HALF, (top + bottom) / 2, HALF)); // L

        return handles;
    }

    /**
     * All handles are the same size, so handleSize is four times HALF. The loop keeps the last
     * index within d, not the nearest one. Example: HALF 5 gives 20, and a 200x100 layer gives
     * MAX_DISTANCE 100, whose integer quarter is 25, so d is 20. When HALF is 0, d is 0 and no
     * handle can match.
     */
    private int findClosestHandle(int x, int y, List<Rect> handles, final int MAX_DISTANCE)
    {
        final int handleSize = (Math.max(handles.get(0).right, handles.get(0).left) - Math.min(handles.get(0).right, handles.get(0).left)) * 2;

        final double d = Math.min(MAX_DISTANCE / 4, handleSize);
        int idx = -1;
        for (int i = 0; i < handles.size(); i++)
        {
            final Rect r = handles.get(i);
            final double distance = AngleUtils.distance(r.centerX(), r.centerY(), x, y); // calcula a distância entre o ponto inicial (centro) e outro localizado em X ; Y

            if (distance < d && distance < Double.MAX_VALUE)
            {
                idx = i;
            }
        }

        return idx;
    }

    /**
     * Every later call returns the cached value, whatever Context it is given.
     */
    private float getDensity(Context context)
    {
        if(density == null)
        {
            density = ActivityHelper.getDp(context.getResources(), 2F);
        }

        return density;
    }

    /**
     * Makes a new square bitmap of side 16*density on each call.
     */
    private Bitmap scaleHandleIcon(Context context, Bitmap original)
    {
        final float density = getDensity(context);

        int targetSize = (int)(16 * density);

        return Bitmap.createScaledBitmap(original, targetSize, targetSize, true);
    }

    /**
     * A miss leaves the previous active handle as it was; only a hit changes it.
     */
    private int hitHandle(Context context, PointF p, int MAX_DISTANCE)
    {
        List<Rect> handles = computeHandleRects(context, this);

        int idx = findClosestHandle((int)p.x, (int)p.y, handles, Math.abs(MAX_DISTANCE));

        if (idx != -1)
        {
            setActiveHandle(idx);
        }

        return idx;
    }

    /**
     * Example: if touchX is 100 and absx is 103.6, then dx = round(3.6) = 4. Saving the new point
     * afterwards means each call moves the layer by only the change since the last call.
     */
    private void moveBy(float absx, float absy) // move o layer
    {
        final int oldX = state.getX(); // passa posição x e y atual
        final int oldY = state.getY();

        final int dx = Math.round(absx - touchX); // passa posição x e y na tela (deslocamento relativo)
        final int dy = Math.round(absy - touchY);

        state.setX(oldX + dx);
        state.setY(oldY + dy);

        touchX = absx;
        touchY = absy;
    }

    /**
     * Decodes the file at path as a mutable ARGB_8888 bitmap with alpha turned on, so transparent
     * pixels survive. It does not set this.bitmap, so callers need setBitmap. It returns null when
     * the file can't be decoded.
     */
    public Bitmap loadBitmap()
    {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inMutable = true;

        final Bitmap b = BitmapFactory.decodeFile(path, opts);
        if(b == null)
        {
            return null;
        }

        b.setHasAlpha(true);
        return b;
    }

    /**
     * Returns null when no saved file matches or the Uri can't be read.
     */
    public Bitmap loadFromMediaStore(ContentResolver resolver)
    {
        Bitmap bitmap = null;
        try
        {
            Uri uri = findContentUri(resolver);
            bitmap = uri == null ? null : MediaStore.Images.Media.getBitmap(resolver, uri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void unselect() // apenas deseleciona a imagem (o layer)
    {
        state.setSelected(false);
    }

    /**
     * Stores the layer in the eraser outside a stroke; it does nothing when erasing is off.
     */
    public void notifyEraser()
    {
        if(eraser != null)
        {
            eraser.storeAction(this);
        }
    }

    /**
     * Compresses the bitmap to WEBP at quality 100 in memory and writes it in one call. On Android
     * Q and later it goes through a new MediaStore entry under Pictures/StickerTemplates/<folder
     * name>/; on older versions it goes straight to a file. bitmap must not be null.
     */
    public void saveToFile(Context context) throws Throwable
    {
        ImageSaver saver = new ImageSaver();

        String fileName = saver.generateName() + ".webp";

        File bitmapsDir = StickerTemplateActivityFolder.getBitmapsDir();

        if(!bitmapsDir.exists())
        {
            bitmapsDir.mkdirs();
        }

        OutputStream fOut;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // path gets the plain directory path even on this branch, and findContentUri later
            // matches the MediaStore row by its file name.
            path = bitmapsDir+"/"+fileName;

            ContentValues values = new ContentValues();
            String relativeLocation = Environment.DIRECTORY_PICTURES + "/StickerTemplates/" + bitmapsDir.getName() + "/";
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

            final Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fOut = context.getContentResolver().openOutputStream(uri);
        }
        else
        {
            path = bitmapsDir+"/"+fileName;
            File file = new File(path);
            fOut = new FileOutputStream(file);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);

        fOut.write(stream.toByteArray());

        fOut.flush();
        fOut.close();
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Turning erasing on always makes a new EraserTool; turning it off releases the current one.
     */
    public void setErasing(boolean active)
    {
        if(active)
        {
            startEraser();
        }
        else
        {
            stopEraser();
        }
    }

    public void setCropResult(CropResult result)
    {
        cropResult = result;
    }

    public void setActiveHandle(int active)
    {
        activeHandle = active;
    }

    /**
     * The uri is transient for Java serialization, but LayerState writes it to parcels.
     */
    public void setUri(Uri uri)
    {
        state.uri = uri;
    }

    /**
     * The state object is shared by reference; the rotate and resize sheets opened by
     * containsPoint are given this same object.
     */
    public void setState(LayerState state)
    {
        this.state = state;
    }

    public void flip()
    {
        state.toggleFlip();
    }

    /**
     * Besides testing the hit, this has side effects. A touch near a handle makes it the active
     * handle, and handles 0, 2, 4 and 6 immediately open delete, rotate, duplicate or resize UI.
     * That happens only when the layer was built with an activity and is selected.
     */
    @Override
    public boolean containsPoint(Context context, int px, int py)
    {
        // verifica se tocou em cima de uma área do layer (para controle ou simplesmente selecioná-la)

        // verifica se o toque está dentro do layer ou de seus controles
        final Rect bounds = getBounds();
        // Min and max put the edges in order when a negative scale reverses the rectangle; the
        // strict comparisons leave the edges themselves out.
        final int left = Math.min(bounds.left, bounds.right);
        final int right = Math.max(bounds.left, bounds.right) ;
        final int top = Math.min(bounds.top, bounds.bottom);
        final int bottom = Math.max(bounds.top, bounds.bottom);

        final boolean inside = (px > left && px < right && py > top && py < bottom);
        // Incluir controles
        final Rect imageBounds = getBounds();
        float x = px, y = py;
        // The shorter side of the layer limits how far a touch may be from a handle; hitHandle
        // also makes the handle it finds the active one.
        final int MAX_DISTANCE = Math.min(imageBounds.width(), imageBounds.height());
        final int handleIndex = hitHandle(context, new PointF(x, y), MAX_DISTANCE);

        // verifica qual controle tocou e executa a operação adequada
        EditionActivity activity = null;

        // Handle actions run only for a selected layer that has an activity; an unselected layer
        // is only hit-tested.
        if(activityRef != null && state.isSelected())
        {
            activity = activityRef.get();

            if(handleIndex == 0) // deleta camada
            {
                if(activity != null)
                {
                    activity.showDeleteLayerDialog();
                }
            }
            else if(handleIndex == 2) // rotate
            {
                if(activity != null)
                {
                    LayerOptionsFragment.showRotateSheet(activity, state);
                }
            }
            else if(handleIndex == 4) // duplicate
            {
                if(activity != null)
                {
                    // Types 2 and 3 are duplicated through addTempLayerBitmap, type 4 through
                    // duplicateShapeLayer and type 1 through duplicateTextLayer; any other type
                    // does nothing.
                    if(getType() == 2 || getType() == 3)
                    {
                        activity.addTempLayerBitmap();
                    }
                    else if(getType() == 4)
                    {
                        activity.duplicateShapeLayer();
                    }
                    else if(getType() == 1)
                    {
                        activity.duplicateTextLayer();
                    }
                }
            }
            else if(handleIndex == 6) // resize
            {
                if(activity != null)
                {
                    LayerOptionsFragment.showResizeSheet(activity, state);
                }
            }
        }

        // verifica se apenas tocou no layer ou no controle
        final boolean hit = ( inside || handleIndex != -1 );

        // On a hit the touch becomes the previous point, so the first translate or move step gives
        // a delta of zero.
        if(hit)
        {
            touchX = x;
            touchY = y;

            // Starts an eraser stroke for this touch; later eraseAt calls add to it.
            if (eraser != null)
            {
                int w = bounds.width();
                float radius = state.getEraserRadius();
                w = (int) (w * radius);

                int h = bounds.height();
                radius = state.getEraserRadius();
                h = (int) (h * radius);

                int diameter = Math.max(w, h);
                eraser.beginStroke();
            }

            // Even if a handle was near, an unselected layer moves when dragged instead of
            // resizing.
            if (!state.isSelected())
            {
                setActiveHandle(-1);
            }
        }

        return hit;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order must match Layer(Parcel): state first, then cropResult.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(state, flags);
        dest.writeParcelable(cropResult, flags);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Builds the bitmap-to-canvas matrix as flip, then scale, then translate, and rotates the
     * canvas about the centre of the unrotated bounds. It draws directly when the colours are
     * neutral, and otherwise through a colour-filtered offscreen copy.
     */
    @Override
    public void draw(Context context, Canvas canvas, boolean isFinalDraw)
    {
        // Salva o estado inicial do canvas
        canvas.save();

        final Matrix matrix = new Matrix();
        final LayerState state = getState();

        // Aplica o flip (espelhamento horizontal)
        if (state.isFlipped())
        {
            // The flip sends x to width-x, mirroring the bitmap within its own width. After scale
            // and translate, a pixel at x ends up at X + scaleX*(width-x).
            matrix.preScale(-1f, 1f);
            matrix.preTranslate(-getBitmap().getWidth(), 0);
        }

        // Define escala
        matrix.postScale(state.getScaleX(), state.getScaleY());

        matrix.postTranslate(state.getX(), state.getY());

        final Rect rect = getBounds();

        // Rotaciona o layer no centro da imagem
        canvas.rotate(state.getRotation(), rect.centerX(), rect.centerY());
        // Verifica se matiz, saturação e brilho estão nos valores padrão
        final boolean neutralColors = state.getHue() == 180F && state.getSaturation() == 100F && state.getLightness() == 100F;

        if(neutralColors)
        {
            // Usa o bitmap atual do sticker
            final Bitmap curBitmap = getBitmap();

            if(curBitmap != null && !curBitmap.isRecycled())
            {
                final Paint paint = new Paint();
                canvas.drawBitmap(curBitmap, matrix, paint);
            }
        }
        else
        {
            // The hue offset is centred on 180, so the default gives 0 and hue 270 gives 90.
            final float progress = state.getHue() - 180;

            final Paint paint = new Paint();
            final ColorMatrix colorMatrix = new ColorMatrix();

            // Ajusta brilho, saturação e matiz
            float contrast = state.getLightness() / 100f;
            float saturation = state.getSaturation() / 100f;
            ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                    contrast, 0, 0, 0, contrast,
                    0, contrast, 0, 0, contrast,
                    0, 0, contrast, 0, contrast,
                    0, 0, 0, 1, 0});
            // Saturation is set first and the lightness matrix is concatenated after it, so
            // saturation is applied before lightness.
            colorMatrix.setSaturation(saturation);
            colorMatrix.postConcat(contrastMatrix);

            // Ajusta a matiz (hue)
            HueUtil.adjustHue(colorMatrix, progress);

            /**
             {@link android.graphics.ColorMatrixColorFilter} usando a matriz de cor
             criada (colorMatrix)
             */
            final ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorFilter);

            // Cria bitmap temporário com o efeito aplicado
            final Bitmap modifiedBmp = Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            if(!modifiedBmp.isRecycled())
            {
                final Canvas tempCanvas = new Canvas(modifiedBmp);
                final Matrix identity = new Matrix();

                Bitmap br = getBitmap();

                if(br != null && !br.isRecycled())
                {
                    tempCanvas.drawBitmap(br, identity, paint);
                    // changed is cleared only when a filtered draw actually ran.
                    state.changed = false;
                }
            }

            // desenha no canvas principal
            if(!modifiedBmp.isRecycled())
            {
                canvas.drawBitmap(modifiedBmp, matrix, null);
            }
            else
            {
                System.out.println("Cartoon.draw() evitando crash v1");
            }

            // rotaciona devolta em relação ao centro
            canvas.rotate(-state.getRotation(), rect.centerX(), rect.centerY());
        }

        // Restoring before drawControls draws the handles and box straight, even when the layer is
        // rotated.
        canvas.restore();

        if(state.isSelected())
        {
            drawControls(context, canvas, this);
        }
    }

    @Override
    public int getType()
    {
        return state.type;
    }

    public EraserTool getEraser()
    {
        return eraser;
    }

    @Override
    public void clearState()
    {

    }

    public CropResult getCropResult()
    {
        return cropResult;
    }

    /**
     * The rectangle ignores rotation and flip. A null bitmap throws here, and a negative scale
     * gives right < left. Example: x 10, width 100 and scaleX 1.5 give right 160.
     */
    public Rect getBounds() // pega as informações da imagem (intervalo em X e Y)
    {
        return new Rect(state.getX(), state.getY(), (int)((state.getX()) + (bitmap.getWidth() * state.getScaleX())), (int)(state.getY() + (bitmap.getHeight() * state.getScaleY())));
    }

    public LayerState getState()
    {
        return state;
    }

    /**
     * Despite its name, this only marks the layer selected.
     */
    @Override
    public void reset() // seleciona a imagem
    {
        state.setSelected(true);
    }

    /**
     * The coordinates are not used. It ends the gesture like ACTION_UP, and leaves touchX and
     * touchY as they are.
     */
    @Override
    public void setPosition(float absX, float absY)
    {
        activeHandle = -1; // volta a ação para mover / redimensionar o layer
        startRect = null;

        if(eraser != null)
        {
            eraser.endStroke(this);
        }
    }

    @Override
    public String getLabel(Context context)
    {
        try
        {
            return context.getString(R.string.pure_image);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return "Image";
        }
    }

    /**
     * Queries the external Files collection for rows in Pictures/StickerTemplates/bitmaps/ and
     * returns the collection Uri with the _ID of the first row whose display name equals the file
     * name of path. It closes the cursor on both exits. It finds files from saveToFile only when
     * their folder is named bitmaps.
     */
    public Uri findContentUri(ContentResolver resolver)
    {
        File file = new File(path);

        System.out.println("Layer.getUriAndroidQ buscando : " + path + " ; fileName : " + file.getName());

        Uri collection = MediaStore.Files.getContentUri("external");

        final String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        final String[] selectionArgs = new String[] { Environment.DIRECTORY_PICTURES+"/StickerTemplates/bitmaps/" };

        final String sortOrder = null;
        final Cursor cursor = resolver.query(collection, null, selection, selectionArgs, sortOrder);

        if (cursor == null || cursor.getCount() == 0)
        {
            System.out.println("Layer.getUriAndroidQ nenhum arquivo encontrado");
        }
        else
        {
            while (cursor.moveToNext())
            {
                final int columnNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                String fileName = cursor.getString(columnNameIndex);

                System.out.println("Layer.getUriAndroidQ fileName : " + fileName);

                if(fileName.equals(file.getName()))
                {
                    final int columnIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final long id = cursor.getLong(columnIdIndex);
                    cursor.close();
                    return ContentUris.withAppendedId(collection, id);
                }
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }
        return null;
    }

    /**
     * The first call with no previous point seeds it, so that step moves by zero. Example eraser
     * diameter: a 200x100 layer with radius 0.05 gives w 10 and h 5, so the diameter is 10.
     */
    @Override
    public void translate(float absX, float absY)
    {
        if(touchX == null || touchY == null)
        {
            touchX = absX;
            touchY = absY;
        }

        if (eraser != null)
        {
            int w = getBounds().width();
            float radius = state.getEraserRadius();
            w = (int) (w * radius);

            int h = getBounds().height();
            radius = state.getEraserRadius();
            h = (int) (h * radius);

            int diameter = Math.max(w, h);
            eraser.eraseAt(this, absX, absY, diameter);
        }
        else
        {
            // A handle set by containsPoint turns the drag into a resize; otherwise the whole
            // layer moves.
            if (activeHandle != -1)
            {
                resizeByHandle(absX, absY);
            }
            else
            {
                moveBy(absX, absY);
            }
        }
    }

    /**
     * ACTION_DOWN erases only in automatic eraser mode, where a tap floods from the touched point:
     * it erases twice at the first point of a stroke. ACTION_UP clears the handle and start rectangle so the next resize captures a fresh
     * one. Every action is reported as handled.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
        boolean handled = false;

        float x = e.getX(); // passa posição x e y do toque
        float y = e.getY();

        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Every down event resets the previous point, which replaces any stale one left by
                // an earlier gesture.
                touchX = x;
                touchY = y;

                if (eraser != null)
                {
                    int w = getBounds().width();
                    float radius = state.getEraserRadius();
                    w = (int) (w * radius);

                    int h = getBounds().height();
                    radius = state.getEraserRadius();
                    h = (int) (h * radius);

                    int diameter = Math.max(w, h);

                    if(LayerState.ERASER_MODE_AUTOMATIC)
                    {
                        // A last point of null or (0,0) counts as no stroke yet.
                        if (eraser.getLastPoint() == null || (eraser.getLastPoint().x == 0 && eraser.getLastPoint().y == 0))
                        {
                            eraser.eraseAt(this, x, y, diameter);
                        }

                        eraser.eraseAt(this, x, y, diameter);
                    }
                }
                handled = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: // quando tiver movendo, abre a imagem só pra modificar sua posição...
            {
                // A move event with no down event first seeds the point, so its first step changes
                // nothing.
                if(touchX == null || touchY == null)
                {
                    touchX = x;
                    touchY = y;
                }
                if (eraser != null)
                {
                    int w = getBounds().width();
                    float radius = state.getEraserRadius();
                    w = (int) (w * radius);

                    int h = getBounds().height();
                    radius = state.getEraserRadius();
                    h = (int) (h * radius);

                    int diameter = Math.max(w, h);
                    eraser.eraseAt(this, x, y, diameter);
                }
                else
                {
                    if (activeHandle != -1)
                    {
                        resizeByHandle(x, y);
                    }
                    else
                    {
                        moveBy(x, y);
                    }

                }
                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // Clearing startRect makes the next resize take a new anchor snapshot.
                activeHandle = -1;
                startRect = null;

                if(eraser != null)
                {
                    eraser.endStroke(this);
                }
                handled = true;
                break;
            }
            default:
            {
                handled = true;
                break;
            }
        }
        return handled;
    }
}
