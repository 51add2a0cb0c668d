/*
 * Backs a dropdown of layer rows. Each row shows a title plus sort-order and delete icons, and all
 * three forward clicks, along with the row's RowItem, to a single IFRowClickListener. The first
 * row hides both icons, so it can only be clicked. RowItem ties a title and a row index to a
 * DrawableSticker layer. The listener arrives through setClickListener after construction and has
 * to be in place before any row is tapped.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.photo.sticker.creator.wastickerapps.R;
import app.drawing.DrawableSticker;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

  /**
   * Taken from the activity in the constructor and used to inflate every row.
   */
  LayoutInflater flater;
  private List<RowItem> list;
  private IFRowClickListener clickListener;
  
  
  /**
   * The list is held by reference, so changes the caller makes to it show up once the adapter is
   * notified.
   */
  public CustomAdapter(Activity context, int resouceId, int textviewId, List<RowItem> list){

    flater = context.getLayoutInflater();
    this.list = list;
   
  }
  @Override
  public int getCount(){
    return list.size();
  }

  @Override
  public Object getItem(int position){
    return list.get(position);
  }

  @Override
  public long getItemId(int position){
    // Ids come from RowItem.hashCode. RowItem does not override it, so an id follows object
    // identity rather than the title or index.
    return list.get(position).hashCode();
  }





  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final RowItem rowItem = list.get(position);
    // A new row view is inflated on every call instead of reusing convertView, so each call also
    // wires fresh listeners.
    View rowview = flater.inflate(R.layout.dropdown_menu_popup_item, null,true);
    
    TextView txtTitle = rowview.findViewById(R.id.txtCombo);

    txtTitle.setText(rowItem.getTitle());
    
    txtTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dispatches to the listener set by setClickListener. There is no null check, so one must
        // be set before rows are tapped.
        clickListener.rowClicked(rowItem);
      }
    });
    
    rowview.findViewById(R.id.imgSortOrder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.rowChangeOrder(rowItem);
      }
    });

    rowview.findViewById(R.id.imgDeleteLayer).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.rowDelete(rowItem);
      }
    });


     // Row 0 gets neither icon, so it can't be reordered or deleted. Every other row sets both
     // icons visible explicitly.
     if (position == 0) {
      rowview.findViewById(R.id.imgSortOrder).setVisibility(View.GONE);
      rowview.findViewById(R.id.imgDeleteLayer).setVisibility(View.GONE);
    } else {
      rowview.findViewById(R.id.imgSortOrder).setVisibility(View.VISIBLE);
      rowview.findViewById(R.id.imgDeleteLayer).setVisibility(View.VISIBLE);

    }


    return rowview;
  }
  
  /**
   * isDraw starts false and has no setter here, so isDraw() returns false for rows built with this
   * constructor.
   */
  public static class RowItem {
	  private String title;
    private int rowIndex;
    private DrawableSticker layer;
	  private boolean isDraw = false;
	  public RowItem(String Title, int rowIndex, DrawableSticker layer){
	    title = Title;
      this.rowIndex = rowIndex;
	    this.layer=layer;
	    isDraw=false;
	  }
	  
	  public String getTitle(){
	    return title;
	  }

	  public boolean isDraw() {
	    return isDraw;
	  }

	  public void setTitle(String Title){
	    title = Title;
	  }
	  
	  @Override
	  public String toString() {
	    return title;
	  }

    public int getRowIndex() {
      return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
      this.rowIndex = rowIndex;
    }

    public DrawableSticker getLayer() {
      return layer;
    }
  }




  public void setClickListener(IFRowClickListener clickListener) {
    this.clickListener=clickListener;
  }

  public interface IFRowClickListener{
    void rowClicked(RowItem row);
    void rowChangeOrder(RowItem row);
    void rowDelete(RowItem row);
  }
}
