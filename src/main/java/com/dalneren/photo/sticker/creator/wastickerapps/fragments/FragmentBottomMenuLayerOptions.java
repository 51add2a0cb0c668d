/*
 * Bottom menu for an image layer: when the activity's current layer is a Layer, it wires buttons
 * that flip, rotate, resize, reorder, delete, color-adjust and erase that layer. Rotation and
 * resizing share one flow. The old value is captured, and a slider listener writes each change
 * straight into the layer's state and redraws. A cancel callback restores the captured value and
 * goes back, while an apply callback only goes back because the edits are already in place. The
 * slider listener and both callbacks are handed to EditionActivity before updateFragments shows
 * the slider fragment.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.Layer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.LayerState;

public class FragmentBottomMenuLayerOptions extends GenericFragment{

	public FragmentBottomMenuLayerOptions(){}
	
	/**
	 * Returns the activity's current layer only when it is a Layer, otherwise null; a ShapeLayer,
	 * for example, yields null here.
	 */
	private Layer getImageLayer(final EditionActivity ac){
		GenericLayer layer = ac.getCurrentLayer();
		if(layer!=null && layer instanceof Layer){
			return (Layer)layer;
		}
		return null;
	}
	
	/**
	 * The state is read once here and captured by every listener below, and each listener rechecks
	 * its inputs before acting.
	 */
	private void createLayer(final Layer currentLayer, final EditionActivity ac, final View rootView){
		final LayerState state = currentLayer.getState();
		
		if(ac!=null && currentLayer!=null && state!=null){
			rootView.findViewById(R.id.btnFlip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null){
						if(state!=null){
							currentLayer.flip();
							ac.invalidate();
							ac.setEraserMode(false);
						}
					}
				}
			});
			rootView.findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					if(ac!=null && currentLayer!=null){
						if(state!=null){
							// Captured before the slider opens so cancel can put the rotation
							// back; for example, 30 stays restorable after sliding to -90.
							final int oldValue = state.getRotate();
							// The slider starts at the current rotation, with -180 and 180 passed
							// alongside it.
							FragmentMenuScrollApplyCancelOptions options = FragmentMenuScrollApplyCancelOptions.newInstance(state.getRotate(), -180, 180);
							
							SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onProgressChanged(SeekBar seekBar, int progreess, boolean b) {
									if(ac!=null && currentLayer!=null && state!=null){
										// The progress value is used as the rotation unchanged,
										// and each move redraws the canvas at once.
										state.setRotate(progreess);
										ac.invalidate();
										currentLayer.setEraserMode(false);
									}
								}
							};	
							ac.setSeekListener(o);
							
							View.OnClickListener revertChangesCallback = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									state.setRotate(oldValue);
									ac.textInvalidate();
									// onBackPressed leaves the slider fragment after the rotation
									// has been restored.
									ac.onBackPressed();
								}
							};
							View.OnClickListener applyChangesCallback = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// There is nothing to save here, because the slider already
									// wrote each value into the state.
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
			rootView.findViewById(R.id.btnSequence).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						// Reordering is done by the activity on its own current layer; this
						// fragment passes it nothing.
						ac.changeOrder();
					}
					
				}
			});
			rootView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						// Eraser mode is cleared after the activity removes its current layer.
						ac.deleteCurrentLayer();
						ac.setEraserMode(false);
					}
				}
			});
			rootView.findViewById(R.id.btnColorAdjust).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						ac.updateFragments(new FragmentBottomColorAdjust(), true);
					}
				}
			});
			rootView.findViewById(R.id.btnEraser).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						// The zoom view is hidden and eraser mode starts before the eraser options
						// open; this button passes 0 and the automatic button passes 1, which is
						// the only difference between them.
						View view = ac.findViewById(R.id.zoomView);
						view.setVisibility(View.GONE);
						ac.setEraserMode(true);
						ac.updateFragments(FragmentBottomEraserOptions.newInstance(0), true);
						// invalidateOptionsMenu asks Android to rebuild the action bar menu, so it
						// can reflect eraser mode.
						ac.invalidateOptionsMenu();
					}
				}
			});
			rootView.findViewById(R.id.btnEraserAutomatic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ac!=null && currentLayer!=null && state!=null){
						View view = ac.findViewById(R.id.zoomView);
						view.setVisibility(View.GONE);
						ac.setEraserMode(true);
						ac.updateFragments(FragmentBottomEraserOptions.newInstance(1), true);
						ac.invalidateOptionsMenu();
					}
				}
			});
			
			//Redimensionando
			rootView.findViewById(R.id.btnResize).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					if(ac!=null && currentLayer!=null && state!=null){
						// Eraser mode is turned off before resizing starts.
						ac.setEraserMode(false);
						
						final float oldX = state.getScaleX();
						final float oldY = state.getScaleY();
						// The larger axis scale drives the slider as a percentage: scales 1.2 and
						// 0.8 give 1.2, so the slider opens at 120, with 10 and 400 passed
						// alongside.
						float diff = Math.max(oldX, oldY);
						FragmentMenuScrollApplyCancelOptions options = FragmentMenuScrollApplyCancelOptions.newInstance((int)(diff * 100), 10, 400);
						
						SeekBar.OnSeekBarChangeListener o = new SeekBar.OnSeekBarChangeListener() {
							
							// last holds the scale the slider value was measured against, and each
							// change multiplies both axes by the same ratio, so their proportion
							// is kept and neither goes below zero. Example: moving from 120 to 150
							// multiplies by 1.25, scales 1.2 and 0.8 become 1.5 and 1.0, and last
							// becomes 1.5.
							float last = diff;
							
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {}
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {}
							@Override
							public void onProgressChanged(SeekBar seekBar, int progreess, boolean b) {
								if(ac!=null && currentLayer!=null && state!=null){
									float v = (progreess / 100f) / last;
									state.setScaleY(state.getScaleY() * v);
									state.setScaleX(state.getScaleX() * v);
									last = Math.max(state.getScaleX(),state.getScaleY());
									ac.invalidate();
								}
							}
						};	
						ac.setSeekListener(o);
						
						View.OnClickListener revertChangesCallback = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Both axes go back to their values from when resizing started,
								// which undoes every slider step at once.
								state.setScaleX(oldX);
								state.setScaleY(oldY);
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
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View rootView = inflater.inflate(R.layout.fragment_bottom_menu_layer_options, container, false);		
		
		final EditionActivity ac = (EditionActivity)getActivity();
		
		// getActivity is null when the fragment is not attached; in that case, or when the current
		// layer is not a Layer, the inflated view is returned with no listeners set.
		if(ac !=null){
			Layer layer = getImageLayer(ac);
			
			if(layer!=null){
				createLayer(layer, ac, rootView);
			}else{
				System.out.println("FragmentBottomMenuLayerOptions.onCreateView EVITANDO CRASH");
			}
		}
		
		return rootView;
	}
	
}
