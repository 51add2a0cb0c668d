/*
 * Bottom menu for a shape layer: when the activity's current layer is a ShapeLayer, it wires
 * rotate, reorder and delete buttons plus controls for background color, border color, border
 * width and background transparency. All of these controls edit the same ShapeLayerState. The
 * color buttons open ColorDialog and write the chosen color into the state and into a
 * ColorThumbView preview. Width, transparency and rotation open a slider fragment whose listener
 * edits the state live, with cancel and apply callbacks registered on EditionActivity before
 * updateFragments shows it. Cancel restores the value captured when the button was pressed, and
 * apply only goes back.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.ShapeLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.ShapeLayerState;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorThumbView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.SingleColorListener;

public class FragmentBottomMenuShapeOptions extends GenericFragment{
		
	/**
	 * Yellow is used as the fallback when the state has no background color, and the border color
	 * is compared against it before the border width changes.
	 */
	private final static int TRANSPARENTE = Color.YELLOW;
	
	public FragmentBottomMenuShapeOptions(){}
	
	/**
	 * Returns the current layer only when it is a ShapeLayer, otherwise null.
	 */
	private ShapeLayer getShapeLayer(final EditionActivity ac){
		GenericLayer layer = ac.getCurrentLayer();
		if(layer!=null && layer instanceof ShapeLayer){
			return (ShapeLayer)layer;
		}
		return null;
	}
	
	/**
	 * The preview thumb is filled once at setup, but the click handler reads the state again so
	 * the dialog opens on the latest color rather than the one seen at setup.
	 */
	private void configureBackgroundColor(final View v, final EditionActivity ac, final ShapeLayerState state){
		final View textColor = v.findViewById(R.id.buttonBackground);
		final ColorThumbView textColorThumb = (ColorThumbView)textColor.findViewById(R.id.buttonBackgroundThumb);
		
		Integer backgroundColor = state.getBackgroundColor();
		// A null background color means none is set, so the yellow fallback is shown in the thumb
		// instead.
		if(backgroundColor==null) backgroundColor = TRANSPARENTE;
		
		textColorThumb.setColor(backgroundColor);
		textColorThumb.invalidate();
		
		textColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("FragmentBottomMenuShapeOptions.configureBackgroundColor()");
				if(ac!=null){
					Integer currentColor = state.getBackgroundColor();
					if(currentColor==null) currentColor = TRANSPARENTE;
					
					ColorDialog.create(ac, new SingleColorListener() {
						@Override
						public void colorChanged(int rgb) {
							// At alpha 0 a newly picked color would not show, so alpha is raised
							// to 150 first; any nonzero alpha already set is kept.
							if(state.getBackgroundAlpha()==0){
								state.setBackgroundAlpha(150);
							}
							state.setBackgroundColor(rgb);
							textColorThumb.setColor(rgb);
							textColorThumb.invalidate();
							// Each pick updates the state, the thumb and the canvas together.
							ac.textInvalidate();
						}
					}, currentColor).show();
				}
			}
		});
		
	}
	
	private void configureStrokeWidth(final View v, final EditionActivity ac, final ShapeLayerState textCartoon){
		v.findViewById(R.id.buttonFontStroke).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuShapeOptions.onClick buttonFontStroke");
				// The int cast drops any fraction, so a width of 3.7 is captured as 3 and cancel
				// later restores 3.
				final int oldValue = (int) textCartoon.getStrokeWidth();
				int MAXIMO = 50;
				
				System.out.println("FragmentBottomMenuShapeOptions.onClick MAXIMO : " + MAXIMO);
				// Only two values are passed here, the current width and 50, unlike the three
				// passed for rotation.
				final FragmentMenuScrollApplyCancelOptions options = 
						FragmentMenuScrollApplyCancelOptions.newInstance(oldValue + 0, MAXIMO);
				
				SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
						// a transparent border gets a visible color before its width changes
						if(textCartoon.getForegroundColor() == TRANSPARENTE){
							System.out.println("FragmentBottomMenuShapeOptions.onProgressChanged COR INVERTIDA OP 1");
							textCartoon.setForegroundColor(0xFFFF872A);
						}
						// The slider value becomes the stroke width directly, after the color
						// check above.
						textCartoon.setStrokeWidth(0 + value);
						ac.textInvalidate();
					}
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
				};
				ac.setSeekListener(o);
				
				View.OnClickListener revertChangesCallback = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						System.out.println("FragmentBottomMenuShapeOptions.onClick buttonFontStroke CANCEL " + textCartoon.getStrokeWidth());
						// Cancel restores the truncated starting width and redraws before leaving
						// the slider.
						textCartoon.setStrokeWidth(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				View.OnClickListener applyChangesCallback = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						System.out.println("FragmentBottomMenuShapeOptions.onClick buttonFontStroke CONFIRM " + textCartoon.getStrokeWidth());
						// Apply only goes back, because each slider move has already written the
						// width.
						ac.onBackPressed();
					}
				};
				//Configurando os botões do elemento a ser exibido
				ac.setCancelEvent(revertChangesCallback);
				ac.setApplyEvent(applyChangesCallback);
				//Exibindo
				ac.updateFragments(options, true);
			}
		});
	}
	
	private void configureTextBorderColor(final View v, final EditionActivity ac, final ShapeLayerState state){
		final View shadow = v.findViewById(R.id.buttonBorderColor);
		final ColorThumbView shadowColor = (ColorThumbView)shadow.findViewById(R.id.buttonBorderColorThumb);
				
		// The thumb shows the border color only when the shape has a border; at width 0 it keeps
		// whatever color it already had.
		if(state.getStrokeWidth()>0){
			shadowColor.setColor(state.getForegroundColor());
		}
		
		shadowColor.invalidate();
		
		shadow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("FragmentBottomMenuShapeOptions.configureTextBorderColor()");
				if(ac!=null){
					ColorDialog.create(ac, new SingleColorListener() {
						@Override
						public void colorChanged(int rgb) {
							System.out.println("FragmentBottomMenuShapeOptions.configureTextBorderColor(...).new shadow : " + rgb);
							// Picking a border color on a shape with no border gives it width 5 so
							// the color shows; a nonzero width is left alone.
							if(state.getStrokeWidth()==0){
								state.setStrokeWidth(5);	
							}
							state.setForegroundColor(rgb);
							shadowColor.setColor(rgb);
							shadowColor.invalidate();
							ac.textInvalidate();
						}
					}, state.getForegroundColor()).show();
				}
			}
		});
	}
	
	private void configureTransparency(final View v, final EditionActivity ac, final ShapeLayerState state){
		v.findViewById(R.id.btnBackgroundAlpha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("FragmentBottomMenuShapeOptions.onClick buttonBold");
				// Captured before the slider opens so cancel can restore it; for example, 150
				// comes back after sliding to 40.
				final int oldValue = state.getBackgroundAlpha();
				
				final FragmentMenuScrollApplyCancelOptions fragment = 
						FragmentMenuScrollApplyCancelOptions.newInstance(state.getBackgroundAlpha(), 255);
				SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
						// Each slider value is written as the background alpha and redrawn at
						// once.
						state.setBackgroundAlpha(value);
						ac.textInvalidate();
					}
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
				};
				ac.setSeekListener(o);
				
				View.OnClickListener revertChangesCallback = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						System.out.println("FragmentBottomMenuShapeOptions.onClick CANCEL");
						state.setBackgroundAlpha(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				View.OnClickListener applyChangesCallback = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						System.out.println("FragmentBottomMenuShapeOptions.onClick CONFIRM");
						ac.onBackPressed();
					}
				};		
				//Configurando os botões do elemento a ser exibido
				ac.setCancelEvent(revertChangesCallback);
				ac.setApplyEvent(applyChangesCallback);
				//Exibindo
				ac.updateFragments(fragment, true);
			}
		});
	}
	
	private void createLayer(final ShapeLayer currentLayer, final EditionActivity ac, final View rootView){
		final ShapeLayerState state = currentLayer.getState();
		if(ac!=null && currentLayer!=null && state!=null){
			rootView.findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					if(ac!=null && currentLayer!=null){
						if(state!=null){
							// Same rotate flow as for image layers, except that this slider
							// listener leaves eraser mode alone.
							final int oldValue = state.getRotate();
							FragmentMenuScrollApplyCancelOptions options = FragmentMenuScrollApplyCancelOptions.newInstance(state.getRotate(), -180, 180);
							
							SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onProgressChanged(SeekBar seekBar, int progreess, boolean b) {
									if(ac!=null && currentLayer!=null && state!=null){
										state.setRotate(progreess);
										ac.invalidate();
									}
								}
							};	
							ac.setSeekListener(o);
							
							View.OnClickListener revertChangesCallback = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									state.setRotate(oldValue);
									ac.textInvalidate();
									ac.onBackPressed();
								}
							};
							View.OnClickListener applyChangesCallback = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ac.onBackPressed();
								}
							};
							//Configurando os botões do elemento a ser exibido
							ac.setCancelEvent(revertChangesCallback);
							ac.setApplyEvent(applyChangesCallback);
							//Exibindo
							ac.updateFragments(options, true);
						}
					}
				}
			});
			
			// Reordering and deletion are left to the activity, which acts on its current layer.
			rootView.findViewById(R.id.btnSequence).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						ac.changeOrder();
					}
					
				}
			});
			rootView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						ac.deleteCurrentLayer();
						ac.setEraserMode(false);
					}
				}
			});
			
			// The color, width and transparency controls are wired only when the shape and its
			// state exist, and all four receive the same state object.
			configureBackgroundColor(rootView, ac, state);
			configureTextBorderColor(rootView, ac, state);
			configureStrokeWidth(rootView, ac, state);
			configureTransparency(rootView, ac, state);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_bottom_menu_shape_options, container, false);
		final EditionActivity ac = (EditionActivity)getActivity();
		
		// With no activity, or when the current layer is not a ShapeLayer, the view is returned
		// with no listeners, and the two printed messages tell these cases apart.
		if(ac !=null){
			ShapeLayer layer = getShapeLayer(ac);

			if(layer!=null){
				createLayer(layer, ac, rootView);
			}else{
				System.out.println("FragmentBottomMenuShapeOptions.onCreateView EVITANDO CRASH");
			}
		}else{
			System.out.println("FragmentBottomMenuShapeOptions.onCreateView EVITANDO CRASH V2");
		}

		return rootView;
	}
	
}
