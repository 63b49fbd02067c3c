/*
 * Shows the app's settings as a four-row list, each row holding a setting's label and its current
 * value, and lets the user change one by tapping its row. A tap opens a pick-one dialog; the
 * chosen item is written into a public static field, bConfigurationChanged is set to true, and the
 * activity restarts itself so SetListView rebuilds every row from the new values. Because the
 * settings live in static fields rather than in the activity instance, they survive that restart
 * and stay readable through the class for as long as the process lives.
 */
package com.peltetia.realpiano.options;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltetia.realpiano.R;

import java.util.Locale;

public class Options extends Activity implements AdapterView.OnItemClickListener
{
   //Options
   public static boolean   bConfigurationChanged   = false;
   /**
    * Number of keys. SetKeysCount derives it from the picked index, so that dialog only ever sets
    * a value from 8 to 21; it starts at 11.
    */
   public static int       nOptionsKeysCount       = 11;                   //Options keys
   /**
    * Subtitles switch; its list row shows the enabled or disabled string depending on this value.
    */
   public static boolean   bOptionsSubtitles       = false;
   /**
    * Full keyboard switch, shown and changed the same way as the subtitles switch.
    */
   public static boolean   bShowFullKeyboard       = false;                //Full keyboard
   /**
    * Set to this activity in onCreate and used by the dialog listeners and RestartActivity, which
    * cast it back to Activity.
    */
   private Context         m_Context;                                      //Context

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

      //Language string
      String language   = Locale.getDefault().getDisplayLanguage();
      //keys count
      String keyscount  = getString(R.string.options_keyscount_text)+" "+nOptionsKeysCount;
      //subtitles
      String subtitles;
      // The same enabled and disabled strings are the two items of the subtitles and full keyboard
      // dialogs, so the row text matches what was picked.
      if(bOptionsSubtitles) subtitles  = getString(R.string.enabled);
      else subtitles                   = getString(R.string.disabled);
      //full keyboard
      String fullKeyboardText;
      if(bShowFullKeyboard) fullKeyboardText = getString(R.string.enabled);
      else fullKeyboardText                  = getString(R.string.disabled);
      //Names array
      OptionsItem[] oeData = new OptionsItem[]
      {
              new OptionsItem(getString(R.string.options_lang),         language),
              new OptionsItem(getString(R.string.options_keyscount),    keyscount),
              new OptionsItem(getString(R.string.options_subtitles),    subtitles),
              new OptionsItem(getString(R.string.options_fullkey),      fullKeyboardText),
      };

      //Creating an options array
      OptionsArray adapter = new OptionsArray(this, oeData);

      //Loading a list view
      ListView m_ListView  = (ListView)findViewById(R.id.listview_list);
      // The order of oeData fixes the row positions that onItemClick switches on: 0 language, 1
      // keys count, 2 subtitles, 3 full keyboard. A new row needs a matching case there.
      m_ListView.setOnItemClickListener(this);
      m_ListView.setAdapter(adapter);
   }//SetListView
   
   /*
    * Item click
    * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      //View exists
      if(view!=null)
      {
         //Which position
         switch(position)
         {
            //language
            case 0:     SetLanguage();       break;
            //keys count
            case 1:     SetKeysCount();      break;
            //subtitles
            case 2:     SetSubtitles();      break;
            //full keyboard
            case 3:     SetFullKeyboard();   break;
            // Any other position does nothing, so no dialog opens.
            default:    break;
         }
      }//view
   }//onItemClick


   /*
    * Sets a language
    */
   private void SetLanguage()
   {
      //Creating an alert dialog
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);

      //Title
      dlg.setTitle(getString(R.string.options_lang));

      //Fills the alert list
      String[] arrayString = new String[]    {getString(R.string.options_lang_english),
                                              getString(R.string.options_lang_polish),
                                              getString(R.string.options_lang_japanese),
                                              getString(R.string.options_lang_korean),
                                              getString(R.string.options_lang_chinese)
                                              };
      //Creating an alert list
      dlg.setItems(arrayString,new DialogInterface.OnClickListener()
      {
         // which is the index of the tapped item in arrayString, so the case order below must
         // follow the order of the language names above.
         @Override public void onClick(DialogInterface dialog, int which)
         {
            //New configuration
            Configuration config = new Configuration();
            // locale stays null only on the default path, which returns before it is used.
            Locale locale        = null;

            //Which item
            switch(which)
            {
               // Each case builds a locale from a bare language code. For example, index 1 gives
               // pl, and after the restart the first row shows that language's display name, read
               // back through Locale.getDefault.
               case 0:  locale = new Locale("en");    break;
               case 1:  locale = new Locale("pl");    break;
               case 2:  locale = new Locale("ja");    break;
               case 3:  locale = new Locale("ko");    break;
               case 4:  locale = new Locale("zh");    break;
               // An index outside the five names leaves everything unchanged and skips the
               // restart.
               default: return;
            }//switch which

            //Set the default
            Locale.setDefault(locale);

            //Changing app language
            config.locale = locale;
            // Both settings matter: the JVM default feeds the language row's text, and the
            // resources' locale decides which translations getString returns after the restart.
            m_Context.getResources().updateConfiguration(config, null);
            
            //Configuration changed
            bConfigurationChanged = true;

            //Restarting this form
            RestartActivity();
         }
      });
      //Creating an alert dialog
      Dialog d = dlg.create();
      // Nothing changes until an item is tapped; closing the dialog any other way leaves the
      // settings and the list as they were.
      d.show();
   }//SetLanguage

   /*
    * Set keys count
    */
   private void SetKeysCount()
   {
      //Creating an alert dialog
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);

    //Title
    dlg.setTitle(getString(R.string.options_alertkeys_title));

    //Filling the alert list
    String[] arrayString = new String[]
                                       {
                                           "8","9","10","11","12","13","14",
                                           "15","16","17","18","19","20","21"
                                       };
    //Creating an alert list
    dlg.setItems(arrayString,new DialogInterface.OnClickListener()
    {
       // The numbers run from 8 upward with no gaps, so the value is the index plus 8: index 0
       // gives 8, index 3 gives 11, and the last index, 13, gives 21.
       @Override public void onClick(DialogInterface dialog, int which)
       {
          //Setting the keys count
          nOptionsKeysCount = which+8;
          
          //Configuration changed
          bConfigurationChanged = true;
          
          //Restart activity
          RestartActivity();
       }
    });
    //Creating an alert dialog
    Dialog d = dlg.create();
    d.show();
   }//SetKeysCount

   /*
    * Set subtitles
    */
   private void SetSubtitles()
   {
      //Creating an alert dialog
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);

    //Title
    dlg.setTitle(getString(R.string.options_subtitles));

    //Filling the alert list
    String[] arrayString = new String[]
                                       {
                                           getString(R.string.enabled),
                                           getString(R.string.disabled)
                                       };
    //Creating an alert list
    dlg.setItems(arrayString,new DialogInterface.OnClickListener()
    {
       // Index 0 is the enabled string and index 1 the disabled string, matching arrayString
       // above.
       @Override public void onClick(DialogInterface dialog, int which)
       {
          //Which item
          switch(which)
          {
           case 0: bOptionsSubtitles = true;  break;
           case 1: bOptionsSubtitles = false; break;
           // Any other index returns before the flag is set, so no restart happens.
           default:return;
          }//switch
          
          //Configuration changed
          bConfigurationChanged = true;
          
          //Restart activity
          RestartActivity();
       }
    });
    //Creating an alert dialog
    Dialog d = dlg.create();
    d.show();
   }//SetSubtitles

   /*
    *  Full keyboard
    */
   private void SetFullKeyboard()
   {
      //Creating an alert dialog
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);

    //Title
    dlg.setTitle(getString(R.string.options_fullkey));

    //Filling the alert list
    String[] arrayString = new String[]
                                       {
                                           getString(R.string.enabled),
                                           getString(R.string.disabled)
                                       };
    //Creating an alert list
    dlg.setItems(arrayString,new DialogInterface.OnClickListener()
    {
       // Same two-item pattern as SetSubtitles, applied to bShowFullKeyboard.
       @Override public void onClick(DialogInterface dialog, int which)
       {
          //Which item
          switch(which)
          {
           case 0: bShowFullKeyboard = true;  break;
           case 1: bShowFullKeyboard = false; break;
           default:return;
          }//switch
          
          //Configuration changed
          bConfigurationChanged = true;
          
          //Restart activity
          RestartActivity();
       }
    });
    //Creating an alert dialog
    Dialog d = dlg.create();
    d.show();
   }//SetFullKeyboard
   
   
   /*
    * Restart Activity
    */
   private void RestartActivity()
   {
      //Creating the new intent
      Intent intent = new Intent(m_Context, Options.class);
      // The no-animation flag plus overridePendingTransition(0, 0) make the swap from the old
      // instance to the new one look like an in-place refresh. The new instance is started before
      // this one is finished.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      //Start the next activity
      m_Context.startActivity(intent);
      
      ((Activity) m_Context).overridePendingTransition(0, 0);
      
      ((Activity) m_Context).finish();
   }//RestartActivity
}//Options
