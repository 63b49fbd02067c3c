/*
 * Lists the saved tracks obtained from TracksTools and lets the user pick one to load. Tapping a
 * row stores that track's file in the public static fTrack, sets bFileLoading to true and finishes
 * the activity. Those two static fields are the only result this screen produces.
 */
package com.peltetia.realpiano.tracks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltetia.realpiano.R;
import com.peltetia.realpiano.filemanage.TracksTools;

import java.io.File;
import java.util.Vector;

public class LoadTrack extends Activity implements AdapterView.OnItemClickListener
{
   private Context               m_Context;                             //Context
   private static final String   PREFERENCES_NAME  = "myPreferences";   //Preferences name
   private Vector<LoadTrackItem> m_Tracks;                              //Tracks vector

   //
   public static File            fTrack            = null;               //Track file to set
   /**
    * Set to true on a pick; nothing here resets it to false.
    */
   public static boolean         bFileLoading      = false;              //True, if track is loading
   //Elements
   ImageView      imageBaner; 
   
   private ImageView  ic1;
   private ImageView  ic2;
   private ImageView  ic3;
   private ImageView  ic4;
   private ImageView  ic5;
   private ImageView  ic6;

   //
   @Override protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      //Creating a context
      m_Context = this;

      //Sets list view
      SetListView();
   }//onCreate
   
   
   /*
    * Prepares List View
    */
   private void SetListView()
   {
      //Set the layout
      setContentView(R.layout.listview_main);
      

      TracksTools tt = new TracksTools(m_Context);
      // The vector is kept in m_Tracks because onItemClick looks up the tapped row's path in it by
      // position.
      m_Tracks       = tt.LoadTracksList();
      
      // The adapter takes an array, so the vector's items are copied in iteration order, keeping
      // array and vector indexes equal. An empty vector gives an empty list.
      LoadTrackItem[] ltData = new LoadTrackItem[m_Tracks.size()];
      
      int count = 0;
      for(LoadTrackItem t:m_Tracks) ltData[count++] = t;
      
      LoadTrackArray tracks = new LoadTrackArray(this, ltData);

      //Loading a list view
      ListView m_ListView  = (ListView)findViewById(R.id.listview_list);
      m_ListView.setOnItemClickListener(this);
      m_ListView.setAdapter(tracks);
   }//SetListView
   
   /*
    * Item click
    * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      bFileLoading   = true;
      // position indexes m_Tracks, which lines up with the adapter array built in SetListView.
      fTrack         = new File(m_Tracks.elementAt(position).path);
      ((Activity) m_Context).finish();
   }//onItemClick
}//LoadTrack
