/*
 * Adapter that turns each OptionsItem into a row of the options_item layout, with the label in the
 * primary text view and the current value in the secondary one. It reuses recycled rows through a
 * holder stored in the row's tag.
 */
package com.peltetia.realpiano.options;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltetia.realpiano.R;

class OptionsArray extends ArrayAdapter<OptionsItem>
{
   private final int          m_nLayoutID;                     //Layout ID
   private final Context      m_Context;                       //Context
   /**
    * Same array passed to the superclass; getView reads it by position, which the list keeps below
    * that array's length.
    */
   private OptionsItem[]      m_Elements           = null;     //Data to display
   
   /*
    * Constructor
    */
   public OptionsArray(Context context, OptionsItem[] data)
   {
      super(context, R.layout.options_item, data);
      
      m_nLayoutID = R.layout.options_item;
      m_Context   = context;
      m_Elements  = data;
   }//OptionsArray
   

   /*
    * Drawing list view
    * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   @Override public View getView(int position, View convertView, ViewGroup parent)
   {
      //Creating local values
      View elem       = convertView;
      // A new row is inflated and its two text views are looked up once, then the holder is kept
      // in the view's tag. A recycled row reads the holder back from the tag and skips the
      // findViewById calls.
      OptionsHolder holder;

      //Creating new layout element
      if(elem == null)
      {
         //Layout inflater
         LayoutInflater inflater = (((Activity) m_Context).getLayoutInflater());
      
         //Creating a new view
         elem = inflater.inflate(m_nLayoutID, parent, false);

         //Creating a new holder for the view elements
         holder            = new OptionsHolder();
         holder.primary    = (TextView)elem.findViewById(R.id.options_item_primary);
         holder.secondary  = (TextView)elem.findViewById(R.id.options_item_secondary);

         //Sets the tag
         elem.setTag(holder);
      }//if
      //Getting the holder from the tag
      else holder = (OptionsHolder) elem.getTag();

      //Getting the object to display
      OptionsItem elements = m_Elements[position];

      //Fills texts with data
      holder.primary.setText(elements.primary);
      // Both texts are set on every call, so a recycled row never keeps the previous item's
      // strings.
      holder.secondary.setText(elements.secondary);
      
      return elem;
   }//getView


   /*
    * Container to display a data
    */
   static class OptionsHolder
   {
      TextView primary;
      TextView secondary;
   }//OptionsHolder
}//OptionsArray
