package app.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dalneren.photo.sticker.creator.wastickerapps.R;

import java.util.ArrayList;
import java.util.List;

import app.drawing.BrushStroke;
import app.drawing.DrawableSticker;
import app.drawing.StrokeCollection;

/**
 * Freehand drawing layer. Only the StrokeCollection is parcelled. Colours, mode, current stroke
 * and eraser state are rebuilt or go back to their defaults.
 */
public class DrawingView implements DrawableSticker, Parcelable
{

    public enum DrawMode
    {
        DRAW, ERASE, NEON
    }

    private transient Paint paint = null;
    private transient View view = null;
    
    // Cursor de apagar
    private final transient int eraserRadius = dpToPx(30);
    private transient RectF eraserRect = null;
    private transient Float lastX = null;
    private transient Float lastY = null;
    
    private transient DrawMode mode = DrawMode.DRAW;
    
    // Retangulos a serem apagados...
    private final transient List<RectF> erasedRects = new ArrayList<>();
    private final transient List<RectF> pendingRects = new ArrayList<>();
    
    private transient BrushStroke currentLayer;
    
    // Guarda os tracos de pincel
    private StrokeCollection drawing = new StrokeCollection();
    
    private int strokeColor = Color.WHITE;
    private int secondaryColor = 0xffff0500;
    private int strokeSize = 5;
    private int pointCount = 0;
    
    public DrawingView()
    {
    
    }

    /**
     * Restores only the strokes. refreshLayers recreates their paths and paints, because the
     * Parcel does not carry them.
     */
    protected DrawingView(Parcel in)
    {
        // Apenas os dados estaticos que sao salvos
        System.out.println("DrawingView.DrawingView recuperando instancia");
        drawing = in.readParcelable(StrokeCollection.class.getClassLoader());
        
        if(drawing != null)
        {
            if(drawing.strokes != null)
            {
                // Recria os caminhos dos strokes salvos
                refreshLayers();
            }
        }
        else
        {
            System.out.println("DrawingView.DrawingView state = NULL");
        }
    }
    
    @Override
    public int getType()
    {
        return 5;
    }
    
    @Override
    public boolean containsPoint(Context context, int x, int y)
    {
        // Always false, so this layer is never picked by a hit test.
        return false;
    }
    
    @Override
    public void draw(Context context, Canvas canvas, boolean isFinalDraw)
    {
        // Erasing happens inside draw, so rects queued by translate affect strokes only when the
        // view redraws.
        if(mode == DrawMode.ERASE)
        {
            eraseIntersecting(canvas);
        }
        
        // Desenha na tela os tracos de pincel
        for(BrushStroke stroke : drawing.strokes)
        {
            // borra e luz
            if(stroke.isClosed())
            {
                canvas.drawPath(stroke.path, stroke.glowPaint);
            }
            // cor principal
            canvas.drawPath(stroke.path, stroke.paint);
        }
        
        // Desenha o traco atual
        if(currentLayer != null)
        {
            // borra e luz
            if(currentLayer.isClosed())
            {
                canvas.drawPath(currentLayer.path, currentLayer.glowPaint);
            }
            // cor principal
            canvas.drawPath(currentLayer.path, currentLayer.paint);
        }
        else
        {
            System.out.println("DrawingView.customDraw evitando crash current == null");
        }
    }
    
    /**
     * Moves queued erase rects into pending, draws the eraser circle, then removes every stroke
     * rect touching a pending rect and rebuilds the affected paths.
     */
    private void eraseIntersecting(Canvas canvas)
    {
        // Apenas os retangulos na posicao final para apagar
        pendingRects.addAll(erasedRects);
        erasedRects.clear();
        
        // Desenha a borracha
        drawEraserRect(canvas);
        
        // Percorre todos os strokes
        for(BrushStroke stroke : drawing.strokes)
        {
            List<Integer> deleted = new ArrayList<>();
            int deletedCount = 0;
            
            // Busca todos os retangulos intersecados...
            boolean rebuild = false;
            
            // Percorre todos os retangulos do stroke intersecado
            for(int rectIndex = 0; rectIndex < stroke.rects.size(); ++rectIndex)
            {
                RectF rect = stroke.rects.get(rectIndex);
                
                // Percorre todos os retangulos a apagar...
                for(int pendingIndex = 0; pendingIndex < pendingRects.size(); ++pendingIndex)
                {
                    RectF eraseRect = pendingRects.get(pendingIndex);
                    
                    // Encontrou um retangulo
                    if(intersects(eraseRect, rect) == true)
                    {
                        // The index is shifted by earlier hits, so removing in recorded order hits
                        // the right element: hits at 2 and 5 are recorded as 2 and 4. Each rect is
                        // recorded once, however many erase rects touch it.
                        deleted.add(rectIndex - deletedCount);
                        rebuild = true;
                        deletedCount++;
                        break;
                    }
                }
            }
            
            try
            {
                for(int index : deleted)
                {
                    // The index is an unboxed int, so this calls remove(int index) and not
                    // remove(Object).
                    stroke.rects.remove(index);
                }
            }
            catch(Exception e)
            {
                // A failed removal skips the rest of that stroke's deletions. The stroke is still
                // rebuilt if it had any hits.
                e.printStackTrace();
                System.out.println("FreeDrawView.draw() EVITOU UM ERRO DE ITEM EXCLUIDO NAO ENCONTRADO");
            }
            
            // Desenha o traco intersecado dnv
            if(rebuild)
            {
                stroke.buildPath();
            }
        }

        // Cleared only after every stroke has been tested against every pending rect.
        pendingRects.clear();
    }
    
    private void drawEraserRect(Canvas canvas)
    {
        if(eraserRect != null)
        {
            // The paint is created once. Its width is set only if a view exists at that moment:
            // densityDpi * 2 / 160, which is 2 dp, e.g. 480 dpi gives 6 px.
            if (paint == null)
            {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setDither(true);

                // Melhor aparencia para circulo
                paint.setStrokeCap(Paint.Cap.ROUND);


                paint.setColor(Color.LTGRAY);

                // Size
                if (view != null)
                {
                    DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                    paint.setStrokeWidth((int) (metrics.densityDpi * 2.0 / 160.0));
                }
            }
    
            // Desenha o circulo
            canvas.drawOval(eraserRect, paint);
        }

        // Cleared after every draw, so the circle shows only in the frame right after an eraser
        // move.
        eraserRect = null;
    }
    
    private int dpToPx(int dp)
    {
        // Without a view, the value is returned as-is, which treats dp as px.
        if(view != null)
        {
            Resources r = view.getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        }
    
        return dp;
    }
    
    public static boolean intersects(RectF r1, RectF r2)
    {
        // Edges are inclusive, so rects that only touch count as intersecting.
        return r1.left <= r2.right && r2.left <= r1.right && r1.top <= r2.bottom && r2.top <= r1.bottom;
    }
    
    @Override
    public void clearState()
    {
        drawing.strokes.clear();
    }
    
    /**
     * Strokes with no rects left count as empty. The current, unsaved stroke is not checked.
     */
    public boolean isEmpty()
    {
        if(drawing.strokes == null)
        {
            return true;
        }
        
        // Verifica os todos os caminhos desenhados
        for(BrushStroke stroke : drawing.strokes)
        {
            if(stroke.rects.size() > 0)
            {
                // Tem pelo menos um desenho não vazio
                return false;
            }
        }

        return true;
}
    
    public void refreshLayers() {
        // (Re)cria os caminhos e os pinceis de todos os strokes já desenhados
        for (BrushStroke stroke : drawing.strokes)
        {
            // Run for every stored stroke after unparcelling, before any draw uses its path or
            // paints.
            stroke.saveRects();
            stroke.restoreRects();
            stroke.createPaints();
        }
    }
    
    public int getColor()
    {
        // Acessa a camada atual de desenho no momento...
        if(currentLayer == null)
        {
            return strokeColor;
        }
        
        return currentLayer.getColor();
    }

    public  int getSecondaryColor()
    {
        // Acessa a camada atual de desenho no momento...
        if(currentLayer == null)
        {
            return secondaryColor;
        }

        return currentLayer.getGlowColor();
    }
    
    public Integer getStrokeWidth()
    {
        // Acessa a camada atual de desenho no momento...
        if(currentLayer == null)
        {
            return strokeSize;
        }
        else
        {
            return currentLayer.getStrokeWidth();
        }
    }
    
    /**
     * In neon mode the core stays white and the chosen colour becomes the glow. Otherwise core and
     * glow get the same colour.
     */
    public void setColor(int color)
    {
        if(mode == DrawMode.NEON)
        {
            setStrokeColor(Color.WHITE);
            setSecondaryColor(color);
        }
        else
        {
            setStrokeColor(color);
            setSecondaryColor(color);
        }
    }
    
    public void setStrokeColor(int color)
    {
        // Define a cor atual de desenho no momento...
        strokeColor = color;
        
        // Aplica a cor no modelo de desenho
        if(currentLayer != null)
        {
            currentLayer.setColor(color);
        }
    }
    public void setSecondaryColor(int color)
    {
        // Define a cor atual de desenho no momento...
        secondaryColor = color;
        
        // Aplica a cor no modelo de desenho
        if(currentLayer != null)
        {
            currentLayer.setGlowColor(color);
        }
    }
    
    /**
     * Stores the current stroke if it has rects, as setPosition does, then replaces it.
     * Re-applying the secondary colour means leaving neon turns the former glow colour into the
     * main colour.
     */
    public void setMode(DrawMode drawMode)
    {
        // Salva a camada anterior
        if(currentLayer != null && currentLayer.rects.size() > 0)
        {
            drawing.addStroke(currentLayer);
        }
        mode = drawMode;
        if(mode == DrawMode.NEON)
        {
            // Cria uma nova camada de desenho
            currentLayer = createLayer(true);
            setColor(getSecondaryColor());
        }
        else
        {
            // Cria uma nova camada de desenho
            currentLayer = createLayer(false);
            setColor(getSecondaryColor());
        }
    }

    private BrushStroke createLayer(boolean useGlow)
    {
        // Cria a camada de desenho
        BrushStroke layer = new BrushStroke();
        layer.setClosed(useGlow);
        // The glow is five times the stroke width, e.g. 5 gives 25.
        layer.setGlowWidth(strokeSize * 5);
        layer.setStrokeWidth(strokeSize);
        
        // Define as cores
        layer.setColor(strokeColor);
        layer.setGlowColor(secondaryColor);
        
        // Cria os pinceis
        layer.createPaints();
        
        // Camada atual
        return layer;
}
    
    /**
     * The first call after reset only records the start point. pointCount is only incremented
     * here, up to 4, so the first four moves after that add no geometry.
     */
    @Override
    public void translate(float translateX, float translateY)
    {
        if (lastX == null || lastY == null)
        {
            // Inicializando a linha
            startPath(translateX, translateY);
        }
        else
        {
            // Agrupa a RECEITA para desenhar o path somente apos ter vários toques pressionados juntos...
            if (pointCount <= 3)
            {
                // Adiciona um novo ponto...
                pointCount++;
            }
            else
            {
                if(mode == DrawMode.ERASE)
                {
                    // Retangulo futuro a ser removido...
                    float radius = eraserRadius;
                    // Covers the movement from the last point to the new one, padded by the
                    // radius. For example, radius 30 from (100,100) to (110,120) gives
                    // (70,70,140,150).
                    RectF erased = new RectF(
                            Math.min(lastX, translateX) - radius,
                            Math.min(lastY, translateY) - radius,
                            Math.max(lastX, translateX) + radius,
                            Math.max(lastY, translateY) + radius
                    );
                    erasedRects.add(erased);

                    // Circulo de apagar a ser desenhado...
                    eraserRect = new RectF(
                            translateX - radius,
                            translateY - radius,
                            translateX + radius,
                            translateY + radius
                    );
                }
                else
                {
                    // Retangulo
                    RectF rect = new RectF(lastX, lastY, translateX, translateY);
                    
                    // Stroke atual de desenho
                    currentLayer.rects.add(rect);
                    currentLayer.path.moveTo(lastX, lastY);
                    currentLayer.path.lineTo(translateX, translateY);
                }
            }
                
            // Ultimo ponto pressionado para continuar o desenho...
            lastX = translateX;
            lastY = translateY;

            if (view != null)
            {
                view.invalidate();
            }
        }
    }
    
    private void startPath(float x, float y)
    {
        lastX = x;
        lastY = y;
    
        if (currentLayer != null && currentLayer.path != null)
        {
            currentLayer.path.moveTo(x, y);
        }
    }
    
    /**
     * Touch-down. The previous stroke is kept only if it has rects. A new stroke is created with
     * the current colours and width, and reset makes the next translate start a fresh path.
     */
    @Override
    public void setPosition(float translateX, float translateY)
    {
        // Salva a camada anterior
        if(currentLayer != null && currentLayer.rects.size() > 0)
        {
            drawing.addStroke(currentLayer);
        }
        
        // Cria uma nova camada
        if(mode == DrawMode.NEON)
        {
            // Cria uma nova camada de desenho
            currentLayer = createLayer(true);
        }
        else
        {
            // Cria uma nova camada de desenho
            currentLayer = createLayer(false);
        }
        
        // Reseta...
        reset();
        
        if(view != null)
        {
            // Redraw ui
            view.invalidate();
        }
    }
    
    @Override
    public void reset()
    {
        lastX = null;
        lastY = null;
    }
    
    @Override
    public void unselect()
    {
    
    }
    
    @Override
    public String getLabel(Context context)
    {
        return context.getString(R.string.draw);
    }
    
    public void setView(View view)
    {
        this.view = view;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public void setStrokeSize(Integer size)
    {
        // Define o tamanho atual de desenho
        strokeSize = size;

        // Aplica atribuicao
        if(currentLayer != null)
        {
            currentLayer.setStrokeWidth(size);
            // The glow width is kept at five times the stroke width, the same ratio as
            // createLayer.
            currentLayer.setGlowWidth(size * 5);
        }
}
    
    /**
     * createLayer runs here and again inside setMode. Every stored stroke then saves its rects.
     */
    public void startNeon()
    {
        // Coloca o modo neon  para as novas linhas
        currentLayer = createLayer(true);
        setMode(DrawMode.NEON);
        
        // Salva os retangulos dos strokes atual
        for(BrushStroke stroke : drawing.strokes)
        {
            stroke.saveRects();
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Apenas os dados estaticos que sao salvos
        dest.writeParcelable(drawing, flags);
    }

    public static final Creator<DrawingView> CREATOR = new Creator<DrawingView>() {
        @Override
        public DrawingView createFromParcel(Parcel in) {
            return new DrawingView(in);
        }
    
        @Override
        public DrawingView[] newArray(int size) {
            return new DrawingView[size];
        }
    };
}
