/*
 * Plain pair of strings for one options row: the label and the current value shown under it. Both
 * stay null with the no-argument constructor.
 */
package com.peltetia.realpiano.options;

/*
 * List view item
 */
class OptionsItem
{
   //Values
   public String     primary;
   public String     secondary;

   /*
    * Constructor
    */
   public OptionsItem()
   {
      primary        = null;
      secondary      = null;
   }//OptionsItem

   public OptionsItem(String txt1, String txt2)
   {
      primary        = txt1;
      secondary      = txt2;
   }//OptionsItem
}//OptionsItem
