/*
 * Shows saved Wish objects as list rows and opens a detail dialog or a delete confirmation when a
 * row is tapped. getView builds each row from the shared wishes list, which is the same list given
 * to the ArrayAdapter superclass, so removing an item and calling notifyDataSetChanged redraws the
 * list. Deleting calls Dbhandler.destroyWish first, then updates the in-memory list, the row count
 * in the outer dialog title, and the outer dialog's visibility. The detail dialog comes from
 * MainActivity.createDialog and gets its text, type icon, share, copy, audio and rune buttons. It
 * writes ad-related preference flags before handing the view to displayAd. The Activity passed in
 * must be a MainActivity, because every listener casts it to that type.
 */
package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renrenix.com.wishesanddesires.MainActivity;
import renrenix.com.wishesanddesires.R;

import java.util.ArrayList;
import java.util.Random;

public class CustomAdapter extends ArrayAdapter<Wish> {
	
	/**
	 * Used for inflating views, loading resources and reaching MainActivity through a cast.
	 */
	private final Activity activity;
	/**
	 * This is the same list object passed to super. Removing from it and then calling
	 * notifyDataSetChanged is enough to update the ListView.
	 */
	ArrayList<Wish> wishes;
	/**
	 * Outer list dialog whose title shows the saved count. It may be null, and updateAmountDialog
	 * checks for that.
	 */
	View dialog;
	int rowToHide = -1;
	boolean connected = false;
	public static String tag = "renrenix.com.wishes";
	SharedPreferences sp;
    Typeface typeface;
    ListView lv;
    /**
     * Lets anonymous listeners call notifyDataSetChanged without writing CustomAdapter.this.
     */
    CustomAdapter adapter = this;
    
	public CustomAdapter(Activity context,
			ArrayList<Wish> wishes,
			View dialog
			) {
		super(context, R.layout.list_row, wishes);
		this.activity = context;
		// Loaded once per adapter from assets and reused for every row and dialog, instead of
		// being read again for each view.
		this.typeface = Typeface.createFromAsset(activity.getAssets(), MainActivity.TYPEFACE);
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
		this.wishes = wishes;
		this.dialog = dialog;
		if (CallPhpServer.isOnline(context)) {connected = true;}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call and the recycled view argument is not used. A GONE
		// visibility set on one row therefore never carries over to another position.
		View rowView= inflater.inflate(R.layout.list_row, null, true);
		Wish wish = wishes.get(position);
		
		//CHANCE TEXT
        TextView tv = (TextView) rowView.findViewById(R.id.textview_chance);
        // Appends a percent sign to the chance, so a chance of 73 shows as "73%".
        tv.setText(String.valueOf(wish.getChance()+"%"));
        tv.setTypeface(typeface, Typeface.BOLD);
        tv.setShadowLayer(3.5f, 3, 3, 0xFFFFFFFF);
		// Tapping the chance or the text block closes the current MainActivity dialog, then opens
		// the detail dialog. The final field captures this row's wish for the listener.
		tv.setOnClickListener(new OnClickListener() {
			final Wish final_wish = wish;
			public void onClick(View v) {
				((MainActivity) activity).hideDialog();
				showDialogWish(final_wish);
			}
		});
		
	    LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.row_texts);
		ll.setOnClickListener(new OnClickListener() {
			final Wish final_wish = wish;
			public void onClick(View v) {
				((MainActivity) activity).hideDialog();
				showDialogWish(final_wish);
			}
		});
		//WISHTEXT
	    TextView t2 = (TextView) rowView.findViewById(R.id.text_wish);
	    t2.setTypeface(typeface);
	   
	    String wish_text =wish.getWish();
	    // Wish text longer than 23 characters is cut to its first 23 characters plus "...". A
	    // 30-character wish therefore shows 26 characters, while a 23-character wish shows whole.
	    if (wish_text.length() > 23) {
	    	wish_text = wish_text.substring(0, 23)+"...";
	    }
	    t2.setText(String.valueOf(wish_text));
		
	    //TEXT ID
	    TextView tv3 = (TextView) rowView.findViewById(R.id.key_id);
	    tv3.setTypeface(typeface);
	    tv3.setText("ID: "+String.valueOf(wish.getKey()));
	    
		//DATE TEXT
	    TextView tv2 = (TextView) rowView.findViewById(R.id.text_date);
	    tv2.setTypeface(typeface);
	    tv2.setText(String.valueOf(wish.getDate()));
	    
	    
			//DELETE WISH
		    ImageView iv = (ImageView) rowView.findViewById(R.id.deleteWish);
			// Stores this row's position in rowToHide, then asks for confirmation before anything
			// is deleted.
			iv.setOnClickListener(new OnClickListener() {
				final Wish final_wish = wish;
				final private int curr_position = position;
				public void onClick(View v) {
					rowToHide = curr_position;
					showDialogDestroy(final_wish);
				}
			});
		
		// A hidden wish still gets a row, but the row is collapsed to GONE so it takes no space.
		if (!wish.isVisible()) {
			rowView.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	/**
	 * Opens a confirmation dialog. OK deletes the wish and Cancel only dismisses. Touching outside
	 * the dialog also cancels it.
	 */
	public void showDialogDestroy(Wish w) {
		final Dialog dialog_destroy = new Dialog(this.activity,R.style.FullHeightDialog);
		final Wish final_wish = w;
        
        dialog_destroy.setContentView(R.layout.custom_dialog_confirm);
        dialog_destroy.setCanceledOnTouchOutside(true);
        	        
	    ((TextView)dialog_destroy.findViewById(R.id.title_dialog)).setTypeface(typeface);
	    ((TextView)dialog_destroy.findViewById(R.id.dialog_text)).setTypeface(typeface);
	    
	    Button dialogButton = (Button) dialog_destroy.findViewById(R.id.button_ok);
	    dialogButton.setTypeface(typeface);
	    dialogButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The steps run in order: persistent storage first, then the in-memory list
	        	// (matched through Wish equality), then a redraw, then the title. This keeps the
	        	// count correct; with 5 wishes, for example, the title becomes "4/capacity".
	        	Dbhandler db_handler = new Dbhandler(activity);
	            db_handler.destroyWish(final_wish);
	            wishes.remove(final_wish);
	            adapter.notifyDataSetChanged();
	            updateAmountDialog();
	            dialog_destroy.dismiss();
	            // When the last wish is deleted, the whole list dialog is closed because there is
	            // nothing left to show.
	            if (wishes.size() == 0) {
	            	((MainActivity) activity).hideDialog();
	            }
	        }
	    });
	    
	    Button dialogButton2 = (Button) dialog_destroy.findViewById(R.id.button_cancel);
	    dialogButton2.setTypeface(typeface);
	    dialogButton2.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialog_destroy.dismiss();
	        }
	    });
	    
	    dialog_destroy.show();
	}
	
	/**
	 * Sets the list dialog title to "saved / capacity", with capacity taken from "curr_storage"
	 * and MainActivity.saved_limit used when it is unset, e.g. "4/12". Any
	 * error while updating the title is ignored.
	 */
	public void updateAmountDialog() {
		try {
			if (dialog != null) {
				((TextView) dialog.findViewById(R.id.title_dialog)).setText(
						activity.getResources().getString(R.string.saved_wishes)+
						"\n"+String.valueOf(
						wishes.size()+"/"+
						sp.getInt("curr_storage", MainActivity.saved_limit)));
			}	
		} catch(Exception e) {}
	}
	
	public void showDialogWish(Wish w) {
		final Wish final_wish = w;
		// Both flags use commit, so they are written synchronously before the dialog is built.
		sp.edit().putString("curr_page", "dialog_last").commit();
		sp.edit().putBoolean("ad_type", false).commit();
        final View dialog_s = ((MainActivity) activity).createDialog("custom_dialog_showinganswer2");
		activity.getResources().getDimensionPixelOffset(R.dimen.heightList);
		String anal = final_wish.analysis;
		
		// The analysis block becomes visible only when analysis is non-null and non-empty.
		// Otherwise it keeps the layout's default visibility.
		if (anal != null && anal.length() > 0) {
			dialog_s.findViewById(R.id.linear_analyse).setVisibility(View.VISIBLE);
			((TextView)dialog_s.findViewById(R.id.tv_analyse2)).setTypeface(typeface);
			((TextView)dialog_s.findViewById(R.id.tv_analyse2)).setText(String.valueOf(anal));
		}
        
        boolean love_flag = false;
        boolean luck_flag = false;
        boolean xmas_flag = false;
        // The checks are exclusive and run in order: love, then luck, then xmas. A response
        // matching several gets only the first matching icon, and a response matching none keeps
        // the layout's default image.
        if (MainActivity.check_wish_love(final_wish.getResponse_wizard())) {
        	love_flag=true;
        } else if (MainActivity.check_wish_luck(final_wish.getResponse_wizard())) {
        	luck_flag=true;
        } else if (MainActivity.check_wish_xmas(final_wish.getResponse_wizard())) {
        	xmas_flag=true;
        }
        
        TextView tv_title = (TextView) dialog_s.findViewById(R.id.dialogTitleSettings);
        tv_title.setText(final_wish.getWish());
        tv_title.setTypeface(typeface);
        TextView text_body = (TextView) dialog_s.findViewById(R.id.editTextBody);
        text_body.setTypeface(typeface);
        text_body.setText(final_wish.getResponse_wizard());
        TextView text_body2 = (TextView) dialog_s.findViewById(R.id.editTextBody2);
        text_body2.setTypeface(typeface);
        text_body2.setText(activity.getResources().getString(R.string.responseshare2));
        TextView text_body3 = (TextView) dialog_s.findViewById(R.id.editTextBody3);
        text_body3.setTypeface(typeface);
        
        //CHANCE SHOW TEXT
        TextView tv = (TextView) dialog_s.findViewById(R.id.chance);
        tv.setText(final_wish.getChance()+"%");
        tv.setTypeface(typeface, Typeface.BOLD);
        
       ImageView wish_type = (ImageView) dialog_s.findViewById(R.id.type_wish);
       wish_type.setOnClickListener(new OnClickListener() {
      	 @Override
      	 public void onClick(View v) {
      		 ((MainActivity) activity).showMessage(activity.getResources().getString(R.string.type_of_wish));
      	 }
       });
       
       if (love_flag) {
    	   ((ImageView) dialog_s.findViewById(R.id.type_wish)).setImageDrawable(activity.getResources().getDrawable(R.drawable.love));
       } else if (luck_flag){
    	   ((ImageView) dialog_s.findViewById(R.id.type_wish)).setImageDrawable(activity.getResources().getDrawable(R.drawable.wiz_hat));
       } else if (xmas_flag){
    	   ((ImageView) dialog_s.findViewById(R.id.type_wish)).setImageDrawable(activity.getResources().getDrawable(R.drawable.xmas));
       }
       
       
       ((ImageView)dialog_s.findViewById(R.id.close_dialog)).setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               ((MainActivity) activity).hideDialog();
               	((MainActivity) activity).show_inters();
           }
       });
       
       // Builds the response text, the chance between dashes, the share phrase, the wish closed by
       // a quote, and the cometrue phrase. A chance of 80, for example, inserts " -80%- ".
       final String bodyreply =   text_body.getText()
				+ " -"+final_wish.getChance()+"%- " 
				+ activity.getResources().getString(R.string.responseshare)
				+ final_wish.getWish() + "\" "
				+ activity.getResources().getString(R.string.cometrue);
       
       // This extended text, ending with a period and the viewdIn string, is what both the share
       // button and the copy button send.
       final String bodyreply2 =	bodyreply + "." + activity.getResources().getString(R.string.viewdIn);
       
       final String short_the_body =	final_wish.getChance() + "% " +
								activity.getResources().getString(R.string.responseshare)
								+ final_wish.getWish() + "\" "
								+ activity.getResources().getString(R.string.cometrue)
								+ " "
								+ activity.getString(R.string.short_share_app_url);
		// Sends bodyreply2 as plain text through the system chooser, so the user picks the target
		// app.
		ImageButton dialogButton_share = (ImageButton) dialog_s.findViewById(R.id.dialogButtonShare);
		dialogButton_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						bodyreply2);
				sendIntent.setType("text/plain");
				activity.startActivity(Intent.createChooser(sendIntent,"Share via"));
			}
		});
		
	    //BUTTON COPY TO CLIPBOARD
	    ImageButton dialogButton_copy = (ImageButton) dialog_s.findViewById(R.id.dialog_button_copy);
	    dialogButton_copy.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Copies the same bodyreply2 text to the clipboard, then confirms with a custom
	            // toast.
	            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	            ClipData clip = ClipData.newPlainText("Copied Text", bodyreply2);
	            clipboard.setPrimaryClip(clip);
	            ((MainActivity) activity).showCustomToast(activity.getResources().getString(R.string.copied_to_cb));
	        }
	    });
	    
		ImageButton dialogButton_audio = (ImageButton) dialog_s.findViewById(R.id.button_audio);
		// Speech uses the wish's message, not the displayed response. MainActivity must receive
		// the text before prepareVoice is called.
		final String text_to_speak = final_wish.getMessage();
		dialogButton_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) activity).setText_to_speak(text_to_speak);
				((MainActivity) activity).prepareVoice();
			}
		});
		// In this dialog the audio button is forced visible and the save button is hidden.
		dialogButton_audio.setVisibility(View.VISIBLE);
		
		ImageButton dialogButton_save = (ImageButton) dialog_s.findViewById(R.id.button_save);
		dialogButton_save.setVisibility(View.GONE);
			
		((MainActivity) activity).setup_frame(dialog_s,"curr_framew");
		// Both setup_frame and showDialogRunes receive this dialog view and the key "curr_framew".
		dialog_s.findViewById(R.id.iv_rune).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) activity).showDialogRunes(dialog_s,"curr_framew");
			}
		});
		
		// Sets ad_square at random on each opening, with equal odds of true and false. It is
		// committed before displayAd runs.
		if (new Random().nextBoolean()) {
			sp.edit().putBoolean("ad_square", false).commit();
		} else {
			sp.edit().putBoolean("ad_square", true).commit();
		}
		dialog_s.setBackground(activity.getResources().getDrawable(R.drawable.button_shadow));
		// Replaces any click listener on the inner layout with none.
		dialog_s.findViewById(R.id.layoutDialog).setOnClickListener(null);
		((MainActivity) activity).displayAd(dialog_s);
	}
	
}
