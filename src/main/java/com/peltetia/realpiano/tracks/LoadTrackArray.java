/*
 * Adapter for the track list. Each row shows a track's name, its duration when known, and two
 * image buttons: one renames the track and one deletes its file. A button press swaps the button's
 * image to its pressed drawable, restores it after 80 milliseconds, and opens a confirmation
 * dialog for that row's LoadTrackItem. Confirming either dialog changes the data through
 * TracksTools or the file system, then restarts LoadTrack so the list is rebuilt from the stored
 * tracks rather than patched in place.
 */
package com.peltetia.realpiano.tracks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetia.realpiano.R;
import com.peltetia.realpiano.filemanage.TracksTools;

import java.io.File;

class LoadTrackArray extends ArrayAdapter<LoadTrackItem>
{
   /**
    * Same array handed to the superclass; getView reads the row's item from it by position.
    */
   private LoadTrackItem[] m_Data   = null;
   private final int       m_nLayoutID;
   private final Context   m_Context;

   /*
    * Container to display a data
    */
   private static class LoadTrackContainer
   {
      /**
       * Kept in the row's tag so recycled rows skip the findViewById calls.
       */
      public TextView primary;
      public TextView secondary;
      public ImageView removeBar;
      public ImageView changeBar;
   }
   
   /*
    * Constructor 
    */
   public LoadTrackArray(Context c, LoadTrackItem[] d)
   {
      super(c, R.layout.loadtrack_item, d);
      m_Context   = c;
      m_nLayoutID = R.layout.loadtrack_item;
      m_Data      = d;
   }//LoadTrackArray
         

   
   /*
    * Drawing list view
    * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   @Override public View getView(int position, View convertView, ViewGroup parent)
   {
      View v                        = convertView;
      LoadTrackContainer container;

      // A freshly inflated row gets a new container filled with its four views and stored in the
      // view's tag. A recycled row takes its container back from that tag.
      if(v == null)
      {
         //инициализируем layout
         LayoutInflater li = ((Activity) m_Context).getLayoutInflater();
         v = li.inflate(m_nLayoutID, parent, false);
         container = new LoadTrackContainer();
         if(v != null)
         {
            container.primary    = (TextView)v.findViewById(R.id.loadtrack_item_primary);
            v.setTag(container);
         }
         container.secondary     = (TextView)(v != null ? v.findViewById(R.id.loadtrack_item_secondary) : null);
         container.removeBar     = (ImageView)(v != null ? v.findViewById(R.id.loadtrack_item_removebar) : null);
         container.changeBar     = (ImageView)(v != null ? v.findViewById(R.id.loadtrack_item_changebar) : null);

      }//if
      else                                                                 //if
      {
         container = (LoadTrackContainer)v.getTag();                       //Getting container
      }//else

      final LoadTrackItem data = m_Data[position];                         //Getting an item
      
      container.primary.setText(data.name);                                //Item's name
      // Without a duration the text is cleared explicitly, since a recycled row may still show the
      // previous item's duration.
      if(data.duration!=null) container.secondary.                         //if item have a duration
                              setText(m_Context.getResources().
                              getString(R.string.duration)+" "+
                              data.duration);                              //Duration string
      else container.secondary.setText("");                                //Otherwise an empty string
      
      //Clicks
      container.changeBar.setOnClickListener(new OnChangeTrackName(data));
      // Both listeners are set again on every call, recycled rows included, so each button acts on
      // the item this row shows now, not on whatever it showed before.
      container.removeBar.setOnClickListener(new OnRemoveTrack(data));
      
      return v;
   }//getView

   
   /*
    * Change track's name
    */
   private void ChangeName(final LoadTrackItem data)
   {
      AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);        //Creating an alert dialog
      dlg.setTitle(m_Context.getString(R.string.msg_edittitle));           //Setting the dialog title
      dlg.setMessage(m_Context.getString(R.string.msg_edit));              //Setting the dialog message

      // The edit box starts with the current name. Only the OK button applies a change; Cancel has
      // no listener and just closes the dialog.
      final EditText et = new EditText(m_Context);                         //Creating an edit text
      et.setText(data.name);                                               //Set old name
      dlg.setView(et);                                                     //Associating the edit text with the alert dialog

      //Setting OK button and events
      dlg.setPositiveButton(m_Context.getString(R.string.ok), new DialogInterface.OnClickListener()
      {
         // The typed text, which may be empty, is written into the item before the item is passed
         // to ChangeTrackName. The restart then reloads the list.
         @Override public void onClick(DialogInterface dialog, int which)  //Click handler for OK button
         {
            //Changing a name
            data.name = et.getText().toString();
            //Changing a track name in the database
            TracksTools tt = new TracksTools(m_Context);
            tt.ChangeTrackName(data);
            
            //Restart list view
            RestartActivity();
         }
      });
      //Setting a cancel button
      dlg.setNegativeButton(m_Context.getString(R.string.cancel),null);  
      Dialog d = dlg.create();                                             //Create the dialog
      d.show();                                                            //Show the dialog
   }//ChangeName
   
   /*
    * Remove track file
    */
   private void RemoveTrack(final LoadTrackItem data)
   {
      AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);        //Creating an alert dialog
      dlg.setTitle(m_Context.getString(R.string.msg_deletetitle));         //Setting the dialog title
      dlg.setMessage(m_Context.getString(R.string.msg_delete));            //Setting the dialog message


      //Setting OK button and events
      dlg.setPositiveButton(m_Context.getString(R.string.ok), new DialogInterface.OnClickListener()
      {
         @Override public void onClick(DialogInterface dialog, int which)  //Click handler for OK button
         {
            // The file at the item's path is deleted. The restart then reloads the list through
            // TracksTools in LoadTrack.onCreate.
            File f = new File(data.path);
            f.delete();
            
            //Restart list view
            RestartActivity();
         }
      });
      //Setting a cancel button
      dlg.setNegativeButton(m_Context.getString(R.string.cancel),null);  
      Dialog d = dlg.create();                                             //Create the dialog
      d.show();                                                            //Show the dialog
   }//RemoveTrack
   
   
   /*
    * Action listener for track removing
    */
   private class OnRemoveTrack implements View.OnClickListener
   {
      /**
       * Each row's listener keeps its own item reference, so a tap acts on the track it was
       * created for.
       */
      private final LoadTrackItem track;                                   //Track

      public OnRemoveTrack(LoadTrackItem t)                                //Constructor
      {
         track = t;
      }

      /**
       * The image swap gives press feedback. The no-argument Handler posts the restore to the
       * current thread's looper 80 ms later, while the dialog opens at once without waiting.
       */
      @Override public void onClick(final View v)                          //Click handler
      {
         ((ImageView)v).setImageResource(R.drawable.loadtracks_removeon);  //Setting special button's drawable
         Handler h = new Handler();                                        //Create the new handler
         h.postDelayed( new Runnable()                                     //After a special delay setting the old drawable
         {
            @Override public void run()
            {
               ((ImageView)v).setImageResource(R.drawable.loadtracks_removeoff);
            }
         }, 80);
         RemoveTrack(track);
      }
   }

   /*
    * Action listener for track name's change 
    */
   private class OnChangeTrackName implements View.OnClickListener
   {
      private final LoadTrackItem track;                                   //Track

      public OnChangeTrackName(LoadTrackItem t)                            //Constructor
      {
         track = t;
      }

      /**
       * Same press feedback as OnRemoveTrack, using the change drawables, followed by the rename
       * dialog.
       */
      @Override public void onClick(final View v)                          //Click handler
      {
         ((ImageView)v).setImageResource(R.drawable.loadtracks_changeon);  //Setting special button's drawable
         Handler h = new Handler();                                        //Create the new handler
         h.postDelayed( new Runnable()                                     //After a special delay setting the old drawable
         {
            @Override public void run()
            {
               ((ImageView)v).setImageResource(R.drawable.loadtracks_changeoff);
            }
         }, 80);
         ChangeName(track);
      }
   }
   
   /*
    * Restart Activity
    */
   private void RestartActivity()
   {
      //Creating the new intent
      Intent intent = new Intent(m_Context, LoadTrack.class);
      // Restarting LoadTrack rather than refreshing this adapter makes onCreate reload the tracks;
      // the flag and overridePendingTransition(0, 0) hide the swap. m_Context must be the
      // LoadTrack activity, since it is cast to Activity and finished.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      //Start the next activity
      m_Context.startActivity(intent);
      
      ((Activity) m_Context).overridePendingTransition(0, 0);
      
      ((Activity) m_Context).finish();
   }//RestartActivity
}//LoadTrackArray
