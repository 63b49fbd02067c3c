/*
 * One saved track as strings: the display name, the file path used to build a File when the track
 * is picked or deleted, and an optional duration that the list shows only when non-null.
 */
package com.peltetia.realpiano.tracks;

public class LoadTrackItem
{
   //Values
   public String     name;
   public String     path;
   public String     duration;

   /*
    * Constructor
    */
   public LoadTrackItem()
   {
      name        = null;
      path        = null;
      duration    = null;
   }//LoadTrackItem

   public LoadTrackItem(String n, String p, String d)
   {
      name        = n;
      path        = p;
      duration    = d;
   }//LoadTrackItem
}//LoadTrackItem
